package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A request to run a filter: its id, the condition values (DAOFilterConditionValue), the page
 * (null for all rows) and the sort columns (DAOFilterSortInfo, may be null).
 */
public class DAOFilterRunInfo extends WebRequestParam
{
	public int FilterId;
	public Vector ConditionValues;
	public DAOFilterPageInfo PageInfo;
	public Vector SortColumns;
	public boolean ConvertLocal;

	public DAOFilterRunInfo()
	{
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("FilterId", FilterId);
		if (ConditionValues != null)
			data.put("ConditionValues", DAOInstanceData.toArray(ConditionValues));
		if (PageInfo != null)
			data.put("PageInfo", PageInfo.toJSON());
		if (SortColumns != null)
			data.put("SortColumns", DAOInstanceData.toArray(SortColumns));
		data.put("ConvertLocal", ConvertLocal);
		return data;
	}
}
