// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): the result of a successful login, which cannot happen here.
package com.facebook.login;

public class LoginResult
{
	private LoginResult()
	{
	}
}
