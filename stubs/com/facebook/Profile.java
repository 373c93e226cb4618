// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): the signed-in user's profile.
package com.facebook;

public final class Profile
{
	/** Set only by a successful login, which cannot happen here, or by a test. */
	private static Profile currentProfile;

	private final String id;

	/** Not called by the app; lets a test make a profile for setCurrentProfile. */
	public Profile(String id)
	{
		this.id = id;
	}

	/** The signed-in user's profile, or null. */
	public static synchronized Profile getCurrentProfile()
	{
		return currentProfile;
	}

	/** Not called by the app; lets a test put the stand-in in the signed-in state. */
	public static synchronized void setCurrentProfile(Profile profile)
	{
		currentProfile = profile;
	}

	public String getId()
	{
		return id;
	}
}
