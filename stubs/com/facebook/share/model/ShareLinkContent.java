// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): a link to share.
package com.facebook.share.model;

public final class ShareLinkContent
{
	private ShareLinkContent()
	{
	}
}
