package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ui.Layout;

import java.util.Hashtable;

/**
 * The screen of one container: an ADDScreenActivity (ADDHomeScreenActivity for a home layout)
 * started for it. Also a registry that hands objects to activities through an int id.
 */
public class ADDMainScreen
{
	private static final Hashtable<Integer, Object> _registry = new Hashtable<Integer, Object>();
	private static int _lastId = 0;

	private ADDContainer _container;
	private ICallBack _cb;
	private ADDScreenActivity _activity;
	private DrawerLayout _drawer;

	public ADDMainScreen(ADDContainer container)
	{
		_container = container;
	}

	public static synchronized int put(Object o)
	{
		_registry.put(++_lastId, o);
		return _lastId;
	}

	public static synchronized Object remove(int id)
	{
		return _registry.remove(id);
	}

	/**
	 * Starts the screen's activity; cb is called on the UI thread once the activity exists.
	 */
	public void create(ICallBack cb)
	{
		_cb = cb;
		boolean home = false;
		try
		{
			Layout layout = _container.getLayout();
			home = layout != null && layout.getId() == Application.getHomeLayoutId(layout.getEventId());
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		final Intent intent = new Intent(ADDApp.getTheApp(), home ? ADDHomeScreenActivity.class : ADDScreenActivity.class);
		intent.putExtra("id", put(this));
		ADDApp.getTheApp().Enqueue(new Runnable()
		{
			public void run()
			{
				Activity from = ADDScreenActivity._currentActivity;
				if (from == null || from.isFinishing())
					from = ADDApp.getTheApp().getActivity();
				if (from != null && !from.isFinishing())
				{
					from.startActivity(intent);
				}
				else
				{
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ADDApp.getTheApp().startActivity(intent);
				}
			}
		});
	}

	void attach(ADDScreenActivity activity)
	{
		_activity = activity;
		ICallBack cb = _cb;
		_cb = null;
		if (cb != null)
			cb.Call(null, this);
	}

	public void addView(View v)
	{
		if (v.getParent() != null)
			((ViewGroup) v.getParent()).removeView(v);
		_activity.setContentView(v);
	}

	public void addDrawerView(DrawerLayout drawer)
	{
		_drawer = drawer;
	}

	DrawerLayout getDrawer()
	{
		return _drawer;
	}

	ADDContainer getContainer()
	{
		return _container;
	}

	/**
	 * The activity was brought to the front when it was started, so there is nothing more to do.
	 */
	public void show()
	{
	}

	/**
	 * Closes this screen, which uncovers the one below it.
	 */
	public void showPreviousScreen()
	{
		final Activity act = _activity;
		if (act == null)
			return;
		ADDApp.getTheApp().Enqueue(new Runnable()
		{
			public void run()
			{
				act.finish();
			}
		});
	}

	public Activity getScreenActivity()
	{
		return _activity;
	}
}
