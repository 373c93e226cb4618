package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The "context" part of every request: who calls (SessionGUID is the user token, null before
 * login), for which event and store schema. Cookie stays on the client and is not sent.
 */
public class DAORenvoliaContext extends WebRequestParam
{
	public String SessionGUID;
	public String ProfileGUID;
	public String InvokeCallContext;
	public Cookie Cookie;
	public int EventId;
	public int SchemaVersion;

	public DAORenvoliaContext()
	{
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("SessionGUID", SessionGUID);
		data.put("ProfileGUID", ProfileGUID);
		data.put("InvokeCallContext", InvokeCallContext);
		data.put("EventId", EventId);
		data.put("SchemaVersion", SchemaVersion);
		return data;
	}
}
