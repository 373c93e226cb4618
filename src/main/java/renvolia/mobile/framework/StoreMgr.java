/*
 * Gives static access to the app's persisted data: a master store group and at most one loaded
 * event store group, each holding an IDevStore plus per-event managers. Each nested class wraps
 * one named sub-store reached through IDevStore.Get (versions, images, filter results,
 * credentials, layouts, advts) and converts between stored strings and app objects. init must run
 * before anything that touches the master group, and initEventStore decides which single event id
 * the event lookups answer for. FilterResultStore prepares filter SQL (fallback SQL, placeholder
 * removal, optional condition queries) and runs it against "filterresstore" of the event's store.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDStore;
import renvolia.mobile.framework.common.FilterConditionQuery;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTLayout;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.serialization.JSONSerializer;
import renvolia.mobile.framework.ui.Layout;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class StoreMgr
{
	
	/**
	 * Keeps version dates in the "versionstore" sub-store as plain strings; GetVersionInfoTable
	 * treats keys as "<objecttype>_<instanceid>".
	 */
	public static class VersionStore
	{
 /**
  * VersionInfo is a non-static inner class, so it needs an enclosing VersionStore instance; the
  * shared _vs provides one.
  */
 public static VersionInfo CreateVersionInfo()
  {
  	return _vs.new VersionInfo();
  }
  
  static VersionStore _vs = new VersionStore();
  
  
  //Wrapper Api
  public static void Persist(String id, VersionInfo vf, IDevStore devStore)
  {
  	// Only the date is stored; the object type and id in vf are not written, so the id argument
  	// must already encode them.
  	Persist(id,vf._date, devStore);
  }
  //data is the version date in string format
  public static  void Persist(String id, String data, IDevStore devStore)
  {
  	// The sub-store is fetched on every call rather than cached, so each call works on whatever
  	// store devStore currently returns.
  	IDevStore store = (IDevStore)devStore.Get("versionstore");
  	store.Set(id,data);
  }
  
  public static VersionInfo GetVersionInfo(String id, IDevStore devStore)
  {
  	// Returns a VersionInfo even when nothing is stored; its _date is then whatever Get returns
  	// for a missing key, and _objectType and _id stay 0.
  	VersionStore vs = new VersionStore();
  	VersionInfo vf = vs.new VersionInfo();
  	vf._date =  Get(id, devStore);
  	return vf;
  }
  
  public static String Get(String id, IDevStore devStore)
  {
  	IDevStore store = (IDevStore)devStore.Get("versionstore");
  	Object o = store.Get(id);
  	return (String)o;
  }
  
  
  public static void Drop(String id, IDevStore devStore)
	{
  	IDevStore store = (IDevStore)devStore.Get("versionstore");
  	store.Drop(id);
  	
	}
  

  
  //version info, serializable to and from JSON
  public class VersionInfo extends WebRequestParam implements IWebResponseParam
  {
  	public int _objectType;
  	public int _id;
  	public String _date;
  	
  	public VersionInfo()//need this for deserialization
  	{
  		
  	}
  	
  	public VersionInfo(int objectType, int id, String date)
  	{
  		this._objectType = objectType;
  		this._id = id;
  		this._date = date;
  	}

		/**
		 * Key names match the field names, so fromJSON can read back what toJSON writes.
		 */
		@Override
		public JSONObject toJSON() throws JSONException
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("_objectType",_objectType);
			jsonObject.put("_id",_id);
			jsonObject.put("_date",_date);
			return jsonObject;
		}

		@Override
		public void fromJSON(JSONObject jsonObject) throws JSONException
		{
			this._objectType = jsonObject.getInt("_objectType");
			this._id = jsonObject.getInt("_id");
			this._date = jsonObject.getString2("_date");
		}
  	
  }
  
  
  /**
   * Builds VersionInfo objects for every stored entry whose key prefix equals objectId. For
   * example, with entries "3_42" -> "d1" and "5_7" -> "d2", asking for 3 returns one VersionInfo
   * with type 3, id 42 and date "d1". Order follows Hashtable key enumeration, not key order.
   */
  public static Vector GetVersionInfoTable(int objectId, IDevStore devStore)
  {
  	IDevStore versionstore = (IDevStore)devStore.Get("versionstore");
  	Vector v = new Vector();
  	Object ob = versionstore.GetAll();
  	
  
    Hashtable h = (Hashtable)ob;
    
    Enumeration enu = h.keys(); 
    while (enu.hasMoreElements()) 
    {
     Object o = enu.nextElement();
     String key = (String)o;
     Object value = h.get(key);
     
     if(value != null)
     {
    	 //keys have the form <objecttype>_<instanceid>
    	 String[] split = Utilities.split_Str(key,"_");
    	 // Both key parts are parsed as int, so every key in the version store must follow the
    	 // numeric "<type>_<id>" form, or parseInt throws.
    	 int objecttype = Integer.parseInt(split[0]);
    	 //only add entries of the requested object type
    	 if(objectId == objecttype)
    	 {
	    	 int instanceid = Integer.parseInt(split[1]);
	    	 String val = (String)value;//the date
	    	 VersionInfo vf = VersionStore.CreateVersionInfo();
	    	 vf._date = val;
	    	 vf._objectType = objecttype;
	    	 vf._id = instanceid;
	    	 
	    	 v.addElement(vf);
    	 }
     }
    }
	  
    return v;
  }
  
	}
	
	/**
	 * Image Store
	 *
	 */
	public static class ImageStore
	{
		public ImageStore()
		{
			
		}
		
		
		/**
		 * Image bytes are turned into a string by Utilities.Encode before storing, and GetImage
		 * reverses this with Utilities.Decode. Any exception is passed to
		 * RenvoliaException.InnerException, and nothing is stored.
		 */
		public static void Persist(String url, byte[] imgData, IDevStore devStore)
		{
			try
			{
				String img = Utilities.Encode(imgData);
				IDevStore store = (IDevStore)devStore.Get("imagestore");
				
				store.Set(url,img);
			}
			catch (Exception e)
      {
				RenvoliaException.InnerException(e);
      }
		}
		
		
		/**
		 * Returns null when no entry exists for url; otherwise it decodes the stored string back
		 * to bytes.
		 */
		public static byte[] GetImage(String url, IDevStore devStore)
		{
				byte[] img=null;
				
				IDevStore store = (IDevStore)devStore.Get("imagestore");
				Object o = store.Get(url);
				
				if(o == null)
				{
					img = null;
				}
				else
				{
					img = Utilities.Decode((String)o);
				}
				
				return img;
		}
		
		public static void Drop(String url, IDevStore devStore)
		{
			IDevStore store = (IDevStore)devStore.Get("imagestore");
			store.Drop(url);
		}
		
	}

	
	
	public static class FilterResultStore
	{
		public FilterResultStore()
		{
		
		}
		
		/**
		 * For each condition query, replaces every "[Q=<Id>]" placeholder in sql with the query's
		 * own sql if any of its 1-based parameter ids has a non-empty value; otherwise it removes
		 * the placeholder. For example, query Id 4 with pmList {2}: element 1 of conditionValues
		 * holds "x", so "[Q=4]" becomes query.sql. If it held "", the placeholder is removed.
		 */
		public static String updateSqlWithQueryInfo(Vector conditionValues, String sql, FilterConditionQuery[] queryInfo)
		{
			String queryPlaceholderFormat = "[Q=%s]";
			//For each query that we come across
			for(FilterConditionQuery query : queryInfo)
			{
				//Default queryUsed to false
				boolean queryUsed = false;
				//For each of the parameter ids referenced within the query, we loop through and if any have a value in the conditions list the query
				//was used.
				for(Integer pm : query.pmList)
				{
					// Parameter ids are 1-based and are matched by list position, not by Ordinal.
					// That is why GetResult reorders the list first so that position i holds
					// ordinal i+1.
					int pmIndex = pm - 1;
					if(conditionValues != null && conditionValues.size() > pmIndex)
					{
						DAOFilterConditionValue cValue = (DAOFilterConditionValue)conditionValues.elementAt(pmIndex);
						String value = cValue.Value;
						if(value != null && value.length() > 0)
						{
							// The query value is in the conditions list so the query was used.
							queryUsed = true;
							break;
						}
					}
				}
				
				String queryPlaceholder = String.format(queryPlaceholderFormat, query.Id);
				// A null or short conditionValues counts as unused, so the placeholder is removed
				// rather than filled.
				sql = sql.replace(queryPlaceholder, queryUsed ? query.sql : "");
			}
			
			// Return the resulting sql
			return sql;
		}
		
		/**
		 * Returns a list in which position i holds ordinal i+1, inserting blank conditions (Value
		 * "") for gaps. Input ordinals 2,3,5 become blank 1, 2, 3, blank 4, 5. Input is expected
		 * in ascending ordinal order; an entry whose ordinal is below the current position (such
		 * as a duplicate, or 1 after 3) is dropped. conditionValues must not be null.
		 */
		public static Vector reOrderConditionalValues(Vector conditionValues)
		{
			int currOrdinal = 1;
			Vector returnValues = new Vector();
			for(int i = 0; i < conditionValues.size(); i++)
			{
				DAOFilterConditionValue condition = new DAOFilterConditionValue();
				condition = (DAOFilterConditionValue)conditionValues.elementAt(i);
				while(condition.Ordinal > currOrdinal)
				{
					// The conditions parameters start at 1 so need to add blank conditions for any that are passed in in a different order or
					// need to be removed
					DAOFilterConditionValue emptyCondition = new DAOFilterConditionValue();
					emptyCondition.Ordinal = currOrdinal;
					emptyCondition.Value = "";
					returnValues.add(emptyCondition);
					currOrdinal++;
				}
				if(condition.Ordinal == currOrdinal)
				{
					returnValues.add(condition);
					currOrdinal++;
				}
			}
			return returnValues;
		}
		
		public static void Persist(final DAOFilterRunInfo runinfo, String result)
		{
		}
		
		/**
		 * Returns null when no store is loaded for eventId or when no SQL can be found. It falls
		 * back to the offline helper's local SQL for the filter when sql is null or empty. Note
		 * that runinfo.ConditionValues is replaced by its reordered form when condition queries
		 * exist.
		 */
		public static DAOInstanceData GetResult(DAOFilterRunInfo runinfo, String sql, int eventId)
		{
			IDevStore devStore = StoreMgr.getDevStore(eventId);
			
			if(devStore == null)
			{
				return null;
			}
				
			IDevStore localstore = (IDevStore)devStore.Get("filterresstore");
			DAOInstanceData data = null;
				
			if(sql == null || "".equals(sql)) 
			{
				sql = Application.getTheOfflineHelper().getLocalSQL(runinfo.FilterId);
			}
				
			if(sql==null)
				return null;
			
			// The "[SW]" marker is removed before the query runs.
			sql = Utilities.replace(sql, "[SW]", "");
			
			// Retrieve any queries that need to be executed if required.
			FilterConditionQuery[] conditionQueryInfo = Application.getTheOfflineHelper().getConditionQueryInfo(runinfo.FilterId);
			if(conditionQueryInfo != null)
			{
				runinfo.ConditionValues = reOrderConditionalValues(runinfo.ConditionValues);
				sql = updateSqlWithQueryInfo(runinfo.ConditionValues, sql, conditionQueryInfo);
			}
			
			DAOADTGroup group = Application.getTheOfflineHelper().getGroup(runinfo.FilterId);
				
				String attSql = Application.getTheOfflineHelper().getAttLocalSQL(runinfo.FilterId);//for simple attribute - ASTL, ASSL,
				try
				{
					// sql of the form "ACT:<action>;SQL:<sql>" - keep only the sql part
					int actionIndex = sql.indexOf("ACT:");
					// SQL of the form "ACT:<action>;SQL:<query>" is cut down to the part after
					// ";SQL:". For example, "ACT:a;SQL:select 1" becomes "select 1".
					if(actionIndex == 0)
					{
						int sqlIndex = sql.indexOf(";SQL:");
						String actionSql  = sql.substring(4, sqlIndex);
						sql  = sql.substring(sqlIndex+5);
					}
					// The group from the offline helper is passed through to the local store along
					// with runinfo.
					data = localstore.getRowsForLocalSQL(sql,runinfo, group);
					
					// attribute statements are separated by "@#"
					if(attSql != null)
					{
						// The attribute SQL holds several statements separated by "@#", and each
						// one is executed on the event's store after the main query.
						String[] attSqlArray = Utilities.split_Str(attSql,"@#");
						for(int i=0; i < attSqlArray.length; i++)
							devStore.execRawSql(attSqlArray[i],null, runinfo);
					}
				}
				catch (Exception ex)
				{
					// Exceptions are not rethrown: if the main query failed, data stays null; if
					// only an attribute statement failed, the rows already read are still
					// returned.
					RenvoliaException.InnerException(ex);
					
				}
			
			return data;
		}
		
		/**
		 * Runs caller-supplied SQL with whereArgs on the event's "filterresstore". It returns null
		 * both when the event store is not loaded and when the query throws.
		 */
		public static DAOInstanceData GetRowsForRawSQL(String sql,  String[] whereArgs, int eventId)
		{
			DAOInstanceData data = null;
			
			IDevStore devStore = StoreMgr.getDevStore(eventId);
			
			if(devStore == null)
			{
				return null;
			}
				
			IDevStore localstore = (IDevStore)devStore.Get("filterresstore");
				
			try
			{
				data = localstore.getRowsForRawSQL(sql,whereArgs);
			}
			catch (Exception ex)
			{
				RenvoliaException.InnerException(ex);
				data = null;
			}
			
			return data;
		}
		
		/**
		 * Same as GetRowsForRawSQL but uses the local-SQL path, which also takes a group.
		 */
		public static DAOInstanceData GetRowsForRawLocalSQL(String sql, String[] whereArgs, DAOADTGroup group, int eventId)
		{
			DAOInstanceData data = null;
			
			IDevStore devStore = StoreMgr.getDevStore(eventId);
			
			if(devStore == null)
			{
				return null;
			}
				
			IDevStore localstore = (IDevStore)devStore.Get("filterresstore");
				
			try
			{
				data = localstore.getRowsForRawLocalSQL(sql,whereArgs, group);
			}
			catch (Exception ex)
			{
				RenvoliaException.InnerException(ex);
				data = null;
			}
			
			return data;
		}
	}
	
	
	
	public static class CredentialStore
	{
		private static String CREDKEY = "credential";
		
		public CredentialStore()
		{
			
		}
		
		public static void Reset(IDevStore devStore)
		{
   		// Clears the whole credential sub-store, including user name, password and login status.
   		IDevStore store = (IDevStore)devStore.Get("credentialstore");
   		store.Reset();
		}
		
		public static void StoreUser(String value, IDevStore devStore)
		{
			IDevStore store = (IDevStore)devStore.Get("credentialstore");
			store.Set("UserName", value);
		}
		
		public static void StorePassword(String value, IDevStore devStore)
		{
			IDevStore store = (IDevStore)devStore.Get("credentialstore");
			store.Set("Password", value);
		}
		
		public static void UpdatePassword(String value, IDevStore devStore)
		{
			IDevStore store = (IDevStore)devStore.Get("credentialstore");
			store.Update("Password", value);
		}
		
		/**
		 * Returns "" rather than null when no user name is stored. GetPassword and LastLoginStatus
		 * follow the same rule.
		 */
		public static String GetUser(IDevStore devStore)
		{
			IDevStore store = (IDevStore)devStore.Get("credentialstore");
			String data = (String)store.Get("UserName");
			if(data == null)
				data = "";
			return data;
		}
		
		public static String GetPassword(IDevStore devStore)
		{
			IDevStore store = (IDevStore)devStore.Get("credentialstore");
			String data = (String)store.Get("Password");
			if(data == null)
				data = "";
			return data;
		}		
		
		public static void StoreLoginStatus(String value, IDevStore devStore)
		{
			IDevStore store = (IDevStore)devStore.Get("credentialstore");
			store.Update("LoginStatus", value);
		}
		
		public static String LastLoginStatus(IDevStore devStore)
		{
			IDevStore store = (IDevStore)devStore.Get("credentialstore");
			String data = (String)store.Get("LoginStatus");
			
			if(data == null)
				data = "";
			return data;
		}
	}
	
	public static class LayoutStore
	{		
		public LayoutStore()
		{
			
		}
		
		public static void Persist(int layoutid, String strlayout)
  	{
			// Layouts always live in the master group's store, whatever event they belong to, and
			// are keyed by the decimal string of the layout id.
			IDevStore layoutstore = (IDevStore)_masterStoreGroup._devStore.Get("layoutstore");
  		layoutstore.Set(Integer.toString(layoutid),strlayout);
  	}
		
		public static boolean hasLayout(String layoutid)
  	{
			return ((IDevStore)_masterStoreGroup._devStore.Get("layoutstore")).hasKey(layoutid);
  	}
		
		public static void Drop(int layoutid)
  	{
			IDevStore layoutstore = (IDevStore)_masterStoreGroup._devStore.Get("layoutstore");
  		layoutstore.Drop(Integer.toString(layoutid));
  	}
		
		public static int GetLayoutStoreSize()
  	{
			IDevStore layoutstore = (IDevStore)_masterStoreGroup._devStore.Get("layoutstore");
  		return layoutstore.GetStoreSize();
  	}
		
		/**
		 * Returns null when the id is not stored. Otherwise it parses the JSON into a
		 * DAOADTLayout, builds a Layout for eventId, and registers it with the layout manager
		 * before returning it.
		 */
		public static Layout getLayoutFromStore(String strlayoutid, int eventId)
  	{
			IDevStore layoutstore = (IDevStore)_masterStoreGroup._devStore.Get("layoutstore");
			String strlayout = (String)layoutstore.Get(strlayoutid);
			
			Layout layout = null;
			
			if(strlayout == null)
  		{
  			layout = null;
  		}
  		else
  		{
  			try 
  	    {
  				DAOADTLayout daoadtLayout = new DAOADTLayout();
  		    daoadtLayout.fromString(strlayout);
  		    //Layout creation : currently can be controlled only by DAOADTLayout.fromString, not so intuitively
  		    layout = new Layout(daoadtLayout.Layout, daoadtLayout.Composites, eventId);	
					Application.getTheLM().addLayout(layout, eventId);
  	    } 
  			catch (JSONException e) 
  			{
  				RenvoliaException.InnerException(e);
  				e.printStackTrace();
  				// possible corruption: drop the layout and its version info
  				VersionStore.Drop(Integer.toString(17).concat("_").concat(strlayoutid), _masterStoreGroup._devStore);
  				LayoutStore.Drop(Integer.parseInt(strlayoutid));
  				layout = null;
  	    }
  		}
  		return layout;
  	}
	}
	
	/**
	 * Advt. Store Support
	 *
	 */
	public static class AdvtStore
	{
		/**
		 * Advts are stored as JSON text under the decimal string of adid; GetAdvt and GetAds
		 * rebuild them with JSONSerializer.
		 */
		public static void Persist(int adid, DAOAdData advt, IDevStore devStore)
		{
			IDevStore store = (IDevStore)devStore.Get("advtstore");
			
			String strad = advt.toJSONString();
			store.Set(Integer.toString(adid),strad);
		}
		
		
		public static DAOAdData GetAdvt(int id, IDevStore devStore)
		{
			DAOAdData addata;
			IDevStore store = (IDevStore)devStore.Get("advtstore");
			Object o = store.Get(Integer.toString(id));
			if(o == null)
			{
				addata = null;
			}
			else
			{
				addata = (DAOAdData)JSONSerializer.constructObjectFromWebResponse((String)o,"DAOAdData");
				
			}
			return addata;
		}
		
		public static void Drop(int id, IDevStore devStore)
		{
			IDevStore store = (IDevStore)devStore.Get("advtstore");
			store.Drop(Integer.toString(id));
		}
		
		/**
		 * Reads the stored advt, sets its image bytes, then drops and re-persists it under the
		 * same id.
		 */
		public static void UpdateImage(int id, byte[] imgdata, IDevStore devStore)
		{
			//replaces the stored advt with a copy carrying the new image data
			DAOAdData addata = GetAdvt(id, devStore);
			addata._imgdata = imgdata;
			Drop(id, devStore);
			Persist(id, addata, devStore);
		}
		
		//returns a Vector of DAOAdData's
		@SuppressWarnings("unchecked")
		public static Vector GetAds(IDevStore devStore)
	  {
	  	IDevStore adstore = (IDevStore)devStore.Get("advtstore");
	  	Object ob = adstore.GetAll();
	  	
	  
	    // Entries with a null value are skipped; each other entry is rebuilt from JSON. The order
	    // follows Hashtable enumeration.
	    Hashtable h = (Hashtable)ob;
	    Vector v = new Vector();
	    Enumeration enu = h.keys(); 
	    while (enu.hasMoreElements()) 
	    {
	     Object o = enu.nextElement();
	     String key = (String)o;
	     Object value = h.get(key);
	     
	     if(value == null)//skip entries without data
	     {
	     }
	     else//reconstruct the object from its stored JSON
	     {
	    	 DAOAdData addata = (DAOAdData)JSONSerializer.constructObjectFromWebResponse((String)value,"DAOAdData");
				 v.addElement(addata);
	     }
	     
	    }
		  
	    return v;
	  }
	}
	
	/**
	 * The master group is created once by init; only one event group is held at a time, and
	 * loading another event replaces it.
	 */
	static StoreGroup _masterStoreGroup = null;
  static StoreGroup _eventStoreGroup = null;
  
  /**
   * Must run before any call that reads _masterStoreGroup; failures propagate to the caller.
   */
  public static void init() throws Exception
  {
  	_masterStoreGroup= new StoreGroup(Application.getMasterEventId());
  	_masterStoreGroup.init(Application.getMasterEventId());
  }
  
  /**
   * Unlike init, failures here are only printed, not rethrown.
   */
  public static void initEventStore(int eventId)
  {
  	try
    {
    	_eventStoreGroup = new StoreGroup(eventId);
    	_eventStoreGroup.init(eventId);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public static void ResetEventStore(int eventId)
  {
  	// This only resets when the id matches the loaded event group.
  	if(_eventStoreGroup != null && _eventStoreGroup._eventId == eventId)
  	{
	  	// The group is cleared before the device factory resets the event's device store.
	  	_eventStoreGroup = null;
	  	Application.getTheApp().GetDeviceFactory().ResetEventStore(eventId);
  	}
  }
  
  public static IDevStore getDevStore(int eventId)
  {
  	// The master id is checked first. Any other id resolves only if it matches the loaded event
  	// group; otherwise the result is null. The getters below follow the same rule.
  	return (eventId == Application.getMasterEventId()) ? _masterStoreGroup._devStore : (_eventStoreGroup != null && eventId == _eventStoreGroup._eventId) ? _eventStoreGroup._devStore : null;
  }
  
  public static boolean checkDataBaseFileExistence(int eventId)
  {
  	return  ADDStore.checkIfDataBaseFileExists(eventId);
  }
  
  public static AdMgr getAdMgr(int eventId)
  {
  	return (eventId == Application.getMasterEventId()) ? _masterStoreGroup._adMgr : (_eventStoreGroup != null && eventId == _eventStoreGroup._eventId) ? _eventStoreGroup._adMgr : null;
  }
  
  public static ConfPropertyMgr getConfPropertyMgr(int eventId)
  {
  	return (eventId == Application.getMasterEventId()) ? _masterStoreGroup._confPropMgr : (_eventStoreGroup != null && eventId == _eventStoreGroup._eventId) ? _eventStoreGroup._confPropMgr : null;
  }
  
  public static ConfActionMgr getConfActionMgr(int eventId)
  {
  	return (eventId == Application.getMasterEventId()) ? _masterStoreGroup._confActionMgr : (_eventStoreGroup != null && eventId == _eventStoreGroup._eventId) ? _eventStoreGroup._confActionMgr : null;
  }
  
  public static EventLabelMgr getEventLabelMgr(int eventId)
  {
  	return (eventId == Application.getMasterEventId()) ? _masterStoreGroup._eventLableMgr : (_eventStoreGroup != null && eventId == _eventStoreGroup._eventId) ? _eventStoreGroup._eventLableMgr : null;
  }
  
  public static ConfMenuItemMgr getConfMenuItemMgr(int eventId)
  {
  	return (eventId == Application.getMasterEventId()) ? 	_masterStoreGroup._confMenuMgr : (_eventStoreGroup != null && eventId == _eventStoreGroup._eventId) ? _eventStoreGroup._confMenuMgr : null;
  }
  
  public static Constants.GlobalConfig getGlobalConfig(int eventId)
  {
  	return (eventId == Application.getMasterEventId()) ? 	_masterStoreGroup._globalConfig : (_eventStoreGroup != null && eventId == _eventStoreGroup._eventId) ? _eventStoreGroup._globalConfig : null;
  }
  
  public static Constants.ConferenceMgr getConferenceMgr(int eventId)
  {
  	return (eventId == Application.getMasterEventId()) ? 	_masterStoreGroup._conferenceMgr : (_eventStoreGroup != null && eventId == _eventStoreGroup._eventId) ? _eventStoreGroup._conferenceMgr : null;
  }
  
  public static NotifyMgr getNotifyMgr(int eventId)
  {
  	return (eventId == Application.getMasterEventId()) ? 	_masterStoreGroup._notifyMgr : (_eventStoreGroup != null && eventId == _eventStoreGroup._eventId) ? _eventStoreGroup._notifyMgr : null;
  }
  
  public static boolean isFirstRun()
  {
  	// An empty master store is taken to mean the app has not run before.
  	return _masterStoreGroup._devStore.GetStoreSize() <= 0;
  }
  
  /**
   * Reads the highest cVersion from MCSchema for the event. It throws when the query result is
   * null, which includes an unloaded event store, and returns 0 when the table has no rows.
   */
  public static int schemaVersionForEvent(int eventId) throws Exception
  {
  	DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL("SELECT cVersion FROM MCSchema ORDER BY cVersion DESC LIMIT 1", null, eventId);
  	
  	if(idata == null)
  		throw new Exception("failed to get schema version");
  	
  	String value = "0";
  	if (idata.RecordList != null && idata.RecordList.size() > 0) 
	  {
  		DAOInstanceData firstRow = (DAOInstanceData)idata.RecordList.elementAt(0);
  		// The version comes from the first property of the first row, the single selected column,
  		// and must parse as an int.
  		DAOPropertyData propdata = (DAOPropertyData)firstRow.DataList.elementAt(0);
  		value = propdata.Value;
	  } 
  	
  	return Integer.parseInt(value);
  }
 
}
