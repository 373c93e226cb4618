/*
 * Shows a splash screen while startup waits for runtime permissions and an SD card, then hands
 * itself to ADDApp as the app's activity. onCreate asks for permissions, and startup continues in
 * proceedAfterPermission, either at once or from onRequestPermissionsResult.
 * proceedAfterPermission records that permissions are held, registers the SD card receivers and
 * ends the app if no card is mounted. Each onResume starts a Scheduler that calls runTask, which
 * ignores ticks until permissions are held. It then posts a UI-thread check that either ends the
 * app or calls setActivity, and cancels the scheduler.
 */
package renvolia.mobile.app;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICustomRunnable;
import renvolia.mobile.framework.Scheduler;

public class ADDActivity extends Activity implements ICustomRunnable
{
	/**
	 * Receivers for SD card added and removed events; they stay null until proceedAfterPermission
	 * runs, and onDestroy unregisters both.
	 */
	private BroadcastReceiver _SDCardStateChangeLstnrAdded = null;
	private BroadcastReceiver _SDCardStateChangeLstnrRemoved = null;
	
	ViewGroup _splashHolder = null;
	/**
	 * Id from the last runTask call that found permissions held; it is -1 until then and is what
	 * getSchdeulerThrdId returns.
	 */
	private long _schedulerThrdId = -1;
	/**
	 * Created with the activity on the main thread, so runnables that runTask posts here run on
	 * the UI thread.
	 */
	Handler _ADDActHandler = new Handler();
	Scheduler _appStarter = null;
	// The launcher, for EndApp before setActivity has made it the app's activity.
	static Activity _launcher = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Hide Title Bar
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		_launcher = this;

		setWelcomeScreen();

		String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
		// Request code 1 is the one onRequestPermissionsResult checks; a false return from the
		// helper goes straight on, otherwise startup continues when the result arrives.
		if (!ADDPermissionHelper.RequestPermissions(this, permissions, 1))
			proceedAfterPermission();
	}

	private void proceedAfterPermission()
	{
		// Sets the flag runTask checks, so scheduler ticks before this point do nothing.
		ADDApp.setHasPermissions();

		_SDCardStateChangeLstnrAdded = ADDUtil.regSDCardStateChangeLstnrAdded(this);
		_SDCardStateChangeLstnrRemoved = ADDUtil.regSDCardStateChangeLstnrRemoved(this);

		if (!ADDUtil.SDCardMounted())
		{
			ADDConfirmation.showStatusOnUiThread("Could not open Database. Please check if SDCard is present. Exiting application...");
			// Failures while clearing the home layout and closing the stack are swallowed, so
			// EndApp is still queued.
			try
			{
				Application.getTheLM().setHomeLayoutId(0);
				Application.getTheLM().manageStackForClose(null);
			}
			catch (Exception e)
			{

			}
			ADDApp.getTheApp().EnqueueAndWait(new Runnable() {

				@Override
				public void run()
				{
					ADDUtil.EndApp();
				}
			});
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// The theme is switched and the splash rebuilt on every resume, so returning to the
		// activity shows the welcome screen again.
		setTheme(android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen);
		setWelcomeScreen();

		// Each resume creates a new scheduler, which runTask cancels after its first successful
		// tick; one left from an earlier resume is cancelled first.
		if (_appStarter != null)
			_appStarter.cancel();
		_appStarter = new Scheduler(this, 0, 1000);
	}
	
	private void setWelcomeScreen()
	{
		// Builds the splash in code: a vertical layout with the splash image in _splashHolder at
		// weight 0.5, then a centred status line, over the splash_bg background.
		LinearLayout vg = new LinearLayout(this);
		vg.setOrientation(LinearLayout.VERTICAL);

		ImageView iv = new ImageView(this);
		_splashHolder = new LinearLayout(this);

		Drawable drawable = getResources().getDrawable(ADDUtil.getResource("splash"));
		iv.setImageDrawable(drawable);

		LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		lpimg.gravity = Gravity.CENTER;
		iv.setLayoutParams(lpimg);

		LinearLayout.LayoutParams splashHolderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		splashHolderParams.gravity = Gravity.CENTER;
		_splashHolder.setLayoutParams(splashHolderParams);
		_splashHolder.addView(iv);
		vg.setLayoutParams(lpimg);
		vg.addView(_splashHolder);
		vg.setBackgroundResource(ADDUtil.getResource("splash_bg"));

		TextView statusText = new TextView(this);
		statusText.setText("Please wait while the application loads...");
		statusText.setTextColor(Color.BLACK);
		
		LinearLayout statusLayout = new LinearLayout(this);
		statusLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		statusLayout.addView(statusText);
		
		vg.addView(statusLayout);
		setContentView(vg);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Toast.makeText(ADDApp.getTheApp(), "Restoring the Application", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Reloads the splash drawable so it is resolved for the new configuration; the holder's
		// first child is the ImageView added in setWelcomeScreen.
		if (_splashHolder != null)
		{
			if (_splashHolder.getChildAt(0) instanceof ImageView)
			{
				Drawable drawable = getResources().getDrawable(ADDUtil.getResource("splash"));
				((ImageView)_splashHolder.getChildAt(0)).setImageDrawable(drawable);
			}
		}
	}

	@Override
	public void runTask(long id)
	{
		// Ticks that arrive before permissions are held leave the scheduler running, so the
		// handover is retried on each later tick.
		if (ADDApp.getHasPermissions())
		{
			_schedulerThrdId = id;
			Runnable rnbl = new Runnable()
			{
				@Override
				public void run()
				{
					// The card is checked again at handover time on the UI thread, separately from
					// the earlier check in proceedAfterPermission.
					if (!ADDUtil.SDCardMounted())
					{
						ADDConfirmation.showStatusOnUiThread("Could not open Database. Please check if SDCard is present. Exiting application...");
						try
						{
							Application.getTheLM().setHomeLayoutId(0);
							Application.getTheLM().manageStackForClose(null);
						}
						catch (Exception e)
						{

						}
						ADDApp.getTheApp().EnqueueAndWait(new Runnable() {

							@Override
							public void run()
							{
								ADDUtil.EndApp();
							}
						});
					}
					else
					{
						ADDApp.getTheApp().setActivity(ADDActivity.this);
					}
				}
			};
			_ADDActHandler.post(rnbl);
			// Cancelling here stops this scheduler after the first tick that finds permissions
			// held.
			_appStarter.cancel();
		}
	}

	@Override
	public long getSchdeulerThrdId()
	{
		return _schedulerThrdId;
	}
	
	@Override
	protected void onDestroy()
	{
		ADDUtil.unRegisterSDCardStateChangeListener(this, _SDCardStateChangeLstnrAdded);
		ADDUtil.unRegisterSDCardStateChangeListener(this, _SDCardStateChangeLstnrRemoved);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result, such as a cancelled request, counts as a denial.
		boolean endApp = grantResults.length == 0;

		if (requestCode == 1)
		{
			for (int i = 0; i < grantResults.length; i++)
			{
				// Only the phone state and external storage permissions are required. For example,
				// results of granted, granted, denied, denied for the four requested permissions
				// still proceed, because the two calendar denials are ignored.
				if ((permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE) || permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && grantResults[i] != PackageManager.PERMISSION_GRANTED)
					endApp = true;
			}

			if (!endApp)
				proceedAfterPermission();
			else
			{
				// When a required permission is denied, the user is told to restart, and the app
				// is ended.
				Toast.makeText(this, "This permission is required for the app to function. Please restart the app and select Allow to use the app.", Toast.LENGTH_LONG).show();
				ADDApp.getTheApp().EnqueueAndWait(new Runnable() {
					@Override
					public void run() {
						ADDUtil.EndApp();
					}
				});
			}
		}
	}
}
