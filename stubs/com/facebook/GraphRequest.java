// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): a Graph API request, sent over HTTP.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * executeAsync sends the request on a thread of its own to FacebookSdk.GRAPH_URL + the graph path (or to
 * the path itself when it is a full address, as a paging link is), with the token as access_token: a GET
 * with the parameters in the query, a POST as multipart/form-data (a byte array as a file part). The
 * callback gets the answer on the main thread: its JSON body, or the error the server or the connection
 * gave.
 */
public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	private static final String BOUNDARY = "graph-request-part";

	private final AccessToken accessToken;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private Bundle parameters;
	private Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback)
	{
		return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
	}

	public void setParameters(Bundle parameters)
	{
		this.parameters = parameters != null ? parameters : new Bundle();
	}

	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	AccessToken getAccessToken()
	{
		return accessToken;
	}

	public void executeAsync()
	{
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			public void run()
			{
				final GraphResponse response = execute();
				main.post(new Runnable()
				{
					public void run()
					{
						if (callback != null)
						{
							callback.onCompleted(response);
						}
					}
				});
			}
		}, "GraphRequest").start();
	}

	private GraphResponse execute()
	{
		String address = graphPath.startsWith("http") ? graphPath : FacebookSdk.GRAPH_URL + graphPath;
		try
		{
			if (!graphPath.startsWith("http") && FacebookSdk.GRAPH_URL == null)
			{
				throw new IllegalStateException("no Graph API address is set");
			}
			Bundle params = new Bundle(parameters);
			if (accessToken != null && accessToken.token != null)
			{
				params.putString("access_token", accessToken.token);
			}
			HttpURLConnection conn;
			if (httpMethod == HttpMethod.GET)
			{
				StringBuilder query = new StringBuilder();
				for (String key : params.keySet())
				{
					query.append(query.length() > 0 || address.contains("?") ? "&" : "?").append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
				}
				conn = (HttpURLConnection) new URL(address + query).openConnection();
			}
			else
			{
				conn = (HttpURLConnection) new URL(address).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream out = conn.getOutputStream();
				for (String key : params.keySet())
				{
					Object value = params.get(key);
					String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\""
							+ (value instanceof byte[] ? "; filename=\"" + key + "\"\r\nContent-Type: application/octet-stream" : "") + "\r\n\r\n";
					out.write(head.getBytes(StandardCharsets.UTF_8));
					out.write(value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes(StandardCharsets.UTF_8));
					out.write("\r\n".getBytes(StandardCharsets.UTF_8));
				}
				out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; in != null && (n = in.read(chunk)) != -1; )
			{
				body.write(chunk, 0, n);
			}
			conn.disconnect();
			JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
			JSONObject error = json.optJSONObject("error");
			if (error != null)
			{
				return new GraphResponse(this, null, new FacebookRequestError(error.optString("message", null),
						error.optString("error_user_msg", null), null));
			}
			return new GraphResponse(this, json, null);
		}
		catch (Exception e)
		{
			return new GraphResponse(this, null, new FacebookRequestError("The Graph API could not be reached at " + address + ": " + e.getMessage(),
					null, null));
		}
	}
}
