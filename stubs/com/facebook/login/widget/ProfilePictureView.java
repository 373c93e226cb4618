// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): a user's profile picture.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pictures come from Facebook's servers, which are not available: the view stays blank and
 * carries the profile id as its content description.
 */
public class ProfilePictureView extends View
{
	public ProfilePictureView(Context context)
	{
		super(context);
	}

	public ProfilePictureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setProfileId(String profileId)
	{
		setContentDescription(profileId);
	}
}
