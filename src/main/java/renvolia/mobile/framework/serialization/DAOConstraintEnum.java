package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One allowed value of a field and the name shown for it.
 */
public class DAOConstraintEnum implements IWebResponseParam
{
	public String Value;
	public String Name;

	public DAOConstraintEnum()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Value = json.getString2("V");
		Name = json.optString2("N");
	}
}
