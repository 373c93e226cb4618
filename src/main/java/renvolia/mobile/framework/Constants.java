package renvolia.mobile.framework;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Vector;

public class Constants
{
	/**
	 * The values of the "VA" and "HA" keys of a row template's style.
	 */
	public static class Alignment
	{
		public static final String TOP = "TOP";
		public static final String CENTER = "CENTER";
		public static final String BOTTOM = "BOTTOM";
		public static final String LEFT = "LEFT";
		public static final String RIGHT = "RIGHT";
	}

	/**
	 * The event's global configuration (object type 30), read from the table
	 * GlobalConfig(Id, Name, Value). GetValue looks a row up by its numeric Id; the named getters
	 * look it up by Name (the getter's name without "Get", e.g. "MCAutoSyncInterval"). Missing
	 * values read as "", 0 or false.
	 */
	public static class GlobalConfig
	{
		private static final String SELECT = "SELECT Id, Name, Value FROM GlobalConfig";

		private Hashtable _byId = new Hashtable();
		private Hashtable _byName = new Hashtable();

		public GlobalConfig()
		{
		}

		public void Init(int eventId)
		{
			Hashtable byId = new Hashtable();
			Hashtable byName = new Hashtable();
			try
			{
				DAOInstanceData rows = StoreMgr.FilterResultStore.GetRowsForRawSQL(SELECT, null, eventId);
				if (rows != null && rows.RecordList != null)
				{
					for (int i = 0; i < rows.RecordList.size(); i++)
					{
						Vector cols = ((DAOInstanceData) rows.RecordList.elementAt(i)).DataList;
						String id = ((DAOPropertyData) cols.elementAt(0)).Value;
						String name = ((DAOPropertyData) cols.elementAt(1)).Value;
						String value = ((DAOPropertyData) cols.elementAt(2)).Value;
						if (value == null)
							value = "";
						if (id != null && id.length() > 0)
							byId.put(id, value);
						if (name != null && name.length() > 0)
							byName.put(name, value);
					}
				}
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
			}
			_byId = byId;
			_byName = byName;
		}

		public String GetValue(String key)
		{
			String value = (key == null) ? null : (String) _byId.get(key);
			return (value == null) ? "" : value;
		}

		String getNamed(String name)
		{
			String value = (String) _byName.get(name);
			return (value == null) ? "" : value;
		}

		int getNamedInt(String name)
		{
			return parseInt(getNamed(name), 0);
		}

		boolean getNamedBool(String name)
		{
			String value = getNamed(name).trim();
			return value.equals("1") || value.equalsIgnoreCase("true");
		}

		/**
		 * Records the auto-sync switch after the enable/disable filter has written it to the store.
		 */
		public void SetMCAutoSync(int value)
		{
			_byName.put("MCAutoSync", Integer.toString(value));
		}

		public String GetMCOnlineFilters()
		{
			return getNamed("MCOnlineFilters");
		}

		public String GetMCAutoSync_MCObject()
		{
			return getNamed("MCAutoSync_MCObject");
		}

		/**
		 * SQL statements separated by "@#" that wipe the user's data on logout.
		 */
		public String GetMCCleanUpScripts()
		{
			return getNamed("MCCleanUpScripts");
		}

		public String GetMCTimeFormat()
		{
			return getNamed("MCTimeFormat");
		}

		public String GetMCiPhoneConfTZ()
		{
			return getNamed("MCiPhoneConfTZ");
		}

		public String GetMCSHQRCodePreFix()
		{
			return getNamed("MCSHQRCodePreFix");
		}

		public String GetMCTrackFilters()
		{
			return getNamed("MCTrackFilters");
		}

		public String GetAppfooter()
		{
			return getNamed("Appfooter");
		}

		/**
		 * Seconds between periodic syncs.
		 */
		public int GetMCAutoSyncInterval()
		{
			return getNamedInt("MCAutoSyncInterval");
		}

		/**
		 * 0: sync replies are processed on a new thread; 1: inline.
		 */
		public int GetMCSyncAsSynchronous()
		{
			return getNamedInt("MCSyncAsSynchronous");
		}

		public int GetHighligtedEventId()
		{
			return getNamedInt("HighligtedEventId");
		}

		/**
		 * Seconds between forward syncs.
		 */
		public int GetMCFSyncInterval()
		{
			return getNamedInt("MCFSyncInterval");
		}

		public int GetMCApptReminder()
		{
			return getNamedInt("MCApptReminder");
		}

		/**
		 * Seconds before an appointment that its reminder fires.
		 */
		public int GetMCApptReminderInterval()
		{
			return getNamedInt("MCApptReminderInterval");
		}

		public int GetColorcode()
		{
			return getNamedInt("Colorcode");
		}

		public int GetMCDefaultPageSize()
		{
			return getNamedInt("MCDefaultPageSize");
		}

		public boolean CopyApptToCal()
		{
			return getNamedBool("CopyApptToCal");
		}

		public boolean hideAgendaSectionHeader()
		{
			return getNamedBool("hideAgendaSectionHeader");
		}
	}

	/**
	 * The event's Conference row (object type 23002): Conference(Id, LiveEnd, AppStatus,
	 * SponsorOnTop, ...), and the dashboard colours from the global configuration.
	 */
	public static class ConferenceMgr
	{
		private static final String SELECT = "SELECT LiveEnd, AppStatus, SponsorOnTop FROM Conference WHERE Id = ?";

		private String _liveEnd = null;
		private int _appStatus = 0;
		private boolean _sponsorOnTop = false;

		private int _dashboardMenuIconFillColor = ADDConstants.COLOR.DASHBOARD_GRID_WITHBG_IMAGE_MENU_FILL_COLOR;
		private int _dashboardMenuItemTextColor = ADDConstants.COLOR.DASHBOARD_GRID_WITHBG_IMAGE_TEXT_COLOR;
		private int _dashboardListBackColor = ADDConstants.COLOR.DASHBOARD_GRID_WITHBG_IMAGE_LIST_BG_COLOR;
		private int _dashboardListTextColor = ADDConstants.COLOR.DASHBOARD_GRID_WITHBG_IMAGE_LIST_TEXT_COLOR;

		public ConferenceMgr()
		{
		}

		public synchronized void Init(int eventId)
		{
			_liveEnd = null;
			_appStatus = 0;
			_sponsorOnTop = false;
			try
			{
				DAOInstanceData rows = StoreMgr.FilterResultStore.GetRowsForRawSQL(SELECT, new String[] { Integer.toString(eventId) }, eventId);
				if (rows != null && rows.RecordList != null && rows.RecordList.size() > 0)
				{
					Vector cols = ((DAOInstanceData) rows.RecordList.elementAt(0)).DataList;
					_liveEnd = ((DAOPropertyData) cols.elementAt(0)).Value;
					_appStatus = parseInt(((DAOPropertyData) cols.elementAt(1)).Value, 0);
					_sponsorOnTop = parseInt(((DAOPropertyData) cols.elementAt(2)).Value, 0) == 1;
				}
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
			}
		}

		/**
		 * Reads the colours (RGB hex such as "3366CC") named DashboardMenuIconFillColor,
		 * DashboardMenuItemTextColor, DashboardListBackColor and DashboardListTextColor from the
		 * event's global configuration; a colour that is not set keeps the app's default.
		 */
		public synchronized void InitDashboardColors(int eventId)
		{
			GlobalConfig gc = StoreMgr.getGlobalConfig(eventId);
			if (gc == null)
				return;
			_dashboardMenuIconFillColor = parseColor(gc.getNamed("DashboardMenuIconFillColor"), ADDConstants.COLOR.DASHBOARD_GRID_WITHBG_IMAGE_MENU_FILL_COLOR);
			_dashboardMenuItemTextColor = parseColor(gc.getNamed("DashboardMenuItemTextColor"), ADDConstants.COLOR.DASHBOARD_GRID_WITHBG_IMAGE_TEXT_COLOR);
			_dashboardListBackColor = parseColor(gc.getNamed("DashboardListBackColor"), ADDConstants.COLOR.DASHBOARD_GRID_WITHBG_IMAGE_LIST_BG_COLOR);
			_dashboardListTextColor = parseColor(gc.getNamed("DashboardListTextColor"), ADDConstants.COLOR.DASHBOARD_GRID_WITHBG_IMAGE_LIST_TEXT_COLOR);
		}

		/**
		 * The end of the event as a JSON date ("/Date(ticks)/"), or null when the store has no
		 * Conference row for the event.
		 */
		public synchronized String GetLiveEnd()
		{
			return _liveEnd;
		}

		/**
		 * 2 means the app is disabled for the event.
		 */
		public synchronized int GetAppStatus()
		{
			return _appStatus;
		}

		public synchronized boolean GetSponsorOnTop()
		{
			return _sponsorOnTop;
		}

		public synchronized int GetDashboardMenuIconFillColor()
		{
			return _dashboardMenuIconFillColor;
		}

		public synchronized int GetDashboardMenuItemTextColor()
		{
			return _dashboardMenuItemTextColor;
		}

		public synchronized int GetDashboardListBackColor()
		{
			return _dashboardListBackColor;
		}

		public synchronized int GetDashboardListTextColor()
		{
			return _dashboardListTextColor;
		}

		private static int parseColor(String rgb, int defColor)
		{
			if (rgb == null)
				return defColor;
			rgb = rgb.trim();
			if (rgb.startsWith("#"))
				rgb = rgb.substring(1);
			if (rgb.length() != 6)
				return defColor;
			try
			{
				return (int) Long.parseLong("FF" + rgb, 16);
			}
			catch (NumberFormatException e)
			{
				return defColor;
			}
		}
	}

	static int parseInt(String value, int defValue)
	{
		if (value == null)
			return defValue;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defValue;
		}
	}
}
