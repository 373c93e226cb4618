/*
 * Drives the app's document, picture, map, web feed, social feed, purchase and code-scan screens
 * with Robolectric. Each test first calls signIn, which starts a server, launches with any named
 * permissions denied and signs in as demo on the home screen. Results are read back through the
 * download manager's status map and paths, device store rows via AppDriver.value, server tables
 * via AppDriver.serverRows, and the text and state of visible views. The shared AppDriver holds
 * the activity stack and the intents sent outside the app, which outside() reads. Tests that stop
 * the server clear _server so that the @After hook skips it.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.app.socialmedia.facebook.FeedActivity;
import renvolia.mobile.app.socialmedia.facebook.FeedItem;
import renvolia.mobile.app.socialmedia.facebook.PostActivity;
import renvolia.mobile.app.socialmedia.twitter.TwitterActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.StoreMgr;

/**
 * Jobs 19-23 and 26 (documents, upload picture, map, Twitter, Facebook, purchase), each from the
 * home screen of the running app, signed in as demo, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PeripheralsTest
{
	/**
	 * Server of the current test: signIn sets it, tests that stop it clear it, and the feed test
	 * replaces it with a new server on the same port.
	 */
	private server.Main _server;
	private final AppDriver _app = new AppDriver();

	/**
	 * Finishes the activities before stopping the server; null means the test already stopped it.
	 */
	@After
	public void stop()
	{
		_app.finishAll();
		if (_server != null)
			_server.stop();
	}

	@Test
	public void documentsDownloadShowsOnTheRowThenDeleteAndAFailedDownloadWhileTheServerIsDown() throws Exception
	{
		signIn();
		_app.click("Documents");
		_app.click("Conference agenda");
		// Tapping a document that is not yet downloaded opens a dialog offering Download, which OK
		// confirms.
		assertShown("Download");
		_app.click("Download");
		_app.click("OK");
		// A document URL is the server base URL plus its path. The status map holds strings: in
		// these tests "2" follows a completed download and "-1" a failed one.
		String url = ConstantString.STR_URL + "/files/docs/agenda.pdf";
		assertEquals("2", Application.getTheDM().getUrlsStatusMap().get(url));
		File local = new File(Application.getTheDM().getDownloadedPath(url));
		// The local copy must equal the bundled source file byte for byte, and the OfflineDocument
		// row keeps the file name.
		assertTrue(Arrays.equals(Files.readAllBytes(new File("src/main/store/files/docs/agenda.pdf").toPath()), Files.readAllBytes(local.toPath())));
		assertEquals("agenda.pdf", AppDriver.value("SELECT cName FROM OfflineDocument WHERE cUrl = ?", url));

		_app.click("Conference agenda");
		// Tapping a downloaded document again opens a dialog without Download. Delete removes the
		// file, and the status then reads -1.
		assertNull("a downloaded file offers no Download", AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), "Download"));
		_app.click("Delete");
		assertFalse(local.exists());
		assertEquals(-1, Application.getTheDM().getDownloadStatus(url));

		// With the server stopped, a new download fails: the map holds "-1" for it, and exactly
		// one visible row shows the warning icon.
		_server.stop();
		_server = null;
		_app.click("Exhibit hall map");
		_app.click("Download");
		_app.click("OK");
		assertEquals("-1", Application.getTheDM().getUrlsStatusMap().get(ConstantString.STR_URL + "/files/docs/hall-map.svg"));
		assertEquals("the failed row shows its warning", 1, visibleWarnings());
	}

	@Test
	public void aDownloadCutOffIsResumedAtTheNextLaunch() throws Exception
	{
		signIn();
		_app.click("Documents");
		_app.click("Exhibit hall map");
		_app.click("Download");
		_app.click("OK");
		String url = ConstantString.STR_URL + "/files/docs/hall-map.svg";
		// Deleting the file and setting its DocumentManager row back to status 1 makes the store
		// look like an unfinished download. The next launch must fetch it again, reaching "2" with
		// a non-empty file.
		File local = new File(Application.getTheDM().getDownloadedPath(url));
		assertTrue(local.delete());
		StoreMgr.getDevStore(Application.getMasterEventId()).execRawSql("UPDATE DocumentManager SET cStatus = 1 WHERE cUrl = ?",
				new java.util.Vector<String>(Arrays.asList(url)), null);
		_app.launch();
		assertEquals("2", Application.getTheDM().getUrlsStatusMap().get(url));
		assertTrue(local.length() > 0);
	}

	/** A document whose name has no dot cannot start: it fails and the next download still runs; a finished download whose row was queued again meanwhile keeps its row. */
	@Test
	public void aDocumentThatCannotStartFailsAndAQueuedAgainRowIsKept() throws Exception
	{
		signIn();
		_app.click("Documents");
		// The last path segment of this URL has no dot, so its download cannot start and gets
		// "-1"; the agenda download queued after it still completes.
		String odd = ConstantString.STR_URL + "/files/docs/agenda-pdf";
		Application.getTheDM().AddDocToDownload(odd, Application.getMasterEventId(), "0");
		_app.settle();
		assertEquals("-1", Application.getTheDM().getUrlsStatusMap().get(odd));
		_app.click("Conference agenda");
		_app.click("Download");
		_app.click("OK");
		String url = ConstantString.STR_URL + "/files/docs/agenda.pdf";
		assertEquals("2", Application.getTheDM().getUrlsStatusMap().get(url));

		// Setting the finished row to status 3 and then sending a Notify with error code 0 stands
		// for a completion arriving after the row was queued again. The row keeps status 3, and
		// its OfflineDocument entry stays.
		StoreMgr.getDevStore(Application.getMasterEventId()).execRawSql("UPDATE DocumentManager SET cStatus = 3 WHERE cUrl = ?",
				new java.util.Vector<String>(Arrays.asList(url)), null);
		Application.getTheDM().Notify(null, new renvolia.mobile.framework.Response(new renvolia.mobile.framework.ErrorObject(0, ""), Integer.valueOf(0)));
		assertEquals(3, Application.getTheDM().getDownloadStatus(url));
		assertEquals("agenda.pdf", AppDriver.value("SELECT cName FROM OfflineDocument WHERE cUrl = ?", url));
	}

	@Test
	public void uploadPictureStoresTheReturnedUrlOnTheAttendeeAndShowsIt() throws Exception
	{
		signIn();
		_app.click("My profile");
		// Field 0 of the profile form holds the first name, and field 3 holds the picture URL.
		assertEquals("Demo", edit(0));
		_app.click("Upload picture");
		assertTrue(_app.top() instanceof ADDUploadImage);
		_app.click("Choose from Gallery");
		// Choose from Gallery sends a chooser intent; the test answers it with RESULT_OK and a 50
		// by 40 bitmap in the data extra.
		assertEquals(Intent.ACTION_CHOOSER, outside().getAction());
		Bitmap picture = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
		shadowOf(_app.top()).receiveResult(outside(), Activity.RESULT_OK, new Intent().putExtra("data", picture));
		_app.click("Upload");
		_app.settle();
		assertFalse(_app.top() instanceof ADDUploadImage);
		String shown = edit(3);
		// The server returns an uploads URL ending in _ProfilePic.jpg, which is shown in field 3
		// and stored as the Icon of attendee 1001.
		assertTrue(shown, shown.startsWith(ConstantString.STR_URL + "/files/uploads/") && shown.endsWith("_ProfilePic.jpg"));
		assertEquals(shown, AppDriver.value("SELECT Icon FROM Attendee WHERE Id = 1001"));

		// With the server down, the upload fails: the screen stays, Upload remains clickable, the
		// progress view is hidden and the stored Icon keeps the earlier URL.
		_server.stop();
		_server = null;
		_app.click("Upload picture");
		_app.click("Choose from Gallery");
		shadowOf(_app.top()).receiveResult(outside(), Activity.RESULT_OK, new Intent().putExtra("data", picture));
		_app.click("Upload");
		assertTrue("a failed upload stays on the screen", _app.top() instanceof ADDUploadImage);
		assertTrue("and Upload can be tapped again", AppDriver.find(_app.top().getWindow().getDecorView(), "Upload").isClickable());
		assertFalse(_app.top().findViewById(com.tordetec.BEEASHRAE.R.id.prograssUploadFileC).isShown());
		assertEquals(shown, AppDriver.value("SELECT Icon FROM Attendee WHERE Id = 1001"));
	}

	@Test
	public void venueMapShowsTheLocationWithTitleAndAddressAndWithoutLocationPermissionNoMyLocation() throws Exception
	{
		// Both location permissions are denied, so the map text must not report my location as on.
		signIn("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION");
		_app.click("Venue map");
		assertShown("Map Options");
		_app.click("Location");
		assertTrue(_app.top() instanceof MapActivity);
		String map = _app.screen();
		// The map screen's text carries the marker coordinates, the title, the address and the
		// camera centre at zoom 18.
		assertTrue(map, map.contains("Marker at 33.758, -84.3966") && map.contains("Georgia World Congress Center")
				&& map.contains("285 Andrew Young International Blvd NW, Atlanta, GA"));
		assertTrue(map, map.contains("Centre 33.758, -84.3966, zoom 18.0"));
		assertFalse(map, map.contains("My location: on"));
	}

	@Test
	public void twitterLoadsTheBundledPageWithTheHashtags() throws Exception
	{
		signIn();
		_app.click("Twitter");
		assertTrue(_app.top() instanceof TwitterActivity);
		WebView web = AppDriver.views(_app.top().getWindow().getDecorView(), WebView.class).get(0);
		String url = web.getUrl();
		// The web view loads the bundled page with the hashtags URL-encoded (%23 for #, + for a
		// space) and a token in the fragment; the page file itself must read a hashtag parameter.
		assertTrue(url, url.startsWith("file:///android_asset/wwwtwitter/index.html#/twitter?hashtag=%23ASHRAE+%23BEE2026&access_token=placeholder-twitter-token"));
		try (java.io.InputStream page = _app.top().getAssets().open("wwwtwitter/index.html"))
		{
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("hashtag="));
		}
	}

	@Test
	public void facebookReadsThePageFeedAndPostsAStatusThatTheNextReadShows() throws Exception
	{
		signIn();
		_app.click("Facebook");
		assertTrue(_app.top() instanceof FeedActivity);
		AdapterView<?> feed = AppDriver.views(_app.top().getWindow().getDecorView(), AdapterView.class).get(0);
		// Item 0 of the feed adapter is the newest post.
		FeedItem newest = (FeedItem) feed.getAdapter().getItem(0);
		assertEquals("ASHRAE Events", newest.getName());
		assertEquals("Registration opens at 7:30 in Hall B. Welcome to BEE 2026!", newest.getMessage());
		assertEquals("12", newest.getLikeCount());

		// After logging in and posting a status, the feed comes back to its own screen with the
		// new post first, under the user's name.
		_app.click("Log in with Facebook");
		_app.click("Post Status");
		_app.type(0, "See you at the opening keynote!").click("Post");
		assertTrue(_app.top() instanceof FeedActivity);
		FeedItem posted = (FeedItem) feed.getAdapter().getItem(0);
		assertEquals("See you at the opening keynote!", posted.getMessage());
		assertEquals("Demo Dale", posted.getName());

		// A post tapped before the profile has loaded after the login still opens the post screen.
		com.facebook.Profile.setCurrentProfile(null);
		_app.click("Post Status");
		assertTrue(_app.top() instanceof PostActivity);
		_app.back();

		// The refresh after a post empties the list at once, so a layout (here a shorter list) before the reply finds
		// no stale rows.
		((FeedActivity) _app.top()).refreshFeed();
		// Shrinking the list by one pixel forces a layout while the refreshed first page is still
		// pending.
		feed.layout(feed.getLeft(), feed.getTop(), feed.getRight(), feed.getBottom() - 1);

		// The next page then fails (the server stops once the first page's answer waits for the main thread): the
		// footer shows its button, and tapping it loads that page once the server answers again.
		Thread.sleep(3000);
		// The port is kept so that the restarted server listens where the app sends its requests.
		int port = _server.getPort();
		_server.stop();
		_app.settle();
		// The first page still arrives, with the new post on top, even though the server has
		// stopped.
		assertEquals("See you at the opening keynote!", ((FeedItem) feed.getAdapter().getItem(0)).getMessage());
		// Scrolling to the last row asks for the next page, which fails and shows the Load more
		// footer; after the restart, a tap loads it and the count passes 26.
		feed.setSelection(feed.getCount() - 1);
		_app.settle();
		View loadMore = _app.find("Load more");
		assertTrue(_app.screen(), loadMore != null && loadMore.isShown());
		_server = AppDriver.startServer("--port", Integer.toString(port));
		_app.click("Load more");
		assertTrue(_app.screen(), feed.getAdapter().getCount() > 26);
	}

	@Test
	public void purchaseIsAnsweredUnpaidAndTheAppSaysSo() throws Exception
	{
		signIn();
		_app.click("My profile");
		_app.click("Buy full access");
		_app.settle();
		// The app may answer with a dialog or with a toast; either one must carry the message that
		// the device is not authorised to purchase.
		String said = AppDriver.dialog() != null ? _app.screen() : AppDriver.toast();
		assertTrue(said, said.contains(ConstantString.Message.MESSAGE_DEVICE_NOT_AUTHORIZED_FOR_PURCHASE));
	}

	/** Job 15, a plain QR scan: an e-mail (MECARD) or a known exhibitor's code stores the user as its lead; an unknown exhibitor or any other code is refused. */
	@Test
	public void plainScanStoresALeadByEmailOrExhibitorAndRefusesOtherCodes() throws Exception
	{
		signIn();
		// The e-mail card and exhibitor 202 each store a lead, and the home screen stays in front.
		scan("MECARD:N:Lee,Ann;EMAIL:ann@example.com;;");
		scan("https://bee.example.org/ResolveExhibitor.aspx?l=202");
		assertTrue(_app.screen(), _app.top() instanceof ADDHomeScreenActivity);
		for (String code : new String[] { "https://bee.example.org/ResolveExhibitor.aspx?l=999", "EMAIL:no-end@example.com", "hello" })
		{
			// Resetting before each refused code makes sure the toast read belongs to that code
			// alone.
			ShadowToast.reset();
			scan(code);
			assertEquals(code, "Unable to retrieve information. Please check the code you are scanning.", AppDriver.toast());
		}
		// Leads are read in insertion order by rowid: the e-mail first, then the exhibitor id,
		// both with type 23002 and origin 32 for the signed-in user.
		assertEquals("ann@example.com,202", AppDriver.value("SELECT group_concat(ObjectInstance) FROM (SELECT ObjectInstance FROM Lead WHERE AttendeeId = "
			+ Application.getUserId(Application.getMasterEventId()) + " AND ObjectType = 23002 AND Origin = 32 ORDER BY rowid)"));
	}

	/** Opens the plain scanner from home and answers the scanner app with code. */
	private void scan(String code) throws Exception
	{
		_app.click("Scan a code").scan(code);
	}

	/**
	 * Starts a server, launches with the named permissions denied (none by default) and signs in
	 * as demo; the test fails unless home is showing.
	 */
	private void signIn(String... deniedPermissions) throws Exception
	{
		_server = AppDriver.startServer();
		_app.deny(deniedPermissions).launch().signIn("demo", "demo123");
		assertTrue(_app.screen(), _app.top() instanceof ADDHomeScreenActivity);
	}

	private void assertShown(String text)
	{
		assertTrue(_app.screen(), _app.screen().contains(text));
	}

	/**
	 * The last intent the app sent outside itself.
	 */
	private Intent outside()
	{
		return _app.outside.get(_app.outside.size() - 1);
	}

	/**
	 * Text of the n-th edit field on the screen, counted from 0.
	 */
	private String edit(int n)
	{
		return _app.edits().get(n).getText().toString();
	}

	/** Rows of the shown list whose download warning icon is visible. */
	private int visibleWarnings()
	{
		// Only the list's child views are walked, so rows scrolled out of view are not counted. An
		// icon counts when it is shown and was created from the warning resource.
		int n = 0;
		AdapterView<?> list = AppDriver.views(_app.top().getWindow().getDecorView(), AdapterView.class).get(0);
		for (int i = 0; i < list.getChildCount(); i++)
			for (ImageView image : AppDriver.views(list.getChildAt(i), ImageView.class))
				if (image.isShown() && shadowOf(image.getDrawable()).getCreatedFromResId() == ADDUtil.getResource("ic_action_warning.png"))
					n++;
		return n;
	}
}
