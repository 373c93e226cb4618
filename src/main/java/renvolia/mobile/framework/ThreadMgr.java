/*
 * Both entry points build an ExecutionContext and hand it to start, which runs the IRunnable on a
 * daemon worker thread and then posts the Response through one Handler on the main looper. That
 * posted step first hides the progress indicator shown before the worker began, then calls the
 * notifier. ExecuteForSlideMenu differs only in adapting its notifier type to INotify.
 */
package renvolia.mobile.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs requests: each IRunnable gets a new worker thread (a request may never end, as the
 * VersionMgr queue reader does), and its Response is delivered to the notifier on the UI thread.
 * A Run that throws, or returns nothing, is delivered as an error Response.
 */
public class ThreadMgr
{
	private static Handler _mainHandler = null;

	public static ExecutionContext Execute(boolean showProgress, Cookie cookie, INotify notify, IRunnable runnable)
	{
		ExecutionContext ctx = new ExecutionContext(cookie, notify);
		start(showProgress, ctx, notify, runnable);
		return ctx;
	}

	public static ExecutionContext ExecuteForSlideMenu(boolean showProgress, Cookie cookie, final INotifyForSlideMenu notify, IRunnable runnable)
	{
		// A null slide-menu notifier stays null, so start posts nothing unless progress is shown.
		INotify forward = null;
		if (notify != null)
		{
			forward = new INotify()
			{
				public void Notify(ExecutionContext ctx, Response resp)
				{
					notify.Notify(ctx, resp);
				}
			};
		}
		ExecutionContext ctx = new ExecutionContext(cookie, forward);
		start(showProgress, ctx, forward, runnable);
		return ctx;
	}

	private static void start(final boolean showProgress, final ExecutionContext ctx, final INotify notify, final IRunnable runnable)
	{
		if (showProgress)
			showProgress();

		Thread worker = new Thread(new Runnable()
		{
			public void run()
			{
				Response resp;
				try
				{
					resp = runnable.Run();
					// A null Response is replaced only when a notifier will receive it.
					if (resp == null && notify != null)
						resp = new Response(new ErrorObject(-1, "No response"), null);
				}
				catch (Throwable t)
				{
					RenvoliaException.InnerException(t);
					t.printStackTrace();
					resp = new Response(new ErrorObject(-1, t.getMessage() != null ? t.getMessage() : t.toString()), null);
				}

				// With no indicator to hide and no one to notify, nothing is posted to the UI
				// thread.
				if (!showProgress && notify == null)
					return;

				final Response result = resp;
				getMainHandler().post(new Runnable()
				{
					public void run()
					{
						if (showProgress)
							hideProgress();
						if (notify != null)
						{
							// An exception from the notifier is logged here rather than thrown on
							// the UI thread.
							try
							{
								notify.Notify(ctx, result);
							}
							catch (Throwable t)
							{
								RenvoliaException.InnerException(t);
								t.printStackTrace();
							}
						}
					}
				});
			}
		}, "ThreadMgr");
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Synchronized so workers finishing together create a single Handler, lazily, bound to the
	 * main looper.
	 */
	private static synchronized Handler getMainHandler()
	{
		if (_mainHandler == null)
			_mainHandler = new Handler(Looper.getMainLooper());
		return _mainHandler;
	}

	private static void showProgress()
	{
		IDevApp app = Application.getTheApp();
		if (app != null)
			app.showProgress("Please wait...");
	}

	private static void hideProgress()
	{
		IDevApp app = Application.getTheApp();
		if (app != null)
			app.hideProgress();
	}
}
