package renvolia.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.ADDSettings;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.IDevApp;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

/**
 * The Android application object and the framework's device application. It owns the UI thread
 * handler, starts the framework once an activity is there, and reaches the current screen.
 */
public class ADDApp extends android.app.Application implements IDevApp
{
	private static ADDApp _theApp = null;
	private static Handler _mainHandler = null;
	private static volatile boolean _hasPermissions = false;
	private static int _actCreateRequests = 0;
	private static Application _application = null;

	private volatile Activity _activity = null;
	private volatile Activity _tncActivity = null;
	private IDevFactory _factory = null;
	private ADDInfo _info = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		_theApp = this;
		_mainHandler = new Handler(Looper.getMainLooper());
		_factory = new ADDFactory();
		_info = new ADDInfo(this);
	}

	public static ADDApp getTheApp()
	{
		return _theApp;
	}

	public static Application getApplication()
	{
		return _application;
	}

	public static Handler getMainHandler()
	{
		return _mainHandler;
	}

	public static void setHasPermissions()
	{
		_hasPermissions = true;
	}

	public static boolean getHasPermissions()
	{
		return _hasPermissions;
	}

	public static synchronized void incrementActCreateRequests(int count)
	{
		_actCreateRequests += count;
	}

	/**
	 * Remembers the activity the app now works through. The first call also creates the framework
	 * application and runs its initialisation off the UI thread; later calls only change the
	 * activity.
	 */
	public void setActivity(Activity activity)
	{
		_activity = activity;
		final Application app;
		synchronized (ADDApp.class)
		{
			if (_application != null)
				return;
			_application = new Application();
			app = _application;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					app.initEssential(ADDApp.this);
					app.init(ADDApp.this);
				}
				catch (Exception e)
				{
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
			}
		}, "AppInit").start();
	}

	public Activity getActivity()
	{
		return _activity;
	}

	public Activity getTnCActivity()
	{
		return _tncActivity;
	}

	void setTnCActivity(Activity activity)
	{
		_tncActivity = activity;
	}

	@Override
	public IDevFactory GetDeviceFactory()
	{
		return _factory;
	}

	/**
	 * Connected means a network is up and the user has not chosen to work offline (config 11).
	 */
	@Override
	public IDevUtil.ConnectStatus isConnected()
	{
		boolean network = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
			network = ni != null && ni.isConnected();
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		if (!network)
			return new IDevUtil.ConnectStatus(false, ConstantString.Message.NO_CONNECTION);
		if (Application.getTheConfigMgr() != null && !Application.WorkConnected())
			return new IDevUtil.ConnectStatus(false, ConstantString.Message.STR_OFFLINE_MODE);
		return new IDevUtil.ConnectStatus(true, "");
	}

	@Override
	public ADDInfo getDeviceInfo()
	{
		return _info;
	}

	@Override
	public void Enqueue(Runnable r)
	{
		_mainHandler.post(r);
	}

	/**
	 * Runs the task on the UI thread and returns when it is done: inline when called there.
	 */
	public void EnqueueAndWait(final Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			r.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		_mainHandler.post(new Runnable()
		{
			public void run()
			{
				try
				{
					r.run();
				}
				finally
				{
					done.countDown();
				}
			}
		});
		try
		{
			done.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void showProgress(final String msg)
	{
		ADDScreenActivity.showProgress(msg);
	}

	@Override
	public void hideProgress()
	{
		ADDScreenActivity.stopProgress();
	}

	@Override
	public void showSyncProgress()
	{
		showSync(false);
	}

	@Override
	public void stopSyncProgress()
	{
		showSync(true);
	}

	private void showSync(final boolean show)
	{
		Enqueue(new Runnable()
		{
			public void run()
			{
				try
				{
					Layout layout = Application.getTheLM().getActiveLayout();
					IDevContainer c = layout != null ? layout.getContainer() : null;
					if (c != null)
						c.showSync(show);
				}
				catch (Exception e)
				{
					RenvoliaException.InnerException(e);
				}
			}
		});
	}

	@Override
	public Object getCurrentScreen()
	{
		return ADDScreenActivity._currentActivity;
	}

	@Override
	public void End(final Object screen)
	{
		if (screen instanceof Activity)
		{
			Enqueue(new Runnable()
			{
				public void run()
				{
					((Activity) screen).finish();
				}
			});
		}
	}

	/**
	 * There is no push service; the device is registered with the server (CU_REGISTER_MOBILE_DEVICE)
	 * once per installation, and the registration is remembered under ConstantString.Misc.PN_REGID.
	 */
	@Override
	public void registerForPN()
	{
		IDevUtil util = _factory.GetUtil();
		String regId = util.SharedPreferenceGetValue(ConstantString.Misc.PN_REGID);
		if (regId.length() > 0)
			return;
		util.SharedPreferenceSetValue(ConstantString.Misc.PN_REGID, getDeviceInfo().getDeviceIMEIId());
		Trace.WriteInfo("ADDApp", "registerForPN");
		Application.getTheVM().registerDevice();
	}

	/**
	 * Records a push registration id (when one is given) and the user it belongs to for the event.
	 * With no push service there is nothing further to tell the server.
	 */
	@Override
	public void handlePNRegRequest(int requestType, String regId, int userId, int eventId)
	{
		IDevUtil util = _factory.GetUtil();
		if (regId != null && !regId.equals("-1") && regId.length() > 0)
			util.SharedPreferenceSetValue(ConstantString.Misc.PN_REGID, regId);
		util.SharedPreferenceSetValue(ConstantString.Misc.PUSH_NOTIF_KEY + "_" + eventId, Integer.toString(userId));
	}

	@Override
	public void getSettingDialog()
	{
		Enqueue(new Runnable()
		{
			public void run()
			{
				Activity act = ADDScreenActivity._currentActivity != null ? ADDScreenActivity._currentActivity : _activity;
				new ADDSettings().ShowDialog(act);
			}
		});
	}

	/**
	 * The count of unread push notifications for the event, kept as a JSON object of event id to
	 * count under ConstantString.Misc.PN_EVS; "0" when there is none.
	 */
	public String getEventPNCount(String eventId)
	{
		try
		{
			String evs = _factory.GetUtil().SharedPreferenceGetValue(ConstantString.Misc.PN_EVS);
			if (evs.length() > 0)
			{
				JSONObject json = new JSONObject(evs);
				if (json.has(eventId))
					return Integer.toString(json.getInt(eventId));
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		return "0";
	}
}
