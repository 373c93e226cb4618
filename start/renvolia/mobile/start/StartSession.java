/*
 * Drives one interactive app session. A daemon thread copies standard input lines into a queue.
 * The main loop polls that queue every 50 ms, runs each command, prints the screen, and between
 * commands pumps the looper and reprints once the screen has held still for 1.5 s. describe walks
 * the view tree into text and refills the numbered _edits and _images lists, so the type, choose
 * and image commands call it first and their numbers match the last listing. Scanner and picker
 * intents are parked in _scanFrom and _scanIntent by outside, and the scan, pick and back commands
 * send the answer through scanned.
 */
package renvolia.mobile.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.app.AppDriver;
import renvolia.mobile.framework.ConstantString;

/**
 * One session of the app: launches ADDActivity through AppDriver, which keeps the main looper running in
 * step with real time (so the app's threads, Scheduler and Handler posts run) and follows the activities
 * the app starts and finishes, and takes commands from standard input. Run by Start, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession
{
	/**
	 * Printed at the start and again for any unknown command.
	 */
	private static final String HELP = "commands: tap TEXT | type N TEXT | choose N TEXT | tick TEXT | image N | pull | index LETTER | end | back | menu [TEXT] | icon TEXT | scan CODE | pick | calendar | wait SECONDS | png FILE | show | quit";

	/** Follows the activities; what the app starts outside itself (the scanner, the picture picker) waits for a command. */
	private final AppDriver _driver = new AppDriver()
	{
		@Override
		protected void outside(Intent intent)
		{
			// A chooser wraps the real intent in EXTRA_INTENT; the ACTION_SEND prefix matches both
			// SEND and SEND_MULTIPLE.
			Intent sent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			if (sent != null && String.valueOf(sent.getAction()).startsWith(Intent.ACTION_SEND))
				System.out.println("(outside the app: chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\" for " + sent.getAction() + " " + sent.getType() + ", to "
						+ java.util.Arrays.toString(sent.getStringArrayExtra(Intent.EXTRA_EMAIL)) + ", subject " + sent.getStringExtra(Intent.EXTRA_SUBJECT) + ", text "
						+ sent.getCharSequenceExtra(Intent.EXTRA_TEXT) + ", attachment " + sent.getParcelableExtra(Intent.EXTRA_STREAM) + ")");
			else if (String.valueOf(intent.getAction()).endsWith(".SCAN"))
			{
				// The asking activity is kept so that scanned can deliver the answer to it later.
				_scanFrom = top();
				_scanIntent = intent;
				System.out.println("(the barcode scanner is open: answer with scan CODE, or back)");
			}
			else if (Intent.ACTION_CHOOSER.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction())
					|| android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()))
			{
				_scanFrom = top();
				_scanIntent = intent;
				System.out.println("(the picture picker is open: answer with pick, or back)");
			}
			else if (!String.valueOf(intent.getAction()).endsWith(".REQUEST_PERMISSIONS"))
				System.out.println("(outside the app: " + intent + ")");
		}

		@Override
		protected void answered(String permission, boolean granted)
		{
			System.out.println("(permission " + permission + ": " + (granted ? "granted)" : "denied)"));
		}

		/** The person at the start goes from the registration screen to sign-in, or not, by a command. */
		@Override
		public AppDriver toSignIn()
		{
			return this;
		}
	};
	/** The numbered fields shown (edit fields and dropdowns) and the clickable images with no text. */
	private final List<View> _edits = new ArrayList<>(), _images = new ArrayList<>();
	/**
	 * Fed by the stdin thread, which adds "quit" when input ends, so the session always gets a way
	 * out.
	 */
	private final LinkedBlockingQueue<String> _input = new LinkedBlockingQueue<>();
	private Application _app;
	private Activity _scanFrom;
	private Intent _scanIntent;
	/**
	 * Toast count as of the last print; only toasts beyond it are reported.
	 */
	private int _toasts = 0;
	/**
	 * The screen text last printed, compared with the current text to print "(same screen)" or to
	 * skip a reprint.
	 */
	private String _printed = "";

	@Test
	public void session() throws Exception
	{
		// Start passes the URL in as a system property.
		ConstantString.STR_URL = System.getProperty("start.url");
		// the stand-in server's Graph API (Facebook) on the same host and port
		com.facebook.FacebookSdk.GRAPH_URL = new java.net.URL(new java.net.URL(ConstantString.STR_URL), "/graph").toString();
		_app = RuntimeEnvironment.getApplication();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in)))
			{
				// readLine returns null at end of input, which ends the loop.
				for (String line; (line = in.readLine()) != null; )
					_input.add(line.trim());
			}
			catch (Exception e)
			{
			}
			_input.add("quit");
		}, "stdin");
		// A daemon thread, so a read blocked on stdin cannot keep the JVM alive after the session
		// returns.
		reader.setDaemon(true);
		reader.start();

		System.out.println("url: " + ConstantString.STR_URL + "\n" + HELP);
		// An empty --deny value splits into [""], a single empty entry.
		_driver.deny(System.getProperty("start.deny", "").split(",")).launch();
		print();
		String seen = state();
		long seenAt = now();
		while (true)
		{
			// The 50 ms timeout keeps the loop pumping the app between commands instead of
			// blocking on input.
			String cmd = _input.poll(50, TimeUnit.MILLISECONDS);
			if (cmd != null && !cmd.isEmpty())
			{
				System.out.println("> " + cmd);
				if (cmd.equals("quit"))
					return;
				try
				{
					command(cmd);
				}
				catch (Exception | AssertionError e)
				{
					// A failing command is reported and the session goes on.
					System.out.println("! " + e);
				}
				_driver.settle(20000, 1500);
				print();
			}
			pump();
			// No top activity means the app finished its last one.
			if (top() == null)
			{
				System.out.println("(the app has closed)");
				return;
			}
			// state also refreshes _edits and _images each loop, so the numbers always follow the
			// current screen.
			String d = state();
			if (!d.equals(seen))
			{
				seen = d;
				seenAt = now();
			}
			else if (!d.equals(_printed + _toasts) && now() - seenAt > 1500)
				print();
		}
	}

	private static long now()
	{
		return System.currentTimeMillis();
	}

	private void command(String cmd) throws Exception
	{
		// Splits off the command word. For example, "type 2 hello world" gives "type" and "2 hello
		// world".
		String[] w = cmd.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		Activity top = top();
		Dialog dialog = dialog();
		switch (w[0])
		{
			case "tap":
				View window = (dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView();
				int pass = 0;
				// Four passes from strict to loose. Pass 0 is an exact match on clickable views,
				// pass 1 a contains match on clickable views, pass 2 an exact match on any view,
				// and pass 3 a contains match on any view. The loop stops at the first hit.
				while (pass < 4 && !tap(window, arg, pass % 2 == 0, pass < 2))
					pass++;
				if (pass == 4)
					System.out.println("! nothing shows \"" + arg + "\"");
				break;
			case "type":
			case "choose":
				String[] t = arg.split(" ", 2);
				String text = t.length > 1 ? t[1] : "";
				// Refreshes the numbering so N refers to the fields as they are now. An N outside
				// the list leaves e null and prints the message below.
				describe();
				int n = Integer.parseInt(t[0]);
				View e = n < _edits.size() ? _edits.get(n) : null;
				if (e instanceof EditText)
				{
					e.requestFocus();
					((EditText) e).setText(text);
				}
				else if (!(e instanceof Spinner && AppDriver.choose((Spinner) e, text)))
					System.out.println("! field " + n + " takes no \"" + text + "\"");
				break;
			case "tick":
				_driver.tick(arg);
				break;
			case "image":
				describe();
				if (Integer.parseInt(arg) < _images.size())
					_images.get(Integer.parseInt(arg)).performClick();
				else
					System.out.println("! no image " + arg);
				break;
			case "pull":
				ListView pulled = list(top);
				if (pulled != null)
					_driver.drag(pulled, 20, 5, 20, pulled.getHeight() / 2f);
				break;
			case "index":
				for (ListView l : AppDriver.views(top.getWindow().getDecorView(), ListView.class))
					if (l.isFastScrollEnabled() && l.getAdapter() instanceof SectionIndexer)
					{
						Object[] letters = ((SectionIndexer) l.getAdapter()).getSections();
						// The letter is uppercased before it is looked up among the sections.
						int i = java.util.Arrays.asList(letters).indexOf(arg.toUpperCase());
						// a finger on the side index's thumb (52 dp high), moved along its track to the letter
						float th = 52 * l.getResources().getDisplayMetrics().density, x = l.getWidth() - 5;
						if (i < 0)
							System.out.println("! the index has no " + arg);
						else
							_driver.drag(l, x, th / 2 + (l.getHeight() - th) * l.getFirstVisiblePosition() / Math.max(1f, l.getCount()), x,
									th / 2 + (l.getHeight() - th) * (i + 0.5f) / letters.length);
					}
				break;
			case "back":
				// An open scanner or picker takes the back press as a cancel before any dialog or
				// activity does.
				if (_scanIntent != null)
					scanned(Activity.RESULT_CANCELED, null);
				else if (dialog != null)
					dialog.onBackPressed();
				else
					top.onBackPressed();
				break;
			case "menu":
				// A fresh menu is built and prepared on each call. The first item whose title
				// contains the argument is selected, and the listing is then skipped.
				RoboMenu menu = new RoboMenu(top);
				top.onCreateOptionsMenu(menu);
				top.onPrepareOptionsMenu(menu);
				StringBuilder items = new StringBuilder("menu:");
				for (int i = 0; i < menu.size(); i++)
				{
					MenuItem item = menu.getItem(i);
					items.append(" [").append(item.getTitle()).append("]");
					if (!arg.isEmpty() && String.valueOf(item.getTitle()).toLowerCase().contains(arg.toLowerCase()))
					{
						top.onOptionsItemSelected(item);
						return;
					}
				}
				System.out.println(menu.size() == 0 ? "(no menu)" : items);
				break;
			case "pick":
				// Only a picker can be answered. ACTION_PICK gets a file Uri, while the camera and
				// the chooser get the bitmap in the "data" extra.
				if (_scanIntent == null || String.valueOf(_scanIntent.getAction()).endsWith(".SCAN"))
					System.out.println("! no picture picker is open");
				else if (Intent.ACTION_PICK.equals(_scanIntent.getAction()))
				{
					// A gallery answers with the picture's Uri, which the app reads through its ContentResolver.
					java.io.File file = java.io.File.createTempFile("gallery", ".png");
					try (FileOutputStream out = new FileOutputStream(file))
					{
						picture().compress(Bitmap.CompressFormat.PNG, 100, out);
					}
					scanned(Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
				}
				else
					scanned(Activity.RESULT_OK, new Intent().putExtra("data", picture()));
				break;
			case "scan":
				if (_scanIntent == null)
					System.out.println("! no scanner is open");
				else
					scanned(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", arg).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
				break;
			case "icon":
				View icon = icon((dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView(), arg, false);
				if (icon == null)
					System.out.println("! no list row with an icon shows \"" + arg + "\"");
				else
					icon.performClick();
				break;
			case "calendar":
				// The projection uses SQL expressions. datetime turns the millisecond dtstart into
				// UTC text, and the subquery joins an event's reminder minutes. Rows are sorted by
				// start.
				try (android.database.Cursor c = _app.getContentResolver().query(android.net.Uri.parse("content://com.android.calendar/events"), new String[] { "title",
						"eventLocation", "datetime(dtstart / 1000, 'unixepoch')", "(SELECT group_concat(minutes) FROM reminders WHERE event_id = events._id)" }, null, null, "dtstart"))
				{
					System.out.println("calendar: " + c.getCount() + " event(s)");
					while (c.moveToNext())
						System.out.println("  " + c.getString(2) + " UTC  " + c.getString(0) + " (" + c.getString(1) + ")" + (c.isNull(3) ? "" : ", reminder " + c.getString(3) + " min before"));
				}
				break;
			case "wait":
				// The seconds may be fractional: "wait 0.5" pumps for 500 ms.
				long end = now() + (long) (Double.parseDouble(arg) * 1000);
				while (now() < end)
					pump();
				break;
			case "png":
				png(arg);
				break;
			case "end":
				ListView shown = list(top);
				if (shown == null)
					System.out.println("! no list shows");
				else
					shown.setSelection(shown.getCount() - 1);
				break;
			case "show":
				// Clearing _printed makes the next print show the full screen instead of "(same
				// screen)".
				_printed = "";
				break;
			default:
				System.out.println(HELP);
		}
	}

	/** The first list the screen shows, or null. */
	private static ListView list(Activity top)
	{
		List<ListView> lists = AppDriver.views(top.getWindow().getDecorView(), ListView.class);
		return lists.isEmpty() ? null : lists.get(0);
	}

	private void scanned(int result, Intent data)
	{
		// The fields are cleared before the result is delivered. If handling it makes outside
		// record a new scanner or picker, that new one is not wiped afterwards.
		Activity from = _scanFrom;
		Intent request = _scanIntent;
		_scanFrom = null;
		_scanIntent = null;
		shadowOf(from).receiveResult(request, result, data);
	}

	/** Runs the main looper's due work and follows the activities; an exception the app throws is shown. */
	private void pump() throws InterruptedException
	{
		try
		{
			_driver.pump();
		}
		catch (RuntimeException e)
		{
			// A runtime exception from the app is printed so the loop keeps running.
			System.out.println("! the app threw " + e);
		}
	}

	private Activity top()
	{
		return _driver.top();
	}

	private static Dialog dialog()
	{
		return AppDriver.dialog();
	}

	/** What the screen shows, one item a line; fills the numbered list of edit fields. */
	private String describe()
	{
		_edits.clear();
		_images.clear();
		StringBuilder out = new StringBuilder();
		// With no activity the lists stay empty and nothing is described.
		if (top() == null)
			return "";
		out.append("== ").append(top().getClass().getSimpleName()).append(" ==\n");
		walk(top().getWindow().getDecorView(), out);
		Dialog d = dialog();
		if (d != null)
		{
			out.append("-- dialog --\n");
			walk(d.getWindow().getDecorView(), out);
		}
		if (_scanIntent != null)
			out.append(String.valueOf(_scanIntent.getAction()).endsWith(".SCAN") ? "(barcode scanner open)\n" : "(picture picker open)\n");
		return out.toString();
	}

	/** Prints the screen when it changed since last printed, and a toast shown since. */
	private void print()
	{
		String d = describe();
		// The screen is printed in full only when its text changed; a toast is printed when the
		// count grew since the last print.
		System.out.print(d.equals(_printed) ? "(same screen)\n" : d);
		if (ShadowToast.shownToastCount() > _toasts)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		_printed = d;
		_toasts = ShadowToast.shownToastCount();
		System.out.flush();
	}

	/** The screen and the number of toasts shown, to see a change. */
	private String state()
	{
		return describe() + ShadowToast.shownToastCount();
	}

	private void walk(View v, StringBuilder out)
	{
		// An invisible view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		String desc = v.getContentDescription() == null ? "" : v.getContentDescription().toString();
		// The first matching case wins and ends the walk for that view. Lists print their rows
		// instead of being walked, and a group with a content description prints that description
		// and hides its children.
		if (v instanceof EditText || v instanceof Spinner)
			out.append(field(v, _edits)).append("\n");
		else if (v instanceof AbsListView)
		{
			AbsListView list = (AbsListView) v;
			out.append("list, ").append(list.getCount()).append(" rows:\n");
			if (list.isFastScrollEnabled() && list.getAdapter() instanceof SectionIndexer)
				out.append("  index: ").append(java.util.Arrays.toString(((SectionIndexer) list.getAdapter()).getSections())).append("\n");
			for (Object[] row : rows(list))
				out.append("  row ").append(row[0]).append(": ").append(texts((View) row[1], _edits)).append("\n");
		}
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
		{
			String t = ((TextView) v).getText().toString().trim();
			if (v instanceof CompoundButton)
				t = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + t;
			// Square brackets mark a tappable view, including one whose ancestor is clickable.
			out.append(clickable(v) ? "[" + t + "]" : t).append("\n");
		}
		else if (v instanceof WebView)
			out.append("web page: ").append(((WebView) v).getUrl()).append("\n");
		else if (!desc.isEmpty())
			out.append(clickable(v) ? "[" + desc + "]" : "(" + desc + ")").append("\n");
		else if (v instanceof ImageView && v.hasOnClickListeners())
		{
			// Only clickable images with no text or description get a number, which the image
			// command uses.
			out.append("[image ").append(_images.size()).append("]\n");
			_images.add(v);
		}
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				walk(((ViewGroup) v).getChildAt(i), out);
	}

	private static boolean clickable(View v)
	{
		// Climbs the parents, so a label inside a clickable row counts as clickable.
		return v.isClickable() || v.hasOnClickListeners() || v.getParent() instanceof View && clickable((View) v.getParent());
	}

	/** The rows of a list as {position, view}: its children, or its adapter's views before it is laid out. */
	private static List<Object[]> rows(AdapterView<?> list)
	{
		// Laid-out children carry their absolute position, first visible plus index. Before
		// layout, adapter views are built for at most the first 50 items.
		List<Object[]> rows = new ArrayList<>();
		Adapter a = list.getAdapter();
		if (list.getChildCount() > 0)
			for (int i = 0; i < list.getChildCount(); i++)
				rows.add(new Object[] { list.getFirstVisiblePosition() + i, list.getChildAt(i) });
		else
			for (int i = 0; a != null && i < a.getCount() && i < 50; i++)
				rows.add(new Object[] { i, a.getView(i, null, list) });
		return rows;
	}

	/** The first image with a click handler (a row's action icon) in the list row of v that shows the text. */
	private static View icon(View v, String q, boolean inRow)
	{
		// inRow turns true only inside a list row whose texts contain the query, so an image
		// outside a list is never returned.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (inRow && v instanceof ImageView && v.hasOnClickListeners())
			return v;
		if (v instanceof AdapterView)
		{
			for (Object[] row : rows((AdapterView<?>) v))
				if (matches(texts((View) row[1]), q, false) && icon((View) row[1], q, true) != null)
					return icon((View) row[1], q, true);
			return null;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View f = icon(((ViewGroup) v).getChildAt(i), q, inRow);
				if (f != null)
					return f;
			}
		return null;
	}

	/** A numbered field (an edit field, or a dropdown with its options), added to fields. */
	private static String field(View v, List<View> fields)
	{
		fields.add(v);
		// The number is the field's index after it is added: the third field gets [2].
		String n = "[" + (fields.size() - 1) + "] ";
		if (v instanceof EditText)
		{
			EditText e = (EditText) v;
			return n + "edit \"" + e.getText() + "\"" + (e.getHint() == null ? "" : " (" + e.getHint() + ")") + (e.getError() == null ? "" : " ! " + e.getError());
		}
		Spinner s = (Spinner) v;
		StringBuilder o = new StringBuilder();
		for (int i = 0; i < s.getCount(); i++)
			o.append(i > 0 ? " / " : "").append(texts(s.getAdapter().getView(i, null, s)));
		// Options are joined with " / ". The shown value is the adapter's view at the selected
		// position, or "" for an empty dropdown.
		return n + "dropdown \"" + (s.getCount() == 0 ? "" : texts(s.getAdapter().getView(s.getSelectedItemPosition(), null, s))) + "\" (" + o + ")";
	}

	private static String texts(View v)
	{
		return texts(v, null);
	}

	/** The texts a list row shows; with fields, its edit fields and dropdowns numbered into them. */
	private static String texts(View v, List<View> fields)
	{
		// With fields null, as when matching rows, a checkbox shows only its text, without the [x]
		// or [ ] mark.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (fields != null && (v instanceof EditText || v instanceof Spinner))
			return field(v, fields);
		// A clickable image with no description shows as "(icon)".
		if (v instanceof ImageView && v.hasOnClickListeners() && v.getContentDescription() == null)
			return "(icon)";
		if (fields != null && v instanceof CompoundButton)
			return ((((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((TextView) v).getText()).trim();
		if (v instanceof TextView)
			return ((TextView) v).getText().toString().trim();
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				String t = texts(((ViewGroup) v).getChildAt(i), fields);
				if (!t.isEmpty())
					s.append(s.length() > 0 ? " | " : "").append(t);
			}
		// Non-empty child texts are joined with " | ". A group with no text falls back to its
		// content description.
		return s.length() == 0 && v.getContentDescription() != null ? v.getContentDescription().toString() : s.toString();
	}

	/**
	 * Clicks the first visible view (a clickable one, when clickableOnly) whose text or description
	 * equals (exact) or contains the query; a list row gets an item click.
	 */
	/** A row's own view (the row or one inside it) with a click handler that shows the text, as a finger on it would hit. */
	private static View clickableWithin(View v, String q, boolean exact)
	{
		// A view qualifies only when its own texts match the query. The search goes down to the
		// deepest matching child with a click handler, falling back to the view itself.
		if (v.getVisibility() != View.VISIBLE || !matches(texts(v), q, exact))
			return null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View c = clickableWithin(((ViewGroup) v).getChildAt(i), q, exact);
				if (c != null)
					return c;
			}
		return v.hasOnClickListeners() ? v : null;
	}

	private static boolean tap(View v, String q, boolean exact, boolean clickableOnly)
	{
		if (v.getVisibility() != View.VISIBLE)
			return false;
		// Inside a list only rows are tried: a row's own click handler wins, otherwise the list
		// gets an item click for that position and id. No matching row means false, with nothing
		// deeper searched.
		if (v instanceof AdapterView)
		{
			AdapterView<?> list = (AdapterView<?>) v;
			for (Object[] row : rows(list))
				if (matches(texts((View) row[1]), q, exact))
				{
					View own = clickableWithin((View) row[1], q, exact);
					if (own != null)
						return own.performClick();
					list.performItemClick((View) row[1], (Integer) row[0], list.getItemIdAtPosition((Integer) row[0]));
					return true;
				}
			return false;
		}
		if ((v instanceof TextView && matches(((TextView) v).getText().toString(), q, exact)
				|| v.getContentDescription() != null && matches(v.getContentDescription().toString(), q, exact)) && (!clickableOnly || clickable(v)))
		{
			View c = v;
			// Climbs to the nearest clickable ancestor; when there is none, the matched view
			// itself is clicked.
			while (!c.isClickable() && !c.hasOnClickListeners() && c.getParent() instanceof View)
				c = (View) c.getParent();
			(c.isClickable() || c.hasOnClickListeners() ? c : v).performClick();
			return true;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (tap(((ViewGroup) v).getChildAt(i), q, exact, clickableOnly))
					return true;
		return false;
	}

	private static boolean matches(String text, String q, boolean exact)
	{
		text = text.trim().toLowerCase();
		q = q.toLowerCase();
		// Both sides are lowercased and the text is trimmed: "Save " exactly matches "save". A
		// contains match needs a non-empty query, so "" matches only empty text, and only in exact
		// mode.
		return exact ? text.equals(q) : !q.isEmpty() && text.contains(q);
	}

	/** The picture a gallery or camera answers with: a 200x200 image. */
	private static Bitmap picture()
	{
		// Green background with a white circle over a white rectangle, enough for the app to show
		// a picture.
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(0xFF2E7D32);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setColor(0xFFFFFFFF);
		c.drawCircle(100, 80, 45, p);
		c.drawRect(40, 140, 160, 200, p);
		return b;
	}

	/** Draws the current screen, and a showing dialog over it, into a PNG file. */
	private void png(String file) throws Exception
	{
		View root = top().getWindow().getDecorView();
		// Sizes are clamped to at least 1 because createBitmap rejects zero width or height, as
		// before layout.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		root.draw(canvas);
		Dialog d = dialog();
		if (d != null)
		{
			View dv = d.getWindow().getDecorView();
			// Dims the screen with black at alpha 0x99, then centres the dialog. For example, a
			// 540×960 screen and a 480×300 dialog give a translation of (30, 330).
			canvas.drawARGB(0x99, 0, 0, 0);
			canvas.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(saved " + b.getWidth() + "x" + b.getHeight() + " to " + file + ")");
	}
}
