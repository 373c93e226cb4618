package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Instance-data message: the reply of filter and sync calls. Its JSON is a DAOInstanceData,
 * which JSONSerializer hands on in its place through getInner.
 */
public class DAOIDM implements IWebResponseParam
{
	private DAOInstanceData _inner;

	public DAOIDM()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		_inner = new DAOInstanceData();
		_inner.fromJSON(json);
	}

	public DAOInstanceData getInner()
	{
		return _inner;
	}
}
