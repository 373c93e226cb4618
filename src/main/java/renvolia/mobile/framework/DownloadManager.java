package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOOpResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a document to the file named by the cookie's extra "localPath" and tells the
 * notifier once, on the UI thread: error code 0 with Integer 0 when the file is saved, error
 * code 0 with Integer -1 when the server's file is not a document type DocumentManager accepts,
 * or an error with a DAOOpResult whose Error is -1 when the download fails.
 */
public class DownloadManager
{
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 120000;

	public static void DownloadDoc(final Cookie cookie, final String url, INotify notify)
	{
		ThreadMgr.Execute(false, cookie, notify, new IRunnable()
		{
			public Response Run()
			{
				return download(url, (String) cookie.getExtra("localPath"));
			}
		});
	}

	static Response download(String url, String localPath)
	{
		if (url == null || localPath == null)
			return failed("Nothing to download");

		HttpURLConnection conn = null;
		File part = new File(localPath + ".part");
		try
		{
			conn = (HttpURLConnection) new URL(ImageMgr.resolveUrl(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300)
				return failed("HTTP error " + status);

			String type = conn.getContentType();
			if (type != null && type.indexOf(';') != -1)
				type = type.substring(0, type.indexOf(';'));
			type = type == null ? "" : type.trim();
			DocumentManager dm = Application.getTheDM();
			if (dm != null && !dm.validMimeType(type))
			{
				Trace.WriteInfo("DownloadManager.download", url + ": not a document type: " + type);
				return new Response(new ErrorObject(0, ""), Integer.valueOf(-1));
			}

			File target = new File(localPath);
			File dir = target.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();

			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try
			{
				byte[] chunk = new byte[8192];
				int n;
				while ((n = in.read(chunk)) != -1)
					out.write(chunk, 0, n);
			}
			finally
			{
				out.close();
				in.close();
			}
			if (target.exists())
				target.delete();
			if (!part.renameTo(target))
				return failed("Could not save " + localPath);
			return new Response(new ErrorObject(0, ""), Integer.valueOf(0));
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			part.delete();
			return failed("Download failed");
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	private static Response failed(String msg)
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = -1;
		return new Response(new ErrorObject(-1, msg), result);
	}
}
