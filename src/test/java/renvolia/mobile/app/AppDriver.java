package renvolia.mobile.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * Drives the app in a Robolectric test, and in the start (start/…/StartSession, through outside and
 * answered): runs the main looper in step with real time so the app's threads, schedulers and handler
 * posts go on, answers permission requests, follows the activities the app starts and finishes, and
 * finds and clicks views by their text.
 */
public class AppDriver
{
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The intents the app started that open no activity of its own (a browser, a chooser), in order. */
	public final List<Intent> outside = new ArrayList<>();
	private final IdentityHashMap<Object, Boolean> _answered = new IdentityHashMap<>();
	private final IdentityHashMap<Object, Boolean> _paused = new IdentityHashMap<>();
	private List<String> _deny = new ArrayList<>();
	private long _lastPump = System.currentTimeMillis();
	private boolean _calendar;

	private static File _serverData;

	/** Starts the stand-in server on a free port with its own data folder and points the app at it. */
	public static server.Main startServer(String... args) throws Exception
	{
		_serverData = Files.createTempDirectory("server").toFile();
		List<String> a = new ArrayList<>(Arrays.asList("--port", "0", "--data", _serverData.getPath()));
		a.addAll(Arrays.asList(args));
		server.Main s = server.Main.start(a.toArray(new String[0]));
		ConstantString.STR_URL = s.getBaseUrl();
		com.facebook.FacebookSdk.GRAPH_URL = s.getGraphUrl();
		return s;
	}

	/** A store script folder for startServer("--script", ...): the store's src/main/store/*.sql, then the given SQL. */
	public static String storeScript(String sql) throws Exception
	{
		File dir = Files.createTempDirectory("store").toFile();
		for (File f : new File("src/main/store").listFiles((d, n) -> n.endsWith(".sql")))
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		Files.write(new File(dir, "99-test.sql").toPath(), sql.getBytes(StandardCharsets.UTF_8));
		return dir.getPath();
	}

	/** The rows of a query on the last started server's data: its store, and its own tables as srv.*. */
	public static List<Object[]> serverRows(String sql, Object... args) throws Exception
	{
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(_serverData, "store.db")))
		{
			c.createStatement().execute("ATTACH DATABASE '" + new File(_serverData, "server.db") + "' AS srv");
			PreparedStatement st = c.prepareStatement(sql);
			for (int i = 0; i < args.length; i++)
				st.setObject(i + 1, args[i]);
			List<Object[]> rows = new ArrayList<>();
			ResultSet rs = st.executeQuery();
			while (rs.next())
			{
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = rs.getObject(i + 1);
				rows.add(row);
			}
			return rows;
		}
	}

	/** The rows of a query on the app's store of the master event, each value as the store gives it. */
	public static List<String[]> rows(String sql, String... args)
	{
		DAOInstanceData d = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, args.length == 0 ? null : args, Application.getMasterEventId());
		List<String[]> out = new ArrayList<>();
		for (Object r : d.RecordList)
		{
			List<?> dl = ((DAOInstanceData) r).DataList;
			String[] row = new String[dl.size()];
			for (int i = 0; i < row.length; i++)
				row[i] = ((DAOPropertyData) dl.get(i)).Value;
			out.add(row);
		}
		return out;
	}

	/** The first value of a query on the app's store of the master event ("" when there is none). */
	public static String value(String sql, String... args)
	{
		return FilterRequestLocal.GetReturnValue(StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, args.length == 0 ? null : args, Application.getMasterEventId()));
	}

	/** Permissions (full or short names, or "all") the next launch answers with a denial. */
	public AppDriver deny(String... permissions)
	{
		_deny = Arrays.asList(permissions);
		return this;
	}

	/**
	 * Launches ADDActivity as a new process would: the app's process-wide state (framework application,
	 * permission flag) is cleared, permissions not denied are granted, then the app runs until it settles
	 * and goes on to sign-in as a user with an account does (toSignIn).
	 */
	public AppDriver launch() throws Exception
	{
		finishAll();
		setStatic(ADDApp.class, "_application", null);
		setStatic(ADDApp.class, "_hasPermissions", false);
		android.app.Application app = RuntimeEnvironment.getApplication();
		// the device's calendar (a stand-in provider), kept across launches as on a device
		if (!_calendar)
			Robolectric.buildContentProvider(com.android.providers.calendar.CalendarProvider.class).create("com.android.calendar");
		_calendar = true;
		for (String p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
			if (!denied(p))
				shadowOf(app).grantPermissions(p);
			else
				shadowOf(app).denyPermissions(p);
		open(new Intent(app, ADDActivity.class));
		long end = now() + 30000;
		while (top() instanceof ADDActivity && now() < end)
			pump();
		return settle().toSignIn();
	}

	/** On the registration screen (the first screen while nobody has registered on the device), "I have an account" opens sign-in. */
	public AppDriver toSignIn() throws InterruptedException
	{
		return top() != null && find("I have an account") != null ? click("I have an account") : this;
	}

	/** Signs in from the sign-in (or registration) screen, answering the sync prompt that follows with Skip. */
	public AppDriver signIn(String user, String password) throws InterruptedException
	{
		return toSignIn().type(0, user).type(1, password).click("Sign In").skipSync();
	}

	/** Skips the sync prompt when it shows. */
	public AppDriver skipSync() throws InterruptedException
	{
		return dialog() != null && find("Skip") != null ? click("Skip") : this;
	}

	/** Runs the app until the condition holds; fails with the screen after ms. */
	public AppDriver waitFor(BooleanSupplier done, long ms) throws InterruptedException
	{
		long end = now() + ms;
		while (!done.getAsBoolean())
		{
			if (now() > end)
				throw new AssertionError("timed out on:\n" + screen());
			pump();
		}
		return this;
	}

	public static void setStatic(Class<?> cls, String name, Object value) throws Exception
	{
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private boolean denied(String p)
	{
		return _deny.contains("all") || _deny.contains(p) || _deny.contains(p.replace("android.permission.", ""));
	}

	/** Finishes and destroys every activity the driver holds. */
	public void finishAll()
	{
		for (ActivityController<? extends Activity> c : stack)
			if (!c.get().isDestroyed())
				(_paused.remove(c) != null ? c : c.pause()).stop().destroy();
		stack.clear();
	}

	/** Runs the app until the screen (and toasts) stay the same for 1.5 s with no progress dialog, at most 30 s. */
	public AppDriver settle() throws InterruptedException
	{
		return settle(30000, 1500);
	}

	public AppDriver settle(long maxMs, long quietMs) throws InterruptedException
	{
		long end = now() + maxMs, since = now();
		String last = state();
		while (now() < end && !stack.isEmpty())
		{
			pump();
			String s = state();
			if (!s.equals(last))
			{
				last = s;
				since = now();
			}
			else if (now() - since >= quietMs && !(dialog() instanceof ProgressDialog))
				break;
		}
		return this;
	}

	/** Runs the main looper's due work, moving its clock on by the real time passed, and follows the activities. */
	public void pump() throws InterruptedException
	{
		long t = now();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, t - _lastPump)));
		_lastPump = t;
		follow();
		Thread.sleep(20);
	}

	private static long now()
	{
		return System.currentTimeMillis();
	}

	private void follow()
	{
		android.app.Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
			open(i);
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack))
		{
			ShadowActivity.PermissionsRequest r = shadowOf(c.get()).getLastRequestedPermission();
			if (r != null && !_answered.containsKey(r))
			{
				_answered.put(r, true);
				int[] results = new int[r.requestedPermissions.length];
				for (int k = 0; k < results.length; k++)
				{
					results[k] = denied(r.requestedPermissions[k]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
					answered(r.requestedPermissions[k], results[k] == 0);
					if (results[k] == 0)
						shadowOf(app).grantPermissions(r.requestedPermissions[k]);
				}
				c.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
			}
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack))
			if (c.get().isFinishing() || c.get().isDestroyed())
			{
				result(c);
				stack.remove(c);
				if (!c.get().isDestroyed())
					(_paused.remove(c) != null ? c : c.pause()).stop().destroy();
			}
		if (!stack.isEmpty() && _paused.remove(stack.get(stack.size() - 1)) != null)
			stack.get(stack.size() - 1).resume();
	}

	/** Hands a finishing activity's result to the activity below it, when that one started it for a result. */
	private void result(ActivityController<? extends Activity> c)
	{
		int i = stack.indexOf(c);
		if (i < 1 || !c.get().isFinishing())
			return;
		try
		{
			shadowOf(stack.get(i - 1).get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
		}
		catch (RuntimeException e)
		{
			// not started for a result
		}
	}

	private void open(Intent intent)
	{
		Class<?> cls = null;
		try
		{
			if (intent.getComponent() != null)
				cls = Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
		}
		if (cls == null || !Activity.class.isAssignableFrom(cls))
		{
			outside(intent);
			return;
		}
		if (!stack.isEmpty() && _paused.put(stack.get(stack.size() - 1), true) == null)
			stack.get(stack.size() - 1).pause();
		stack.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
	}

	/** An intent the app started that opens no activity of its own: kept in outside. */
	protected void outside(Intent intent)
	{
		outside.add(intent);
	}

	/** A permission request the driver answered. */
	protected void answered(String permission, boolean granted)
	{
	}

	/** The activity on top, or null when the app has closed. */
	public Activity top()
	{
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The last shown dialog still showing, or null. */
	public static Dialog dialog()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	public static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	/** The window a person acts on: the showing dialog's, else the top activity's. */
	private View window()
	{
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	/** The texts the top activity and its dialog show, one a line (edit fields as their text). */
	public String screen()
	{
		StringBuilder s = new StringBuilder();
		if (top() != null)
			texts(top().getWindow().getDecorView(), s);
		if (dialog() != null)
			texts(dialog().getWindow().getDecorView(), s.append("-- dialog --\n"));
		return s.toString();
	}

	private String state()
	{
		return (top() == null ? "" : top().toString()) + screen() + ShadowToast.shownToastCount();
	}

	private static void texts(View v, StringBuilder s)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof AdapterView)
			for (View row : rows((AdapterView<?>) v))
				texts(row, s);
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			s.append(((TextView) v).getText().toString().trim()).append("\n");
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), s);
	}

	private static List<View> rows(AdapterView<?> list)
	{
		List<View> rows = new ArrayList<>();
		Adapter a = list.getAdapter();
		if (list.getChildCount() > 0)
			for (int i = 0; i < list.getChildCount(); i++)
				rows.add(list.getChildAt(i));
		else
			for (int i = 0; a != null && i < a.getCount() && i < 50; i++)
				rows.add(a.getView(i, null, list));
		return rows;
	}

	/** The first visible view of the dialog or top activity whose text is the given one (case ignored), or null. */
	public View find(String text)
	{
		return find(window(), text);
	}

	public static View find(View v, String text)
	{
		return find(v, text, false);
	}

	/** The first such view in v; with clickable, only one that is or lies in a clickable view. */
	public static View find(View v, String text, boolean clickable)
	{
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if ((v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)
				|| v.getContentDescription() != null && v.getContentDescription().toString().equalsIgnoreCase(text))
				&& (!clickable || clickable(v) != null))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View f = find(((ViewGroup) v).getChildAt(i), text, clickable);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The view or its nearest ancestor with a click handler, else the nearest that is clickable, or null. */
	private static View clickable(View v)
	{
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null)
			if (c.hasOnClickListeners())
				return c;
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null)
			if (c.isClickable())
				return c;
		return null;
	}

	/** Clicks the list row containing the text, or the clickable view showing it (or its clickable parent), then settles. */
	public AppDriver click(String text) throws InterruptedException
	{
		if (!clickRow(window(), text))
		{
			View v = find(window(), text, true);
			if (v == null)
				throw new AssertionError("nothing to click shows \"" + text + "\" on:\n" + screen());
			clickable(v).performClick();
		}
		return settle();
	}

	private static boolean clickRow(View v, String text)
	{
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof AdapterView)
		{
			AdapterView<?> list = (AdapterView<?>) v;
			List<View> rows = rows(list);
			for (int i = 0; i < rows.size(); i++)
				if (find(rows.get(i), text) != null)
				{
					// a view of the row with its own click handler takes the click, as under a finger
					View h = find(rows.get(i), text);
					while (!h.hasOnClickListeners() && h != rows.get(i))
						h = (View) h.getParent();
					int pos = list.getChildCount() > 0 ? list.getFirstVisiblePosition() + i : i;
					if (h.hasOnClickListeners())
						h.performClick();
					else
						list.performItemClick(rows.get(i), pos, list.getItemIdAtPosition(pos));
					return true;
				}
			return false;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickRow(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** The back key, on the showing dialog or the top activity, then settles. */
	public AppDriver back() throws InterruptedException
	{
		if (dialog() != null)
			dialog().onBackPressed();
		else
			top().onBackPressed();
		return settle();
	}

	/** Answers the scanner app that the top screen started with the code, as that app would, then settles. */
	public AppDriver scan(String code) throws InterruptedException
	{
		Activity from = top();
		Intent scan = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		return settle();
	}

	/** Turns the device's network off (null info) or back on (a connected Wi-Fi network). */
	public static void network(boolean on)
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The visible views of the type in v (v itself included), in screen order. */
	public static <T extends View> List<T> views(View v, Class<T> type)
	{
		List<T> out = new ArrayList<>();
		views(v, type, out);
		return out;
	}

	private static <T extends View> void views(View v, Class<T> type, List<T> out)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (type.isInstance(v))
			out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), type, out);
	}

	/** The edit fields of the dialog or top activity, in screen order. */
	public List<EditText> edits()
	{
		return views(window(), EditText.class);
	}

	/** A finger on the check box of the list row with the text (the row's right edge when it has none), scrolled to when not shown, then settles. */
	public AppDriver tick(String text) throws InterruptedException
	{
		for (AdapterView<?> list : views(window(), AdapterView.class))
			for (int pass = 0; pass < 2; pass++)
			{
				for (int i = 0; i < list.getChildCount(); i++)
					if (find(list.getChildAt(i), text) != null)
					{
						View row = list.getChildAt(i);
						List<CompoundButton> box = views(row, CompoundButton.class);
						int[] l = new int[2], b = new int[2];
						list.getLocationInWindow(l);
						if (!box.isEmpty())
							box.get(0).getLocationInWindow(b);
						float x = box.isEmpty() ? list.getWidth() - 10 : b[0] - l[0] + box.get(0).getWidth() / 2f;
						float y = row.getTop() + row.getHeight() / 2f;
						drag(list, x, y, x, y);
						return settle();
					}
				for (int p = 0; pass == 0 && p < list.getCount(); p++)
					if (find(list.getAdapter().getView(p, null, list), text) != null)
					{
						list.setSelection(p);
						settle();
						break;
					}
			}
		throw new AssertionError("no list row shows \"" + text + "\" on:\n" + screen());
	}

	/** A finger put down on v at (x1, y1), moved to (x2, y2) and lifted, in v's coordinates; the app runs between the steps. */
	public void drag(View v, float x1, float y1, float x2, float y2) throws InterruptedException
	{
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10 && (x1 != x2 || y1 != y2); i++)
		{
			pump();
			v.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		pump();
		v.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Picks the option showing the text in dropdown n (0 first) of the dialog or top activity, then settles. */
	public AppDriver choose(int n, String text) throws InterruptedException
	{
		if (!choose(views(window(), Spinner.class).get(n), text))
			throw new AssertionError("no option \"" + text + "\" in dropdown " + n);
		return settle();
	}

	/** Picks the option of the dropdown that shows the text, as a finger on its list would. */
	public static boolean choose(Spinner s, String text)
	{
		for (int i = 0; i < s.getCount(); i++)
			if (find(s.getAdapter().getView(i, null, s), text) != null)
			{
				s.setSelection(i);
				return true;
			}
		return false;
	}

	/** Types the text into edit field n (0 first) of the dialog or top activity. */
	public AppDriver type(int n, String text)
	{
		EditText e = edits().get(n);
		e.requestFocus();
		e.setText(text);
		return this;
	}
}
