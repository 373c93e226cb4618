/*
 * Both writers funnel into write, which tries android.util.Log first; the first time that throws,
 * _android is cleared for good and later messages skip it.
 */
package renvolia.mobile.framework;

/**
 * Logging: Android's log on a device, standard error elsewhere.
 */
public class Trace
{
	private static boolean _android = true;

	public static void Init()
	{
	}

	public static void WriteInfo(String tag, String msg)
	{
		write(false, tag, msg);
	}

	public static void WriteError(String tag, String msg)
	{
		write(true, tag, msg);
	}

	private static void write(boolean error, String tag, String msg)
	{
		if (_android)
		{
			try
			{
				if (error)
					android.util.Log.e("Renvolia", tag + ": " + msg);
				else
					android.util.Log.i("Renvolia", tag + ": " + msg);
				return;
			}
			catch (Throwable t)
			{
				_android = false;
			}
		}
		// Off the device only errors are printed; info messages are dropped.
		if (error)
			System.err.println(tag + ": " + msg);
	}
}
