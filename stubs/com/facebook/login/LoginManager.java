// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): signs in.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

/**
 * A plain sign-in: a login at once signs in the one stand-in user, whom the stand-in server's Graph API
 * knows by this token (stubs/server/graph.sql): the current token then carries the permissions asked
 * for, the current profile is that user, and the registered callback hears of the success on the main
 * thread.
 */
public class LoginManager
{
	private static final String USER_ID = "100001";
	private static final String USER_TOKEN = "stand-in-user-token";

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	private LoginManager()
	{
	}

	public static synchronized LoginManager getInstance()
	{
		if (instance == null)
		{
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		this.callback = callback;
	}

	/** The Graph API stand-in shows every post to everyone, so the audience has no effect. */
	public LoginManager setDefaultAudience(DefaultAudience defaultAudience)
	{
		return this;
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
	{
		AccessToken.setCurrentAccessToken(new AccessToken(USER_TOKEN, null, USER_ID, permissions, null, null, null, null));
		Profile.setCurrentProfile(new Profile(USER_ID));
		final FacebookCallback<LoginResult> target = callback;
		if (target == null)
		{
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				target.onSuccess(new LoginResult());
			}
		});
	}
}
