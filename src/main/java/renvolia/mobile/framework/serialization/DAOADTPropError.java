package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The error the server found in one field of a saved record.
 */
public class DAOADTPropError implements IWebResponseParam
{
	public String Name;
	public int Error;

	public DAOADTPropError()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Name = json.getString2("N");
		Error = json.optInt("E");
	}
}
