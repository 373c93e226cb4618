package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A record (InstanceId, ObjectType, DataList of DAOPropertyData) or a set of records
 * (RecordList of DAOInstanceData). Sent and received with the same keys; a list that is null
 * is left out and reads back as null.
 */
public class DAOInstanceData extends WebRequestParam implements IWebResponseParam
{
	public int InstanceId;
	public int ObjectType;
	public boolean UseCtxTZ;
	public Vector DataList;
	public Vector RecordList;

	public DAOInstanceData()
	{
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("InstanceId", InstanceId);
		data.put("ObjectType", ObjectType);
		data.put("UseCtxTZ", UseCtxTZ);
		if (DataList != null)
			data.put("DataList", toArray(DataList));
		if (RecordList != null)
			data.put("RecordList", toArray(RecordList));
		return data;
	}


	public void fromJSON(JSONObject json) throws JSONException
	{
		InstanceId = json.optInt("InstanceId");
		ObjectType = json.optInt("ObjectType");
		UseCtxTZ = json.optBoolean("UseCtxTZ");
		DataList = toVector(json.optArray("DataList", "DAOPropertyData"));
		RecordList = toVector(json.optArray("RecordList", "DAOInstanceData"));
	}

	static JSONArray toArray(Vector v) throws JSONException
	{
		JSONArray arr = new JSONArray();
		for (int i = 0; i < v.size(); i++)
		{
			Object o = v.elementAt(i);
			if (o instanceof WebRequestParam)
				arr.put(((WebRequestParam) o).toJSON());
			else
				arr.put(o);
		}
		return arr;
	}

	static Vector toVector(Object[] a)
	{
		if (a == null)
			return null;
		Vector v = new Vector(a.length);
		for (int i = 0; i < a.length; i++)
			v.addElement(a[i]);
		return v;
	}
}
