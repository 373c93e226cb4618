/*
 * Sends confirmation prompts and status messages to the device's confirmation component, calling
 * it at once on the main thread and otherwise queuing the same call through the application.
 */
package renvolia.mobile.framework.ui;

import android.os.Looper;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;

/**
 * Static front over the device's IDevConfirmation. Calls made off the UI thread are handed to it.
 */
public class Confirmation
{
	static IDevConfirmation get()
	{
		return Application.getTheApp().GetDeviceFactory().GetConfirmation();
	}

	static boolean onUiThread()
	{
		Looper main = Looper.getMainLooper();
		// With no main looper, every thread counts as the UI thread, so calls run inline.
		return main == null || main.getThread() == Thread.currentThread();
	}

	public static int show(final String message, final int mode, final ICallBack cb, final IDevComposite view)
	{
		if (onUiThread())
			return get().show(message, mode, cb, view);
		Application.getTheApp().Enqueue(new Runnable()
		{
			public void run()
			{
				get().show(message, mode, cb, view);
			}
		});
		// A queued prompt has not run yet, so off-thread callers always get 0, not the device's
		// result.
		return 0;
	}

	public static void showStatus(final String message)
	{
		if (onUiThread())
		{
			get().showStatus(message);
			return;
		}
		Application.getTheApp().Enqueue(new Runnable()
		{
			public void run()
			{
				get().showStatus(message);
			}
		});
	}
}
