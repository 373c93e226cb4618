package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.app.ADDActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.LayoutContext;

/**
 * The guest form, its web page, the floor plan, navigation and the ad cell (JOBS rows 8, 9, 10, 18),
 * each through LayoutManager.Load of its layout in the launched app, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FormsTest
{
	static server.Main _srv;
	static final List<ActivityController<? extends Activity>> _stack = new ArrayList<>();
	static final List<Intent> _outside = new ArrayList<>();
	static final java.util.IdentityHashMap<Object, Boolean> _answered = new java.util.IdentityHashMap<>();

	@BeforeClass
	public static void startServer() throws Exception
	{
		_srv = server.Main.start("--port", "0");
	}

	@AfterClass
	public static void stopServer()
	{
		_srv.stop();
	}

	// ---- the app, driven as the start does ----

	/** Launches the app and waits for its first screen (the sign-in layout on the first launch). */
	static void launch() throws Exception
	{
		ConstantString.STR_URL = _srv.getBaseUrl();
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.READ_CALENDAR",
				"android.permission.WRITE_CALENDAR", "android.permission.ACCESS_FINE_LOCATION");
		_stack.clear();
		if (Application.getTheLM() != null && StoreMgr.getDevStore(1) != null)
		{
			// started before in this sandbox (its state is static): its screens are gone; start over at sign-in
			Application.getTheLM().manageStackForClose(null);
			Application.getTheLM().Load(12000584, null, 1);
		}
		else
			open(new Intent(app, ADDActivity.class));
		waitFor(() -> Application.getTheLM() != null && active() != -1 && !_stack.isEmpty() && !(top() instanceof ADDActivity), 60000);
		settle(1000);
		Dialog d = dialog();
		if (d != null)
			d.dismiss();
	}

	static void open(Intent intent)
	{
		try
		{
			Class<?> cls = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
			if (cls != null && Activity.class.isAssignableFrom(cls))
				_stack.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
			else
				_outside.add(intent);
		}
		catch (ClassNotFoundException e)
		{
		}
	}

	static void pump()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		android.app.Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
			open(i);
		for (ActivityController<? extends Activity> c : new ArrayList<>(_stack))
		{
			org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(c.get()).getLastRequestedPermission();
			if (r != null && _answered.put(r, true) == null)
				c.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
			if (c.get().isFinishing())
			{
				_stack.remove(c);
				destroy(c);
			}
		}
		try
		{
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
		}
	}

	static void destroy(ActivityController<? extends Activity> c)
	{
		try
		{
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		}
		catch (RuntimeException e)
		{
		}
	}

	/** Ends the screens as the app's process end would, so the next test (or test class) starts clean. */
	@org.junit.After
	public void finishAll()
	{
		for (ActivityController<? extends Activity> c : new ArrayList<>(_stack))
			destroy(c);
		_stack.clear();
	}

	static void waitFor(BooleanSupplier done, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out on " + active() + ": " + (_stack.isEmpty() ? "no screen" : screen()));
			pump();
		}
	}

	static void settle(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
			pump();
	}

	/** Loads a layout of the master event as a menu tap does and waits until it is active and loaded. */
	static Layout load(int layoutId, Vector ctx) throws Exception
	{
		Application.getTheLM().Load(layoutId, ctx, 1);
		waitFor(() -> active() == layoutId && Application.getTheLM().getActiveLayout().getContainer() != null, 20000);
		settle(600);
		return Application.getTheLM().getActiveLayout();
	}

	static int active()
	{
		Layout l = Application.getTheLM().getActiveLayout();
		return l == null ? -1 : l.getId();
	}

	static Activity top()
	{
		return _stack.get(_stack.size() - 1).get();
	}

	static Dialog dialog()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static <T extends View> List<T> views(View v, Class<T> type, List<T> out)
	{
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (type.isInstance(v))
			out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), type, out);
		return out;
	}

	static List<EditText> edits()
	{
		return views(top().getWindow().getDecorView(), EditText.class, new ArrayList<>());
	}

	static void tap(String text)
	{
		View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
		List<TextView> texts = new ArrayList<>(views(root, android.widget.Button.class, new ArrayList<>()));
		texts.addAll(views(root, TextView.class, new ArrayList<>()));
		for (TextView t : texts)
			if (t.getText().toString().trim().equalsIgnoreCase(text) && !(t instanceof EditText))
			{
				View c = t;
				while (!c.hasOnClickListeners() && c.getParent() instanceof View)
					c = (View) c.getParent();
				c.performClick();
				settle(800);
				return;
			}
		StringBuilder seen = new StringBuilder();
		for (TextView t : views(root, TextView.class, new ArrayList<>()))
			seen.append(" [").append(t.getText()).append("]");
		throw new AssertionError("nothing shows " + text + " on " + top().getClass().getSimpleName() + ":" + seen + " stack " + _stack.size());
	}

	static String screen()
	{
		StringBuilder seen = new StringBuilder();
		for (TextView t : views(top().getWindow().getDecorView(), TextView.class, new ArrayList<>()))
			seen.append(" [").append(t.getText()).append("]");
		for (android.widget.ListView lv : views(top().getWindow().getDecorView(), android.widget.ListView.class, new ArrayList<>()))
			seen.append(" list of ").append(lv.getCount());
		return seen.toString();
	}

	static boolean shows(String text)
	{
		for (TextView t : views(top().getWindow().getDecorView(), TextView.class, new ArrayList<>()))
			if (t.getText().toString().trim().equalsIgnoreCase(text))
				return true;
		return false;
	}

	static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	static Composite composite(Layout l, int ordinal)
	{
		for (Object o : l.getLayoutCells())
			if (((LayoutCell) o).getLSCell().Ordinal == ordinal)
				return ((LayoutCell) o).getComposite();
		return null;
	}

	static List<String[]> rows(String sql)
	{
		DAOInstanceData d = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, 1);
		List<String[]> out = new ArrayList<>();
		for (Object r : d.RecordList)
		{
			Vector dl = ((DAOInstanceData) r).DataList;
			String[] row = new String[dl.size()];
			for (int i = 0; i < row.length; i++)
				row[i] = ((DAOPropertyData) dl.get(i)).Value;
			out.add(row);
		}
		return out;
	}

	/** Signs in on the server and hands the session to the app, as a sign-in does. */
	static void signIn(String user, String password) throws Exception
	{
		JSONObject data = new JSONObject().put("DataList", new org.json.JSONArray()
				.put(new JSONObject().put("Id", 2300006).put("Value", user))
				.put(new JSONObject().put("Id", 2300008).put("Value", password)));
		HttpURLConnection c = (HttpURLConnection) new URL(_srv.getBaseUrl() + "/Reader.asmx/Login").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream o = c.getOutputStream())
		{
			o.write(new JSONObject().put("loginData", data).put("appKey", "app").toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject d = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("d");
		Application.setUserToken(d.getString("T"), 1);
		Application.setUserId(d.getInt("U"), 1, 1);
		Application.setHomeLayoutId(d.getInt("NL"), 1);
	}

	// ---- the jobs ----

	@Test
	public void guestFormSavesChecksAndNavigates() throws Exception
	{
		launch();
		signIn("demo", "demo123");
		Layout l = load(40000010, null);
		Composite form = composite(l, 0);

		// New: the fields are empty; an empty mandatory field and a wrong e-mail are refused
		tap("New");
		List<EditText> e = edits();
		assertEquals(3, e.size());
		e.get(0).setText("Hal Jones");
		tap("Save");
		assertTrue(toast(), toast().contains("mandatory") && toast().contains("E-mail"));
		assertEquals(0, rows("SELECT * FROM Guest WHERE Name = 'Hal Jones'").size());
		e.get(1).setText("hal.example.org");
		tap("Save");
		assertEquals("Invalid e-mail address", String.valueOf(e.get(1).getError()));
		assertEquals(0, rows("SELECT * FROM Guest WHERE Name = 'Hal Jones'").size());

		// Save: the row is in the store, marked for forward sync, and the form shows the saved record
		e.get(1).setText("hal@example.org");
		assertTrue(form.isDirty());
		tap("Save");
		List<String[]> saved = rows("SELECT Id, Email FROM Guest WHERE Name = 'Hal Jones'");
		assertEquals(1, saved.size());
		assertEquals("hal@example.org", saved.get(0)[1]);
		String id = saved.get(0)[0];
		List<String[]> fwd = rows(rows("SELECT cForwardSyncSQL FROM MCSyncObject WHERE cObjectType = 40001").get(0)[0]);
		assertTrue(fwd.stream().anyMatch(r -> r[0].equals(id)));
		waitFor(() -> id.equals(form.getValue("-1")), 5000);
		assertFalse(form.isDirty());

		// Cancel brings back the saved values
		edits().get(2).setText("Unsaved Co");
		tap("Cancel");
		waitFor(() -> edits().get(2).getText().length() == 0, 5000);

		// Mode 2 asks first, then the server registers the guest (server data) and answers its message
		tap("Register at the desk");
		assertNotNull(dialog());
		tap("OK");
		waitFor(() -> String.valueOf(toast()).contains("Hal Jones is registered"), 5000);

		// Mode 1: the web page opens with the guest's id as its context; Back returns to the form
		tap("About guests");
		waitFor(() -> active() == 40000020, 5000);
		settle(500);
		Layout page = Application.getTheLM().getActiveLayout();
		assertEquals(id, composite(page, 0).getValue("-1"));
		WebView web = views(top().getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
		assertEquals(_srv.getBaseUrl() + "/guests.html", shadowOf(web).getLastLoadedUrl());
		top().onBackPressed();
		waitFor(() -> active() == 40000010 && shows("Delete"), 5000);

		// Delete empties the form (the layout's pub/sub starts a new record) and removes the row
		tap("Delete");
		waitFor(() -> rows("SELECT * FROM Guest WHERE Id = " + id).isEmpty(), 5000);
		settle(500);
		assertEquals("-1", form.getValue("-1"));

		// Change Password opens 12000835; unmatched passwords are refused by the server's answer
		tap("Change Password");
		waitFor(() -> active() == 12000835, 5000);
		settle(500);
		edits().get(0).setText("demo123");
		edits().get(1).setText("newpass1");
		edits().get(2).setText("newpass2");
		tap("Change Password");
		waitFor(() -> String.valueOf(toast()).contains("Passwords do not match"), 5000);
		edits().get(2).setText("newpass1");
		tap("Change Password");
		waitFor(() -> String.valueOf(toast()).contains("Your password has been changed"), 5000);
	}

	@Test
	public void floorPlanLoadsTheDownloadedSvgAndThePageLogsInAgain() throws Exception
	{
		launch();
		Layout l = load(40000022, null);
		assertEquals("The map is being downloaded for first time use, please try again after a few moments. Thank you.", toast());
		String svg = _srv.getBaseUrl() + "/floorplan.svg";
		waitFor(() -> Application.getTheDM().getDownloadStatus(svg) == 2, 10000);
		top().onBackPressed();
		settle(800);
		load(40000022, null);
		WebView web = views(top().getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:/") && url.endsWith(".svg"));
		assertTrue(new java.io.File(Application.getTheDM().getDownloadedPath(svg)).length() > 100);

		// re-login with the stored login data: a good one stores the new token, a stale one is refused
		renvolia.mobile.framework.ui.HTMLView page = (renvolia.mobile.framework.ui.HTMLView) composite(Application.getTheLM().getActiveLayout(), 0);
		Application.getTheConfigMgr().setValue(5, "{\"DataList\":[{\"Id\":2300006,\"Value\":\"demo\"},{\"Id\":2300008,\"Value\":\"wrong\"}]}", 1);
		page.Login();
		waitFor(() -> String.valueOf(toast()).contains("Invalid user name or password"), 5000);
		Application.getTheConfigMgr().setValue(5, "{\"DataList\":[{\"Id\":2300006,\"Value\":\"guest\"},{\"Id\":2300008,\"Value\":\"guest123\"}]}", 1);
		Application.setUserToken("", 1);
		page.Login();
		waitFor(() -> Application.getUserToken(1).length() > 0, 5000);
	}

	@Test
	public void adCellRotatesTwoAdsAndATapOpensItsLinkAndIsAudited() throws Exception
	{
		launch();
		Layout l = load(40000050, null);
		waitFor(() -> views(top().getWindow().getDecorView(), ImageView.class, new ArrayList<>()).stream()
				.anyMatch(v -> String.valueOf(v.getContentDescription()).matches("CoolAir Systems|GreenHeat Pumps")), 5000);
		ImageView ad = views(top().getWindow().getDecorView(), ImageView.class, new ArrayList<>()).stream()
				.filter(v -> String.valueOf(v.getContentDescription()).matches("CoolAir Systems|GreenHeat Pumps")).findFirst().get();
		String first = String.valueOf(ad.getContentDescription());
		composite(l, 0).Refresh(null);
		settle(300);
		String second = String.valueOf(ad.getContentDescription());
		assertTrue(first + " then " + second, !first.equals(second) && second.matches("CoolAir Systems|GreenHeat Pumps"));
		composite(l, 0).Refresh(null);
		settle(300);
		assertEquals(first, String.valueOf(ad.getContentDescription()));

		_outside.clear();
		ad.performClick();
		settle(800);
		String link = first.startsWith("CoolAir") ? "https://www.example.com/coolair" : "https://www.example.com/greenheat";
		assertTrue(_outside.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()) && link.equals(String.valueOf(i.getData()))));
		String id = first.startsWith("CoolAir") ? "401" : "402";
		waitFor(() -> !rows("SELECT ActionId FROM AuditLog WHERE ObjectType = '20012' AND ObjectInstance = '" + id + "'").isEmpty(), 5000);

		// the social headers use the class-3 ad
		assertEquals(403, Application.getTheAM(1).GetPtAd()._AdvertiserID);
	}

	@Test
	public void localActionAndHome() throws Exception
	{
		launch();
		signIn("guest", "guest123");
		load(12002367, null);
		load(40000010, null);
		tap("Pause auto sync");
		waitFor(() -> "Periodic sync disabled".equals(toast()), 5000);
		assertFalse(Application.isAutoSyncEnabled());

		View home = views(top().getWindow().getDecorView(), ImageView.class, new ArrayList<>()).stream()
				.filter(v -> "Home".equals(String.valueOf(v.getContentDescription()))).findFirst().get();
		home.performClick();
		waitFor(() -> active() == 12002367 && !shows("Pause auto sync"), 10000);
	}

	@Test
	public void choosingAnEventDownloadsItsStoreAndSwitchingGoesBackToTheList() throws Exception
	{
		launch();
		signIn("demo", "demo123");
		load(12001314, null);
		waitFor(() -> shows("BEE ASHRAE Winter Conference") && shows("BEE ASHRAE Building Performance Summit"), 5000);
		android.widget.ListView lv = views(top().getWindow().getDecorView(), android.widget.ListView.class, new ArrayList<>()).get(0);
		int row = 0;
		while (row < lv.getCount() - 1 && views(lv.getAdapter().getView(row, null, lv), TextView.class, new ArrayList<>()).stream()
				.noneMatch(t -> t.getText().toString().contains("Winter")))
			row++;
		lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, lv.getItemIdAtPosition(row));
		waitFor(() -> active() == 40000060 && shows("Open this event"), 5000);
		settle(500);
		assertEquals("2", composite(Application.getTheLM().getActiveLayout(), 0).getValue("-1"));
		tap("Open this event");
		waitFor(() -> Application.getTheLM().getActiveLayout().getEventId() == 2, 30000);
		assertTrue(StoreMgr.checkDataBaseFileExistence(2));
		assertEquals(Application.getHomeLayoutId(2), active());

		Application.switchEvent();
		waitFor(() -> active() == 12001314, 10000);
	}
}
