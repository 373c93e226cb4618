package renvolia.mobile.framework;

import java.net.URI;

/**
 * Fetches images for the views. An image comes from the image store when it was fetched
 * before, otherwise from its URL, and reaches the notifier on the UI thread with the caller's
 * cookie: error code 0 and the bytes, or an error and no bytes.
 */
public class ImageMgr
{
	public static void getImage(Cookie cookie, String url, INotify notify)
	{
		ThreadMgr.Execute(false, cookie, notify, new ImageRequest(url));
	}

	/**
	 * The absolute URL of a server path: "./x" and "../x" are taken relative to the server's base
	 * URL (Config.getUrl(), as HTMLView does), anything else is returned as is.
	 */
	static String resolveUrl(String url)
	{
		String base = Application.getTheConfig() != null ? Application.getTheConfig().getUrl() : ConstantString.STR_URL;
		String abs;
		if (url.startsWith("./"))
			abs = base + url.substring(1);
		else if (url.startsWith("../"))
			abs = base + "/" + url;
		else
			return url;
		try
		{
			return new URI(abs).normalize().toString();
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			return abs;
		}
	}
}
