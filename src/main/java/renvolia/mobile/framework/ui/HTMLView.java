/*
 * Composite that shows a web page in a device view, with the address built by getURL from the
 * composite's Name. Relative paths are rooted at the base URL, "TRIVIA" gets a configured address
 * plus the user token, and floorplan composites get an svg query from local SQL lookups. Load and
 * handleLogin use _devHTMLView, which only Render sets, so Render must run first. Login sends
 * stored login JSON through CommMgr; Notify hands the "EZREADER_LOGIN" reply to handleLogin, which
 * stores the token and shows the page again.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.composite.IDevHTMLView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class HTMLView extends Composite implements INotify
{

	protected
		IDevHTMLView _devHTMLView; 
	
	/**
	 * Makes the download status message appear only once per instance; later misses still queue
	 * the download but return null without a message.
	 */
	boolean svgCheck = true;
	
	public HTMLView()
	{
		;
	}

	public HTMLView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoadtComposite)
	{
		super(layout, layoutCell, daoadtComposite);
	}
	
	/**
	 * The clone shares the DAOADTComposite but gets neither the instance id nor _devHTMLView, so
	 * it needs Render before it can show a page.
	 */
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		Composite clone = new HTMLView();
		clone._layout = layout;
		clone._layoutCell = layoutCell;
		clone._daoADTComposite = _daoADTComposite;
		
		return clone;
	}
 	
	/**
	 * The id is set before getURL because the floorplan booth lookup reads getInstanceId.
	 */
	public void Load(Cookie c, int instId)
	{
		setInstanceId(instId);
		_devHTMLView.Show(getURL());
	}
	
	public void notifyAction(String actionName)
	{
		
	}
	
	public void Notify(ExecutionContext ctx, Response response)
	{
		Cookie c = ctx.getCookie();
		
		if (c.getMethod().equals("EZREADER_LOGIN"))
			handleLogin(response, c);
	}
	
	public void Render(Vector loadContext)
	{
		super.Render(loadContext);
		
		_devHTMLView = (IDevHTMLView)getDevComposite();
		_devHTMLView.Show(getURL());
	}
	
	public String getURL() 
	{
		String url = getDAOADTComposite().Composite.Name;
		
		if (url.equalsIgnoreCase("TRIVIA"))
		{
			url = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2398));
			url = url + "?token=" + Application.getUserToken(_layout.getEventId());
		}
		else if (!url.startsWith("http://") && !url.startsWith("https://"))
		{
			// Relative paths are rooted at ConstantString.STR_URL: "./a.html" becomes STR_URL +
			// "/a.html" and "../a.html" becomes STR_URL + "/../a.html"; other forms stay
			// unchanged.
			if (url.startsWith("./"))
				url = ConstantString.STR_URL + url.substring(1);
			else if (url.startsWith("../"))
				url = ConstantString.STR_URL + '/' + url;
		}
		
		// With the default -1, or with zero, the address is used as built; a positive value is a
		// filter id whose local SQL finds the floorplan svg.
		int cdFloorplanPathFilter =  getCDValue("FloorplanPathFilter", -1);
		if (cdFloorplanPathFilter > 0)
		{
			// "floorplan" htmlview with svg locally cached, params needed in QS
			String path = "";
			String queryFragment = "";
			String sql = Application.getTheOfflineHelper().getLocalSQL(cdFloorplanPathFilter);
			
			DAOInstanceData data = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, _layout.getEventId());
			
			// The first row's first column is the image path, and its second column is a query
			// fragment appended at the end.
			if (data.RecordList != null && data.RecordList.size() > 0)
			{
				DAOInstanceData pData = (DAOInstanceData)data.RecordList.elementAt(0);
				DAOPropertyData propData = (DAOPropertyData)pData.DataList.elementAt(0);
				
				path = propData.Value;
				
				String src = Application.getTheApp().GetDeviceFactory().GetUtil().prepareImageUrl(path);
				int downloadStatus = Application.getTheDM().getDownloadStatus(src);
				
				// 2 = download completed
				if (downloadStatus != 2)
				{
					Application.getTheDM().AddDocToDownload(src, _layout.getEventId(), null);
					
					if (svgCheck)
					{
						svgCheck = false;
						
						Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(
								"The map is being downloaded for first time use, please try again after a few moments. Thank you.");
					}
					
					// Returns null while the svg is missing, and that null is what Load, Render
					// and handleLogin pass to Show.
					return null;
				}
				else
					path = Application.getTheDM().getDownloadedPath(src);
				
				propData = (DAOPropertyData)pData.DataList.elementAt(1);
				queryFragment = propData.Value;
			}
			
			// The address is replaced by a query string; with no rows, path stays empty, giving
			// "svg=". Example: path /m.svg, booth 12 and fragment &z=2 give
			// "svg=/m.svg&booth=12&z=2", so the fragment must bring its own separator.
			url = String.format("svg=%s", path);
			
			int cdFloorplanBoothResolverFilter =  getCDValue("FloorplanBoothResolverFilter", -1);
			if (cdFloorplanBoothResolverFilter > 0)
			{
				String[] conditionValue = new String[1];
				conditionValue[0] = Integer.toString(this.getInstanceId());
				sql = Application.getTheOfflineHelper().getLocalSQL(cdFloorplanBoothResolverFilter);
				
				DAOInstanceData data2 = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, conditionValue, _layout.getEventId());
				if (data2.RecordList != null && data2.RecordList.size() > 0)
				{
					DAOInstanceData pData2 = (DAOInstanceData)data2.RecordList.elementAt(0);
					DAOPropertyData propData2 = (DAOPropertyData)pData2.DataList.elementAt(0);
					
					url += String.format("&booth=%s", propData2.Value);
				}
			}
			
			if (queryFragment != null && queryFragment.length() > 0)
				url += queryFragment;
		}
		
		return url;
	}
	
	public void New()
	{
		;
	}
	
	public void Reset()
	{
		
	}
	
	public String getValue(String dsKey)
	{
		String val = null;
		
		// Only the key "-1" is known, standing for the instance id; any other key returns null
		// here and is ignored by setValue.
		if (dsKey.equals("-1"))
			val = Integer.toString(this.getInstanceId());
		return val;		
	}
	
	public void setValue(String dsKey, String data)
	{
		if (dsKey.equals("-1"))
			this.setInstanceId(Integer.parseInt(data));
	}
	
	public void Load2(Cookie c, String input)
	{
		
		
	}

	public void Login()
	{
		 try
		 {
			// Login data is the event's config value under the key shown; when it is missing,
			// nothing is sent.
			String loginDataJson = Application.getTheConfigMgr().getValue(5, this.GetLayout().getEventId());
			
			if (loginDataJson != null)
			{
				try
				{
					JSONObject loginData = new JSONObject(loginDataJson);
					
					try
					{
						Cookie c = new Cookie("EZREADER_LOGIN", null, loginData, _layout.getEventId());   // get token by api
						
						try
						{
						     // This view is the notify target, so the reply arrives in Notify.
						     // Errors from execute are only logged and printed, while JSON or
						     // cookie errors reach the outer catch and are shown as status.
						     CommMgr.execute(true, c, "EZREADER_LOGIN", this, new Object[] {loginData, "app"});
						}
						catch (Exception e)
						{
							RenvoliaException.InnerException(e);
							e.printStackTrace();
						}
						
					}
					catch (Exception e2)
					{
						RenvoliaException.InnerException(e2);
						throw e2;
					}
					
				}
				catch (JSONException je)
				{
					RenvoliaException.InnerException(je);
					throw je;
				}
				
			}
			
		 }
		 catch (Exception e)
		 {
			 Confirmation.showStatus(e.getMessage());
		 }
		
	}
	
	/**
	 * A transport error shows "Login failed", and a server-side auth error shows the server's
	 * message and returns. On success the token is stored before getURL runs, so a TRIVIA address
	 * carries the new token.
	 */
	private void handleLogin(Response response, Cookie c)
	{
		ErrorObject error = response.getError();
		String token = null;
		boolean bSucc = false;
		
		if (error.getErrorCode() == 0)
		{
			DAOAuthResult daoAuthResult = (DAOAuthResult)response.getRetObject();
			if (daoAuthResult.ErrorCode != 0)
			{
				Confirmation.showStatus(daoAuthResult.ErrorMsg);
				return;
			}
			
			token = daoAuthResult.Token;
			bSucc = true;
		}
		
		if (bSucc)
		{
			Application.setUserToken(token, this.GetLayout().getEventId());
			_devHTMLView.Show(getURL());
		}
		else
		{
			Confirmation.showStatus("Login failed");
		}
	}

}
