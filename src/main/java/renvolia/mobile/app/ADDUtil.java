package renvolia.mobile.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;

import java.io.File;
import java.util.Vector;

/**
 * Static helpers of the Android side: resources by name, storage state, drawing and conditions.
 */
public class ADDUtil
{
	/**
	 * The drawable id for an image name such as "user1.jpg" or "images/splash.png": the folder and
	 * the extension are dropped. 0 when there is no such drawable.
	 */
	public static int getResource(String name)
	{
		ADDApp app = ADDApp.getTheApp();
		if (name == null || app == null)
			return 0;
		int slash = name.lastIndexOf('/');
		if (slash >= 0)
			name = name.substring(slash + 1);
		int dot = name.lastIndexOf('.');
		if (dot > 0)
			name = name.substring(0, dot);
		if (name.length() == 0)
			return 0;
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	/**
	 * True when the external storage is mounted, or when the app's own external files folder,
	 * where the stores live, is there and writable.
	 */
	public static boolean SDCardMounted()
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return true;
		ADDApp app = ADDApp.getTheApp();
		File dir = app != null ? app.getExternalFilesDir(null) : null;
		return dir != null && dir.isDirectory() && dir.canWrite();
	}

	/**
	 * Ends the app: finishes the current screen and the launch activity.
	 */
	public static void EndApp()
	{
		ADDApp app = ADDApp.getTheApp();
		if (ADDScreenActivity._currentActivity != null)
			ADDScreenActivity._currentActivity.finishAffinity();
		if (app != null && app.getActivity() != null)
			app.getActivity().finishAffinity();
		if (ADDActivity._launcher != null)
			ADDActivity._launcher.finishAffinity();
	}

	public static BroadcastReceiver regSDCardStateChangeLstnrAdded(Activity activity)
	{
		return register(activity, Intent.ACTION_MEDIA_MOUNTED);
	}

	public static BroadcastReceiver regSDCardStateChangeLstnrRemoved(Activity activity)
	{
		BroadcastReceiver r = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (!SDCardMounted())
				{
					ADDConfirmation.showStatusOnUiThread(ConstantString.Message.SDCARD_NEEDED_FOR_DB);
					EndApp();
				}
			}
		};
		return register(activity, r, Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_BAD_REMOVAL);
	}

	private static BroadcastReceiver register(Activity activity, String action)
	{
		BroadcastReceiver r = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Trace.WriteInfo("ADDUtil", intent.getAction());
			}
		};
		return register(activity, r, action);
	}

	private static BroadcastReceiver register(Activity activity, BroadcastReceiver r, String... actions)
	{
		IntentFilter filter = new IntentFilter();
		for (String a : actions)
			filter.addAction(a);
		filter.addDataScheme("file");
		try
		{
			activity.registerReceiver(r, filter);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			return null;
		}
		return r;
	}

	public static void unRegisterSDCardStateChangeListener(Activity activity, BroadcastReceiver receiver)
	{
		if (receiver == null)
			return;
		try
		{
			activity.unregisterReceiver(receiver);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	/**
	 * The last path segment of a url, without its query, e.g. "map.pdf" for
	 * "http://host/docs/map.pdf?v=2".
	 */
	public static String getFileName(String url)
	{
		if (url == null)
			return null;
		int q = url.indexOf('?');
		if (q >= 0)
			url = url.substring(0, q);
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * The border colour of the round background behind a row's action icon; every icon gets the
	 * action border colour.
	 */
	public static int borderColorForActionIcon(String imageName)
	{
		return ADDConstants.COLOR.ACTION_BORDER_COLOR;
	}

	/**
	 * A circle of the given diameter in dp, filled and outlined with a border of borderDp.
	 */
	public static Drawable getCircle(Activity activity, int borderColor, int fillColor, int diameterDp, int borderDp)
	{
		float density = activity.getResources().getDisplayMetrics().density;
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(fillColor);
		d.setStroke((int) (borderDp * density + 0.5f), borderColor);
		int size = (int) (diameterDp * density + 0.5f);
		d.setSize(size, size);
		return d;
	}

	/**
	 * Evaluates a condition key against one row by Composite.evalExpression's rules: the row
	 * becomes a one-record DAOInstanceData whose properties carry the row's field ids.
	 */
	public static boolean evalExpression(String cKey, FieldValue[] row)
	{
		DAOInstanceData record = new DAOInstanceData();
		record.DataList = new Vector();
		for (int i = 0; row != null && i < row.length; i++)
		{
			if (row[i] == null)
				continue;
			int dot = row[i].Id.lastIndexOf('.');
			record.DataList.add(new DAOPropertyData(Utilities.IntegerFromString(row[i].Id.substring(dot + 1), 0),
					dot > 0 ? row[i].Id.substring(0, dot) : null, row[i].Value));
		}
		DAOInstanceData instData = new DAOInstanceData();
		instData.RecordList = new Vector();
		instData.RecordList.add(record);
		return Composite.evalExpression(cKey, instData, null);
	}
}
