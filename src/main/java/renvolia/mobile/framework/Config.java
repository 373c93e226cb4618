package renvolia.mobile.framework;

/**
 * Where the server is. The base URL is read from ConstantString.STR_URL on every call, so a
 * value set at run time takes effect for the next request.
 */
public class Config
{
	public Config()
	{
	}

	public String getUrl()
	{
		return ConstantString.STR_URL;
	}
}
