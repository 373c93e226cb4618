package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOOpResponse;
import renvolia.mobile.framework.serialization.JSONSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One web-method call: POSTs the JSON body to the URL carried as the cookie's method and builds
 * the reply, unwrapped from its "d" envelope, into the return type. Run always returns a
 * Response with an ErrorObject: code 0 on success; on a connection failure (-1), an HTTP error
 * (its status) or an unreadable reply (-2) a non-zero code, a message and no return object.
 * ThreadMgr delivers the Response to the notifier, not this class.
 */
public class CommRequest implements IRunnable
{
	public static final int ERROR_CONNECTION = -1;
	public static final int ERROR_BAD_REPLY = -2;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;
	private static final int UPLOAD_READ_TIMEOUT = 180000;

	private Cookie _cookie;
	private String _retType;
	private JSONObject _body;
	private boolean _upload;

	public CommRequest(Cookie cookie, String retType, JSONObject body, INotify notify)
	{
		this(cookie, retType, body, false);
	}

	public CommRequest(Cookie cookie, String retType, JSONObject body, INotifyForSlideMenu notify)
	{
		this(cookie, retType, body, false);
	}

	public CommRequest(Cookie cookie, String retType, JSONObject body, INotify notify, boolean upload)
	{
		this(cookie, retType, body, upload);
	}

	private CommRequest(Cookie cookie, String retType, JSONObject body, boolean upload)
	{
		_cookie = cookie;
		_retType = retType;
		_body = body;
		_upload = upload;
	}

	public Response Run()
	{
		String url = _cookie.getMethod();
		String reply;
		HttpURLConnection conn = null;
		try
		{
			byte[] payload = _body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(_upload ? UPLOAD_READ_TIMEOUT : READ_TIMEOUT);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setFixedLengthStreamingMode(payload.length);

			OutputStream out = conn.getOutputStream();
			try
			{
				out.write(payload);
			}
			finally
			{
				out.close();
			}

			int status = conn.getResponseCode();
			if (status < 200 || status >= 300)
			{
				String msg = errorMessage(readAll(conn.getErrorStream()), conn.getResponseMessage(), status);
				Trace.WriteError("CommRequest.Run", url + ": " + msg);
				return new Response(new ErrorObject(status, msg), null);
			}
			reply = readAll(conn.getInputStream());
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			Trace.WriteError("CommRequest.Run", url + ": " + e);
			return new Response(new ErrorObject(ERROR_CONNECTION, "Unable to connect to the server"), null);
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}

		try
		{
			return parseReply(reply, _retType);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			Trace.WriteError("CommRequest.Run", url + ": bad reply " + e);
			return new Response(new ErrorObject(ERROR_BAD_REPLY, "Invalid response from the server"), null);
		}
	}

	/**
	 * Builds the Response for a reply body. The payload is "d" when present (else the whole
	 * body): an array becomes a typed array, an object the requested type (an OpResponse envelope
	 * gives its own error code, message and payload, even when the code is not 0), a scalar a String, or an Integer for
	 * "Integer".
	 */
	static Response parseReply(String reply, String retType) throws JSONException
	{
		Object d;
		String text = reply == null ? "" : reply.trim();
		if (text.length() == 0)
			d = JSONObject.NULL;
		else if (text.charAt(0) == '{')
		{
			JSONObject json = new JSONObject(text);
			d = json.has("d") ? json.get("d") : json;
		}
		else if (text.charAt(0) == '[')
			d = new JSONArray(text);
		else
			throw new JSONException("Not a JSON reply");

		if (d == null || d == JSONObject.NULL)
			return new Response(new ErrorObject(0, ""), null);

		if (d instanceof JSONArray)
			return new Response(new ErrorObject(0, ""), JSONSerializer.constructArray((JSONArray) d, retType));

		if (d instanceof JSONObject)
		{
			Object o = JSONSerializer.constructObject((JSONObject) d, retType);
			if (o == null)
				throw new JSONException("Reply is not a " + retType);
			if (o instanceof DAOOpResponse)
			{
				DAOOpResponse op = (DAOOpResponse) o;
				return new Response(new ErrorObject(op.ErrorCode, op.ErrorMsg != null ? op.ErrorMsg : ""), op.Data);
			}
			return new Response(new ErrorObject(0, ""), o);
		}

		if ("Integer".equals(retType))
		{
			if (d instanceof Number)
				return new Response(new ErrorObject(0, ""), Integer.valueOf(((Number) d).intValue()));
			return new Response(new ErrorObject(0, ""), Integer.valueOf(Integer.parseInt(d.toString().trim())));
		}
		return new Response(new ErrorObject(0, ""), d.toString());
	}

	private static String errorMessage(String body, String statusMessage, int status)
	{
		if (body != null && body.trim().startsWith("{"))
		{
			try
			{
				JSONObject json = new JSONObject(body.trim());
				String m = json.optString("Message");
				if (m != null && m.length() > 0)
					return m;
			}
			catch (JSONException e)
			{
				RenvoliaException.InnerException(e);
			}
		}
		if (statusMessage != null && statusMessage.length() > 0)
			return statusMessage;
		return "HTTP error " + status;
	}

	static String readAll(InputStream in) throws IOException
	{
		if (in == null)
			return "";
		try
		{
			return new String(readBytes(in), "UTF-8");
		}
		finally
		{
			in.close();
		}
	}

	static byte[] readBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1)
			buf.write(chunk, 0, n);
		return buf.toByteArray();
	}
}
