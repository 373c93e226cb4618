// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): who sees what the app posts.
package com.facebook.login;

public enum DefaultAudience
{
	FRIENDS
}
