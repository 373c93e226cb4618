/*
 * Each ADDMainScreen starts one of these activities and passes itself through the ADDMainScreen
 * registry under the "id" extra; onCreate takes it back and attaches to it, so the container can
 * set its view. _currentActivity follows the newest created or resumed screen, and ADDApp,
 * ADDDevUtil and ADDMainScreen start activities and dialogs from it. Back presses, the options
 * menu and dialogs are passed on to the framework's layout manager and composites. One static
 * progress dialog is shared by all screens and can be driven from any thread.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import renvolia.mobile.app.ui.IADDMenuProvider;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;

import java.util.Vector;

/**
 * The activity that shows one layout's container. The newest resumed one is the current screen.
 */
public class ADDScreenActivity extends Activity
{
	/**
	 * Written only on the UI thread; cleared in onDestroy only when it still points at the dying
	 * activity, so a newer screen is kept.
	 */
	public static Activity _currentActivity = null;
	private static ProgressDialog _progress = null;

	private ADDMainScreen _screen = null;
	private AlertDialog _currentDialog = null;
	private Vector<View> _viewsToBeRemoved = new Vector<View>();
	private Vector<Object[]> _menuItems = new Vector<Object[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate so it applies to the window.
		setTheme(ADDConstants.CustomR.style.ADDTheme());
		super.onCreate(savedInstanceState);
		_currentActivity = this;
		// remove takes the entry out of the registry, so each id works once; a second create with
		// the same intent finds null and the activity finishes.
		_screen = (ADDMainScreen) ADDMainScreen.remove(getIntent().getIntExtra("id", -1));
		if (_screen == null)
		{
			finish();
			return;
		}
		Activity launcher = ADDApp.getTheApp().getActivity();
		// An ADDActivity still held as the app's activity is closed once the first screen takes
		// its place, so it does not stay under the screens.
		if (launcher instanceof ADDActivity)
			launcher.finish();
		// setActivity comes before attach; on the first call it also starts the framework's
		// initialisation.
		ADDApp.getTheApp().setActivity(this);
		// attach runs the callback given to ADDMainScreen.create, which fills the screen.
		_screen.attach(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		_currentActivity = this;
		// Keeps ADDApp's activity in step with the visible screen when the user comes back to it.
		ADDApp.getTheApp().setActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		// Each window view is removed at once, before the activity's window goes; one failure is
		// logged and the rest are still removed.
		for (View v : _viewsToBeRemoved)
		{
			try
			{
				getWindowManager().removeViewImmediate(v);
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
			}
		}
		_viewsToBeRemoved.clear();
		// The shared progress dialog is closed only when this activity owns it, so another
		// screen's dialog stays up.
		if (_progress != null && _progress.getOwnerActivity() == this)
			stopProgress();
		if (_currentActivity == this)
			_currentActivity = null;
		// Only a real close, not a configuration change, tells the layout manager to drop this
		// container from its stack.
		if (isFinishing() && _screen != null && Application.getTheLM() != null)
			Application.getTheLM().manageStackForClose(_screen.getContainer());
		super.onDestroy();
	}

	/**
	 * Window views of this screen, removed when it is destroyed.
	 */
	public void setViewsToBeRemoved(View v)
	{
		_viewsToBeRemoved.add(v);
	}

	/**
	 * The dialog that the next showDialog call shows.
	 */
	public void setCurrentDialog(AlertDialog dialog)
	{
		_currentDialog = dialog;
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		// With no dialog set through setCurrentDialog, the id gets the platform's default
		// handling.
		if (_currentDialog == null)
			return super.onCreateDialog(id);
		Dialog d = _currentDialog;
		// Cleared so the dialog is used once; removing it on dismiss makes the next showDialog
		// with the same id call onCreateDialog again.
		_currentDialog = null;
		d.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				removeDialog(id);
			}
		});
		return d;
	}

	/**
	 * Closes the dialog shown under the id and forgets it, so the id can show another one.
	 */
	public void endDialog(int id)
	{
		removeDialog(id);
	}

	/**
	 * Back closes the side menu, else goes to the layout below; on the first screen the app goes
	 * to the background.
	 */
	@Override
	public void onBackPressed()
	{
		DrawerLayout drawer = _screen != null ? _screen.getDrawer() : null;
		if (drawer != null && drawer.isDrawerOpen(Gravity.START))
		{
			drawer.closeDrawer(Gravity.START);
			return;
		}
		try
		{
			// An unchanged active layout after goBack means there was no layout below, so the task
			// moves to the background instead.
			Layout before = Application.getTheLM().getActiveLayout();
			Application.getTheLM().goBack(true);
			if (Application.getTheLM().getActiveLayout() == before)
				moveTaskToBack(true);
		}
		catch (Exception e)
		{
			// If going back fails, this screen is closed.
			RenvoliaException.InnerException(e);
			finish();
		}
	}

	/**
	 * The options menu offers the context menu items of the layout's composites.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		_menuItems.clear();
		try
		{
			Layout layout = _screen.getContainer().getLayout();
			Vector cells = layout.getLayoutCells();
			for (int i = 0; i < cells.size(); i++)
			{
				Composite c = ((LayoutCell) cells.elementAt(i)).getComposite();
				if (c == null || !(c.getDevComposite() instanceof IADDMenuProvider))
					continue;
				Vector items = ((IADDMenuProvider) c.getDevComposite()).GetContextMenuItems();
				for (int j = 0; items != null && j < items.size(); j++)
				{
					MenuCellItem item = (MenuCellItem) items.elementAt(j);
					// Item ids are positions in _menuItems, e.g. two items of the first composite
					// get 0 and 1 and the next composite's start at 2, which lets
					// onOptionsItemSelected find the pair by index.
					menu.add(Menu.NONE, _menuItems.size(), _menuItems.size(), item._itemName);
					_menuItems.add(new Object[] { c, item });
				}
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		super.onPrepareOptionsMenu(menu);
		// False keeps the menu hidden when no composite offers items.
		return _menuItems.size() > 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi)
	{
		int index = mi.getItemId();
		// Ids outside the list are not this screen's items and go to the platform.
		if (index < 0 || index >= _menuItems.size())
			return super.onOptionsItemSelected(mi);
		Composite c = (Composite) _menuItems.elementAt(index)[0];
		MenuCellItem item = (MenuCellItem) _menuItems.elementAt(index)[1];
		// Menu composites are given the item id as text; any other composite gets the item's data.
		if (c instanceof renvolia.mobile.framework.ui.Menu)
			((renvolia.mobile.framework.ui.Menu) c).notifyMenu(Integer.toString(item._itemId));
		else
			c.notifyAction(item._itemData);
		return true;
	}

	/**
	 * Shows a progress dialog with the message on the current screen; called from any thread.
	 */
	public static void showProgress(final String msg)
	{
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			// Off the UI thread the call reposts itself and returns before the dialog shows.
			ADDApp.getMainHandler().post(new Runnable()
			{
				public void run()
				{
					showProgress(msg);
				}
			});
			return;
		}
		try
		{
			// A dialog already showing is reused and only its message changes, so calls in a row
			// share one dialog.
			if (_progress != null && _progress.isShowing())
			{
				_progress.setMessage(msg);
				return;
			}
			Activity act = _currentActivity != null ? _currentActivity : ADDApp.getTheApp().getActivity();
			// Without a live activity there is no window for the dialog, so nothing is shown.
			if (act == null || act.isFinishing())
				return;
			_progress = new ProgressDialog(act);
			_progress.setOwnerActivity(act);
			_progress.setMessage(msg);
			_progress.setIndeterminate(true);
			// Not cancelable, so only stopProgress closes it.
			_progress.setCancelable(false);
			_progress.show();
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	/**
	 * Closes the progress dialog; called from any thread.
	 */
	public static void stopProgress()
	{
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			ADDApp.getMainHandler().post(new Runnable()
			{
				public void run()
				{
					stopProgress();
				}
			});
			return;
		}
		try
		{
			if (_progress != null && _progress.isShowing())
				_progress.dismiss();
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		// Cleared even when it was not showing, so the next showProgress builds a dialog on the
		// current activity.
		_progress = null;
	}
}
