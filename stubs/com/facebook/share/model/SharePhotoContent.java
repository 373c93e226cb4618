// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): photos to share.
package com.facebook.share.model;

public final class SharePhotoContent
{
	private SharePhotoContent()
	{
	}
}
