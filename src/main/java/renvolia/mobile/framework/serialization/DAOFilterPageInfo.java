package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Which page of a filter's rows to return; PageNumber counts from 1.
 */
public class DAOFilterPageInfo extends WebRequestParam
{
	public int PageSize;
	public int PageNumber;

	public DAOFilterPageInfo()
	{
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("PageSize", PageSize);
		data.put("PageNumber", PageNumber);
		return data;
	}
}
