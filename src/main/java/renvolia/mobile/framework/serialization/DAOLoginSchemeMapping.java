package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Tells what a login form field is for: PropUsageType 1 user name, 2 or 4 password, 5 device or
 * event.
 */
public class DAOLoginSchemeMapping implements IWebResponseParam
{
	public int PropertyId;
	public int PropUsageType;

	public DAOLoginSchemeMapping()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		PropertyId = json.getInt("P");
		PropUsageType = json.getInt("U");
	}
}
