/*
 * A dynamic cell of a layout; Ordinal and CompositeId are both required, so fromJSON throws
 * JSONException when either key is missing.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutDynamicCell implements IWebResponseParam
{
	public int Ordinal;
	public int CompositeId;

	public DAOLayoutDynamicCell()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Ordinal = json.getInt("O");
		CompositeId = json.getInt("CI");
	}
}
