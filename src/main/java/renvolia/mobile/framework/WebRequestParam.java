package renvolia.mobile.framework;

import org.json.me.JSONException;

/**
 * Base of the objects a request sends.
 */
public abstract class WebRequestParam implements IWebRequestParam
{
	public String toJSONString() throws JSONException
	{
		return toJSON().toString();
	}
}
