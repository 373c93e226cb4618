/*
 * Builds the screen's side menu as a vertical column of tappable text rows on the given activity,
 * added by addItem in the order Home, sync, settings. The sync row is kept in _sync so that
 * refreshSyncView can relabel and disable it while the view model reports a sync in progress. The
 * caller places getView in its layout and calls refreshSyncView whenever the sync state may have
 * changed.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;

/**
 * The side menu of a screen: Home, Sync Now (or the running sync) and the sync settings.
 */
public class ADDSlideMenu
{
	private LinearLayout _view;
	private TextView _sync;

	public ADDSlideMenu(final Activity activity, final ADDContainer container)
	{
		_view = new LinearLayout(activity);
		_view.setOrientation(LinearLayout.VERTICAL);
		_view.setBackgroundColor(ADDConstants.COLOR.SIDE_MENU_BG_COLOR);
		// A clickable view consumes the touches it receives, so taps on empty space in the menu
		// stop here instead of reaching the views behind it.
		_view.setClickable(true);
		addItem(activity, "Home", new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ADDPanel.goHome(container);
			}
		});
		_sync = addItem(activity, "Sync Now", new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The listener checks the sync state itself because the row's enabled flag is only
				// updated by refreshSyncView and may be stale when tapped.
				if (!Application.getTheVM().isSyncInProgress())
					ADDPanel.syncNow();
			}
		});
		addItem(activity, ConstantString.Message.STR_SETTINGSDLG_TITLE, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new ADDSettings().ShowDialog(activity);
			}
		});
	}

	public View getView()
	{
		return _view;
	}

	/**
	 * Shows whether a sync is running.
	 */
	public void refreshSyncView()
	{
		// With no view model yet, the row reads as idle: "Sync Now" and enabled.
		boolean running = Application.getTheVM() != null && Application.getTheVM().isSyncInProgress();
		_sync.setText(running ? "Syncing..." : "Sync Now");
		_sync.setEnabled(!running);
	}

	private TextView addItem(Activity activity, String text, View.OnClickListener l)
	{
		TextView tv = new TextView(activity);
		tv.setText(text);
		tv.setTextColor(ADDConstants.COLOR.SIDE_MENU_ITEM_TEXT_COLOR);
		tv.setBackgroundColor(ADDConstants.COLOR.SIDE_MENU_ITEM_BG_COLOR);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		// Twelve density-independent units are converted to pixels through the app's device info
		// and used on all four sides.
		int pad = ADDApp.getTheApp().getDeviceInfo().getPxlFromDpi(12);
		tv.setPadding(pad, pad, pad, pad);
		tv.setOnClickListener(l);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The one-pixel bottom margin lets the column's own background show between rows as a
		// divider line.
		lp.bottomMargin = 1;
		_view.addView(tv, lp);
		return tv;
	}
}
