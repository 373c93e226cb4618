// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): a permission was not granted.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException
{
	public FacebookAuthorizationException(String message)
	{
		super(message);
	}
}
