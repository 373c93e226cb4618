// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): the signed-in user's profile.
package com.facebook;

public final class Profile
{
	private static Profile current;

	private final String id;

	public Profile(String id)
	{
		this.id = id;
	}

	/** The signed-in user's profile (set by LoginManager's sign-in), or null before a sign-in. */
	public static Profile getCurrentProfile()
	{
		return current;
	}

	public static void setCurrentProfile(Profile profile)
	{
		current = profile;
	}

	public String getId()
	{
		return id;
	}
}
