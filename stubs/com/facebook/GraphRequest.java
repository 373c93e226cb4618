// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): a Graph API request that is never sent.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no Graph API to reach here, so executeAsync answers every request, on the main thread,
 * with a response whose error says that Facebook is not available.
 */
public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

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
		final GraphResponse response = new GraphResponse(this, null, new FacebookRequestError(
				"Facebook is not available here: " + httpMethod + " " + graphPath + " was not sent.",
				"Facebook is not available.", null));
		new Handler(Looper.getMainLooper()).post(new Runnable()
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
}
