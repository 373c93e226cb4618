package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A menu: Style 1 is a tab bar, 3 a grid; Cells place the items.
 */
public class DAOLayoutMenu implements IWebResponseParam
{
	public int Id;
	public int Style;
	public String Name;
	public DAOLayoutMenuCell[] Cells;

	public DAOLayoutMenu()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Id = json.optInt("I");
		Style = json.getInt("S");
		Name = json.optString2("N");
		Cells = (DAOLayoutMenuCell[]) json.optArray("MC", "DAOLayoutMenuCell");
	}
}
