// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): SDK failure.
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
