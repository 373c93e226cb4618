/*
 * A layout's definition, read from the "L" part of a layout reply: its id, type, security level,
 * filter and instance property, plus the static cells, dynamic cells and subscriptions that fill
 * it.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayout implements IWebResponseParam
{
	public int Id;
	public String Name;
	public int LayoutType;
	public int SecurityLevel;
	public int FilterId;
	public int InstancePropId;
	public String modifiedAt;
	public DAOLayoutStaticCell[] StaticCells;
	public DAOLayoutDynamicCell[] DynamicCells;
	public DAOLayoutPubSub[] PubSubs;

	public DAOLayout()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Id = json.getInt("I");
		Name = json.optString2("N");
		LayoutType = json.optInt("LT");
		SecurityLevel = json.optInt("SL");
		FilterId = json.optInt("F");
		InstancePropId = json.optInt("IP");
		// modifiedAt falls back to the text "0" rather than null when "MA" is missing.
		modifiedAt = json.optString2("MA", "0");
		StaticCells = (DAOLayoutStaticCell[]) json.optArray("SC", "DAOLayoutStaticCell");
		// Only StaticCells gets an empty array in place of null; DynamicCells and PubSubs may stay
		// null, so check them before looping.
		if (StaticCells == null)
			StaticCells = new DAOLayoutStaticCell[0];
		DynamicCells = (DAOLayoutDynamicCell[]) json.optArray("DC", "DAOLayoutDynamicCell");
		PubSubs = (DAOLayoutPubSub[]) json.optArray("PS", "DAOLayoutPubSub");
	}
}
