// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): the result of a successful login.
package com.facebook.login;

/**
 * The app reads nothing from it: the token and profile are the current ones.
 */
public class LoginResult
{
	LoginResult()
	{
	}
}
