package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A fixed cell of a layout. Visible is 1 for a shown cell; ConditionKey, when not null, is an
 * expression that decides at run time whether the cell shows.
 */
public class DAOLayoutStaticCell implements IWebResponseParam
{
	public int Ordinal;
	public int Visible;
	public String ConditionKey;
	public int CompositeType;
	public int CompositeId;

	public DAOLayoutStaticCell()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Ordinal = json.getInt("O");
		Visible = json.getInt("V");
		ConditionKey = json.optString2("CK");
		CompositeType = json.getInt("CT");
		CompositeId = json.optInt("CI");
	}
}
