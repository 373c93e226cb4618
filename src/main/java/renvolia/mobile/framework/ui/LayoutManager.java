package renvolia.mobile.framework.ui;

import android.os.Looper;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads layouts and keeps the stack of shown screens. Master layouts are cached per event and
 * every screen shows a clone. Load may be called from any thread; the screen work runs on the UI
 * thread. A layout joins the stack when it is shown (manageStackForShow); showing the home layout
 * of its event makes it the bottom of the stack and closes the screens below it.
 */
public class LayoutManager
{
	static final int LOGIN_LAYOUT = 12000584;
	static final int ERROR_LAYOUT_NOT_FOUND = -101;

	static class StackEntry
	{
		Layout layout;
		Vector context;

		StackEntry(Layout layout, Vector context)
		{
			this.layout = layout;
			this.context = context;
		}
	}

	private final Hashtable _masters = new Hashtable();
	private final Hashtable _data = new Hashtable();
	private final Vector _stack = new Vector();
	private StackEntry _showing = null;
	private int _homeLayoutId = 0;
	private int _postLoginLayout = -1;
	private Vector _postLoginContext = null;

	public LayoutManager()
	{
	}

	static String key(int layoutId, int eventId)
	{
		return eventId + "_" + layoutId;
	}

	public void addLayout(Layout layout, int eventId)
	{
		if (layout == null)
			return;
		layout.setMaster();
		synchronized (_masters)
		{
			_masters.put(key(layout.getId(), eventId), layout);
		}
	}

	/**
	 * Forgets the cached master of a layout in every event, so that its next load reads the store.
	 */
	public void dropLayout(int layoutId)
	{
		synchronized (_masters)
		{
			_masters.keySet().removeIf(k -> ((String) k).endsWith("_" + layoutId));
		}
	}

	Layout getMaster(int layoutId, int eventId)
	{
		Layout master;
		synchronized (_masters)
		{
			master = (Layout) _masters.get(key(layoutId, eventId));
		}
		if (master == null)
		{
			master = StoreMgr.LayoutStore.getLayoutFromStore(Integer.toString(layoutId), eventId);
			if (master != null)
				addLayout(master, eventId);
		}
		return master;
	}

	/**
	 * Shows layout layoutId of event eventId with the given context. A layout with a security
	 * level above 0, in an event whose login is on demand and that the user has not signed in to
	 * nor skipped, is kept as the post-login target and the login layout is shown instead.
	 */
	public void Load(int layoutId, Vector ctx, int eventId) throws RenvoliaException
	{
		Layout master = getMaster(layoutId, eventId);
		if (master == null)
			throw new RenvoliaException(ERROR_LAYOUT_NOT_FOUND, "Layout " + layoutId + " not found");

		if (layoutId != LOGIN_LAYOUT && needsOnDemandLogin(master, eventId))
		{
			setPostLoginLayout(layoutId);
			setPostLoginContext(ctx);
			Load(LOGIN_LAYOUT, null, eventId);
			return;
		}

		master.setMaster();
		final Layout layout = master.Clone();
		final Vector context = ctx;
		Trace.WriteInfo("LayoutManager.Load", "layout " + layoutId + " event " + eventId);
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				create(layout, context);
			}
		});
	}

	boolean needsOnDemandLogin(Layout master, int eventId)
	{
		if (master.getSecurityLevel() <= 0)
			return false;
		if (!Application.eventNeedsOnDemandLogin(eventId))
			return false;
		if (Application.loggedInForEvent(eventId) > 0)
			return false;
		try
		{
			String key = eventId + "_LoginSkippedLayouts";
			String skipped = Application.getTheApp().GetDeviceFactory().GetUtil().SharedPreferenceGetValue(key);
			String[] ids = Utilities.split_Str(skipped, ",");
			for (int i = 0; i < ids.length; i++)
			{
				if (ids[i].equals("0") || ids[i].equals(Integer.toString(master.getId())))
					return false;
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		return true;
	}

	void create(final Layout layout, final Vector context)
	{
		layout.createContainer(new ICallBack()
		{
			public void Call(CallContext callContext, Object data)
			{
				try
				{
					layout.createContainer2();
					synchronized (_stack)
					{
						_showing = new StackEntry(layout, context);
					}
					layout.Show(context);
				}
				catch (Exception e)
				{
					RenvoliaException.InnerException(e);
					Trace.WriteError("LayoutManager.Load", "layout " + layout.getId() + ": " + e);
				}
				finally
				{
					synchronized (_stack)
					{
						_showing = null;
					}
				}
			}
		});
	}

	static boolean onUiThread()
	{
		Looper main = Looper.getMainLooper();
		return main == null || main.getThread() == Thread.currentThread();
	}

	static void runOnUiThread(Runnable r)
	{
		if (onUiThread())
			r.run();
		else
			Application.getTheApp().Enqueue(r);
	}

	public Layout getActiveLayout()
	{
		synchronized (_stack)
		{
			if (_stack.isEmpty())
				return null;
			return ((StackEntry) _stack.lastElement()).layout;
		}
	}

	int indexOf(Object o)
	{
		for (int i = 0; i < _stack.size(); i++)
		{
			Layout l = ((StackEntry) _stack.elementAt(i)).layout;
			if (l == o || l.getContainer() == o)
				return i;
		}
		return -1;
	}

	/**
	 * Puts the layout being shown on top of the stack. When it is its event's home layout, or the
	 * layout set with setHomeLayoutId, the screens below it are closed.
	 */
	public void manageStackForShow()
	{
		Vector toClose = new Vector();
		synchronized (_stack)
		{
			if (_showing == null || indexOf(_showing.layout) >= 0)
				return;
			Layout layout = _showing.layout;
			_stack.addElement(_showing);
			boolean isHome = layout.getId() == _homeLayoutId
					|| layout.getId() == Application.getHomeLayoutId(layout.getEventId());
			if (isHome)
			{
				_homeLayoutId = layout.getId();
				while (_stack.size() > 1)
				{
					toClose.addElement(((StackEntry) _stack.elementAt(0)).layout);
					_stack.removeElementAt(0);
				}
			}
		}
		closeScreens(toClose);
	}

	/**
	 * Closes the screens of the given layouts, the last one first.
	 */
	void closeScreens(Vector layouts)
	{
		for (int i = layouts.size() - 1; i >= 0; i--)
		{
			Layout l = (Layout) layouts.elementAt(i);
			try
			{
				if (l.getContainer() != null)
					l.getContainer().showPreviousScreen();
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
			}
		}
	}

	/**
	 * A screen has closed: removes its layout (given as the Layout or its IDevContainer). With
	 * null every screen is closed and the stack emptied.
	 */
	public void manageStackForClose(Object screen)
	{
		Vector toClose = new Vector();
		synchronized (_stack)
		{
			if (screen == null)
			{
				for (int i = 0; i < _stack.size(); i++)
					toClose.addElement(((StackEntry) _stack.elementAt(i)).layout);
				_stack.removeAllElements();
			}
			else
			{
				int i = indexOf(screen);
				if (i >= 0)
					_stack.removeElementAt(i);
			}
		}
		closeScreens(toClose);
	}

	/**
	 * Closes every screen above position index.
	 */
	void revertTo(int index)
	{
		Vector toClose = new Vector();
		synchronized (_stack)
		{
			if (index < 0)
				return;
			while (_stack.size() > index + 1)
			{
				toClose.addElement(((StackEntry) _stack.lastElement()).layout);
				_stack.removeElementAt(_stack.size() - 1);
			}
		}
		closeScreens(toClose);
	}

	/**
	 * Back to the home screen: the layout set as home, else the bottom of the stack.
	 */
	public void manageStackForRevertToHome()
	{
		int index = 0;
		synchronized (_stack)
		{
			for (int i = 0; i < _stack.size(); i++)
			{
				if (((StackEntry) _stack.elementAt(i)).layout.getId() == _homeLayoutId)
				{
					index = i;
					break;
				}
			}
		}
		revertTo(index);
	}

	/**
	 * Back to the home layout of the active layout's event, else to that event's first screen.
	 */
	public void manageStackForRevertToEventHome()
	{
		int index = -1;
		synchronized (_stack)
		{
			Layout active = getActiveLayout();
			if (active == null)
				return;
			int eventId = active.getEventId();
			int homeId = Application.getHomeLayoutId(eventId);
			for (int i = 0; i < _stack.size(); i++)
			{
				Layout l = ((StackEntry) _stack.elementAt(i)).layout;
				if (l.getEventId() != eventId)
					continue;
				if (index < 0)
					index = i;
				if (l.getId() == homeId)
				{
					index = i;
					break;
				}
			}
		}
		revertTo(index);
	}

	/**
	 * Back to the first screen of the master event, closing every event screen above it.
	 */
	public void manageStackForRevertToMasterHome()
	{
		int index = -1;
		int master = Application.getMasterEventId();
		synchronized (_stack)
		{
			for (int i = 0; i < _stack.size(); i++)
			{
				if (((StackEntry) _stack.elementAt(i)).layout.getEventId() == master)
				{
					index = i;
					break;
				}
			}
			if (index < 0)
				index = 0;
		}
		revertTo(index);
	}

	/**
	 * Closes the active screen and returns to the one below it, refreshing that one when refresh
	 * is set.
	 */
	public void goBack(final boolean refresh)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Layout top;
				synchronized (_stack)
				{
					if (_stack.size() <= 1)
						return;
					top = ((StackEntry) _stack.lastElement()).layout;
					_stack.removeElementAt(_stack.size() - 1);
				}
				Vector v = new Vector();
				v.addElement(top);
				closeScreens(v);
				if (refresh)
					refreshLayout(null);
			}
		});
	}

	public void setHomeLayoutId(int layoutId)
	{
		_homeLayoutId = layoutId;
	}

	/**
	 * Reloads the active layout's cells: with a context each cell loads from it (Invoke event 8),
	 * without one each cell refreshes what it shows.
	 */
	public void refreshLayout(Vector ctx)
	{
		Layout layout = getActiveLayout();
		if (layout == null)
			return;
		Vector cells = layout.getLayoutCells();
		for (int i = 0; i < cells.size(); i++)
		{
			if (layout._conditionEvaluations != null && i < layout._conditionEvaluations.length
					&& Boolean.FALSE.equals(layout._conditionEvaluations[i]))
				continue;
			Composite comp = ((LayoutCell) cells.elementAt(i)).getComposite();
			if (comp == null || comp.getDevComposite() == null)
				continue;
			try
			{
				if (ctx != null)
					comp.Invoke(ctx, -1, 8);
				else
					comp.Refresh(null);
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
			}
		}
	}

	/**
	 * Reads the master event's first screens (login, registration, home) into the cache.
	 */
	public void fillStoreManager()
	{
		int master = Application.getMasterEventId();
		int[] ids = new int[] { LOGIN_LAYOUT, 12001154, Application.getHomeLayoutId(master) };
		for (int i = 0; i < ids.length; i++)
		{
			if (ids[i] > 0)
				getMaster(ids[i], master);
		}
	}

	/**
	 * Values shared between screens, by property id (the selected lead, vendor, date, ...); ""
	 * when none is set (ADDStore binds the value of 2300957 to @dateId in every local query).
	 */
	public String getData(int propId)
	{
		synchronized (_data)
		{
			String value = (String) _data.get(Integer.valueOf(propId));
			return (value == null) ? "" : value;
		}
	}

	public void setData(int propId, String value)
	{
		synchronized (_data)
		{
			if (value == null)
				_data.remove(Integer.valueOf(propId));
			else
				_data.put(Integer.valueOf(propId), value);
		}
	}

	/**
	 * Forgets the shared values and the cached master layouts, so layouts are read again from the
	 * store.
	 */
	public void clearDataAndLayoutsHashTable()
	{
		synchronized (_data)
		{
			_data.clear();
		}
		synchronized (_masters)
		{
			_masters.clear();
		}
	}

	public int getPostLoginLayout()
	{
		return _postLoginLayout;
	}

	public void setPostLoginLayout(int layoutId)
	{
		_postLoginLayout = layoutId;
	}

	public Vector getPostLoginContext()
	{
		return _postLoginContext;
	}

	public void setPostLoginContext(Vector ctx)
	{
		_postLoginContext = ctx;
	}
}
