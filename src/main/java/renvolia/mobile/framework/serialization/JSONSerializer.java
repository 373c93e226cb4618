package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.FilterConditionOption;
import renvolia.mobile.framework.common.FilterConditionQuery;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class JSONSerializer 
{
	
	
	
	 /**
	  * Parses a raw response body and builds the object named by type. Returns null when the text
	  * is not valid JSON or any nested read fails.
	  */
	 public static Object constructObjectFromWebResponse(String src, String type)
	 {
		
		Object i = null;
		
		try
		{
			
			Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse", "Entering constructObjectFromWebResponse " + type);
			
			JSONObject json = new JSONObject(src);
			
			
			// unwrap the "d" envelope when present
			Object d = json.opt("d");
			if (d != null)
				json = json.getJSONObject("d");
			
			i = constructObject(json, type);
			
			
			Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse", "Leaving constructObjectFromWebResponse " + type);
		}
		catch (JSONException je)
		{
			RenvoliaException.InnerException(je);
			Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse", "Leaving constructObjectFromWebResponse " + type);
			return null;
		}
		
		return i;
	 }
	 
	 
	 
	 /**
	  * Builds one element per array entry, so an empty array gives an empty Vector. Entries that
	  * are JSON objects go through constructObject. Strings, numbers and other plain values are
	  * added as they are.
	  */
	 public static Vector constructVector(JSONArray arr, String type)
	 {
		int s = arr.length();
		Vector v = new Vector(s);
		 
		for (int i =0; i < s; i++)
		{
			JSONObject json = arr.optJSONObject(i);
			Object obj = null;
			
			if (json != null)
				obj = (Object)constructObject(json, type);
			else obj = arr.opt(i);
			
			v.addElement(obj);
		}
		
		return v;
	 }
	 
	 
	 
	 /**
	  * Allocates an array whose element type matches the requested type, so callers can cast the
	  * result to the concrete array type. Types not listed here, such as "DAOAdConfig", fall back
	  * to Object[].
	  */
	 public static Object[] constructArray(JSONArray arr, String type)
	 {
		int s = arr.length();
		Object[] a = null;
		 
		// A "DAOIDM" request yields a DAOInstanceData array, because constructObject replaces each
		// DAOIDM with its inner object.
		if (type.equals("DAOIDM"))
			a = new DAOInstanceData[s];
		else if (type.equals("RD"))
			a = new DAORD[s];
		else if (type.equals("DAOInstanceData"))
			a = new DAOInstanceData[s];
		else if (type.equals("DAOPropertyData"))
			a = new DAOPropertyData[s];
		else if (type.equals("DAOADTLayout"))
			a = new DAOADTLayout[s];
		else if (type.equals("DAOADTComposite"))
			a = new DAOADTComposite[s];
		else if (type.equals("DAOADTGroup"))
			a = new DAOADTGroup[s];
		else if (type.equals("DAOADTGroupProperty"))
			a = new DAOADTGroupProperty[s];
		else if (type.equals("DAOConstraint"))
			a = new DAOConstraint[s];
		else if (type.equals("DAOConstraintRange"))
			a = new DAOConstraintRange[s];
		else if (type.equals("DAOConstraintEnum"))
			a = new DAOConstraintEnum[s];
		else if (type.equals("DAOConstraintDimension"))
			a = new DAOConstraintDimension[s];
		else if (type.equals("DAOADTMenu"))
			a = new DAOADTMenu[s];
		else if (type.equals("DAOLayoutMenuItem"))
			a = new DAOLayoutMenuItem[s];
		else if (type.equals("DAOLayoutMenuCell"))
			a = new DAOLayoutMenuCell[s];
		else if (type.equals("DAOLayout"))
			a = new DAOLayout[s];
		else if (type.equals("DAOLayoutDynamicCell"))
			a = new DAOLayoutDynamicCell[s];
		else if (type.equals("DAOLayoutPubSub"))
			a = new DAOLayoutPubSub[s];
		else if (type.equals("DAOLayoutStaticCell"))
			a = new DAOLayoutStaticCell[s];
		else if (type.equals("DAOComposite"))
			a = new DAOComposite[s];
		else if (type.equals("DAOCompositeAction"))
			a = new DAOCompositeAction[s];
		else if (type.equals("DAOCompositeData"))
			a = new DAOCompositeData[s];
		else if (type.equals("DAOAction"))
			a = new DAOAction[s];
		else if (type.equals("DAOActionProperty"))
			a = new DAOActionProperty[s];
		else if (type.equals("DAOLoginSchemeMapping"))
			a = new DAOLoginSchemeMapping[s];
		else if (type.equals("DAOAuthResult"))
			a = new DAOAuthResult[s];
		else if (type.equals("DAOAdData"))
			a = new DAOAdData[s];
		else if (type.equals("String"))
			a = new String[s];
		else if (type.equals("Integer"))
			a = new Integer[s];
		else if (type.equals("DAOADTPropError"))
			a = new DAOADTPropError[s];
		else if (type.equals("DAOADTPollQuestion"))
			a = new DAOADTPollQuestion[s];
		else if (type.equals("DAOADTPollOption"))
			a = new DAOADTPollOption[s];
		else if (type.equals("FilterCondition"))
			a = new FilterCondition[s]; 
		else if (type.equals("FilterConditionOption"))
			a = new FilterConditionOption[s]; 
		else if (type.equals("FilterConditionQuery"))
			a = new FilterConditionQuery[s]; 
		else a = new Object[s];
		
		// Each stored value must fit the array's element type. A raw non-object entry in a typed
		// array, or an inner object of another class, throws ArrayStoreException. Null from a
		// failed or unknown type is stored as null.
		for (int i = 0; i < s; i++)
		{
			JSONObject json = arr.optJSONObject(i);
			Object obj = null;
			
			if (json != null)
				obj = constructObject(json, type);
			else obj = arr.opt(i);
			
			a[i] = (Object)obj;
		}
		
		return a;
	 }
	 
	 
	 

	 /**
	  * Builds and fills one response object from json. Returns null for a type it does not know
	  * and on any JSONException.
	  */
	 public static Object constructObject(JSONObject json, String type)
	 {
		try {
			IWebResponseParam i = null;
			boolean bIDM = false;
			
			// optString gives an empty string when "__type" is absent, so the comparison below
			// never sees null.
			String recordType = json.optString("__type");
			
			// A record tagged as an OpResponse takes precedence over the requested type. The
			// requested type is passed on so the response can build its payload.
			if (recordType.equals("Renvolia.Web.Common.OpResponse"))
				i = new DAOOpResponse(type);
			else if (type.equals("DAOOpResult"))
				i = new DAOOpResult();
			else if (type.equals("DAOIDM"))
			{
				i = new DAOIDM();
				bIDM = true;
			}
			else if (type.equals("RD"))
				i = new DAORD();
			else if (type.equals("DAOInstanceData"))
				i = new DAOInstanceData();
			else if (type.equals("DAOPropertyData"))
				i = new DAOPropertyData();
			else if (type.equals("DAOADTLayout"))
				i = new DAOADTLayout();
			else if (type.equals("DAOADTComposite"))
				i = new DAOADTComposite();
			else if (type.equals("DAOADTGroup"))
				i = new DAOADTGroup();
			else if (type.equals("DAOADTGroupProperty"))
				i = new DAOADTGroupProperty();
			else if (type.equals("DAOConstraint"))
				i = new DAOConstraint();
			else if (type.equals("DAOConstraintRange"))
				i = new DAOConstraintRange();
			else if (type.equals("DAOConstraintEnum"))
				i = new DAOConstraintEnum();
			else if (type.equals("DAOConstraintDimension"))
				i = new DAOConstraintDimension();
			else if (type.equals("DAOADTMenu"))
				i = new DAOADTMenu();
			else if (type.equals("DAOLayoutMenuItem"))
				i = new DAOLayoutMenuItem();
			else if (type.equals("DAOLayoutMenuCell"))
				i = new DAOLayoutMenuCell();
			else if (type.equals("DAOLayout"))
				i = new DAOLayout();
			else if (type.equals("DAOLayoutDynamicCell"))
				i = new DAOLayoutDynamicCell();
			else if (type.equals("DAOLayoutPubSub"))
				i = new DAOLayoutPubSub();
			else if (type.equals("DAOLayoutStaticCell"))
				i = new DAOLayoutStaticCell();
			else if (type.equals("DAOComposite"))
				i = new DAOComposite();
			else if (type.equals("DAOCompositeAction"))
				i = new DAOCompositeAction();
			else if (type.equals("DAOCompositeData"))
				i = new DAOCompositeData();
			else if (type.equals("DAOAction"))
				i = new DAOAction();
			else if (type.equals("DAOActionProperty"))
				i = new DAOActionProperty();
			else if (type.equals("DAOLoginSchemeMapping"))
				i = new DAOLoginSchemeMapping();
			else if (type.equals("DAOAuthResult"))
				i = new DAOAuthResult();
			else if (type.equals("DAOAdConfig"))
				i = new DAOAdConfig();
			else if (type.equals("DAOAdResponse"))
				i = new DAOAdResponse();
			else if (type.equals("DAOAdData"))
				i = new DAOAdData();
			else if (type.equals("VersionInfo"))
				i = StoreMgr.VersionStore.CreateVersionInfo();
			else if (type.equals("DAOADTPropError"))
				i = new DAOADTPropError();
			else if (type.equals("DAOADTPollQuestion"))
				i = new DAOADTPollQuestion();
			else if (type.equals("DAOADTPollOption"))
				i = new DAOADTPollOption();
			else if (type.equals("DAOADTPollResult"))
				i = new DAOADTPollResult();
			else if (type.equals("FilterCondition"))
				i = new FilterCondition();
			else if (type.equals("FilterConditionOption"))
				i = new FilterConditionOption();
			else if (type.equals("FilterConditionQuery"))
				i = new FilterConditionQuery();
				
			
			// An unknown type leaves i null, so no fields are read and null is returned.
			if (i != null)
				i.fromJSON(json);
			// The DAOIDM wrapper is filled first and then dropped. The caller receives its inner
			// object, which must implement IWebResponseParam.
			if (bIDM)
			{
				DAOIDM idm = (DAOIDM)i;
				i = (IWebResponseParam)idm.getInner();
			}
				
			
			return i;
		}
		catch (JSONException je)
		{
			RenvoliaException.InnerException(je);
			Trace.WriteInfo("JSONSerializer.constructObject", "Exception " + je.toString());
			return null;
		}
			

	 }

}
