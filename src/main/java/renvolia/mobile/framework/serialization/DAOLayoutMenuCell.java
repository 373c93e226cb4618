package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The place of one menu item: its Ordinal in the menu and the ItemId it shows.
 */
public class DAOLayoutMenuCell implements IWebResponseParam
{
	public int Ordinal;
	public int ItemId;

	public DAOLayoutMenuCell()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Ordinal = json.getInt("O");
		ItemId = json.getInt("IT");
	}
}
