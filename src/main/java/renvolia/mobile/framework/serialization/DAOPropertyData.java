package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One value of a record: the property Id, the Path it is reached by (may be null or empty) and
 * the value as text. Sent and received with the same keys "Id", "Path" and "Value".
 */
public class DAOPropertyData extends WebRequestParam implements IWebResponseParam
{
	public int Id;
	public String Path;
	public String Value;

	public DAOPropertyData()
	{
	}

	public DAOPropertyData(int Id, String Path, String Value)
	{
		this.Id = Id;
		this.Path = Path;
		this.Value = Value;
	}

	/**
	 * The field's unique id: the property Id alone when there is no Path, otherwise
	 * "Path.Id".
	 */
	public String getUId()
	{
		return UId(Id, Path);
	}

	static String UId(int id, String path)
	{
		if (path == null || path.length() == 0)
			return Integer.toString(id);
		return path + "." + id;
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("Id", Id);
		data.put("Path", Path);
		data.put("Value", Value);
		return data;
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Id = json.getInt("Id");
		Path = json.optString2("Path");
		Value = json.optString2("Value");
	}
}
