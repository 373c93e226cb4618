// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): SDK start-up and the Graph API's address.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	/**
	 * The Graph API's base address, which GraphRequest sends every request to: a setting, null until the
	 * start or a test points it at the stand-in server's Graph API (server.Main.getGraphUrl()).
	 */
	public static String GRAPH_URL = null;

	private FacebookSdk()
	{
	}

	/** The address is a setting and sign-in a plain stand-in, so there is nothing to set up. */
	public static void sdkInitialize(Context context)
	{
	}
}
