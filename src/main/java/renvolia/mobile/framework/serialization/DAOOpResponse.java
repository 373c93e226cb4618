package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The OpResponse envelope ("__type":"Renvolia.Web.Common.OpResponse"): an error code "Error",
 * a message "Msg" and the payload "Data", built as the type the caller asked for (an object,
 * an array of that type, an Integer for "Integer", otherwise the text).
 */
public class DAOOpResponse implements IWebResponseParam
{
	public int ErrorCode;
	public String ErrorMsg;
	public Object Data;
	public String RequestedType;

	public DAOOpResponse(String requestedType)
	{
		RequestedType = requestedType;
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		ErrorCode = json.getInt("Error");
		ErrorMsg = json.optString2("Msg");
		Object d = json.opt("Data");
		if (d == null || d == JSONObject.NULL)
			Data = null;
		else if (d instanceof JSONObject)
			Data = JSONSerializer.constructObject((JSONObject) d, RequestedType);
		else if (d instanceof JSONArray)
			Data = JSONSerializer.constructArray((JSONArray) d, RequestedType);
		else if ("Integer".equals(RequestedType))
			Data = Integer.valueOf(json.getInt("Data"));
		else
			Data = d.toString();
	}
}
