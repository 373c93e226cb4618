/*
 * Backs a custom view that either launches the camera scanner or shows a settings panel, and turns
 * scan results passed to Notify into instance data for its composite. Notify parses QR content
 * according to the composite's ScanType. Plain codes yield an id, taken from an email field or
 * from a vendor filter lookup, which is added as a virtual lead. Lead codes are split on ^ into up
 * to seven properties, and SHQRCode codes are split on | into two properties. The parsed data is
 * kept in scannedInstData and exposed through getInstanceData.
 */
package renvolia.mobile.app.ui;

import android.content.Intent;
import android.text.TextUtils;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDCamera;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.composite.IDevCustomView;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.CustomView;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

public class ADDCustomView extends ADDComposite implements IDevCustomView
{
	/**
	 * The first filter id is run with the vendor link parameter, and its return value becomes the
	 * id. AddToVirtualLead runs the second.
	 */
	static int FID_VENDOR_EXTID_EXISTS = 12001765;
	static int FID_MC_ADD_VIRTUAL_LEAD = 12001766;

	private String _id = "";
	DAOInstanceData scannedInstData = null;

	public ADDCustomView(IDevContainer container, int type)
	{
		super(container, type);
	}

	public void showView(CustomView cv)
	{

		if (cv.GetComponentId() == 1)
		{
			// show the camera
			Intent intent = new Intent(ADDApp.getTheApp(), ADDCamera.class);
			// put registers this view with ADDMainScreen and returns an id, which is passed to the
			// camera activity as the "id" extra. _id is cleared, so getValue returns an empty
			// string until a scan sets it.
			int id = ADDMainScreen.put(this);
			intent.putExtra("id", id);
			ADDScreenActivity._currentActivity.startActivity(intent);
			_id = "";

		}
		else if (cv.GetComponentId() == 2)
		{
			// UI with controls
			_panel = new ADDPanel((ADDContainer) _container, -1);
			ADDSettings addsettings = new ADDSettings(); 
			addsettings.Show(_panel);
			((ADDContainer) _container).addPanel(_panel);

		}
	}

	public void addAction(String name, String description, int cookie)
	{

	}

	public boolean validateFields()
	{
		return true;
	}

	public void addHeader(String title, String img)
	{

	}

	public boolean isDirty()
	{
		return false;
	}

	public void setDirty(boolean dirty)
	{

	}

	/**
	 * Ignores prop and returns the last id set by a scan.
	 */
	public String getValue(String prop)
	{
		return _id;
	}

	public void setValue(String prop, String data)
	{

	}
	
	/**
	 * Wraps _id as the only property of a record that carries the composite's object type and
	 * instance id, with no record list.
	 */
	private void prepareSimpleInstanceData()
	{

		DAOInstanceData instData = new DAOInstanceData();

		instData.ObjectType = _composite.getObjectType();
		instData.InstanceId = _composite.getInstanceId();
		instData.DataList = new Vector<DAOPropertyData>();
	
		DAOPropertyData prop = new DAOPropertyData(1200007315, "", _id);

		instData.DataList.add(prop);
		instData.RecordList = null;
		scannedInstData = instData;

	}

	public void createActionPanel(IDevContainer UIContainer)
	{

	}

	public void Notify(int code, String content, String format)
	{
		if (code == 0)
		{
			// lead and SHQRCode scans are handled below
			if (_composite.getCDValue("ScanType", "").compareToIgnoreCase("lead") == 0
					|| _composite.getCDValue("ScanType", "").compareToIgnoreCase("SHQRCode") == 0)
			{
				// do nothing
			}
			else if (format.compareToIgnoreCase("QR_CODE") == 0)
			{
				// check filter
				try
				{
					int delim = content.indexOf("EMAIL:");
					if (delim != -1)
					{
						String email = content.substring(delim + "EMAIL:".length());
						_id = email.substring(0, email.indexOf(";"));
					}

					// For a vendor link, everything after "l=" is looked up. An empty result
					// clears _id, and any other result replaces an email id found above.
					delim = content.indexOf("ResolveExhibitor.aspx?l=");
					if (delim != -1)
					{
						// for vendor
						String extID = content.substring(delim + "ResolveExhibitor.aspx?l=".length());
						Vector params = new Vector();
						params.add(extID);
						DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_VENDOR_EXTID_EXISTS, params, _composite.GetLayout().getEventId());
						String val = FilterRequestLocal.GetReturnValue(idata);
						if (val.compareTo("") == 0)
							_id = "";
						else
							_id = val;
					}
				}
				catch (Exception e)
				{
				}

				prepareSimpleInstanceData();
				// An empty id shows a status toast. Otherwise the id is added as a virtual lead
				// and the composite is notified with action 17.
				if (_id.compareTo("") == 0)
				{
					IDevConfirmation confirmation = ADDApp.getTheApp().GetDeviceFactory().GetConfirmation();
					confirmation.showStatus("Unable to retrieve information. Please check the code you are scanning.");
				}
				else
				{
					AddToVirtualLead(_id);
					_composite.notifyAction(17, "");
				}
			}

			// to find the content is of expected format for Block update data
			String sHQRCodePrefix = StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetMCSHQRCodePreFix();

			if (_composite.getCDValue("ScanType", "").compareToIgnoreCase("lead") == 0 && format.compareToIgnoreCase("QR_CODE") == 0)
			{
				_id = content;
				String p = Pattern.quote("^");
				// Lead codes are ^-separated, and each position maps to a fixed property id. For
				// example, "ID=42^Ann^Lee" gives 42, Ann and Lee under the first three ids. Only
				// the first component has its key=value form cut down to the value, and components
				// past the seventh are dropped.
				String[] components = TextUtils.split(content, p);
				// A scavenger hunt code (SHQR prefix) is no lead: nothing is stored for it.
				if(components[0].startsWith(sHQRCodePrefix))
				{
					// Setting the array to null skips the block below, so no instance data is
					// built and notifyAction is not called.
					components = null;
				}

				if(components != null && components.length > 0)
				{
					DAOInstanceData scannedData = new DAOInstanceData();
					scannedData.DataList = new Vector();
					for(int i=0; i <components.length; i++ )
					{
						String component = components[i];
						int propertyId = -1;
						if(i==0)
						{
							propertyId = 1200007315;
							String[] idComponents = TextUtils.split(component, "=");
							if(idComponents != null && idComponents.length==2)
							{
								component = idComponents[1];
							}
						}
						else if(1 == i)
						{
							propertyId = 1200007309;
						}
						else if(2 == i)
						{
							propertyId = 1200007310;
						}
						else if(3 == i)
						{
							propertyId = 1200007313;
						}
						else if(4 == i)
						{
							propertyId = 1200007320;
						}
						else if(5 == i)
						{
							propertyId = 1200007312;
						}
						else if(6 == i)
						{
							propertyId = 1200007311;
						}
						if(propertyId > 0)
						{
							DAOPropertyData propData = new DAOPropertyData(propertyId, null, component);
							scannedData.DataList.add(propData);
						}
					}
					scannedInstData = scannedData;
					// The layout value must parse as an integer. When it equals 23003, the
					// session-track load flag is set before the composite is notified.
					if(23003 == Integer.parseInt(Application.getTheLM().getData(1200007203)))
					{
						Application.setFlagForSessionTrackLoad(true);
					}
					_composite.notifyAction(Integer.toString(12000617));
				}
			}
			if (_composite.getCDValue("ScanType", "").compareToIgnoreCase("SHQRCode") == 0)
			{
				if (format.compareToIgnoreCase("QR_CODE") == 0)
				{
					_id = content;
					String p = Pattern.quote("|");
					// SHQRCode content is |-separated, and only positions 1 and 2 become
					// properties: "PFX|A7|B9" yields A7 and B9.
					String[] components = TextUtils.split(content, p);
					// only codes carrying the SHQR prefix are used
					if(!components[0].startsWith(sHQRCodePrefix))
					{
						Arrays.fill(components, null);
					}
					if(components != null && components.length > 0)
					{
						DAOInstanceData scannedData = new DAOInstanceData();
						scannedData.DataList = new Vector();
						for(int i=0; i <components.length; i++ )
						{
							String component = components[i];
							int propertyId = -1;
							if(1 == i)
							{
								propertyId = 1200020702;
							}
							if(2 == i)
							{
								propertyId = 1200020703;
							}
							if(propertyId > 0)
							{
								DAOPropertyData propData = new DAOPropertyData(propertyId, null, component);
								scannedData.DataList.add(propData);
							}
						}
						scannedInstData = scannedData;
						_composite.notifyAction(Integer.toString(13000022));
					}
					
				}
				// This path goes back through the layout manager and returns without finishing
				// _activity. Every other path through Notify ends with finish.
				Application.getTheLM().goBack(true);
				return;
			}
		}
		_activity.finish();
	}

	public void addLink(String text)
	{

	}

	/**
	 * Passes the id and the fixed value 32 to the virtual-lead filter. Failures are printed and
	 * traced, not rethrown.
	 */
	public void AddToVirtualLead(String id)
	{
		try{
			Vector params = new Vector();
			params.add(id);
			params.add(32);
			FilterRequestLocal.RunFilter(FID_MC_ADD_VIRTUAL_LEAD, params, _composite.GetLayout().getEventId());
		}catch(Exception e){
			e.printStackTrace();
			Trace.WriteInfo("ADDCustomView.Notify", e.getMessage());
		}
	}

	@Override
	public DAOInstanceData getInstanceData(boolean getAll)
	{
		return scannedInstData;
	}

}
