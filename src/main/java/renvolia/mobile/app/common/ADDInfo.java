package renvolia.mobile.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import renvolia.mobile.framework.IDevApp;

import java.util.UUID;

/**
 * Facts about the device: its id and the screen density conversions.
 */
public class ADDInfo implements IDevApp.DeviceInfo
{
	private static final String PREFS = "Renvolia";
	private static final String KEY_DEVICEID = "DeviceId";

	private Context _ctx;
	private String _deviceId = null;

	public ADDInfo(Context ctx)
	{
		_ctx = ctx;
	}

	/**
	 * The telephony device id when the platform gives it, else the Android id, else an id made
	 * once for this installation and kept in the preferences.
	 */
	public synchronized String getDeviceIMEIId()
	{
		if (_deviceId != null)
			return _deviceId;
		String id = null;
		try
		{
			TelephonyManager tm = (TelephonyManager) _ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				id = tm.getDeviceId();
		}
		catch (Throwable e)
		{
			id = null;
		}
		if (id == null || id.length() == 0)
		{
			try
			{
				id = Settings.Secure.getString(_ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			catch (Throwable e)
			{
				id = null;
			}
		}
		if (id == null || id.length() == 0)
		{
			SharedPreferences prefs = _ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			id = prefs.getString(KEY_DEVICEID, null);
			if (id == null)
			{
				id = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_DEVICEID, id).commit();
			}
		}
		_deviceId = id;
		return _deviceId;
	}

	public int getPxlFromDpi(double dp)
	{
		return (int) (dp * _ctx.getResources().getDisplayMetrics().density + 0.5);
	}

	public int getDpiFromPxl(int px)
	{
		return (int) (px / _ctx.getResources().getDisplayMetrics().density + 0.5);
	}
}
