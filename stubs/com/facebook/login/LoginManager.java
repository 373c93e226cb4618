// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): starts a login.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Sign-in is not available: a login attempt tells the user so and reports the error
 * "Facebook is not available" to the registered callback, on the main thread.
 */
public class LoginManager
{
	private static final String NOT_AVAILABLE = "Facebook is not available";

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

	/** Nothing is ever posted through Facebook here, so the audience has no effect. */
	public LoginManager setDefaultAudience(DefaultAudience defaultAudience)
	{
		return this;
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
	{
		Toast.makeText(activity, NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
		final FacebookCallback<LoginResult> target = callback;
		if (target == null)
		{
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				target.onError(new FacebookException(NOT_AVAILABLE));
			}
		});
	}
}
