package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The smallest and largest value allowed for a field.
 */
public class DAOConstraintRange implements IWebResponseParam
{
	public int Min;
	public int Max;

	public DAOConstraintRange()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Min = json.getInt("MN");
		Max = json.getInt("MX");
	}
}
