/*
 * Implements the framework's confirmation interface with Android alert dialogs and toasts. Each
 * dialog call first resolves an activity to host the dialog. The show overloads take it from a
 * composite or a container. The showDialog variants try the TnC activity, then the active layout's
 * screen activity, then the app's activity. Button presses are reported back through ICallBack,
 * either as 0 or 1 or as the text of the pressed button.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;

public class ADDConfirmation implements IDevConfirmation
{

	public ADDConfirmation()
	{

	}

	@Override
	public int show(String msg, int mode, ICallBack cb, IDevComposite dc)
	{
		// Both overloads narrow the framework type to reach the hosting ADDScreenActivity, then
		// delegate to the activity overload.
		ADDComposite composite = (ADDComposite) dc;
		return show(msg, mode, cb, ((ADDScreenActivity) composite._activity));
	}

	@Override
	public int show(String msg, int mode, ICallBack cb, IDevContainer dc)
	{
		ADDContainer c = (ADDContainer) dc;
		return show(msg, mode, cb, ((ADDScreenActivity) c.screen.getScreenActivity()));
	}

	public int show(String msg, int mode, ICallBack cb, ADDScreenActivity activity)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Both handlers share cb: OK reports 0 and Cancel reports 1.
			MessageBoxHandler mbok = new MessageBoxHandler(cb, 0);
			MessageBoxHandler mbcancel = new MessageBoxHandler(cb, 1);
			
			// Only modes 4, 6 and 7 build a dialog, and any other mode shows nothing and still
			// returns 0. Mode 6 gives OK only, mode 4 gives OK and Cancel, and mode 7 gives
			// Continue and Cancel.
			if (mode == 4 || mode == 6 || mode == 7)
			{
				if(mode == 7){
					builder.setMessage(msg).setCancelable(false).setPositiveButton("Continue", mbok);
					// for getting same dialog box as ok/cancel
					mode = 4;
				}
				else
				{
					builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", mbok);
				}
				if(mode == 4)
				{
					builder.setNegativeButton("Cancel", mbcancel);
				}
				AlertDialog alert = builder.create();
			    alert.setOwnerActivity(activity);
			    // The dialog is stored on the activity first. showDialog(mode) then displays it
			    // with the mode as the dialog id, so a mode-7 dialog is shown under id 4.
			    activity.setCurrentDialog(alert);
			    activity.showDialog(mode);
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		// Always returns 0. Exceptions go to RenvoliaException.InnerException.
		return 0;
	}

	@Override
	public void showStatus(final String message)
	{
		// Uses the application context, so no activity is needed. The toast is made on the
		// caller's thread.
		Toast toast = Toast.makeText(ADDApp.getTheApp(), message, Toast.LENGTH_LONG);
		toast.show();
		
	}
	
	
	/**
	 * Unlike showStatus, this creates the toast inside a Runnable passed to Enqueue, on the UI thread.
	 */
	public static void showStatusOnUiThread(final String message)
	{
		ADDApp.getTheApp().Enqueue(new Runnable()
		{
			public void run()
			{
				
					Toast toast = Toast.makeText(ADDApp.getTheApp(), message, Toast.LENGTH_LONG);
					toast.show();
				
			}
		});
	}

	@Override
	public void showDialog(final String message, final int mode, final ICallBack cb)
	{
		// Empty labels make the custom-text variant fall back to OK and Cancel.
		showDialogWithActionCustomText(message, mode, cb, new String[]{"",""});
	}
	
	@Override
	public void showDialogWithActionCustomText(String message, int mode, final ICallBack cb,String[] ActionButtonsText)
	{
		Activity act = null;
		
		// The host activity is chosen in this order: the TnC activity, then the active layout's
		// screen activity, then the app's activity if that lookup threw or returned null.
		if(ADDApp.getTheApp().getTnCActivity()!=null)
		{
			act = ADDApp.getTheApp().getTnCActivity();
		}
		else
		{
			try
			{
				act = ((ADDContainer) Application.getTheLM().getActiveLayout().getContainer()).screen.getScreenActivity();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (act == null)
		{
			act = ADDApp.getTheApp().getActivity();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		// The dialog cannot be cancelled with Back, and the positive button calls cb with 0. When
		// mode is 4, ActionButtonsText must hold two entries, and an empty string keeps the
		// default label: {"Save",""} gives Save and Cancel.
		builder.setMessage(message).setCancelable(false).setPositiveButton(ActionButtonsText[0].equals("")?"OK": ActionButtonsText[0], new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				cb.Call(null, 0);
			}
		});
		
		if (mode == 4)
		{
			builder.setNegativeButton(ActionButtonsText[1].equals("")?"Cancel":ActionButtonsText[1], new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					cb.Call(null, 1);
				}
			});
		}
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void showDialog(final String title, final String message, final String cancelText, 
			final ICallBack cancelAction, final String positiveText, final ICallBack positiveAction,
			final String neutralText, final ICallBack neutralAction) {
		Activity act = null;
		
		if(ADDApp.getTheApp().getTnCActivity()!=null)
		{
			act = ADDApp.getTheApp().getTnCActivity();
		}
		else
		{
			try
			{
				act = ((ADDContainer) Application.getTheLM().getActiveLayout().getContainer()).screen.getScreenActivity();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (act == null)
		{
			act = ADDApp.getTheApp().getActivity();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		if (title!=null)
			builder.setTitle(title);
		
		if (message!=null)
			builder.setMessage(message);
		
		// A null cancelText makes the dialog non-cancelable and leaves out the negative button. If
		// there is a text but no action, the button only closes the dialog.
		if (cancelText==null)
			builder.setCancelable(false);
		else
			builder.setNegativeButton(cancelText, cancelAction!=null?new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelAction.Call(null, cancelText);
				}
			}:null);
		
		// The positive and neutral buttons appear only when both their text and their action are
		// given. Each callback receives its button text as the second argument.
		if (positiveText!=null && positiveAction!=null)
			builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					positiveAction.Call(null, positiveText);
				}
			});
		
		if (neutralText!=null && neutralAction!=null)
			builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					neutralAction.Call(null, neutralText);
				}
			});
		
		AlertDialog alert = builder.create();
		alert.show();
		
	}

}
