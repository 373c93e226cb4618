package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A named setting of a composite.
 */
public class DAOCompositeData implements IWebResponseParam
{
	public String Name;
	public String Value;

	public DAOCompositeData()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		// getString2 makes "N" required, so a setting without a name makes fromJSON throw; Value
		// is optional.
		Name = json.getString2("N");
		Value = json.optString2("V");
	}
}
