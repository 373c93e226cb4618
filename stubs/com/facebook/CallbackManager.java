// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): hands activity results to login callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager
{
	/**
	 * Returns true when the result belonged to a Facebook screen. No Facebook screen is ever
	 * started here, so nothing is handled.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager()
			{
				public boolean onActivityResult(int requestCode, int resultCode, Intent data)
				{
					return false;
				}
			};
		}
	}
}
