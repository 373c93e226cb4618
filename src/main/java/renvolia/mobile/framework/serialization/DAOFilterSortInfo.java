package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One sort column of a filter run: the property (with its path) and the direction, Order giving
 * its rank among the sort columns.
 */
public class DAOFilterSortInfo extends WebRequestParam
{
	public int PropertyId;
	public String PropertyPath;
	public int Direction;
	public int Order;

	public DAOFilterSortInfo()
	{
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("PropertyId", PropertyId);
		data.put("PropertyPath", PropertyPath);
		data.put("Direction", Direction);
		data.put("Order", Order);
		return data;
	}
}
