// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): the share dialog.
package com.facebook.share.widget;

public class ShareDialog
{
	/** The Facebook app's share dialog is not available here, for any kind of content. */
	public static boolean canShow(Class<?> contentType)
	{
		return false;
	}
}
