package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * Sync and local actions through the running app and the stand-in server on the
 * bundled store's script: sign in, sync, then the layouts of src/main/store/50-sync.sql.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SyncTest
{
	private server.Main _server;
	private final AppDriver _app = new AppDriver();

	@Before
	public void signInAndSync() throws Exception
	{
		// The server's users (demo, guest at demo's booth, and the device's own user the app may sign in with first) as attendees.
		_server = AppDriver.startServer("--script", AppDriver.storeScript("INSERT OR IGNORE INTO Attendee (Id, FirstName, LastName, Company, Email, Vendor) VALUES"
				+ " (1001, 'Demo', 'User', 'BEE', 'demo@example.com', 0), (1002, 'Gus', 'Guest', 'Arctic Chillers', '', 201), (1004, 'Device', 'User', 'BEE', '', 0);"));
		_app.launch();
		_app.type(0, "demo").type(1, "demo123").click("Sign In");
		_app.click("Sync Now");
	}

	@After
	public void stop()
	{
		_app.finishAll();
		_server.stop();
	}

	/** Job 11: after sign-in, "Sync Now" pulls the server's sessions (23003) and stores each type's timestamp; the sync timer is set. */
	@Test
	public void syncNowBringsTheServersDataToTheDevice() throws Exception
	{
		assertEquals("3", AppDriver.value("SELECT COUNT(*) || '' FROM ConferenceEvent"));
		assertTrue(AppDriver.value("SELECT data FROM versionstore WHERE id = '23003_0'").length() > 1);
		// The sync timer runs every MCAutoSyncInterval seconds (900).
		java.lang.reflect.Field timer = Application.class.getDeclaredField("VMScheduler"), period = renvolia.mobile.framework.Scheduler.class.getDeclaredField("_period");
		timer.setAccessible(true);
		period.setAccessible(true);
		assertEquals(900000L, period.get(timer.get(null)));
	}

	/** Jobs 13 and 16. */
	@Test
	public void scheduleThenHunt() throws Exception
	{
		mySchedule();
		scavengerHunt();
	}

	/**
	 * Job 13: a session's row action adds it to my schedule, then offers only its removal; the row reaches
	 * the server by forward sync; removed and added again, the session keeps its one row.
	 */
	private void mySchedule() throws Exception
	{
		open(13000500);
		assertEquals(13000501, rowAction("Heat Pumps in Cold Climates", false).getId());
		rowAction("Heat Pumps in Cold Climates", true);
		assertEquals("Event added to your schedule", toast());
		assertEquals(13000502, rowAction("Heat Pumps in Cold Climates", false).getId());
		assertEquals("1", AppDriver.value("SELECT COUNT(*) || '' FROM MySchedule WHERE EventId = 5102 AND AttendeeId = " + user() + " AND Status = 1"));

		assertTrue(Application.getTheVM().DoForwardSync(Application.getMasterEventId()));
		_app.settle();
		assertEquals(1L, ((Number) AppDriver.serverRows("SELECT COUNT(*) FROM MySchedule WHERE EventId = 5102 AND AttendeeId = ? AND Status = 1", user()).get(0)[0]).longValue());
		assertEquals("0", AppDriver.value("SELECT SUM(Dirty) || '' FROM MySchedule"));
		assertTrue("nothing left to send", Application.getTheVM().DoForwardSync(Application.getMasterEventId()));

		rowAction("Heat Pumps in Cold Climates", true);
		assertEquals("Event removed from your schedule", toast());
		assertEquals("0", AppDriver.value("SELECT COUNT(*) || '' FROM MySchedule WHERE Status = 1"));
		rowAction("Heat Pumps in Cold Climates", true);
		assertEquals("1,1", AppDriver.value("SELECT COUNT(*) || ',' || SUM(Status) FROM MySchedule WHERE EventId = 5102"));
	}

	/**
	 * Job 13, calendar sync: with sync on (no setting yet), an added session becomes a calendar event with its
	 * reminder and leaves it when removed; saved off, nothing is mirrored; saved on, the schedule is pushed;
	 * without calendar access the schedule still takes the session.
	 */
	@Test
	public void scheduleMirroredInTheCalendarWhenSyncIsOn() throws Exception
	{
		open(13000500);
		rowAction("Heat Pumps in Cold Climates", true);
		assertEquals("Heat Pumps in Cold Climates|Room 101|15", calendar());
		rowAction("Heat Pumps in Cold Climates", true);
		assertEquals("", calendar());

		open(13001000);
		_app.type(0, "0").click("Save calendar sync");
		assertEquals("Calendar sync disabled", toast());
		open(13000500);
		rowAction("Opening Plenary", true);
		assertEquals("", calendar());
		open(13001000);
		_app.type(0, "1").click("Save calendar sync");
		assertEquals("Calendar sync enabled", toast());
		assertEquals("Opening Plenary|Hall A|15", calendar());

		// Calendar access denied (the app runs on without it): the session still goes into the schedule.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_CALENDAR);
		open(13000500);
		rowAction("Building Energy Modeling", true);
		assertEquals("Event added to your schedule", toast());
		assertEquals("Opening Plenary|Hall A|15", calendar());
	}

	/**
	 * Jobs 11 and 13: with calendar sync on, a calendar event (12000043) the server adds for the user reaches the
	 * device calendar at the next sync (another user's does not), and one it deletes leaves it.
	 */
	@Test
	public void calendarEventsOfTheServerMirroredBySync() throws Exception
	{
		String add = "INSERT INTO CalendarEvent (Id, AttendeeId, EventObjectType, EventObjectInstance, Title, Location, StartTime, EndTime) VALUES (?, ?, 23003, ?, ?, ?, ?, ?)";
		serverUpdate(add, 1, user(), 5103, "Building Energy Modeling", "Room 102", "/Date(4070955600000)/", "/Date(4070959200000)/");
		serverUpdate(add, 2, 1002, 5101, "Opening Plenary", "Hall A", "/Date(4070941200000)/", "/Date(4070944800000)/");
		open(13000530);
		_app.click("Sync Now").click("OK");
		assertEquals("Building Energy Modeling|Room 102|15", calendar());
		serverUpdate("DELETE FROM CalendarEvent WHERE Id = 1");
		_app.click("Sync Now").click("OK");
		assertEquals("", calendar());
		assertEquals("0", AppDriver.value("SELECT COUNT(*) || '' FROM CalendarEvent"));

		// A schedule row with a start and an end but no add-to-calendar flag is not written, and ends nothing.
		DAOInstanceData row = new DAOInstanceData(), schedule = new DAOInstanceData();
		row.DataList = new java.util.Vector(java.util.Arrays.asList(new DAOPropertyData(1200012807, "Title", "Heat Pumps in Cold Climates"),
				new DAOPropertyData(1200012808, "Start", "/Date(4070948400000)/"), new DAOPropertyData(1200012809, "End", "/Date(4070952000000)/")));
		schedule.RecordList = new java.util.Vector(java.util.Arrays.asList(row));
		ADDEventManager.updateASHScheduleInCalendar(schedule, Application.getMasterEventId());
		assertEquals("", calendar());
	}

	/**
	 * Jobs 10 and 11, sync on action: a session's "Add to my calendar" (server action 21029) has the server make the
	 * user's calendar event from its own copy of the session, and the app syncs calendar events (12000043) right after
	 * the action: the event shows in My calendar and in the device calendar without Sync Now.
	 */
	@Test
	public void calendarEventTheServerMakesOnAnActionShowsAtOnce() throws Exception
	{
		serverUpdate("UPDATE ConferenceEvent SET Location = 'Room 201' WHERE Id = 5102");
		open(63000010);
		rowAction("Heat Pumps in Cold Climates", true);
		assertEquals("Heat Pumps in Cold Climates is in your calendar.", toast());
		assertEquals("Heat Pumps in Cold Climates|Room 201", AppDriver.value("SELECT Title || '|' || Location FROM CalendarEvent WHERE AttendeeId = " + user()));
		assertTrue(_app.screen(), _app.find("Room 201") != null);
		assertEquals("Heat Pumps in Cold Climates|Room 201|15", calendar());
	}

	/** Changes the running server's data on its own connection, so that its change log stamps the change. */
	private void serverUpdate(String sql, Object... args) throws Exception
	{
		java.lang.reflect.Field db = server.Main.class.getDeclaredField("_db");
		db.setAccessible(true);
		java.lang.reflect.Method update = db.getType().getDeclaredMethod("update", String.class, Object[].class);
		update.setAccessible(true);
		update.invoke(db.get(_server), sql, args);
	}

	/** The device calendar's events as title|location|reminder minutes, one a line. */
	private static String calendar()
	{
		StringBuilder s = new StringBuilder();
		try (android.database.Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(android.net.Uri.parse("content://com.android.calendar/events"),
				new String[] { "title", "eventLocation", "(SELECT group_concat(minutes) FROM reminders WHERE event_id = events._id)" }, null, null, "dtstart"))
		{
			while (c.moveToNext())
				s.append(s.length() > 0 ? "\n" : "").append(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		}
		return s.toString();
	}

	/** Job 16: stops of an in-order hunt are refused out of order and recorded in order; a code of another kind is refused. */
	private void scavengerHunt() throws Exception
	{
		scan(13000520, "SH:|1|2");
		assertEquals("You cannot complete this stop until all previous stops are completed", toast());
		scan(13000520, "SH:|1|1");
		assertEquals("Stop 1 of 3 done: now find the Expo entrance", toast());
		scan(13000520, "SH:|1|2");
		assertEquals("Stop 2 of 3 done: now find the Cafe", toast());
		assertEquals("1,2", AppDriver.value("SELECT group_concat(StopId) FROM HuntFinalist WHERE AttendeeId = " + user()));
		scan(13000520, "XX:|1|3");
		assertEquals("Invalid stop", toast());
	}

	/**
	 * Job 25: Log out, confirmed, erases the user's local data and returns to the first screen (the
	 * only one left), where another user signs in; logging out inside an event returns there too,
	 * and the first user signs in again.
	 */
	@Test
	public void logOutClearsTheUsersDataAndAnotherUserSignsIn() throws Exception
	{
		int before = user();
		open(13000500);
		rowAction("Heat Pumps in Cold Climates", true);
		open(13000530);
		// Log out clears the event's data and ends on the registration screen, which may take a while to show.
		_app.click("Log out").click("Continue").waitFor(() -> _app.stack.size() == 1 && _app.find("I have an account") != null, 30000);
		assertEquals("0", AppDriver.value("SELECT COUNT(*) || '' FROM MySchedule"));
		assertEquals(0, user());
		_app.signIn("guest", "guest123");
		assertTrue(_app.screen(), _app.top() instanceof ADDHomeScreenActivity);
		assertTrue(user() > 0 && user() != before);

		_app.click("Events").click("BEE ASHRAE Winter Conference").click("Open this event");
		_app.click("Sync settings").click("Log out").click("Continue").waitFor(() -> _app.stack.size() == 1 && _app.find("I have an account") != null, 30000);
		assertEquals(0, user());
		_app.signIn("demo", "demo123");
		assertTrue(_app.screen(), _app.top() instanceof ADDHomeScreenActivity);
		assertEquals(before, user());
	}

	/** Job 14: an exhibitor goes into and out of the favourites, an attendee into the contacts, each by its row action. */
	@Test
	public void favouritesAndContactsTakeAndDropRows() throws Exception
	{
		open(13000540);
		rowAction("Breeze Controls", true);
		assertEquals("Exhibitor added to your To-do", toast());
		assertEquals(13000543, rowAction("Breeze Controls", false).getId());
		rowAction("Breeze Controls", true);
		assertEquals("Exhibitor removed from your To-do", toast());
		assertEquals("1,0", AppDriver.value("SELECT COUNT(*) || ',' || SUM(Status) FROM MyExhibitor WHERE ExhibitorId = 202 AND AttendeeId = " + user()));

		open(13000544);
		rowAction("Cleo Cole", true);
		assertEquals("Added to your Contacts", toast());
		assertEquals("103", AppDriver.value("SELECT group_concat(ContactId) FROM MyContact WHERE Status = 1 AND AttendeeId = " + user()));
	}

	/** Job 14: a session's notes are saved, then changed in the same row; a to-do is added from the form and removed by its row action. */
	@Test
	public void notesSavedAndChangedToDoAddedAndRemoved() throws Exception
	{
		open(13000500);
		_app.click("Building Energy Modeling");
		_app.type(3, "Bring slides").click("Save notes");
		assertEquals("Saved Successfully", toast());
		open(13000500);
		_app.click("Building Energy Modeling");
		assertEquals("Bring slides", _app.edits().get(3).getText().toString());
		_app.type(3, "Ask about tools").click("Save notes");
		assertEquals("1,Ask about tools,5103", AppDriver.value("SELECT COUNT(*) || ',' || Notes || ',' || InstanceId FROM SessionNote WHERE ObjectType = 23003 AND AttendeeId = " + user()));

		open(13000589);
		_app.type(0, "Visit booth 12").type(1, "Arctic Chillers").click("Add to-do");
		assertEquals("Item added to your To-do", toast());
		open(13000580);
		rowAction("Visit booth 12", true);
		assertEquals("Item removed from your To-do", toast());
		assertEquals("0", AppDriver.value("SELECT COUNT(*) || '' FROM MyToDo"));
	}

	/** Job 24: an empty tote bag sends nothing; a filled one (a session, a downloaded document) is queued on the server to the typed address, and so are the meeting items; a deleted document leaves both. */
	@Test
	public void emailToteBagAndMeetingItemsReachTheServersOutbox() throws Exception
	{
		open(13000550);
		_app.click("E-mail my tote bag");
		assertEquals("No Documents found in your tote bag.", toast());
		open(13000500);
		rowAction("Heat Pumps in Cold Climates", true);
		open(12002762);
		_app.click("Conference agenda").click("Download").click("OK");
		open(13000550);
		assertTrue(_app.screen(), _app.screen().contains("agenda.pdf\nOpening Plenary\n"));
		_app.type(0, "me@example.org").click("E-mail my tote bag");
		assertEquals("An e-mail will be sent to me@example.org.", toast());
		_app.click("E-mail all from my meeting");
		open(12002762);
		_app.click("Conference agenda").click("Delete");
		open(13000550);
		assertFalse(_app.screen(), _app.screen().contains("agenda.pdf"));
		_app.type(0, "me@example.org").click("E-mail my tote bag");
		List<Object[]> mails = AppDriver.serverRows("SELECT recipient, subject, body FROM srv.srv_outbox ORDER BY id");
		assertEquals(3, mails.size());
		assertEquals("me@example.org|My tote bag", mails.get(0)[0] + "|" + mails.get(0)[1]);
		assertTrue(mails.get(0)[2].toString(), mails.get(0)[2].toString().contains("Heat Pumps in Cold Climates")
				&& mails.get(0)[2].toString().contains("| agenda.pdf | Opening Plenary\n"));
		assertEquals("All items from my meeting", mails.get(1)[1]);
		assertEquals("5102 | Heat Pumps in Cold Climates | Room 101\n", mails.get(2)[2]);
	}

	/** Job 15: an exhibitor's lead scanner stores a scanned badge as a lead of that exhibitor; a badge without an id is refused. */
	@Test
	public void scannedBadgeBecomesALeadOfTheExhibitor() throws Exception
	{
		open(13000540);
		_app.click("Arctic Chillers");
		scan(0, "ID=101^Ada^Baker^ada@example.org^555-0101^Engineer^Baker Air");
		assertEquals("101,Ada,Baker,Baker Air,23002,201", AppDriver.value("SELECT AttendeeId || ',' || FirstName || ',' || LastName || ',' || Org || ',' || ObjectType || ',' || ObjectInstance FROM Lead"));
		open(13000540);
		_app.click("Arctic Chillers");
		scan(0, "^Ann^Lee");
		assertEquals("Please enter a valid Registration ID", toast());
		assertEquals("1", AppDriver.value("SELECT COUNT(*) || '' FROM Lead"));
	}

	/**
	 * Job 15: a scanned lead is e-mailed (the mail carries the lead's HTML), saved as Leads.html and uploaded to the
	 * server; eoclookup by booth; the user's leads come down again at the next sync (issue 29).
	 */
	@Test
	public void leadsEmailedSavedAndUploaded() throws Exception
	{
		open(13000540);
		_app.click("Arctic Chillers");
		scan(0, "ID=101^Ada^Baker^ada@example.org^555-0101^Engineer^Baker Air");
		open(13000590);
		_app.click("E-mail leads");
		assertEquals("Email composed", toast());
		Intent mail = _app.outside.get(_app.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains("Ada Baker"));
		_app.click("Save leads to file");
		java.io.File file = new java.io.File(_app.top().getExternalFilesDir(null), "Renvolia/Leads.html");
		assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").contains("<td>Baker Air</td>"));
		_app.click("Upload leads");
		assertEquals("Ada,201", AppDriver.serverRows("SELECT FirstName || ',' || ObjectInstance FROM Lead").get(0)[0]);
		assertEquals("0", AppDriver.value("SELECT SUM(Dirty) || '' FROM Lead"));
		// An exhibitor looked up by its booth takes the user as a lead; an unknown booth is refused.
		_app.type(0, "Booth 31").click("Look up exhibitor");
		assertEquals("1", AppDriver.value("SELECT COUNT(*) || '' FROM Lead WHERE ObjectInstance = 202 AND Origin = 64 AND AttendeeId = " + user()));
		// The user's uploaded leads come back whole at the next sync, as on a new device.
		open(13000590);
		_app.click("Upload leads");
		StoreMgr.getDevStore(Application.getMasterEventId()).execRawSql("DELETE FROM Lead", null, null);
		open(13000530);
		_app.click("Sync Now").click("OK");
		assertEquals("202,0", AppDriver.value("SELECT group_concat(ObjectInstance || ',' || Dirty) FROM Lead WHERE AttendeeId = " + user()));
		open(13000590);
		_app.type(0, "Booth 99").click("Look up exhibitor");
		assertEquals("No exhibitor found", toast());
	}

	/** Job 17: a poll reaches the user once the session it targets is in the schedule, and shows its question and options. */
	@Test
	public void pollTargetedBySessionShowsItsQuestionAndOptions() throws Exception
	{
		open(13000570);
		assertTrue(_app.screen(), _app.find("Heat pump survey") == null);
		open(13000500);
		rowAction("Heat Pumps in Cold Climates", true);
		open(13000570);
		_app.click("Heat pump survey");
		String poll = _app.screen();
		assertTrue(poll, poll.contains("Which heat pump do you use?\nAir source") && poll.contains("Ground source"));
		open(13000500);
		rowAction("Heat Pumps in Cold Climates", true);
		assertEquals("0", AppDriver.value("SELECT COUNT(*) || '' FROM PollTarget"));
	}

	/**
	 * Job 15: from an exhibitor's "Track a lead", an attendee's record tracks a lead for that exhibitor
	 * (a badge already scanned there keeps its one lead and gains the origin), "Track lead by name"
	 * adds a partial lead; "Track lead for my booth" adds one for the user's booth (type 10062); a
	 * record without an attendee id is refused.
	 */
	@Test
	public void leadsTrackedFromAttendeeAndName() throws Exception
	{
		open(13000540);
		_app.click("Arctic Chillers");
		scan(0, "ID=101^Ada^Baker^ada@example.org^555-0101^Engineer^Baker Air");
		open(13000900);
		_app.click("Arctic Chillers");
		_app.click("Ada Baker").click("Track lead").back();
		_app.click("Ben Carter").click("Track lead");
		// A record without an attendee id is refused.
		renvolia.mobile.framework.serialization.DAOInstanceData noId = new renvolia.mobile.framework.serialization.DAOInstanceData();
		noId.DataList = new java.util.Vector();
		noId.DataList.add(new renvolia.mobile.framework.serialization.DAOPropertyData(2300002, null, "Walk-in"));
		((renvolia.mobile.framework.ui.LayoutCell) Application.getTheLM().getActiveLayout().getLayoutCells().elementAt(0)).getComposite().notifyAction(13000909, noId);
		_app.settle();
		assertEquals("Invalid Attendee", toast());
		_app.back();
		_app.click("Track lead by name");
		assertEquals("101,101,384,23002,201|102,102,256,23002,201|0,<unknown>,512,23002,201", AppDriver.value(
				"SELECT group_concat(AttendeeId || ',' || RegId || ',' || Origin || ',' || ObjectType || ',' || ObjectInstance, '|') FROM (SELECT * FROM Lead ORDER BY AttendeeId = 0, AttendeeId)"));
		open(13000900);
		_app.click("Track lead for my booth");
		assertEquals("1", AppDriver.value("SELECT COUNT(*) || '' FROM Lead WHERE ObjectType = 10062 AND ObjectInstance = 201 AND Origin = 512"));
	}

	/** Job 15: the server enables lead tracking for the booth's one licence; the next user of the booth is refused. */
	@Test
	public void leadTrackingEnabledWithinTheBoothsLicences() throws Exception
	{
		open(13000900);
		_app.click("Enable lead tracking");
		assertEquals("201", AppDriver.value("SELECT group_concat(ExhibitorId) FROM LeadUser WHERE AttendeeId = 1001"));
		assertEquals(201L, ((Number) AppDriver.serverRows("SELECT ExhibitorId FROM LeadUser WHERE AttendeeId = 1001").get(0)[0]).longValue());
		_app.click("Enable lead tracking");
		assertEquals("1", AppDriver.value("SELECT COUNT(*) || '' FROM LeadUser"));
		open(13000530);
		_app.click("Log out").click("Continue");
		_app.launch();
		_app.type(0, "guest").type(1, "guest123").click("Sign In");
		open(13000900);
		_app.click("Enable lead tracking");
		assertTrue(toast().startsWith("Sorry! We could not set you up as a leads user"));
		assertEquals("0", AppDriver.value("SELECT COUNT(*) || '' FROM LeadUser"));
	}

	/** Jobs 14 and 17. */
	@Test
	public void favouriteNotesThenPollAnswer() throws Exception
	{
		notesSavedOnAFavourite();
		pollAnswerStored();
	}

	/** Job 14: a favourite exhibitor's notes are saved from its row in "Favourite notes" and shown there. */
	private void notesSavedOnAFavourite() throws Exception
	{
		open(13000540);
		rowAction("Breeze Controls", true);
		open(13000910);
		_app.click("Breeze Controls");
		_app.type(2, "Ask for a quote").click("Save notes");
		assertEquals("Saved Successfully", toast());
		assertEquals("Ask for a quote", AppDriver.value("SELECT Notes FROM MyExhibitor WHERE ExhibitorId = 202 AND AttendeeId = " + user()));
		open(13000910);
		assertTrue(_app.screen(), _app.find("Ask for a quote") != null);
	}

	/** Job 17: choosing a poll option stores the user's answer; choosing another replaces it. */
	private void pollAnswerStored() throws Exception
	{
		open(13000500);
		rowAction("Heat Pumps in Cold Climates", true);
		open(13000570);
		_app.click("Heat pump survey");
		rowAction("Air source", true);
		rowAction("Ground source", true);
		assertEquals("701,1,2", AppDriver.value("SELECT group_concat(PollId || ',' || QuestionId || ',' || OptionId) FROM PollAnswer WHERE AttendeeId = " + user()));
	}

	/**
	 * Jobs 13 and 14 (issue 24): with 2402 on, a session's papers go on my schedule with it and leave with it; they
	 * and a My Schedule row's notes reach the server by forward sync, and the notes stay when the next sync pulls
	 * the row back; a paper's notes saved twice keep one note.
	 */
	@Test
	public void papersGoWithTheirSessionAndNotesAreReplaced() throws Exception
	{
		String papers = "SELECT group_concat(PaperId || ':' || Status) FROM (SELECT PaperId, Status FROM MyPaper WHERE AttendeeId = " + user() + " ORDER BY PaperId)";
		open(13000500);
		rowAction("Heat Pumps in Cold Climates", true);
		assertEquals("5201:1,5202:1", AppDriver.value(papers));
		open(13000503);
		_app.click("Heat Pumps in Cold Climates");
		_app.type(2, "Sit near the front").click("Save schedule notes");
		assertEquals("Saved Successfully", toast());
		assertTrue(Application.getTheVM().DoForwardSync(Application.getMasterEventId()));
		_app.settle();
		assertEquals(2L, ((Number) AppDriver.serverRows("SELECT COUNT(*) FROM MyPaper WHERE AttendeeId = ? AND Status = 1", user()).get(0)[0]).longValue());
		assertEquals("Sit near the front", AppDriver.serverRows("SELECT Notes FROM MySchedule WHERE EventId = 5102 AND AttendeeId = ?", user()).get(0)[0]);
		open(13000530);
		_app.click("Sync Now").click("OK");
		assertEquals("Sit near the front", AppDriver.value("SELECT Notes FROM MySchedule WHERE EventId = 5102"));
		open(13000500);
		rowAction("Heat Pumps in Cold Climates", true);
		assertEquals("5201:0,5202:0", AppDriver.value(papers));

		_app.click("Building Energy Modeling").click("Calibrating energy models");
		_app.type(3, "Which tools?").click("Save paper notes");
		_app.type(3, "Which calibration tools?").click("Save paper notes");
		assertEquals("1,Which calibration tools?", AppDriver.value("SELECT COUNT(*) || ',' || Notes FROM SessionNote WHERE ObjectType = 12000111 AND InstanceId = 5203 AND AttendeeId = " + user()));
	}

	/**
	 * Job 14 (issue 24): a presenter added to the favourites, removed and added again keeps one row, whose notes its
	 * notes screen saves; an archived message leaves Messages and reaches the server archived; a to-do changed
	 * from its form keeps its row.
	 */
	@Test
	public void presenterFavouriteKeepsOneRowMessageArchivedToDoChanged() throws Exception
	{
		open(13000500);
		_app.click("Building Energy Modeling");
		rowAction("Calibrating energy models", true);
		rowAction("Calibrating energy models", true);
		assertEquals("Presenter removed from your favorites", toast());
		rowAction("Calibrating energy models", true);
		open(62000102);
		_app.click("Cleo Cole");
		_app.type(3, "Great speaker").click("Save presenter notes");
		assertEquals("Notes saved successfully.", toast());
		assertEquals("1,1,Great speaker", AppDriver.value("SELECT COUNT(*) || ',' || SUM(Status) || ',' || MAX(Notes) FROM PaperFavourite WHERE PaperId = 5203 AND AttendeeId = " + user()));

		open(62000106);
		rowAction("Room change", true);
		assertEquals("Message is archived", toast());
		assertTrue(_app.screen(), _app.find("Room change") == null && _app.find("Welcome to BEE ASHRAE") != null);
		assertTrue(Application.getTheVM().DoForwardSync(Application.getMasterEventId()));
		_app.settle();
		assertEquals(1L, ((Number) AppDriver.serverRows("SELECT Archived FROM AttendeeMessage WHERE Id = 802").get(0)[0]).longValue());

		open(13000589);
		_app.type(0, "Visit booth 12").type(1, "Arctic Chillers").click("Add to-do");
		open(13000580);
		_app.click("Visit booth 12");
		_app.type(1, "Visit booth 31").click("Save to-do");
		assertEquals("1,Visit booth 31,Arctic Chillers", AppDriver.value("SELECT COUNT(*) || ',' || Title || ',' || Description FROM MyToDo"));
	}

	/** Job 11: a layout the server changes after the device has shown it shows changed when opened after the next sync. */
	@Test
	public void layoutChangedOnTheServerShowsWhenOpenedAfterSync() throws Exception
	{
		open(13000500);
		serverUpdate("UPDATE layoutstore SET data = json_set(data, '$.L.N', 'Talks', '$.C[0].C.N', 'Talks') WHERE id = '13000500'");
		open(13000530);
		_app.click("Sync Now").click("OK");
		open(13000500);
		assertTrue(_app.screen(), _app.find("Talks") != null && _app.find("Sessions") == null);
	}

	/** Jobs 17 and 13. */
	@Test
	public void pollAnswersSentThenScheduleRowsRemoved() throws Exception
	{
		pollAnswersReachTheServer();
		removedSessionsLeaveMySchedule();
	}

	/** Job 17: a chosen poll option reaches the server by forward sync; another choice replaces it there. */
	private void pollAnswersReachTheServer() throws Exception
	{
		open(13000500);
		rowAction("Heat Pumps in Cold Climates", true);
		open(13000570);
		_app.click("Heat pump survey");
		rowAction("Air source", true);
		assertTrue(Application.getTheVM().DoForwardSync(Application.getMasterEventId()));
		_app.settle();
		assertEquals("0", AppDriver.value("SELECT SUM(Dirty) || '' FROM PollAnswer"));
		rowAction("Ground source", true);
		assertTrue(Application.getTheVM().DoForwardSync(Application.getMasterEventId()));
		_app.settle();
		assertEquals("701,1,2", AppDriver.serverRows("SELECT group_concat(PollId || ',' || QuestionId || ',' || OptionId) FROM PollAnswer WHERE AttendeeId = ?", user()).get(0)[0]);
	}

	/** Job 13: a session removed from My Schedule by its row action leaves the list, the last one too. */
	private void removedSessionsLeaveMySchedule() throws Exception
	{
		open(13000500);
		rowAction("Opening Plenary", true);
		open(13000503);
		rowAction("Opening Plenary", true);
		assertTrue(_app.screen(), _app.find("Opening Plenary") == null && _app.find("Heat Pumps in Cold Climates") != null);
		rowAction("Heat Pumps in Cold Climates", true);
		assertTrue(_app.screen(), _app.find("Heat Pumps in Cold Climates") == null && _app.find("No sessions in your schedule") != null);
	}

	/** Jobs 15 and 16. */
	@Test
	public void huntCodeInTheLeadScannerThenHuntScanTime() throws Exception
	{
		huntCodeIsNoLead();
		huntScanTimeInUtc();
	}

	/** Job 15: a hunt code scanned in an exhibitor's lead scanner stores no lead. */
	private void huntCodeIsNoLead() throws Exception
	{
		open(13000540);
		_app.click("Arctic Chillers");
		scan(0, "SH:|1|1");
		assertEquals("0", AppDriver.value("SELECT COUNT(*) || '' FROM Lead"));
	}

	/** Job 16: a stop's scan time is stored in UTC on a 24-hour clock with milliseconds. */
	private void huntScanTimeInUtc() throws Exception
	{
		long before = java.time.Instant.now().toEpochMilli();
		scan(13000520, "SH:|1|1");
		long after = java.time.Instant.now().toEpochMilli();
		java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		String stored = AppDriver.value("SELECT ScannedAt FROM HuntFinalist WHERE AttendeeId = " + user());
		long at = utc.parse(stored).getTime();
		assertTrue(stored, before <= at && at <= after);
	}

	/** The action icon of the list row that shows the text, tapped when asked. */
	private View rowAction(String text, boolean tap) throws Exception
	{
		View row = _app.find(text);
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		View action = row.findViewWithTag("ListAction");
		if (tap)
		{
			action.performClick();
			_app.settle();
		}
		return action;
	}

	private void open(int layout) throws Exception
	{
		Application.getTheLM().Load(layout, null, Application.getMasterEventId());
		_app.settle();
	}

	/** Opens the scanner layout (or takes the one showing, for 0) and answers the scanner app's request with the code. */
	private void scan(int layout, String code) throws Exception
	{
		if (layout > 0)
			open(layout);
		_app.scan(code);
	}

	private static int user()
	{
		return Application.getUserId(Application.getMasterEventId());
	}

	private static String toast()
	{
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}
}
