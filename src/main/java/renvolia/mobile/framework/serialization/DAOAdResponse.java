package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A set of ads with their display settings.
 */
public class DAOAdResponse implements IWebResponseParam
{
	/**
	 * Config stays null when "CF" is absent, so check it before reading RotationInterval.
	 */
	public DAOAdConfig Config;
	public DAOAdData[] Ads;

	public DAOAdResponse()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		JSONObject cf = json.optJSONObject("CF");
		if (cf != null)
		{
			Config = new DAOAdConfig();
			Config.fromJSON(cf);
		}
		// Unlike most lists in these classes, a null result is kept here, so Ads may be null.
		Ads = (DAOAdData[]) json.optArray("AD", "DAOAdData");
	}
}
