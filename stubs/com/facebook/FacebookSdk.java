// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): SDK start-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	private FacebookSdk()
	{
	}

	/** There is no service to connect to, so there is nothing to set up. */
	public static void sdkInitialize(Context context)
	{
	}
}
