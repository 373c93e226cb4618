// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): the signed-in user's profile.
package com.facebook;

public final class Profile
{
	private String id;

	/** The signed-in user's profile: sign-in is not available here, so there is none. */
	public static Profile getCurrentProfile()
	{
		return null;
	}

	public String getId()
	{
		return id;
	}
}
