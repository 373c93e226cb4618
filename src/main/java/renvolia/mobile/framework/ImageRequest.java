/*
 * Run first looks in the cache, gives up when the app reports no connection, and otherwise
 * downloads the resolved URL. On success it caches the bytes under the caller's URL and returns
 * them. Each outcome is a Response: code 0 with bytes, or an error with null. The cache goes
 * through StoreMgr.ImageStore in the master event's store, and when that store can't be reached,
 * caching is simply skipped.
 */
package renvolia.mobile.framework;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetching one image for ImageMgr, and the image cache: the image store of the master event's
 * store, keyed by the URL as the caller gives it.
 */
public class ImageRequest implements IRunnable
{
	/**
	 * In milliseconds: 15 s to connect and 60 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;

	private String _url;

	public ImageRequest(String url)
	{
		_url = url;
	}

	public Response Run()
	{
		if (_url == null || _url.length() == 0)
			return new Response(new ErrorObject(-1, "No image url"), null);

		byte[] cached = getFileFromDisc(_url);
		// A cache hit needs no network, so cached images load even offline.
		if (cached != null)
			return new Response(new ErrorObject(0, ""), cached);

		IDevApp app = Application.getTheApp();
		// With no app object the check is skipped and the download is tried.
		if (app != null && !app.isConnected().isConnected())
			return new Response(new ErrorObject(-1, "Not connected"), null);

		String url = ImageMgr.resolveUrl(_url);
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			int status = conn.getResponseCode();
			// The HTTP status becomes the error code, so a 404 gives code 404 rather than the -1
			// used for other failures.
			if (status < 200 || status >= 300)
			{
				Trace.WriteError("ImageRequest.Run", url + ": HTTP " + status);
				return new Response(new ErrorObject(status, "HTTP error " + status), null);
			}
			byte[] data = CommRequest.readBytes(conn.getInputStream());
			// Stored under _url, not the resolved url, so a later lookup with the same relative
			// path such as "./x" finds the entry.
			storeFileOnDisc(data, _url);
			return new Response(new ErrorObject(0, ""), data);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			return new Response(new ErrorObject(-1, "Unable to load the image"), null);
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Puts image bytes into the cache under url, so that ImageMgr serves them without a
	 * download.
	 */
	public static void storeFileOnDisc(byte[] data, String url)
	{
		IDevStore store = cacheStore();
		if (store == null || data == null || url == null)
			return;
		StoreMgr.ImageStore.Persist(url, data, store);
	}

	static byte[] getFileFromDisc(String url)
	{
		IDevStore store = cacheStore();
		if (store == null)
			return null;
		try
		{
			return StoreMgr.ImageStore.GetImage(url, store);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			return null;
		}
	}

	/**
	 * Null when StoreMgr throws or has no master store; both callers then skip the cache.
	 */
	private static IDevStore cacheStore()
	{
		try
		{
			return StoreMgr.getDevStore(Application.getMasterEventId());
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			return null;
		}
	}
}
