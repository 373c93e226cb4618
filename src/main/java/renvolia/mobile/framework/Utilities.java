package renvolia.mobile.framework;

import renvolia.mobile.app.util.Base64;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOConstraint;
import renvolia.mobile.framework.serialization.DAOConstraintEnum;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

/**
 * Static helpers for text, ids, dates and record data.
 */
public class Utilities
{
	private static final Object _idLock = new Object();
	private static final Hashtable _lastNumericId = new Hashtable();

	/**
	 * Replaces every occurrence of find (taken literally) by repl. A null text is returned as is.
	 */
	public static String replace(String text, String find, String repl)
	{
		if (text == null || find == null || find.length() == 0)
			return text;
		return text.replace(find, repl == null ? "" : repl);
	}

	/**
	 * Replaces the first occurrence of find (taken literally) by repl.
	 */
	public static String replaceFirst(String text, String find, String repl)
	{
		if (text == null || find == null || find.length() == 0)
			return text;
		int ix = text.indexOf(find);
		if (ix == -1)
			return text;
		return text.substring(0, ix) + (repl == null ? "" : repl) + text.substring(ix + find.length());
	}

	/**
	 * Splits text at each occurrence of the delimiter (taken literally). Empty parts inside are
	 * kept, trailing empty parts are dropped, and a null or empty text gives no parts: "a,,b,"
	 * gives {"a", "", "b"}.
	 */
	public static String[] split_Str(String text, String delimiter)
	{
		if (text == null || text.length() == 0)
			return new String[0];
		if (delimiter == null || delimiter.length() == 0)
			return new String[] { text };

		Vector parts = new Vector();
		int start = 0;
		int ix;
		while ((ix = text.indexOf(delimiter, start)) != -1)
		{
			parts.addElement(text.substring(start, ix));
			start = ix + delimiter.length();
		}
		parts.addElement(text.substring(start));

		int n = parts.size();
		while (n > 0 && ((String) parts.elementAt(n - 1)).length() == 0)
			n--;
		String[] result = new String[n];
		for (int i = 0; i < n; i++)
			result[i] = (String) parts.elementAt(i);
		return result;
	}

	public static int IndexOf(String text, String find, int from)
	{
		if (text == null || find == null)
			return -1;
		return text.indexOf(find, from);
	}

	/**
	 * Takes the milliseconds out of a JSON date, "/Date(1700000000000)/" or
	 * "/Date(1700000000000+0100)/" (any case), giving "1700000000000". Text in any other form is
	 * returned unchanged.
	 */
	public static String jsonStringToDateTicks(String text)
	{
		if (text == null)
			return null;
		int open = text.toLowerCase().indexOf("/date(");
		if (open == -1)
			return text;
		int start = open + "/date(".length();
		int end = start;
		if (end < text.length() && (text.charAt(end) == '-' || text.charAt(end) == '+'))
			end++;
		while (end < text.length() && Character.isDigit(text.charAt(end)))
			end++;
		if (end == start)
			return text;
		String ticks = text.substring(start, end);
		return ticks.startsWith("+") ? ticks.substring(1) : ticks;
	}

	public static int IntegerFromString(String text, int defaultValue)
	{
		if (text == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * The property id in a field's text: the number itself, or the part after the last "." of a
	 * "Path.Id" uid. defaultValue when it is not a number.
	 */
	public static int GetPropIdFromString(String text, int defaultValue)
	{
		if (text == null)
			return defaultValue;
		String id = text.trim();
		int dot = id.lastIndexOf('.');
		if (dot != -1)
			id = id.substring(dot + 1);
		return IntegerFromString(id, defaultValue);
	}

	/**
	 * A new id for a row created on the device: positive, never given twice for the event, and
	 * larger than the last one given (kept in the device's preferences). It starts from the
	 * current time in seconds, which lies far above the ids the server gives out.
	 */
	public static int getNumericId(int eventId)
	{
		synchronized (_idLock)
		{
			String key = eventId + "_LastLocalNumericId";
			long last = 0;
			Long cached = (Long) _lastNumericId.get(key);
			if (cached != null)
				last = cached.longValue();
			IDevUtil util = getUtil();
			if (util != null)
			{
				try
				{
					String stored = util.SharedPreferenceGetValue(key);
					if (stored != null && stored.length() > 0)
						last = Math.max(last, Long.parseLong(stored));
				}
				catch (Exception e)
				{
					RenvoliaException.InnerException(e);
				}
			}

			long next = Math.max(last + 1, System.currentTimeMillis() / 1000);
			if (next > Integer.MAX_VALUE)
				throw new IllegalStateException("Local ids exhausted");

			_lastNumericId.put(key, Long.valueOf(next));
			if (util != null)
			{
				try
				{
					util.SharedPreferenceSetValue(key, Long.toString(next));
				}
				catch (Exception e)
				{
					RenvoliaException.InnerException(e);
				}
			}
			return (int) next;
		}
	}

	/**
	 * A new unique text id for a row created on the device.
	 */
	public static String getId(int eventId)
	{
		return UUID.randomUUID().toString();
	}

	private static IDevUtil getUtil()
	{
		try
		{
			return Application.getTheApp().GetDeviceFactory().GetUtil();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The DAOPropertyData in dataList with this property id and path (a null and an empty path
	 * are the same), or null.
	 */
	public static DAOPropertyData FindData(Vector dataList, int propId, String path)
	{
		if (dataList == null)
			return null;
		String p = path == null ? "" : path;
		for (int i = 0; i < dataList.size(); i++)
		{
			DAOPropertyData d = (DAOPropertyData) dataList.elementAt(i);
			String dp = d.Path == null ? "" : d.Path;
			if (d.Id == propId && dp.equals(p))
				return d;
		}
		return null;
	}

	/**
	 * The value in column col of record row, or defaultValue when there is no such value.
	 */
	public static String getValuefromInstanceData(DAOInstanceData data, int row, int col, String defaultValue)
	{
		if (data == null || data.RecordList == null || row < 0 || row >= data.RecordList.size())
			return defaultValue;
		DAOInstanceData record = (DAOInstanceData) data.RecordList.elementAt(row);
		if (record == null || record.DataList == null || col < 0 || col >= record.DataList.size())
			return defaultValue;
		String value = ((DAOPropertyData) record.DataList.elementAt(col)).Value;
		return value != null ? value : defaultValue;
	}

	/**
	 * The group's constraints by id (as text): an EnumOption[] for an enum constraint, an
	 * IntRange for a range constraint.
	 */
	public static Hashtable getContraintMapFromGroup(DAOADTGroup group)
	{
		Hashtable map = new Hashtable();
		if (group == null || group.Constraints == null)
			return map;
		for (int i = 0; i < group.Constraints.length; i++)
		{
			DAOConstraint c = group.Constraints[i];
			if (c == null)
				continue;
			String key = Integer.toString(c.Id);
			if (c.Enums != null)
			{
				EnumOption[] options = new EnumOption[c.Enums.length];
				for (int j = 0; j < c.Enums.length; j++)
				{
					DAOConstraintEnum e = c.Enums[j];
					options[j] = new EnumOption(e.Value, e.Name);
				}
				map.put(key, options);
			}
			else if (c.Ranges != null && c.Ranges.length > 0)
			{
				map.put(key, new IntRange(c.Ranges[0].Min, c.Ranges[0].Max));
			}
		}
		return map;
	}

	/**
	 * The offset from UTC, in milliseconds, of the event's time zone (its MCiPhoneConfTZ) now.
	 */
	public static int getEventTimeZoneOffset(int eventId)
	{
		String tz = StoreMgr.getGlobalConfig(eventId).GetMCiPhoneConfTZ();
		TimeZone zone = (tz == null || tz.length() == 0) ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
		return zone.getOffset(System.currentTimeMillis());
	}

	/**
	 * Image bytes as text for the image store (Base64).
	 */
	public static String Encode(byte[] data)
	{
		return Base64.encode(data);
	}

	public static byte[] Decode(String text)
	{
		return Base64.decode(text);
	}

	/**
	 * Shows a short status message on the UI thread.
	 */
	public static void showDialogOrToast(final String message)
	{
		final IDevApp app = Application.getTheApp();
		if (app == null)
		{
			Trace.WriteInfo("Utilities.showDialogOrToast", message);
			return;
		}
		app.Enqueue(new Runnable()
		{
			public void run()
			{
				app.GetDeviceFactory().GetConfirmation().showStatus(message);
			}
		});
	}
}
