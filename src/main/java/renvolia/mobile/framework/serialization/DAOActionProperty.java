/*
 * Only read from JSON, with no toJSON: "I" is required and getInt throws JSONException without it,
 * while "V" is optional.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A property value that comes with an action definition.
 */
public class DAOActionProperty implements IWebResponseParam
{
	public int PropertyId;
	public String Value;

	public DAOActionProperty()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		PropertyId = json.getInt("I");
		Value = json.optString2("V");
	}
}
