/*
 * Mirrors app records onto the Android device calendar through the Calendar content provider. The
 * public update methods walk a record list and find a key property's position from the first row.
 * For each row that qualifies, they call RemoveFromGoogleCalendar and then AddToGoogleCalendar
 * under one shared static lock, so an existing copy is replaced rather than duplicated. Both of
 * those methods scan a row's properties, map several object types' property IDs onto one set of
 * fields, and turn date strings into epoch milliseconds shifted by the configured time zone. Each
 * added event carries a ***type-id*** marker in its description, and the remove path searches for
 * that marker. The target is a local calendar that GetCalendarId finds and CreateCalendar creates
 * when it is absent.
 */
package renvolia.mobile.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.IDevEventManager;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

public class ADDEventManager implements IDevEventManager
{
	/**
	 * Static monitor held around every remove/add pair in this class, so one thread's delete
	 * cannot interleave with another thread's insert.
	 */
	private static Object eventManagerLock = new Object();

	/**
	 * Property IDs compared with DAOPropertyData.Id. The add and remove paths map these IDs onto
	 * one shared set of local fields (instance ID, title, description, location, attendee, start,
	 * end), so a single switch serves every record kind listed here.
	 */
	static final int PROPID_APPOINTMENT_ID =  1005701; 
	static final int PROPID_APPOINTMENT_STATUS = 1005709; 
	static final int PROPID_APPOINTMENT_SUBJECT =  1005706; 
	static final int PROPID_APPOINTMENT_COMMENTS = 1005707; 
	static final int PROPID_APPOINTMENT_LOCATION = 1005705;
	static final int PROPID_APPOINTMENT_START_DATE_TIME = 1005712; 
	static final int PROPID_APPOINTMENT_END_DATE_TIME = 1005713; 
	
	static final int PROPID_APPOINTMENT_OTHER_NAME_VIRTUAL = 1005738;
	static final int PROPID_APPOINTMENT_PROP1 = 1005741;
	static final int PROPID_ATTENDEE_ALIAS = 2300014;

	static final int PROPID_CONFERENCE_EVENT_START_DATETIME = 2300232;
	static final int PROPID_CONFERENCE_EVENT_LOCATION_COMPUTED = 2300540;
	static final int PROPID_CONFERENCE_EVENT_LOCATION = 2300222;
	static final int PROPID_CONFERENCE_EVENT_MAP = 2300221;
	
	static final int PROPID_CONF_EVENT_ID = 2300201;
	static final int PROPID_CONF_EVENT_TOPIC = 2300202;
	static final int PROPID_CONF_EVENT_DESC = 2300206;
	static final int PROPID_CONF_EVENT_ENDDATE = 2300209;

	static final int PROPID_CALENDAREVENT_START = 1200004202;
	static final int PROPID_CALENDAREVENT_END = 1200004203;
	static final int PROPID_CALENDAREVENT_EVENTOBJECTTYPE = 1200004204;
	static final int PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE = 1200004205;
	static final int PROPID_CALENDAREVENT_TITLE = 1200004214;
	static final int PROPID_CALENDAREVENT_DESCRIPTION = 1200004215;
	static final int PROPID_CALENDAREVENT_LOCATION = 1200004236;
	

	static final int PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID = 1200012804;
	static final int PROPID_ASH_SCHEDULE_TITLE = 1200012807;
	static final int PROPID_ASH_SCHEDULE_DTSTART = 1200012808;
	static final int PROPID_ASH_SCHEDULE_DTEND = 1200012809;
	static final int PROPID_ASH_SCHEDULE_LOCATION = 1200012810;
	static final int PROPID_ASH_SCHEDULE_ADDPAPERSTODEVICECALENDAR = 1200012811;
	static final int PROPID_CONFEX_PAPER_CONFEX_PAPER_ID= 1200011002;
	static final int PROPID_CONFEX_PAPER_TITLE = 1200011006;
	static final int PROPID_CONFEX_PAPER_DTSTART = 1200011032;
	static final int PROPID_CONFEX_PAPER_DTEND = 1200011033;
	static final int PROPID_CONFEX_PAPER_AUTHORS = 1200011009;
	static final int PROPID_CONFEX_PAPER_PROP1 = 1200011017;
	static final int PROPID_CONFEX_PAPER_PROP21 = 1200011030;
	
	static final int PROPID_GENERALEVENT_ID = 1200004301;
	static final int PROPID_GENERALEVENT_TITLE = 1200004302;
	static final int PROPID_GENERALEVENT_DESCRIPTION = 1200004303;
	static final int PROPID_GENERALEVENT_START_DATETIME = 1200004304;
	static final int PROPID_GENERALEVENT_END_DATETIME = 1200004305;
	static final int PROPID_GENERALEVENT_DATE = 1200004306;
	static final int PROPID_GENERALEVENT_START_TIME = 1200004307;
	static final int PROPID_GENERALEVENT_END_TIME = 1200004308;

	@Override
	public void syncCalendar(DAOInstanceData  data)
	{
		
	}
	
	public static void addEventDataToCalendar(int ObjectType, DAOInstanceData data, int eventId)
	{
		// All calendar work is skipped unless calendar sync for this eventId reads exactly 1.
		// Removing before adding means a repeated call replaces the calendar copy instead of
		// duplicating it.
		if (ActionRequestLocal.getCalendarSyncEnabled(eventId) == 1) {
			synchronized (eventManagerLock) {
				RemoveFromGoogleCalendar(ObjectType, data, eventId);
				AddToGoogleCalendar(ObjectType, data, eventId);
			}
		}
	}
	
	/** 
	 * Add reserved appointments in the response data to the device calendar
	 * and remove completed or cancelled ones from it. 
	 */
	public static void updateAppointmentsInCalendar(DAOInstanceData data, int eventId)
	{
		// A null response, a missing record list or an empty list leaves the calendar untouched.
		if (data == null || data.RecordList == null || data.RecordList.size() == 0)
			return; 

		// This global config flag gates all appointment copying for the given eventId.
		boolean copyApptToCal = 
			StoreMgr.getGlobalConfig(eventId).CopyApptToCal();
	
		if (!copyApptToCal)
			return;

		// Cached position of the status property, found from the first row and reused for every
		// later row, so all rows must share the first row's property order; -1 means not yet
		// found.
		int statusPropIndex = -1;
		
		DAOInstanceData appointmentRow;
		for (Enumeration apptRow = data.RecordList.elements(); apptRow.hasMoreElements(); ) {
			appointmentRow = (DAOInstanceData) apptRow.nextElement();

			if (-1 == statusPropIndex) {
				/* Find the index of the Status property */
				for (int i = 0; i < appointmentRow.DataList.size(); i ++) {
					if (PROPID_APPOINTMENT_STATUS == 
							((DAOPropertyData) appointmentRow.DataList.elementAt(i)).Id
					) {
						statusPropIndex = i;
						break;
					}
				}
				
				// If the first row has no status property, no row at all is processed.
				if (-1 == statusPropIndex)
					return;
			}

			DAOPropertyData propData = 
				(DAOPropertyData) appointmentRow.DataList.elementAt(statusPropIndex);

			// The status must be integer text; a non-numeric value throws NumberFormatException
			// out of this method and ends the loop.
			int status = Integer.parseInt(propData.Value);
			
			// Status 2 replaces the calendar copy, statuses 3 and 4 only delete it, and any other
			// status leaves the calendar as it is. Object type 10058 is passed, so the description
			// marker reads ***10058-<id>***.
			switch (status) {
				case 2:
					synchronized (eventManagerLock) {
						// If the appointment already exists in the calendar, delete it. 
						// And Add it in the device calendar
						RemoveFromGoogleCalendar(10058, appointmentRow, eventId);
						AddToGoogleCalendar(10058, appointmentRow, eventId);
					}
					break;
				case 3:
				case 4:
					synchronized (eventManagerLock) {
						// If the appointment exists in the calendar, delete it.
						RemoveFromGoogleCalendar(10058, appointmentRow, eventId);
					}
					break;
			}
		}
	}

	/** 
	 * Re-add calendar event rows of the supported object types 
	 * to the device calendar. 
	 */
	public static void updateCalendarEventInCalendar(DAOInstanceData data, int eventId)
	{
		if (data == null || data.RecordList == null || data.RecordList.size() == 0)
			return; 

		// Position of the object-type property, taken from the first row and reused for later
		// rows; -1 means not yet found.
		int evtObjTypePropIndex = -1;
		
		DAOInstanceData calendarEventRow;
		for (Enumeration calEvntRow = data.RecordList.elements(); calEvntRow.hasMoreElements(); ) {
			calendarEventRow = (DAOInstanceData) calEvntRow.nextElement();

			if (-1 == evtObjTypePropIndex) {
				/* Find the index of the Event Object Type property */
				for (int i = 0; i < calendarEventRow.DataList.size(); i ++) {
					if (PROPID_CALENDAREVENT_EVENTOBJECTTYPE == 
							((DAOPropertyData) calendarEventRow.DataList.elementAt(i)).Id
					) {
						evtObjTypePropIndex = i;
						break;
					}
				}
				if (-1 == evtObjTypePropIndex)
					return;
			}
			DAOPropertyData propData = 
				(DAOPropertyData) calendarEventRow.DataList.elementAt(evtObjTypePropIndex);

			// Only object types 23003 and 12000044 are mirrored. The row's own type is passed on,
			// so for example the marker becomes ***23003-<instance id>***.
			int objectType = Integer.parseInt(propData.Value);
			
			if (objectType == 23003  
					|| objectType == 12000044) {
				synchronized (eventManagerLock) {
					RemoveFromGoogleCalendar(objectType, calendarEventRow, eventId);
					AddToGoogleCalendar(objectType, calendarEventRow, eventId);
				}
			}
		}
	}
	

	/** 
	 * Add paper schedule rows that are flagged for the device calendar. 
	 */
	public static void updateASHScheduleInCalendar(DAOInstanceData data, int eventId)
	{
		if (data == null || data.RecordList == null || data.RecordList.size() == 0)
			return; 

		// All three positions come from the first row's scan. That scan has no break, so if a row
		// holds both a schedule and a paper start ID, the later one in DataList order wins.
		int startDateTimeIndex = -1,endDateTimeIndex = -1,addPaperToCalendarIndex = -1;
		
		DAOInstanceData ashScheduleRow;
		for (Enumeration ashSchRow = data.RecordList.elements(); ashSchRow.hasMoreElements(); ) {
			ashScheduleRow = (DAOInstanceData) ashSchRow.nextElement();

			// Property positions come from the first row only. Rows with a start and end under
			// either schedule or paper property IDs qualify, and both are required, as is the
			// add-to-calendar flag.
			if (-1 == startDateTimeIndex) {
				/* Find the index of Start date time, end date time and add-to-calendar flag property */
				for (int i = 0; i < ashScheduleRow.DataList.size(); i ++) {
					DAOPropertyData propData = ((DAOPropertyData) ashScheduleRow.DataList.elementAt(i));
					if (PROPID_ASH_SCHEDULE_DTSTART == propData.Id || PROPID_CONFEX_PAPER_DTSTART == propData.Id
					) {
						startDateTimeIndex = i;
					}
					else if (PROPID_ASH_SCHEDULE_DTEND == propData.Id || PROPID_CONFEX_PAPER_DTEND == propData.Id
					) {
						endDateTimeIndex = i;
					}
					else if (PROPID_ASH_SCHEDULE_ADDPAPERSTODEVICECALENDAR == propData.Id){
						addPaperToCalendarIndex = i;
					}
				}
				if (-1 == startDateTimeIndex || -1 == endDateTimeIndex || -1 == addPaperToCalendarIndex) 
					return;
			}
			
			DAOPropertyData propAshDataStartTime = 
				(DAOPropertyData) ashScheduleRow.DataList.elementAt(startDateTimeIndex);

			DAOPropertyData propAshDataEndTime = 
				(DAOPropertyData) ashScheduleRow.DataList.elementAt(endDateTimeIndex);
			
			DAOPropertyData propAshDataAddPaperToCalendar = 
					(DAOPropertyData) ashScheduleRow.DataList.elementAt(addPaperToCalendarIndex);

			String startDateTime = propAshDataStartTime.Value;
			String endDateTime = propAshDataEndTime.Value;
			// The flag must hold integer text; otherwise NumberFormatException leaves the method.
			int addPaperToDeviceCalendar = Integer.parseInt(propAshDataAddPaperToCalendar.Value);
			
			if (startDateTime.length() < 0 || startDateTime == null || endDateTime.length() < 0 || endDateTime == null){ 
				return;
			}

			// Every qualifying row uses object type 12000111 for its marker, whether its times
			// came from schedule or paper property IDs.
			if (addPaperToDeviceCalendar == 1)
				{
					synchronized (eventManagerLock) {
						// If the entry already exists in the calendar, delete it. 
						// And Add it in the device calendar
						RemoveFromGoogleCalendar(12000111, ashScheduleRow, eventId);
						AddToGoogleCalendar(12000111, ashScheduleRow, eventId);
					}
				}
		}
	}
	
	/**
	 * Builds one calendar event from a record's properties and inserts it, plus an optional
	 * reminder, into the local calendar. Any exception, including unparseable numbers or dates, is
	 * logged and swallowed, so the caller cannot tell whether an event was written.
	 */
	public static void AddToGoogleCalendar(int ObjectType, DAOInstanceData data, int eventId)
	{
		try {
			// Get the user's current mobile configuration time zone
			String timeZone = StoreMgr.getGlobalConfig(eventId).GetMCiPhoneConfTZ();
			
			// Create a new TimeZone object based on the specified config time
			// zone
			TimeZone timeZoneId = TimeZone.getTimeZone(timeZone);

			if (timeZoneId != null) {
				// The reminder setting counts as on only when it equals 1.
				int reminder = StoreMgr.getGlobalConfig(eventId).GetMCApptReminder();
				// The interval arrives in seconds, and the division below truncates: 900 becomes
				// 15 minutes and 90 becomes 1.
				int reminderInterval = StoreMgr.getGlobalConfig(eventId).GetMCApptReminderInterval();

				// Convert the reminder interval into minutes from seconds
				reminderInterval = reminderInterval / 60;

				// The -1 defaults mark properties that were not found. An absent instance ID gives
				// a marker ending in --1, and absent times stop the insert below.
				int instanceId = -1;

				String topic = null;
				String desc = null;
				String location = null;
				long startDateTime = -1;
				long endDateTime = -1;
				String attendeeName = null;
				
				// The calendar provider is reached through the ContentResolver of the app's
				// current activity.
				Activity activity = ADDApp.getTheApp().getActivity();

				DAOPropertyData propData;

				// Every property is examined. When several IDs map to the same field, the last one
				// in DataList order wins; for location, only non-empty values count.
				for (int i = 0; i < data.DataList.size(); i++) {
					propData = (DAOPropertyData) data.DataList.elementAt(i);

					int propertyId = propData.Id;
					String value = propData.Value;
					String startDateEpoch, endDateEpoch;
					int index;

					switch (propertyId) {
						case PROPID_APPOINTMENT_ID:
						case PROPID_CONF_EVENT_ID:
						case PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE:
						case PROPID_GENERALEVENT_ID:
						case PROPID_CONFEX_PAPER_CONFEX_PAPER_ID:
						case PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID:
							instanceId = Integer.parseInt(value);
							break;
						case PROPID_APPOINTMENT_SUBJECT:
						case PROPID_CONF_EVENT_TOPIC:
						case PROPID_CALENDAREVENT_TITLE:
						case PROPID_GENERALEVENT_TITLE:
						case PROPID_CONFEX_PAPER_TITLE:
						case PROPID_ASH_SCHEDULE_TITLE:
							topic = value;
							break;
						case PROPID_APPOINTMENT_COMMENTS:
						case PROPID_CONF_EVENT_DESC:
						case PROPID_CALENDAREVENT_DESCRIPTION:
						case PROPID_GENERALEVENT_DESCRIPTION:
						case PROPID_CONFEX_PAPER_AUTHORS:
							desc = value;
							break;
						case PROPID_APPOINTMENT_LOCATION:
						case PROPID_CONFERENCE_EVENT_MAP:
						case PROPID_CONFERENCE_EVENT_LOCATION:
						case PROPID_CONFERENCE_EVENT_LOCATION_COMPUTED:
						case PROPID_CALENDAREVENT_LOCATION:
						case PROPID_CONFEX_PAPER_PROP1:
						case PROPID_CONFEX_PAPER_PROP21:
						case PROPID_ASH_SCHEDULE_LOCATION:
							if (value != null && value.length() > 0) {
								// Only the text after the first '±' is kept, so 'Hall B±Room 12'
								// becomes 'Room 12'; text without '±' is used whole.
								index = value.indexOf("±");
								if (index >= 0) {
									value = value.substring(index + 1);
								}
								location = value;
							}
							break;
						case PROPID_APPOINTMENT_OTHER_NAME_VIRTUAL:
						case PROPID_APPOINTMENT_PROP1:
						case PROPID_ATTENDEE_ALIAS:
							attendeeName = value;
							break;
						case PROPID_APPOINTMENT_START_DATE_TIME:
						case PROPID_CALENDAREVENT_START:
						case PROPID_CONFEX_PAPER_DTSTART:
						case PROPID_ASH_SCHEDULE_DTSTART:
							// Strips a /Date(...)/ wrapper: '/Date(90000000)/' becomes
							// '(90000000)/', then '(90000000', and the digits after '(' give
							// 90000000. The configured zone's offset at that instant is then
							// subtracted, so with an offset of +3600000 ms the stored start is
							// 86400000.
							startDateEpoch = value.replaceAll("/Date", "");
							startDateEpoch = startDateEpoch.replace(")/", "");
							index = startDateEpoch.indexOf("(");
							startDateTime = Long.parseLong(startDateEpoch.substring(index + 1));
							index = timeZoneId.getOffset(startDateTime);
							startDateTime = startDateTime - index;
							break;
						case PROPID_APPOINTMENT_END_DATE_TIME:
						case PROPID_CALENDAREVENT_END:
						case PROPID_CONFEX_PAPER_DTEND:
						case PROPID_ASH_SCHEDULE_DTEND:
							// Uses the same unwrapping and offset shift as the start time.
							endDateEpoch = value.replaceAll("/Date", "");
							endDateEpoch = endDateEpoch.replace(")/", "");
							index = endDateEpoch.indexOf("(");
							endDateTime = Long.parseLong(endDateEpoch.substring(index + 1));
							index = timeZoneId.getOffset(endDateTime);
							endDateTime = endDateTime - index;
							break;
						case PROPID_CONFERENCE_EVENT_START_DATETIME:
						case PROPID_GENERALEVENT_START_DATETIME:
							// Start values may take three shapes, tried in this order: a
							// /Date(...)/ wrapper, a plain number, or formatted text.
							if (value.startsWith("/Date")) {
								startDateEpoch = value.replaceAll("/Date", "");
								startDateEpoch = startDateEpoch.replace(")/", "");
								index = startDateEpoch.indexOf("(");
								startDateTime = Long.parseLong(startDateEpoch.substring(index + 1));
								index = timeZoneId.getOffset(startDateTime);
								startDateTime = startDateTime - index;
							} else if (value.matches("\\d+(?:\\.\\d+)?")) {
								// Plain epoch milliseconds
								startDateTime = (long) Double.parseDouble(value);
								// The number pattern allows a fractional part, and the long cast
								// drops it, so '1500.7' becomes 1500 before the offset shift.
								index = timeZoneId.getOffset(startDateTime);
								startDateTime = startDateTime - index;
							} else
							// Formatted date text
							{
								// The text is parsed as GMT and then shifted by the configured
								// zone's offset, which reads it as wall-clock time in that zone.
								// The default locale supplies day and month names. Text that does
								// not fit the pattern throws ParseException, which the outer catch
								// logs, and no event is written.
								SimpleDateFormat dateformat = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a");

								dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
								Date startdatetime;

								startdatetime = dateformat.parse(value);

								startDateTime = startdatetime.getTime();
								index = timeZoneId.getOffset(startDateTime);
								startDateTime = startDateTime - index;
							}
							break;
						case PROPID_CONF_EVENT_ENDDATE:
						case PROPID_GENERALEVENT_END_DATETIME:
							// End values follow the same three-way parsing as start values.
							if (value.startsWith("/Date")) {
								endDateEpoch = value.replaceAll("/Date", "");
								endDateEpoch = endDateEpoch.replace(")/", "");
								index = endDateEpoch.indexOf("(");
								endDateTime = Long.parseLong(endDateEpoch.substring(index + 1));
								index = timeZoneId.getOffset(endDateTime);
								endDateTime = endDateTime - index;
							} else if (value.matches("\\d+(?:\\.\\d+)?")) {
								// Plain epoch milliseconds
								endDateTime = (long) Double.parseDouble(value);
								index = timeZoneId.getOffset(endDateTime);
								endDateTime = endDateTime - index;
							} else
							// Formatted date text
							{
								SimpleDateFormat dateformat = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a");
								dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
								Date enddatetime;

								enddatetime = dateformat.parse(value);

								endDateTime = enddatetime.getTime();
								index = timeZoneId.getOffset(endDateTime);
								endDateTime = endDateTime - index;
							}
							break;
					}
				}

				// Prefixes the title with the attendee, giving 'Appointment with: <name>', a
				// newline, then the topic; a null topic is formatted as the text 'null'.
				if (attendeeName != null && attendeeName.length() != 0) {
					attendeeName = String.format("Appointment with: %s", attendeeName);
					topic = String.format("%s\n%s", attendeeName, topic);
				}

				// An insert happens only when both start and end were found and are positive;
				// otherwise the -1 defaults cause a return.
				if (String.valueOf(startDateTime) == null || String.valueOf(startDateTime).length() < 0
						|| endDateTime <= 0 || String.valueOf(endDateTime) == null
						|| String.valueOf(endDateTime).length() < 0 || startDateTime <= 0)
					return;
				String eventUriString;
				String reminderUriString;

				// API level 7 and below use the older provider authority; later levels use
				// com.android.calendar.
				if (Build.VERSION.SDK_INT <= 7) {
					eventUriString = "content://calendar/events";
					reminderUriString = "content://calendar/reminders";
				} else {
					eventUriString = "content://com.android.calendar/events";
					reminderUriString = "content://com.android.calendar/reminders";
				}

				String lineSep = System.getProperty("line.separator");
				// Marker text in the form type-instance, for example '10058-42'.
				// RemoveFromGoogleCalendar later looks for '***10058-42***' in the description.
				String instInfo = String.format("%s-%s", Integer.toString(ObjectType), Integer.toString(instanceId));
				// Description layout: the original text (empty when null), four line separators,
				// the warning line, one more separator, then the marker wrapped in ***. Editing
				// the text after the warning breaks exact-match removal.
				String desc1 = 
					String.format(
							"%s%s%s%s%s---Do not modify anything below---%s***%s***",
							(desc == null ? "" : desc), 
							lineSep, lineSep, lineSep, lineSep, lineSep, instInfo
					);
				
				// Looks up the local calendar, creating it on first use and then looking it up
				// again.
				long calendarID = GetCalendarId(activity);

				if (calendarID == -1) {
					CreateCalendar(activity);
					calendarID = GetCalendarId(activity);
				}

				ContentValues eventValues = new ContentValues();

				// eventTimezone stores the configured zone ID, while dtstart and dtend hold the
				// offset-shifted epoch milliseconds.
				eventValues.put("calendar_id", calendarID);
				eventValues.put("title", topic);
				eventValues.put("description", desc1);
				eventValues.put("eventLocation", location);
				eventValues.put("dtstart", startDateTime);
				eventValues.put("dtend", endDateTime);
				eventValues.put("eventTimezone", timeZone);
				eventValues.put("hasAlarm", 1);

				Uri eventUri = activity.getContentResolver()
						.insert(Uri.parse(eventUriString), eventValues);
				// The insert returns the new row's URI. Its last segment is the event ID, which
				// the reminder row needs.
				long eventID = Long.parseLong(eventUri.getLastPathSegment());

				// A reminder row is added only when the config flag is 1, using the minute
				// interval computed above.
				if (reminder == 1) {
					ContentValues reminderValues = new ContentValues();

					reminderValues.put("event_id", eventID);
					reminderValues.put("minutes", reminderInterval);
					reminderValues.put("method", 1);
					activity.getContentResolver()
							.insert(Uri.parse(reminderUriString), reminderValues);
				}
			}
		} catch (Exception e) {
			// Parse failures and provider errors end up here alike. Nothing is rolled back, so an
			// event may already exist without its reminder.
			e.printStackTrace();
			Trace.WriteInfo("ADDEventManager.AddToGoogleCalendar()", "Exception");
		}
	}

	/**
	 * Finds and deletes the calendar copy of a record. It prefers an event whose description holds
	 * the exact ***type-id*** marker, and otherwise falls back to one that matches the title,
	 * start, end and type prefix. Values are parsed exactly as in AddToGoogleCalendar, so titles
	 * and times compare equal to what was inserted.
	 */
	public static void RemoveFromGoogleCalendar(int ObjectType, DAOInstanceData data, int eventId)
	{
		// Declared outside the try so the finally block can close it after an exception.
		Cursor c = null;
		try {
			String timeZone = StoreMgr.getGlobalConfig(eventId).GetMCiPhoneConfTZ();
			// Create a new TimeZone object based on the specified config time zone
			TimeZone timeZoneId = TimeZone.getTimeZone(timeZone);

			int instanceId = -1;

			String topic = null;
			long startDateTime = -1;
			long endDateTime = -1;
			String attendeeName = null;

			Activity activity = ADDApp.getTheApp().getActivity();

			// Only the fields used for matching are gathered; description and location properties
			// are ignored here.
			for (int i = 0; i < data.DataList.size(); i++) {
				DAOPropertyData propData = (DAOPropertyData) data.DataList.elementAt(i);

				int propertyId = propData.Id;
				String value = propData.Value;
				String startDateEpoch, endDateEpoch;
				int index;

				switch (propertyId) {
					case PROPID_APPOINTMENT_ID:
					case PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE:
					case PROPID_CONF_EVENT_ID:
					case PROPID_GENERALEVENT_ID:
					case PROPID_CONFEX_PAPER_CONFEX_PAPER_ID:
					case PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID:
						instanceId = Integer.parseInt(value);
						break;

					case PROPID_APPOINTMENT_SUBJECT:
					case PROPID_CONF_EVENT_TOPIC:
					case PROPID_CALENDAREVENT_TITLE:
					case PROPID_GENERALEVENT_TITLE:
					case PROPID_CONFEX_PAPER_TITLE:
					case PROPID_ASH_SCHEDULE_TITLE:
						topic = value;
						break;
					case PROPID_APPOINTMENT_OTHER_NAME_VIRTUAL:
					case PROPID_APPOINTMENT_PROP1:
					case PROPID_ATTENDEE_ALIAS:
						attendeeName = value;
						break;
					case PROPID_APPOINTMENT_START_DATE_TIME:
					case PROPID_CALENDAREVENT_START:
					case PROPID_CONFEX_PAPER_DTSTART:
					case PROPID_ASH_SCHEDULE_DTSTART:
						startDateEpoch = value.replaceAll("/Date", "");
						startDateEpoch = startDateEpoch.replace(")/", "");
						index = startDateEpoch.indexOf("(");
						startDateTime = Long.parseLong(startDateEpoch.substring(index + 1));
						index = timeZoneId.getOffset(startDateTime);
						startDateTime = startDateTime - index;
						break;
					case PROPID_APPOINTMENT_END_DATE_TIME:
					case PROPID_CALENDAREVENT_END:
					case PROPID_CONFEX_PAPER_DTEND:
					case PROPID_ASH_SCHEDULE_DTEND:
						endDateEpoch = value.replaceAll("/Date", "");
						endDateEpoch = endDateEpoch.replace(")/", "");
						index = endDateEpoch.indexOf("(");
						endDateTime = Long.parseLong(endDateEpoch.substring(index + 1));
						index = timeZoneId.getOffset(endDateTime);
						endDateTime = endDateTime - index;
						break;
					case PROPID_CONFERENCE_EVENT_START_DATETIME:
					case PROPID_GENERALEVENT_START_DATETIME:							
						if (value.startsWith("/Date")) {
							startDateEpoch = value.replaceAll("/Date", "");
							startDateEpoch = startDateEpoch.replace(")/", "");
							index = startDateEpoch.indexOf("(");
							startDateTime = Long.parseLong(startDateEpoch.substring(index + 1));
							index = timeZoneId.getOffset(startDateTime);
							startDateTime = startDateTime - index;
						} else if (value.matches("\\d+(?:\\.\\d+)?")) {
							// Plain epoch milliseconds
							startDateTime = (long) Double.parseDouble(value);
							index = timeZoneId.getOffset(startDateTime);
							startDateTime = startDateTime - index;
						} else
						// Formatted date text
						{
							SimpleDateFormat dateformat = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a");

							dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
							Date startdatetime;
							startdatetime = dateformat.parse(value);

							startDateTime = startdatetime.getTime();
							index = timeZoneId.getOffset(startDateTime);
							startDateTime = startDateTime - index;
						}
						break;
					case PROPID_CONF_EVENT_ENDDATE:
					case PROPID_GENERALEVENT_END_DATETIME:
						if (value.startsWith("/Date")) {
							endDateEpoch = value.replaceAll("/Date", "");
							endDateEpoch = endDateEpoch.replace(")/", "");
							index = endDateEpoch.indexOf("(");
							endDateTime = Long.parseLong(endDateEpoch.substring(index + 1));
							index = timeZoneId.getOffset(endDateTime);
							endDateTime = endDateTime - index;
						} else if (value.matches("\\d+(?:\\.\\d+)?")) {
							// Plain epoch milliseconds
							endDateTime = (long) Double.parseDouble(value);
							index = timeZoneId.getOffset(endDateTime);
							endDateTime = endDateTime - index;
						} else
						// Formatted date text
						{
							SimpleDateFormat dateformat = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a");
							dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
							Date enddatetime;
							enddatetime = dateformat.parse(value);

							endDateTime = enddatetime.getTime();
							index = timeZoneId.getOffset(endDateTime);
							endDateTime = endDateTime - index;
						}
						break;
				}
			}

			// Rebuilds the title with the same attendee prefix as the add path, so the fallback
			// title comparison sees the stored title.
			if (attendeeName != null && attendeeName.length() != 0) {
				attendeeName = String.format("Appointment with: %s", attendeeName);
				topic = String.format("%s\n%s", attendeeName, topic);
			}


			// Removal requires a positive end and a start above one week (604800000 ms), which
			// keeps the search window's start positive.
			if (String.valueOf(startDateTime) == null || String.valueOf(startDateTime).length() < 0 || 
					endDateTime <= 0 || String.valueOf(endDateTime) == null || String.valueOf(endDateTime).length() < 0 || 
					(startDateTime - (7 * 24 * 60 * 60 * 1000)) <= 0)

				return;
			String eventUriString;
			if (Build.VERSION.SDK_INT <= 7) {
				eventUriString = "content://calendar/events";
			} else {
				eventUriString = "content://com.android.calendar/events";
			}
			Uri uriEventToDelete = null;
			boolean foundExactMatch = false;

			String instInfo = String.format("%s-%s", Integer.toString(ObjectType),
					Integer.toString(instanceId));
			// Prefix '***<type>-' lets the fallback accept any event written for this object type,
			// whatever its instance ID.
			String instInfoTitleDel = String.format("%s-", Integer.toString(ObjectType));

			// Search one week before the start and one week after the end
			long startRange = startDateTime - (7 * 24 * 60 * 60 * 1000);
			// The week span is 7*24*60*60*1000 = 604800000, which fits in an int, so the int
			// multiplication does not overflow before the value widens to long.
			long endRange = endDateTime + (7 * 24 * 60 * 60 * 1000);

			// Returns only non-deleted events that lie fully inside the widened window; the two
			// bounds are formatted straight into the selection text.
			String selection = String.format("(dtstart >= %s AND dtend <= %s AND (deleted != 1))", startRange, endRange);

			Uri CALENDAR_URI = Uri.parse(eventUriString);
			String[] projections = new String[] {
					"_id", "title", "dtstart", "dtend", "description"
			};

			// The query has no calendar filter, so events from every calendar the provider exposes
			// are scanned, and the marker checks decide what is deleted.
			c = activity.getContentResolver().query(CALENDAR_URI, projections, selection, null, null);
			int idIndex = c.getColumnIndex("_id");
			int titleIndex = c.getColumnIndex("title");
			int dtstartIndex = c.getColumnIndex("dtstart");
			int dtendIndex = c.getColumnIndex("dtend");
			int descIndex = c.getColumnIndex("description");

			// Walks the rows in order. An exact marker match is deleted at once and ends the loop.
			// Each fallback match overwrites the previous one, so the last qualifying row is the
			// one remembered.
			for (boolean move = c.moveToFirst(); move == true; move = c.moveToNext()) {
				String id = c.getString(idIndex);
				String title = c.getString(titleIndex);
				String startTime = c.getString(dtstartIndex);
				String endTime = c.getString(dtendIndex);
				String description = c.getString(descIndex);

				// For type 10058 and instance 42, a description containing ***10058-42*** matches.
				if (description != null && description.indexOf(String.format("***%s***", instInfo)) > -1) {
					Uri eventUri = ContentUris.withAppendedId(CALENDAR_URI, Long.parseLong(id));
						int i = activity.getContentResolver().delete(eventUri, null, null);
						Log.d("CAL", Integer.toString(i));
						foundExactMatch = true;
						break;
				} else if (title != null && title.equals(topic) && startTime.equals(String.valueOf(startDateTime)) && 
						endTime.equals(String.valueOf(endDateTime)) && description != null && description.indexOf(String.format("***%s", instInfoTitleDel)) > -1) 
				{
					// dtstart and dtend are compared as strings against the parsed millisecond
					// values, so only an event with identical instants qualifies.
					uriEventToDelete = ContentUris.withAppendedId(CALENDAR_URI, Long.parseLong(id));
				}
				
			}
			// Closed as soon as iteration ends; the isClosed check in finally prevents a second
			// close.
			c.close(); 
			
			// The fallback candidate is deleted only when no exact marker match was found.
			if (!foundExactMatch && uriEventToDelete != null) 
				activity.getContentResolver().delete(uriEventToDelete, null, null);
		}
		catch (Exception e) {
			// Failures, including a null cursor or bad property text, are logged and swallowed;
			// nothing is deleted after the point of failure.
			e.printStackTrace();
			Trace.WriteInfo("ADDEventManager.RemoveFromGoogleCalendar()", "Exception");
		} finally {
			if (c != null && !c.isClosed()) 
				c.close();
		}
	}
	
	/**
	 * Inserts a local calendar with owner access under a fixed account name. The calendar URI
	 * carries the account name, account type and CALLER_IS_SYNCADAPTER as query parameters. These
	 * must match both the values in cv and the ones GetCalendarId searches for.
	 */
	public static void CreateCalendar(Activity activity)
	{
		ContentValues cv = new ContentValues();
		cv.put(CalendarContract.Calendars.ACCOUNT_NAME, "ConferenceApp");
		cv.put(CalendarContract.Calendars.ACCOUNT_TYPE,
				CalendarContract.ACCOUNT_TYPE_LOCAL);
		cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Events");
		cv.put(CalendarContract.Calendars.CALENDAR_COLOR, -12490271); 
		cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, "ConferenceApp");
		cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

		Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI
				.buildUpon();

		builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME,
				"ConferenceApp");

		builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
				CalendarContract.ACCOUNT_TYPE_LOCAL);

		builder.appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true");

		activity.getContentResolver().insert(builder.build(), cv);
	}

	/**Look up the first Google account on the device*/
	public static void GetAccounts(Activity activity)
	{
		AccountManager manager = AccountManager.get(activity);

		// getAccountsByType returns an empty array rather than null when no account matches, and
		// only the first match is read.
		Account[] accounts = manager.getAccountsByType("com.google");

		if (accounts.length != 0) {
			Account account = accounts[0];
			String acctName = account.name;
			String acctType = account.type;
		}

	}
		
	/**Query the content provider and get the calendar ID for bundled calendar (LOCAL account)
	 * @return Calendar ID value, or -1 if there is none */
	public static long GetCalendarId(Activity activity)
	{

		String[] projection =
		{
			CalendarContract.Calendars._ID
		};
		// Matches calendars by the same account name and local account type that CreateCalendar
		// writes, with the values bound through selection arguments.
		String selection = CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND "
				+ CalendarContract.Calendars.ACCOUNT_TYPE + " = ? ";
		String[] selArgs =
		{
				"ConferenceApp", CalendarContract.ACCOUNT_TYPE_LOCAL
		};
		Cursor cursor = activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				projection, selection, selArgs, null);

		// Only the first row's _id is returned, and the cursor is closed on both branches. A
		// return of -1 tells AddToGoogleCalendar to create the calendar.
		if (cursor.moveToFirst()) {
			long calID = cursor.getLong(0);
			cursor.close();
			return calID;		
		} else {
			cursor.close();
			return -1;
		}
	}
}
