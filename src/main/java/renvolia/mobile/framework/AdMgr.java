/*
 * Loads the advertisements for an event from the local store, filters each one by an optional
 * attendee condition, fetches up to four images per ad in the background, and hands the ads out in
 * rotation to UI composites. Init fills the ad list and sends image requests with this object as
 * the callback. Notify routes each downloaded image through SetImage, which stores the bitmap,
 * raises the update flag and posts RefreshUI to the main thread so that ad composites redraw.
 * GetAd cycles through the list and falls back to a default ad when the list is empty.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.serialization.DAOAdConfig;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;

import java.util.Vector;

public class AdMgr  implements INotify {
	/**
	 * The column order fixes the read order in Init: the first nine columns are always read by
	 * position, and the last four (three extra image URLs and the targeting condition) are read
	 * only for some ads.
	 */
	private static String ADOBJSELECT = "SELECT cId, cClass, cName,cLinkURL,cAltText,cImageURL,cTargetLayout,cTargetInstance,cTargetKeyPropId,cImageURL2,cImageURL3,cImageURL4,cTargetSqlite from Advertisement";
	/**
	 * Init replaces the placeholder with an ad's condition SQL, so the condition becomes part of
	 * the WHERE clause tested against the current user's attendee id.
	 */
	private static String ATTENDEETG = "SELECT id from attendee where id = ? and ( arg@2 )";
	private static  Object _Lock = new Object();
	
	DAOAdData _defaultAd =null;
	DAOAdData _defaultAd2 =null;
	DAOAdData _defaultPtAd=null;
	Vector _ads=new Vector();
	/**
	 * Rotation counter for GetAd; it grows on every call and is reduced modulo the list size when
	 * used.
	 */
	int  _index =0;
	boolean _updateAvailable;
	DAOAdConfig adconfig;
	/**
	 * Refresh runs here while the list is still empty, so both default ads start with the default
	 * click URL.
	 */
	public AdMgr()
	{
		_defaultAd=new DAOAdData();
		_defaultAd2=new DAOAdData();
		_defaultPtAd=new DAOAdData();
		Refresh();
	}
	/**
	 * ix picks which bitmap slot, 1 to 4, gets the decoded image; any other value still marks the
	 * ad as requested and triggers a redraw without storing a bitmap. The pt ad is checked first
	 * because it is kept outside _ads; otherwise only the first list entry with a matching id is
	 * updated.
	 */
	private void SetImage(int id, byte[] bytes, int ix)
	{
	   if(bytes == null )
		   return;
	   if(_defaultPtAd._AdvertiserID != id)
	   {	   
		   for(int i=0; i< _ads.size(); i++)
			{
				DAOAdData advt= (DAOAdData) _ads.elementAt(i);
				if(advt._AdvertiserID == id)
				{
					if(ix ==1)
						advt._imgBitmap =Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
					else
					if (ix ==2)
						advt._imgBitmap2 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
					else
					if (ix ==3)
						advt._imgBitmap3 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
					else
					if (ix ==4)
						advt._imgBitmap4 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
					advt._RequestedFromServer = true;
					break;
				}
			}
	   }
	   else
	   {
		   if(ix ==1)
			   _defaultPtAd._imgBitmap = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
		   else
		   if (ix ==2)
			   _defaultPtAd._imgBitmap2 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
		   else
		   if (ix ==3)
			   _defaultPtAd._imgBitmap3 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
		   else
		   if (ix ==4)
			   _defaultPtAd._imgBitmap4 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
		   _defaultPtAd._RequestedFromServer=true;
	   } 
	   // The redraw goes through the main handler so that RefreshUI runs on the UI thread,
	   // whichever thread delivered the image.
	   setUpadateAvailable(true);
	   ADDApp.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				RefreshUI();
			}
		});    
	
	}
	/**
	 * The list counts as empty when it has no entries or when its first ad has not yet received an
	 * image; only then are the default ads' click URLs reset.
	 */
	public void Refresh()
	{
		boolean adsEmpty ;
		adsEmpty = true;
		if(_ads.size() > 0)
		{
			DAOAdData advt= (DAOAdData) _ads.elementAt(0);
			if(advt._RequestedFromServer  == true)
				adsEmpty = false;
		}
		if(adsEmpty)
		{
		     _defaultAd._LinkURL = ConstantString.STR_DEFAULT_ADCLICKURL;
		     _defaultAd2._LinkURL = ConstantString.STR_DEFAULT_ADCLICKURL;
		}
	}
	/**
	 * Only composites of type 18 are refreshed. The update flag is cleared only when the active
	 * layout has type 1, so on other layouts it stays set. Any failure, such as there being no
	 * active layout, is logged and ignored.
	 */
	public void RefreshUI()
	{
		try
		{
			Layout layout = Application.getTheLM().getActiveLayout();
			layout.getContainer().redrawHeader();
			for(int ix=0; ix< layout.getLayoutCells().size(); ix++)
			{
				LayoutCell cell = (LayoutCell) layout.getLayoutCells().elementAt(ix);
				Composite composite = cell.getComposite();
				// composite type 18 is the ad composite
				if(composite.getCompositeType() == 18)
				{
					composite.Refresh(null);
				}
			}
			if(layout.getDAOLayout().LayoutType == 1)
				setUpadateAvailable(false);
		}catch(Exception e)
		{
			Trace.WriteInfo("AdMgr.Refresh", e.getMessage());
		}

	}

	
	/**
	 * Runs the ad query for the given event, then rebuilds _ads under _Lock; an exception is
	 * printed and stops the rebuild at that point.
	 */
	public void Init(final int eventid)
	{
		DAOInstanceData ret = null;
		String[] PgArgs = null;
		try
		{
			ret= StoreMgr.FilterResultStore.GetRowsForRawSQL(ADOBJSELECT, PgArgs,eventid);
			synchronized(_Lock)
			{
				_ads.removeAllElements();
				Boolean addspon = false;
				if (ret.RecordList != null)
				{
					int count = ret.RecordList.size();
					for (int ix = 0; ix < count; ix++)
					{
						addspon = false;
						DAOAdData ad = new DAOAdData();
						int jx=0;
						DAOInstanceData row = (DAOInstanceData) ret.RecordList.elementAt(ix);
						// The jx index advances through the columns in query order. The id is
						// always parsed, while the class and target ids are parsed only when their
						// values are non-empty.
						DAOPropertyData data =  (DAOPropertyData) row.DataList.elementAt(jx++);
						ad._AdvertiserID = Integer.parseInt(data.Value);
						data =  (DAOPropertyData) row.DataList.elementAt(jx++);
						if(data.Value != null && data.Value.length() > 0)
							ad._Class = Integer.parseInt(data.Value);
						data =  (DAOPropertyData) row.DataList.elementAt(jx++);
						ad._Name = data.Value;
						data =  (DAOPropertyData) row.DataList.elementAt(jx++);
						ad._LinkURL = data.Value;
						data =  (DAOPropertyData) row.DataList.elementAt(jx++);
						ad._AlternateText = data.Value;
						data =  (DAOPropertyData) row.DataList.elementAt(jx++);
						ad._ImageURL = data.Value;
						data =  (DAOPropertyData) row.DataList.elementAt(jx++);
						if(data.Value != null && data.Value.length() > 0)
							ad._TargetLayout = Integer.parseInt(data.Value);
						data =  (DAOPropertyData) row.DataList.elementAt(jx++);
						if(data.Value != null && data.Value.length() > 0)
							ad._TargetInstance = Integer.parseInt(data.Value);
						data =  (DAOPropertyData) row.DataList.elementAt(jx++);
						if(data.Value != null && data.Value.length() > 0)
							ad._TargetKeyPropid = Integer.parseInt(data.Value);
						// The remaining four columns are read only for ads that have an image URL
						// or a complete target, meaning layout, instance and key property are all
						// positive. Other ads are neither listed nor fetched.
						if((ad._ImageURL != null && ad._ImageURL.length() > 0) ||(ad._TargetLayout > 0 && ad._TargetInstance > 0 && ad._TargetKeyPropid >0))
						{
							data =  (DAOPropertyData) row.DataList.elementAt(jx++);
							ad._ImageURL2 = data.Value;
							data =  (DAOPropertyData) row.DataList.elementAt(jx++);
							ad._ImageURL3 = data.Value;
							data =  (DAOPropertyData) row.DataList.elementAt(jx++);
							ad._ImageURL4 = data.Value;
							data =  (DAOPropertyData) row.DataList.elementAt(jx++);
							String conditions = data.Value;
							// If a condition is present, the ad is shown only when the attendee
							// query returns at least one row for the current user. With no
							// condition, the ad is always shown.
							if (conditions != null && conditions.length() > 0)
							{
								String[] conditionArgs = new String[1];
								conditionArgs[0] = Integer.toString(Application.getUserId(eventid));
								String rawsql = ATTENDEETG.replace("arg@2", conditions);
								DAOInstanceData targetRows= StoreMgr.FilterResultStore.GetRowsForRawSQL(rawsql, conditionArgs, eventid);
								if (targetRows.RecordList.size() > 0)
								{
									addspon = true;
								}
							}
							else
							{
								addspon = true;
							}
							// class 3 is the event specific pt ad
							if (ad._Class == 3)
							{
								_defaultPtAd = ad;
							}
							else
							{
								if(addspon)
									_ads.addElement(ad);
							}
							// Each cookie carries the advertiser id and the slot number, which
							// Notify parses back to route the bytes to the right ad and slot.
							Cookie imgCookie = new  Cookie("GET_IMAGE",Integer.toString(ad._AdvertiserID),"1",eventid );
							ImageMgr.getImage(imgCookie, ad._ImageURL, this);
							imgCookie = new  Cookie("GET_IMAGE",Integer.toString(ad._AdvertiserID),"2",eventid );
							ImageMgr.getImage(imgCookie, ad._ImageURL2, this);
							imgCookie = new  Cookie("GET_IMAGE",Integer.toString(ad._AdvertiserID),"3",eventid );
							ImageMgr.getImage(imgCookie, ad._ImageURL3, this);
							imgCookie = new  Cookie("GET_IMAGE",Integer.toString(ad._AdvertiserID),"4",eventid );
							ImageMgr.getImage(imgCookie, ad._ImageURL4, this);
						}
					}
				}
			}	
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public DAOAdData GetPtAd()
	{
		return _defaultPtAd;
	}
	public DAOAdData GetDefaultAd()
	{
		return _defaultAd;
	}
	/**
	 * Round robin: with three ads and _index at 4, slot 4 % 3 = 1 is returned and _index becomes
	 * 5.
	 */
	public DAOAdData GetAd(int layoutId, String cIds, int cType)
	{
		DAOAdData ad;
		synchronized(_ads)
		{
			if(_ads.size() == 0)
				return _defaultAd;
			int ix = _index % _ads.size();
			_index++;
			ad = (DAOAdData) _ads.elementAt(ix);
		}
		return ad;
	}
	public boolean getUpadateAvailable() {
		synchronized(_Lock)
		{
			return _updateAvailable;
		}
	}
	public void setUpadateAvailable(boolean status) {
		synchronized(_Lock)
		{
			_updateAvailable = status;
		}
	}
	@Override
	public void Notify(ExecutionContext ctx, Response resp) {
		try
		{
			Cookie cookie =ctx.getCookie();
			int adId = Integer.parseInt(cookie.getContext1());
			int imageIndex =  Integer.parseInt(cookie.getContext2().toString());
			byte[] bytes = (byte[])resp.getRetObject();
			SetImage(adId,  bytes, imageIndex);
		}catch(Exception e)
		{
			Trace.WriteInfo("AdMgr.Notify", e.getMessage());
		}
	}
	/**
	 * Returns the ad count, or -1 if reading the count throws.
	 */
	public int hasAds()
	{
		try {
			return _ads.size();
		}
		catch(Exception e)
		{
			Trace.WriteError("AdMgr.hasAds", "_ads has not been initialized");
			return -1;
		}
	}

}
