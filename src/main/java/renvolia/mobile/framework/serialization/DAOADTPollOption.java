/*
 * One option of a poll question; a missing "I" makes getInt throw JSONException, while the text
 * "T" is optional.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTPollOption implements IWebResponseParam
{
	public int Id;
	public String Text;

	public DAOADTPollOption()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Id = json.getInt("I");
		Text = json.optString2("T");
	}
}
