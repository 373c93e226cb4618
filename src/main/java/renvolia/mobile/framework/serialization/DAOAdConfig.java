package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * How ads are shown: the seconds between two banners.
 */
public class DAOAdConfig implements IWebResponseParam
{
	public int RotationInterval;

	public DAOAdConfig()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		RotationInterval = json.optInt("RI");
	}
}
