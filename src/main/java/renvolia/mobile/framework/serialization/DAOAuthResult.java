package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The reply of a login or registration. ErrorCode 0 means success; Data is the login data as
 * JSON text that the client keeps for a later login.
 */
public class DAOAuthResult implements IWebResponseParam
{
	public int ErrorCode;
	public String ErrorMsg;
	public String Token;
	public int UserId;
	public int LoggedIn;
	public int NextLayoutId;
	public String Data;

	public DAOAuthResult()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		ErrorCode = json.getInt("EC");
		ErrorMsg = json.optString2("EM");
		Token = json.optString2("T");
		UserId = json.optInt("U");
		LoggedIn = json.optInt("LI");
		NextLayoutId = json.optInt("NL");
		Data = json.optString2("D");
	}
}
