package renvolia.mobile.app;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions that are not granted yet.
 */
public class ADDPermissionHelper
{
	/**
	 * Returns true when a request went out; the answer then comes to the activity's
	 * onRequestPermissionsResult under requestCode. False means every permission is granted.
	 */
	public static boolean RequestPermissions(Activity activity, String[] permissions, int requestCode)
	{
		List<String> missing = new ArrayList<String>();
		for (String p : permissions)
		{
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
				missing.add(p);
		}
		if (missing.isEmpty())
			return false;
		activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
		return true;
	}
}
