package renvolia.mobile.framework;

import org.json.me.JSONException;

/**
 * Base of the objects a request sends.
 */
public abstract class WebRequestParam implements IWebRequestParam
{
	/** Returns null when the object cannot be written. */
	public String toJSONString()
	{
		try
		{
			return toJSON().toString();
		}
		catch (JSONException e)
		{
			RenvoliaException.InnerException(e);
			return null;
		}
	}
}
