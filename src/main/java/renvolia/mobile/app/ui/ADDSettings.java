/*
 * Inflates the settings layout and binds its auto-sync and connection buttons. Their labels always
 * name the action a tap will take, the reverse of the current state. Auto-sync is toggled through
 * a server call whose callback posts a label refresh. The connection mode is toggled by writing
 * config 11 locally and refreshing at once. In a panel the cancel button is hidden and dismiss
 * does nothing; as a dialog, Sync Now and Cancel close it.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants.CustomR;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.serialization.DAOOpResult;

/**
 * The synchronisation options (layout settingsdialog): periodic sync on or off, working connected
 * or offline (config 11), and Sync Now. Shown in a panel or as a dialog.
 */
public class ADDSettings
{
	/**
	 * Set only by ShowDialog, so it stays null when the view is shown in a panel.
	 */
	private AlertDialog _dialog = null;
	/**
	 * Rebound on every createView, so refreshLabels always updates the most recently created view.
	 */
	private TextView _autoSync, _connection;

	public ADDSettings()
	{
	}

	public void Show(ADDPanel panel)
	{
		View v = createView(panel.getFieldManager().getContext());
		// A panel has nothing to dismiss, so the cancel button is hidden there.
		v.findViewById(CustomR.id.SettingsDialog.cancelButton()).setVisibility(View.GONE);
		panel.add(v);
	}

	public void ShowDialog(Activity activity)
	{
		if (activity == null)
			return;
		View v = createView(activity);
		_dialog = new AlertDialog.Builder(activity).setTitle(ConstantString.Message.STR_SETTINGSDLG_TITLE).setView(v).create();
		_dialog.show();
	}

	private View createView(android.content.Context ctx)
	{
		View v = LayoutInflater.from(ctx).inflate(CustomR.layout.settingsdialog(), null);
		((TextView) v.findViewById(CustomR.id.SettingsDialog.Explanation())).setText(ConstantString.Message.STR_SETTINGS_EXPLANATION);
		_autoSync = (TextView) v.findViewById(CustomR.id.SettingsDialog.autosyncButton());
		_connection = (TextView) v.findViewById(CustomR.id.SettingsDialog.connectionButton());
		// Labels are filled before any tap is possible, so the first text already matches the
		// current state.
		refreshLabels();
		_autoSync.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View b)
			{
				toggleAutoSync();
			}
		});
		_connection.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View b)
			{
				toggleConnection();
			}
		});
		v.findViewById(CustomR.id.SettingsDialog.syncnowButton()).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View b)
			{
				// The dialog closes before the sync request, so its status message is not shown
				// behind an open dialog.
				dismiss();
				ADDPanel.syncNow();
			}
		});
		v.findViewById(CustomR.id.SettingsDialog.cancelButton()).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View b)
			{
				dismiss();
			}
		});
		return v;
	}

	/**
	 * The buttons name what they will do.
	 */
	private void refreshLabels()
	{
		// For example, with periodic sync on, the button reads the disable text, because tapping
		// it will turn sync off.
		_autoSync.setText(Application.isAutoSyncEnabled() ? CustomR.string.disable_periodic_sync() : CustomR.string.enable_periodic_sync());
		_connection.setText(Application.WorkConnected() ? CustomR.string.work_disconnected() : CustomR.string.work_connected());
	}

	private void toggleAutoSync()
	{
		// The action is fixed from the state at tap time and used as both the server method name
		// and the cookie tag.
		final String method = Application.isAutoSyncEnabled() ? "disablesync" : "enablesync";
		try
		{
			CommMgr.executeCL(true, new Cookie(method, Application.getMasterEventId()), null, method, new String[0], "DAOOpResult",
					new INotify()
					{
						public void Notify(ExecutionContext ctx, Response resp)
						{
							// With a null response or a result of another type no message is
							// shown, but the labels are still refreshed.
							Object ret = resp != null ? resp.getRetObject() : null;
							if (ret instanceof DAOOpResult)
								ADDConfirmation.showStatusOnUiThread(((DAOOpResult) ret).getMessage());
							// Posting to the button's queue runs the label update on the UI
							// thread, whatever thread Notify is called on.
							_autoSync.post(new Runnable()
							{
								public void run()
								{
									refreshLabels();
								}
							});
						}
					}, false, new Object[0]);
		}
		catch (Exception e)
		{
			// If the call cannot be started, the error is reported and the labels stay as they
			// were.
			RenvoliaException.InnerException(e);
		}
	}

	private void toggleConnection()
	{
		boolean connected = Application.WorkConnected();
		// Writes "0" (offline) when currently connected and "1" otherwise, for the master event,
		// so each tap flips the mode.
		Application.getTheConfigMgr().setValue(11, connected ? "0" : "1", Application.getMasterEventId());
		ADDConfirmation.showStatusOnUiThread(connected ? ConstantString.Message.STR_WORKING_OFFLINE : ConstantString.Message.STR_WORKING_CONNECTED);
		// The setting is local, so the labels can be refreshed immediately without waiting for any
		// reply.
		refreshLabels();
	}

	private void dismiss()
	{
		// In panel mode no dialog exists, so this does nothing there.
		if (_dialog != null)
			_dialog.dismiss();
	}
}
