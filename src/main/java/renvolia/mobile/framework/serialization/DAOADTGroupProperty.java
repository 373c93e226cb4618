package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One field of a group: property Id, the Path it is reached by ("" for none), its data Type
 * (10 is the instance id), the ObjectType it belongs to and the ids of its constraints.
 */
public class DAOADTGroupProperty implements IWebResponseParam
{
	public int Id;
	public String Path = "";
	public String Name;
	public int Type;
	public int ObjectType;
	public int[] ConstraintIds;
	public boolean Editable;
	public boolean Mandatory;
	public String Value;

	public DAOADTGroupProperty()
	{
	}

	public static DAOADTGroupProperty groupPropertyWithPropertyIdAndPath(int id, String path)
	{
		DAOADTGroupProperty gp = new DAOADTGroupProperty();
		gp.Id = id;
		gp.Path = path == null ? "" : path;
		return gp;
	}

	/** Same form as DAOPropertyData.getUId: "Id", or "Path.Id" when there is a Path. */
	public String getUId()
	{
		return DAOPropertyData.UId(Id, Path);
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Id = json.getInt("I");
		Path = json.optString2("PA", "");
		Name = json.optString2("N");
		Type = json.getInt("T");
		ObjectType = json.optInt("OT");
		ConstraintIds = json.optIntArray("CI");
		if (ConstraintIds == null)
			ConstraintIds = new int[0];
		Editable = json.optBoolean("E");
		Mandatory = json.optBoolean("MD");
		Value = json.optString2("V");
	}
}
