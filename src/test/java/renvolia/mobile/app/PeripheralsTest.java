package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.app.socialmedia.facebook.FeedActivity;
import renvolia.mobile.app.socialmedia.twitter.TwitterActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * Jobs 19-23 and 26 (documents, upload picture, map, Twitter, Facebook, purchase), each from the
 * home screen of the running app, signed in as demo, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PeripheralsTest
{
	private server.Main _server;
	private final List<ActivityController<? extends Activity>> _stack = new ArrayList<>();
	private Intent _outside;
	private long _lastPump;

	@After
	public void stop()
	{
		for (ActivityController<? extends Activity> c : _stack)
			if (!c.get().isDestroyed())
				c.get().finish();
		if (_server != null)
			_server.stop();
	}

	@Test
	public void documentsDownloadShowsOnTheRowThenDeleteAndAFailedDownloadWhileTheServerIsDown() throws Exception
	{
		signIn(null);
		click("Documents");
		click("Conference agenda");
		assertShown("Download");
		click("Download");
		click("OK");
		String url = ConstantString.STR_URL + "/files/docs/agenda.pdf";
		assertEquals("2", Application.getTheDM().getUrlsStatusMap().get(url));
		File local = new File(Application.getTheDM().getDownloadedPath(url));
		assertTrue(Arrays.equals(Files.readAllBytes(new File("src/main/store/files/docs/agenda.pdf").toPath()), Files.readAllBytes(local.toPath())));
		assertEquals("agenda.pdf", sql(0, "SELECT cName FROM OfflineDocument WHERE cUrl = ?", url));

		click("Conference agenda");
		assertNull("a downloaded file offers no Download", find(dialog().getWindow().getDecorView(), "Download"));
		click("Delete");
		assertFalse(local.exists());
		assertEquals(-1, Application.getTheDM().getDownloadStatus(url));

		_server.stop();
		_server = null;
		click("Exhibit hall map");
		click("Download");
		click("OK");
		assertEquals("-1", Application.getTheDM().getUrlsStatusMap().get(ConstantString.STR_URL + "/files/docs/hall-map.svg"));
		assertEquals("the failed row shows its warning", 1, visibleWarnings());
	}

	@Test
	public void aDownloadCutOffIsResumedAtTheNextLaunch() throws Exception
	{
		signIn(null);
		click("Documents");
		click("Exhibit hall map");
		click("Download");
		click("OK");
		String url = ConstantString.STR_URL + "/files/docs/hall-map.svg";
		File local = new File(Application.getTheDM().getDownloadedPath(url));
		assertTrue(local.delete());
		StoreMgr.getDevStore(Application.getMasterEventId()).execRawSql("UPDATE DocumentManager SET cStatus = 1 WHERE cUrl = ?",
				new java.util.Vector<String>(Arrays.asList(url)), null);
		launch();
		assertEquals("2", Application.getTheDM().getUrlsStatusMap().get(url));
		assertTrue(local.length() > 0);
	}

	@Test
	public void uploadPictureStoresTheReturnedUrlOnTheAttendeeAndShowsIt() throws Exception
	{
		signIn(null);
		click("My profile");
		assertEquals("Demo", edit(0));
		click("Upload picture");
		assertTrue(top() instanceof ADDUploadImage);
		click("Choose from Gallery");
		assertEquals(Intent.ACTION_CHOOSER, _outside.getAction());
		Bitmap picture = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
		shadowOf(top()).receiveResult(_outside, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		click("Upload");
		settle();
		assertFalse(top() instanceof ADDUploadImage);
		String shown = edit(3);
		assertTrue(shown, shown.startsWith(ConstantString.STR_URL + "/files/uploads/") && shown.endsWith("_ProfilePic.jpg"));
		assertEquals(shown, sql(0, "SELECT Icon FROM Attendee WHERE Id = 1001"));

		_server.stop();
		_server = null;
		click("Upload picture");
		click("Choose from Gallery");
		shadowOf(top()).receiveResult(_outside, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		click("Upload");
		assertTrue("a failed upload stays on the screen", top() instanceof ADDUploadImage);
		assertTrue("and Upload can be tapped again", find(top().getWindow().getDecorView(), "Upload").isClickable());
		assertFalse(top().findViewById(com.tordetec.BEEASHRAE.R.id.prograssUploadFileC).isShown());
		assertEquals(shown, sql(0, "SELECT Icon FROM Attendee WHERE Id = 1001"));
	}

	@Test
	public void venueMapShowsTheLocationWithTitleAndAddressAndWithoutLocationPermissionNoMyLocation() throws Exception
	{
		signIn("ACCESS_FINE_LOCATION,ACCESS_COARSE_LOCATION");
		click("Venue map");
		assertShown("Map Options");
		click("Location");
		assertTrue(top() instanceof MapActivity);
		String map = screen();
		assertTrue(map, map.contains("Marker at 33.758, -84.3966") && map.contains("Georgia World Congress Center")
				&& map.contains("285 Andrew Young International Blvd NW, Atlanta, GA"));
		assertFalse(map, map.contains("My location: on"));
	}

	@Test
	public void twitterLoadsTheBundledPageWithTheHashtags() throws Exception
	{
		signIn(null);
		click("Twitter");
		assertTrue(top() instanceof TwitterActivity);
		WebView web = find(top().getWindow().getDecorView(), WebView.class);
		String url = web.getUrl();
		assertTrue(url, url.startsWith("file:///android_asset/wwwtwitter/index.html#/twitter?hashtag=%23ASHRAE+%23BEE2026"));
		try (java.io.InputStream page = top().getAssets().open("wwwtwitter/index.html"))
		{
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("hashtag="));
		}
	}

	@Test
	public void facebookShowsThatTheServiceRefusesAndOfflineClosesTheScreen() throws Exception
	{
		signIn(null);
		click("Facebook");
		assertTrue(top() instanceof FeedActivity);
		assertShown("Facebook is not available.");
		click("Ok");
		click("Log in with Facebook");
		assertEquals("Facebook is not available", ShadowToast.getTextOfLatestToast());
		click("Retry");
		assertShown("Facebook is not available.");
		click("Ok");
		back();

		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		click("Facebook");
		assertShown("Unable to connect to the server. Please try again when there is network coverage");
		click("Ok");
		assertFalse(top() instanceof FeedActivity);
	}

	@Test
	public void purchaseIsAnsweredUnpaidAndTheAppSaysSo() throws Exception
	{
		signIn(null);
		click("My profile");
		click("Buy full access");
		settle();
		String said = dialog() != null ? screen() : ShadowToast.getTextOfLatestToast();
		assertTrue(said, said.contains(ConstantString.Message.MESSAGE_DEVICE_NOT_AUTHORIZED_FOR_PURCHASE));
	}

	// ---- driving the app: the start's way (until the shared AppDriver is on main) ----

	private void signIn(String deniedPermissions) throws Exception
	{
		File data = Files.createTempDirectory("periph-server").toFile();
		_server = server.Main.start("--port", "0", "--data", data.getPath());
		ConstantString.STR_URL = _server.getBaseUrl();
		android.app.Application app = RuntimeEnvironment.getApplication();
		for (String p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
			if (deniedPermissions == null || !deniedPermissions.contains(p.replace("android.permission.", "")))
				shadowOf(app).grantPermissions(p);
			else
				shadowOf(app).denyPermissions(p);
		launch();
		edits(top().getWindow().getDecorView(), null);
		type(0, "demo");
		type(1, "demo123");
		click("Sign In");
		if (dialog() != null && find(dialog().getWindow().getDecorView(), "Skip") != null)
			click("Skip");
		assertTrue(screen(), top() instanceof ADDHomeScreenActivity);
	}

	private void launch() throws Exception
	{
		for (ActivityController<? extends Activity> c : _stack)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		_stack.clear();
		for (String name : new String[] { "_application", "_hasPermissions" })
		{
			java.lang.reflect.Field f = ADDApp.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("_application") ? null : Boolean.FALSE);
		}
		open(new Intent(RuntimeEnvironment.getApplication(), ADDActivity.class));
		_lastPump = System.currentTimeMillis();
		long end = System.currentTimeMillis() + 30000;
		while (top() instanceof ADDActivity && System.currentTimeMillis() < end)
			pump();
		settle();
	}

	private void open(Intent intent)
	{
		Class<?> cls = null;
		try
		{
			cls = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
		}
		if (cls == null || !Activity.class.isAssignableFrom(cls))
		{
			_outside = intent;
			return;
		}
		if (!_stack.isEmpty())
			_stack.get(_stack.size() - 1).pause();
		_stack.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
	}

	private void pump() throws InterruptedException
	{
		long t = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, t - _lastPump)));
		_lastPump = t;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			open(i);
		for (ActivityController<? extends Activity> c : new ArrayList<>(_stack))
			if (c.get().isFinishing() || c.get().isDestroyed())
			{
				_stack.remove(c);
				if (!c.get().isDestroyed())
					c.pause().stop().destroy();
				if (!_stack.isEmpty())
					_stack.get(_stack.size() - 1).resume();
			}
		Thread.sleep(20);
	}

	/** Runs the app until the screen stays the same for a second with no progress dialog (at most 20 s). */
	private void settle() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000, since = System.currentTimeMillis();
		String last = screen();
		while (System.currentTimeMillis() < end && !_stack.isEmpty())
		{
			pump();
			String s = screen();
			if (!s.equals(last))
			{
				last = s;
				since = System.currentTimeMillis();
			}
			else if (System.currentTimeMillis() - since >= 1000 && !(dialog() instanceof ProgressDialog))
				return;
		}
	}

	private Activity top()
	{
		return _stack.isEmpty() ? null : _stack.get(_stack.size() - 1).get();
	}

	private static Dialog dialog()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** The texts of the top screen and its dialog, one a line. */
	private String screen()
	{
		StringBuilder s = new StringBuilder();
		if (top() != null)
			texts(top().getWindow().getDecorView(), s);
		if (dialog() != null)
			texts(dialog().getWindow().getDecorView(), s);
		return s.toString();
	}

	private static void texts(View v, StringBuilder s)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			s.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), s);
	}

	private void assertShown(String text)
	{
		assertTrue(screen(), screen().contains(text));
	}

	/** The first visible view showing the text (a TextView) in v, one that can be clicked when there is one. */
	private static View find(View v, String text)
	{
		List<View> found = new ArrayList<>();
		find(v, text, found);
		for (View f : found)
			if (handler(f).hasOnClickListeners() || handler(f).getParent() instanceof AdapterView)
				return f;
		return found.isEmpty() ? null : found.get(0);
	}

	private static void find(View v, String text, List<View> found)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), text, found);
	}

	/** The view itself or its nearest parent (below a list) with a click handler. */
	private static View handler(View v)
	{
		View c = v;
		while (!c.hasOnClickListeners() && c.getParent() instanceof View && !(c.getParent() instanceof AdapterView))
			c = (View) c.getParent();
		return c.hasOnClickListeners() || c.getParent() instanceof AdapterView ? c : v;
	}

	private static <T extends View> T find(View v, Class<T> type)
	{
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				T f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Clicks what shows the text (the dialog first): a list row gets an item click, a view its nearest click handler. */
	private void click(String text) throws InterruptedException
	{
		View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
		View v = find(root, text);
		assertNotNull("nothing shows " + text + " in\n" + screen(), v);
		View c = handler(v);
		if (!c.hasOnClickListeners() && c.getParent() instanceof AdapterView)
		{
			AdapterView<?> list = (AdapterView<?>) c.getParent();
			int pos = list.getPositionForView(c);
			list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
		}
		else
			c.performClick();
		settle();
	}

	private void back() throws InterruptedException
	{
		top().onBackPressed();
		settle();
	}

	private List<EditText> edits(View v, List<EditText> out)
	{
		if (out == null)
			out = new ArrayList<>();
		if (v instanceof EditText && v.getVisibility() == View.VISIBLE)
			out.add((EditText) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				edits(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	private void type(int n, String text)
	{
		edits(top().getWindow().getDecorView(), null).get(n).setText(text);
	}

	private String edit(int n)
	{
		return edits(top().getWindow().getDecorView(), null).get(n).getText().toString();
	}

	/** Rows of the shown list whose download warning icon is visible. */
	private int visibleWarnings()
	{
		int n = 0;
		AdapterView<?> list = find(top().getWindow().getDecorView(), AdapterView.class);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			List<ImageView> images = new ArrayList<>();
			collect(list.getChildAt(i), images);
			for (ImageView image : images)
				if (image.isShown() && shadowOf(image.getDrawable()).getCreatedFromResId() == ADDUtil.getResource("ic_action_warning.png"))
					n++;
		}
		return n;
	}

	private static void collect(View v, List<ImageView> out)
	{
		if (v instanceof ImageView)
			out.add((ImageView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** A value from the app's store: the current event's (0) or the master store (1). */
	private static String sql(int master, String sql, String... args)
	{
		int eventId = master == 1 ? Application.getMasterEventId() : Application.getCurrentEventId() == 0 ? Application.getMasterEventId() : Application.getCurrentEventId();
		DAOInstanceData d = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, args, eventId);
		return d.RecordList == null || d.RecordList.isEmpty() ? null
				: ((DAOPropertyData) ((DAOInstanceData) d.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
	}
}
