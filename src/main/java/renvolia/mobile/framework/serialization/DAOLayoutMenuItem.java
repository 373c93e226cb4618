package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One menu item: Data is what it opens (a layout id, or a URL, by Type); ExpressionSql decides
 * whether it shows and CountSql gives its badge count.
 */
public class DAOLayoutMenuItem implements IWebResponseParam
{
	public int Id;
	public int Type;
	public String Data;
	public String Name;
	public String Image;
	public String ImagePath;
	public String ExpressionSql;
	public String CountSql;
	public boolean Visible = true;

	public DAOLayoutMenuItem()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Id = json.getInt("I");
		Type = json.optInt("T");
		Data = json.optString2("D");
		Name = json.optString2("N");
		Image = json.optString2("IM");
		ImagePath = json.optString2("IP");
		ExpressionSql = json.optString2("ES");
		CountSql = json.optString2("CS");
		Visible = json.optInt("V", 1) != 0;
	}
}
