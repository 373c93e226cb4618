/*
 * Drives the app through launch, sign-in, registration, guest and permission flows with
 * Robolectric. Each test starts its own server through AppDriver.startServer and checks the
 * visible screen text, toasts, device store rows and server tables. All tests share one AppDriver;
 * after each test, stop() finishes its activities and then stops whatever server _server still
 * holds. Screens are told apart by the text they show, such as the "Password *" label of the login
 * screen, or by the type of the top activity.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;

/**
 * Jobs 1-3, 27 and 28: launch, sign-in, registration and guest login, push registration, and the
 * event-over / app-disabled check, run through ADDActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LaunchTest
{
	/**
	 * Server of the current test; it is null when a test has already stopped and cleared it, which
	 * stop() checks before stopping.
	 */
	private server.Main _server;
	private final AppDriver _app = new AppDriver();

	/**
	 * Finishes the app's activities before stopping the server; the null check covers tests that
	 * stopped the server themselves.
	 */
	@After
	public void stop()
	{
		_app.finishAll();
		if (_server != null)
			_server.stop();
	}

	/**
	 * Gives false when no activity is on top, as after a denied permission, since instanceof on
	 * null is false.
	 */
	private boolean home()
	{
		return _app.top() instanceof ADDHomeScreenActivity;
	}

	@Test
	public void launchWithTheServerDownShowsTheLoginScreenAndSignInCannotConnect() throws Exception
	{
		// Starting and then stopping the server leaves nothing answering, so sign-in meets a
		// refused connection; the field is cleared so the @After hook does not stop the server a
		// second time.
		_server = AppDriver.startServer();
		_server.stop();
		_server = null;
		_app.launch();
		assertNotNull(_app.screen(), _app.find("Password *"));
		// Field 0 is the user name and field 1 the password. With the network up but no server,
		// the generic failure toast shows; with the network off, the coverage message shows, and
		// the login screen stays in both cases.
		_app.type(0, "demo").type(1, "demo123").click("Sign In");
		assertEquals("Login failed", AppDriver.toast());
		AppDriver.network(false);
		_app.click("Sign In");
		assertEquals("Unable to connect to the server. Please try again when there is network coverage", AppDriver.toast());
		assertNotNull(_app.find("Password *"));
	}

	@Test
	public void signInChecksFieldsAndCredentialsReachesHomeRegistersTheDeviceAndRelaunchesHome() throws Exception
	{
		_server = AppDriver.startServer();
		_app.launch();
		_app.click("Sign In");
		// An empty form is refused on the device: the toast lists the missing fields and the
		// server still has no session row.
		assertTrue(AppDriver.toast(), AppDriver.toast().startsWith("Please fill in the mandatory field(s):"));
		assertEquals(0L, ((Number) AppDriver.serverRows("SELECT COUNT(*) FROM srv_sessions").get(0)[0]).longValue());

		_app.type(0, "demo").type(1, "wrong").click("Sign In");
		assertEquals("Invalid user name or password.", AppDriver.toast());
		assertTrue(!home());

		// A successful sign-in lands on home and registers the device, so the server's row for
		// user 1001 has a device id.
		_app.signIn("demo", "demo123");
		assertTrue(_app.screen(), home());
		assertNotNull(_app.screen(), _app.find("Event website"));
		// push registration: the server holds the device on the signed-in user
		assertNotNull(AppDriver.serverRows("SELECT deviceid FROM srv_users WHERE id = 1001").get(0)[0]);

		// A second launch with the stored sign-in goes straight home, and no login field is shown.
		_app.launch();
		assertTrue(_app.screen(), home());
		assertNull(_app.find("Password *"));
	}

	/** A device id field (login usage 5) left empty on the form is filled in with the device's id. */
	@Test
	public void signInFillsInTheDeviceIdLeftEmpty() throws Exception
	{
		_server = AppDriver.startServer();
		_app.launch();
		// Edits the stored login layout 12000584 in place: it appends a field 2300306 named Device
		// after the entry marked MD, and a binding of it with usage 5 after the usage-2 binding of
		// 2300008.
		StoreMgr.getDevStore(1).execRawSql("UPDATE layoutstore SET data = replace(replace(data, '\"MD\":true}]', '\"MD\":true},{\"I\":2300306,\"T\":1,\"N\":\"Device\",\"E\":true}]'),"
				+ " '{\"P\":2300008,\"U\":2}', '{\"P\":2300008,\"U\":2},{\"P\":2300306,\"U\":5}') WHERE id = '12000584'", null, null);
		// The cached layout is dropped and loaded again, so the edited JSON is read instead of the
		// copy already held in memory.
		Application.getTheLM().dropLayout(12000584);
		Application.getTheLM().Load(12000584, null, 1);
		_app.settle();
		assertNotNull(_app.screen(), _app.find("Device"));
		// The Device field is left empty; after sign-in, config value 5 of event 1 must contain
		// the device's IMEI id.
		_app.type(0, "demo").type(1, "demo123").click("Sign In").skipSync();
		assertTrue(_app.screen(), home());
		String imei = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
		assertTrue(imei, imei != null && imei.length() > 0);
		String sent = Application.getTheConfigMgr().getValue(5, 1);
		assertTrue(sent, sent.contains(imei));
	}

	@Test
	public void skipLoginStaysAndResetPasswordMailsANewPasswordThatSignsIn() throws Exception
	{
		_server = AppDriver.startServer();
		_app.launch();
		_app.click("Skip login");
		assertNotNull("the master event needs a sign-in", _app.find("Password *"));

		// Reset Password opens its own form without a password field; an unknown address is
		// refused, and a known one puts a mail in the server's outbox.
		_app.click("Reset Password");
		assertNull(_app.find("Password *"));
		_app.type(0, "nobody@example.com").click("Reset Password");
		assertEquals("No user with this e-mail is registered.", AppDriver.toast());
		_app.type(0, "demo@example.com").click("Reset Password");
		assertEquals("A new password has been sent to demo@example.com.", AppDriver.toast());
		// The new password is the last word of the mail body. The old password is refused from
		// then on.
		String mail = (String) AppDriver.serverRows("SELECT body FROM srv_outbox WHERE recipient = 'demo@example.com'").get(0)[0];

		_app.back();
		_app.type(0, "demo").type(1, "demo123").click("Sign In");
		assertEquals("Invalid user name or password.", AppDriver.toast());
		_app.signIn("demo", mail.substring(mail.lastIndexOf(' ') + 1));
		assertTrue(_app.screen(), home());
	}

	/**
	 * On-demand sign-in (the Winter Conference, NeedsLogin 2): a screen with a security level asks to sign in; Skip login
	 * opens it and is not asked again in that event; once asked again, a sign-in opens it as the signed-in user.
	 */
	@Test
	public void onDemandSignInSkipOpensTheScreenAndSignInOpensItSignedIn() throws Exception
	{
		_server = AppDriver.startServer();
		_app.launch().signIn("demo", "demo123");
		// Opens the second event, whose My profile screen asks for a sign-in; the final check
		// confirms that the active layout belongs to event 2.
		_app.click("Events").click("BEE ASHRAE Winter Conference").click("Open this event");
		_app.click("My profile");
		assertNotNull(_app.screen(), _app.find("Password *"));
		_app.click("Skip login");
		assertNotNull(_app.screen(), _app.find("Upload picture"));
		_app.click("Home").click("My profile");
		assertNotNull(_app.screen(), _app.find("Upload picture"));

		// Clearing event 2's preference of skipped layouts makes the profile screen ask for a
		// sign-in again.
		Application.getTheApp().GetDeviceFactory().GetUtil().SharedPreferenceSetValue("2_LoginSkippedLayouts", "");
		_app.click("Home").click("My profile");
		assertNotNull(_app.screen(), _app.find("Password *"));
		_app.signIn("demo", "demo123");
		assertTrue(_app.screen(), _app.screen().contains("Upload picture") && _app.screen().contains("Demo\n") && _app.screen().contains("Dale\n"));
		assertEquals(2, Application.getTheLM().getActiveLayout().getEventId());
	}

	@Test
	public void termsAndConditionsDeclinedStayOnLoginAcceptedSignIn() throws Exception
	{
		_server = AppDriver.startServer();
		_app.launch();
		// Giving conference 1 a terms title and message after launch makes the next sign-in stop
		// at the terms screen; Decline returns to login.
		StoreMgr.getDevStore(1).execRawSql("UPDATE Conference SET TncTitle = 'Terms of use', TncMessage = 'Play fair.' WHERE Id = 1", null, null);
		_app.type(0, "demo").type(1, "demo123").click("Sign In");
		assertTrue(_app.screen(), _app.top() instanceof ADDTAndCActivity);
		assertNotNull(_app.find("Terms of use"));
		_app.click("Decline");
		assertNotNull(_app.find("Password *"));

		// Accept completes the sign-in, after which config value 9 of event 1 reads "1".
		_app.click("Sign In").click("Accept");
		_app.skipSync();
		assertTrue(_app.screen(), home());
		assertEquals("1", Application.getTheConfigMgr().getValue(9, 1));

		// terms once accepted: after logging out, signing in again leads home
		_app.click("Sync settings").click("Log out").click("Continue");
		_app.signIn("demo", "demo123");
		assertTrue(_app.screen(), home());
	}

	@Test
	public void registrationIsTheFirstScreenLandsOnHomeAndIsKept() throws Exception
	{
		_server = AppDriver.startServer();
		// Back from the login screen leaves the registration screen as the only activity. The
		// form's fields are address, first name and last name.
		_app.launch().back();
		assertTrue(_app.screen(), _app.stack.size() == 1 && _app.find("I have an account") != null);
		_app.type(0, "new@example.com").type(1, "Nora").type(2, "New").click("Register");
		_app.skipSync();
		assertTrue(_app.screen(), home());
		// Exactly one server user must carry the new name together with a token.
		assertEquals(1, AppDriver.serverRows("SELECT id FROM srv_users WHERE username = 'new@example.com' AND token IS NOT NULL").size());

		_app.launch();
		assertTrue(_app.screen(), home());
		assertEquals("new@example.com", StoreMgr.CredentialStore.GetUser(StoreMgr.getDevStore(Application.getMasterEventId())));
	}

	@Test
	public void guestLoginLandsOnHome() throws Exception
	{
		_server = AppDriver.startServer();
		_app.launch();
		_app.click("Continue as guest");
		_app.skipSync();
		assertTrue(_app.screen(), home());
		// A guest shows up on the server as a user with no user name but with a device id.
		assertEquals(1, AppDriver.serverRows("SELECT id FROM srv_users WHERE username IS NULL AND deviceid IS NOT NULL").size());
	}

	@Test
	public void deniedPhoneOrStoragePermissionEndsTheAppButCalendarDoesNot() throws Exception
	{
		_server = AppDriver.startServer();
		// Denying READ_PHONE_STATE ends the launch with a toast and leaves no activity; the second
		// launch denies the calendar permissions and still reaches the login screen.
		_app.deny("READ_PHONE_STATE").launch();
		assertEquals("This permission is required for the app to function. Please restart the app and select Allow to use the app.", AppDriver.toast());
		assertNull(_app.top());

		_app.deny("READ_CALENDAR", "WRITE_CALENDAR").launch();
		assertNotNull(_app.screen(), _app.find("Password *"));
	}

	@Test
	public void anEndedAndDisabledEventShowsAnEmptyHome() throws Exception
	{
		// The store script runs before the server starts and sets LiveEnd and AppStatus 2 on
		// conference 1. After sign-in, the app reports itself disabled and the home screen lacks
		// the Event website entry.
		_server = AppDriver.startServer("--script", AppDriver.storeScript("UPDATE Conference SET LiveEnd = '/Date(946684800000)/', AppStatus = 2 WHERE Id = 1;"));
		_app.launch();
		_app.signIn("demo", "demo123");
		assertTrue(_app.screen(), home());
		assertFalse(Application.AppEnabled());
		assertNull(_app.screen(), _app.find("Event website"));
	}
}
