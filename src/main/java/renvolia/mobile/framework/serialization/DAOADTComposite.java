package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A composite with its actions and its meta data: a DAOADTMenu for a menu (CompositeType 4),
 * otherwise a DAOADTGroup (the fields it shows), or null when none is sent.
 */
public class DAOADTComposite implements IWebResponseParam
{
	public DAOComposite Composite;
	public DAOAction[] Actions;
	public Object Meta;
	public JSONObject StyleJson;

	public DAOADTComposite()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Composite = new DAOComposite();
		Composite.fromJSON(json.getJSONObject("C"));
		Actions = (DAOAction[]) json.optArray("A", "DAOAction");
		JSONObject meta = json.optJSONObject("M");
		if (meta == null)
			Meta = null;
		else if (Composite.CompositeType == 4)
		{
			DAOADTMenu menu = new DAOADTMenu();
			menu.fromJSON(meta);
			Meta = menu;
		}
		else
		{
			DAOADTGroup group = new DAOADTGroup();
			group.fromJSON(meta);
			Meta = group;
		}
		StyleJson = json.optJSONObject("ST");
	}
}
