package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import org.json.me.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.AppDriver;
import renvolia.mobile.app.ui.component.ADDListRow;
import renvolia.mobile.app.ui.component.ADDStyleListField;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.LayoutContext;
import renvolia.mobile.framework.ui.TableView;

/**
 * Jobs 4-7 (home dashboard and menus, lists, old-style table, advanced search) through the running
 * app against the stand-in server, then the rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ListsTest
{
	private server.Main _server;
	private final AppDriver _app = new AppDriver();

	@Before
	public void home() throws Exception
	{
		_server = AppDriver.startServer();
		_app.launch().click("Continue as guest").skipSync();
	}

	@After
	public void stop()
	{
		_app.finishAll();
		_server.stop();
	}

	private String screen()
	{
		return _app.screen();
	}

	/** Taps a home item: its cell's own view takes the click, as a finger on it would. */
	private void tapItem(String text) throws Exception
	{
		View v = AppDriver.find(_app.top().getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		_app.settle();
	}

	private static DAOFilterRunInfo runInfo() throws Exception
	{
		java.lang.reflect.Field f = TableView.class.getDeclaredField("lastRunInfo");
		f.setAccessible(true);
		return (DAOFilterRunInfo) f.get(list());
	}

	private static int layout()
	{
		return Application.getTheLM().getActiveLayout().getId();
	}

	private static TableView list()
	{
		for (Object c : Application.getTheLM().getActiveLayout().getLayoutCells())
			if (((LayoutCell) c).getComposite() instanceof TableView)
				return (TableView) ((LayoutCell) c).getComposite();
		return null;
	}

	@Test
	public void homeDashboardBadgesHiddenItemAndNavigation() throws Exception
	{
		String home = screen();
		assertTrue(home, home.contains("12\nSessions\n") && home.contains("8\nExhibitors\n"));
		assertFalse(home, home.contains("Hidden item"));
		tapItem("Sessions");
		assertEquals(12090001, layout());
	}

	/** With the splash as the dashboard's background (2321 = 1) the grid and its panel are clear from the first build on, so the image shows through. */
	@Test
	public void dashboardBackgroundImageShowsThroughTheGrid() throws Exception
	{
		int event = Application.getMasterEventId();
		StoreMgr.getDevStore(event).execRawSql("UPDATE GlobalConfig SET Value = '1' WHERE Id = 2321", null, null);
		StoreMgr.getGlobalConfig(event).Init(event);
		Application.getTheLM().Load(12002367, null, event);
		_app.settle();
		android.widget.GridView grid = AppDriver.views(_app.top().getWindow().getDecorView(), android.widget.GridView.class).get(0);
		assertEquals(0, ((android.graphics.drawable.ColorDrawable) grid.getBackground()).getColor());
		assertEquals(0, ((android.graphics.drawable.ColorDrawable) ((View) grid.getParent()).getBackground()).getColor());
	}

	@Test
	public void sessionsListRowsTapFilterAndNoRowsText() throws Exception
	{
		tapItem("Sessions");
		String rows = screen();
		assertTrue(rows, rows.contains("Building Automation 101\nControls\nRoom 102\n"));
		// 12 rows in pages of 5: scrolled to the end, each page of 6 rows (PageSize+1) asks for the next, page 3 has no more
		ListView lv = ((ADDList) list().getDevComposite())._listView;
		for (int i = 0; i < 4; i++)
		{
			lv.setSelection(lv.getAdapter().getCount() - 1);
			_app.settle();
		}
		assertEquals(12, ((ADDComposite) list().getDevComposite())._fieldData.size());
		assertEquals(3, runInfo().PageInfo.PageNumber);
		lv.setSelection(0);
		_app.settle();
		_app.click("Building Automation 101");
		assertEquals(12090004, layout());
		assertTrue(screen(), screen().contains("Building Automation 101\nControls\n"));
		_app.back();
		assertEquals(12090001, layout());
		_app.click("Chilled Beams");
		_app.click("Home");
		assertEquals(12002367, layout());
		tapItem("Sessions");
		filter(2, "Energy");
		assertTrue(screen(), screen().contains("Commissioning Tips\nEnergy") && !screen().contains("Controls"));
		filter(2, "Nothing");
		assertTrue(screen(), screen().contains("No sessions found"));
		filter(2, "Design");
		assertTrue(screen(), screen().contains("Fault Detection"));
	}

	/** Sets condition ordinal (1 title, 2 track) as the condition list hands it to the list. */
	private void filter(int ordinal, String value) throws Exception
	{
		Vector values = list().getConditionValues();
		((DAOFilterConditionValue) values.elementAt(ordinal - 1)).Value = value;
		String before = screen();
		list().filterConditionListSelectedConditionValues(values);
		for (int i = 0; i < 5 && (screen().equals(before) || screen().contains("Search in progress")); i++)
			_app.settle();
	}

	/** The title condition's editor, as the condition list draws it (row 1, under its header). */
	private EditText title()
	{
		ListView l = ((ADDAdvancedSearchActivity) _app.top()).conditionListView;
		return (EditText) l.getAdapter().getView(1, null, l);
	}

	@Test
	public void advancedSearchFiltersTheListAndClearResets() throws Exception
	{
		tapItem("Sessions");
		_app.click("Advanced search");
		assertTrue(_app.top() instanceof ADDAdvancedSearchActivity);
		title().setText("Heat");
		_app.choose(0, "Energy");
		_app.click("Search");
		assertEquals(12090001, layout());
		String rows = screen();
		assertTrue(rows, rows.contains("Heat Pumps Today") && !rows.contains("Duct Design Basics") && !rows.contains("Controls"));
		_app.click("Advanced search");
		assertEquals("Heat", title().getText().toString());
		_app.click("Clear");
		assertEquals("", title().getText().toString());
		// Clear sets no condition: the search gives every track back
		_app.click("Search");
		assertEquals(12090001, layout());
		assertTrue(row("Building Automation 101") != null && row("Commissioning Tips") != null);
	}

	@Test
	public void exhibitorsThroughTheOldStyleTable() throws Exception
	{
		tapItem("Exhibitors");
		assertTrue(list().getDevComposite() instanceof ADDTable);
		assertTrue(screen(), screen().contains("Acme Chillers\nA1\nEquipment\n"));
		// 8 rows in pages of 5: with one field a line the first page fills the screen, and scrolling it to its end (a finger's
		// scroll, no selection) asks for the next
		ListView lv = ((ADDTable) list().getDevComposite())._listView;
		lv.scrollListBy(10000);
		_app.settle();
		assertEquals(8, ((ADDComposite) list().getDevComposite())._fieldData.size());
		// scrolled to its end, the last row lies inside the window
		for (int i = 0; i < 4; i++)
			lv.scrollListBy(10000);
		_app.settle();
		int[] at = new int[2];
		lv.getLocationInWindow(at);
		assertEquals(7, lv.getLastVisiblePosition());
		assertTrue(at[1] + lv.getChildAt(lv.getChildCount() - 1).getBottom() + " > " + _app.top().getWindow().getDecorView().getHeight(),
			at[1] + lv.getChildAt(lv.getChildCount() - 1).getBottom() <= _app.top().getWindow().getDecorView().getHeight());
		filter(1, "Software");
		assertTrue(screen(), screen().contains("Flux Software") && !screen().contains("Acme Chillers"));
		((ADDTable) list().getDevComposite()).reset();
		assertEquals(0, ((ADDComposite) list().getDevComposite())._fieldData.size());
	}

	/** A row template: two texts (font size 14, the second with 2dp padding) around a color band node without WX. */
	private static final String BAND_TEMPLATE = "{\"ND\":{\"TP\":1,\"ND\":[{\"TP\":2,\"VL\":\"%s\",\"FS\":14},"
		+ "{\"TP\":8,\"VL\":\"%s\"},{\"TP\":2,\"VL\":\"%s\",\"FS\":14,\"PD\":2}]}}";

	/** A downloaded picture handed to a row builder for a list action icon (tagged "ListAction", 40dp square). */
	private static ImageView iconLoaded(INotify rows, ImageView icon) throws Exception
	{
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Cookie cookie = new Cookie("GET_IMAGE", "0", icon, Application.getMasterEventId());
		cookie.addExtra("URL", "./icon.png");
		rows.Notify(new ExecutionContext(cookie, rows), new Response(new ErrorObject(0, ""), png.toByteArray()));
		return icon;
	}

	/** The old-style table's rows from a template: height, a color band without WX (also in a group and in the ticked layout), deletion, action icon. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void tableRowTemplateWithColorBand() throws Exception
	{
		tapItem("Exhibitors");
		ADDTable table = (ADDTable) list().getDevComposite();
		ADDStyleListField rows = new ADDStyleListField(_app.top(), 0,
			new JSONObject(String.format(BAND_TEMPLATE, "1007102", "1007104", "1007103")), false, table);
		// (14 + 14 + 2 * 2) dp and 4 dp more
		assertEquals(72, rows.GetCustomLayoutHeight());
		Vector data = new Vector();
		data.add("a");
		data.add("b");
		rows.addRowData(data);
		rows.delete(0);
		assertEquals(1, rows.getSize());
		FieldValue[] row = { new FieldValue("1007102", "Acme Chillers"), new FieldValue("1007103", "A1"), new FieldValue("1007104", "1") };
		LinearLayout plain = rows.GetCustomLayout((Context) _app.top(), 0, row);
		assertNotNull(AppDriver.find(plain, "A1"));
		assertNotNull(AppDriver.find(rows.GetCustomLayout(_app.top(), 0, row, true), "A1"));
		View group = rows.getNodeField(_app.top(), 0, new JSONObject("{\"TP\":1,\"ND\":[{\"TP\":8,\"VL\":\"1007104\"},{\"TP\":2,\"VL\":\"1007103\"}]}"), row);
		assertNotNull(AppDriver.find(group, "A1"));
		group = rows.getNodeField(_app.top(), 0, new JSONObject("{\"TP\":1}"), row);
		group.setBackgroundColor(Color.YELLOW);
		assertEquals(Color.YELLOW, ((ColorDrawable) group.getBackground()).getColor());
		ImageView icon = new ImageView(_app.top());
		icon.setTag("ListAction");
		icon.setLayoutParams(new LinearLayout.LayoutParams(80, 80));
		assertEquals(80, iconLoaded(rows, icon).getLayoutParams().width);
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void attendeesIndexedListAndFreeSearch() throws Exception
	{
		tapItem("Attendees");
		assertEquals(7, ((ADDComposite) list().getDevComposite())._fieldData.size());
		assertTrue(screen(), screen().contains("B\nAda Baker\nBaker Air\nC\n"));
		// free text arrives as the load context -1 and becomes a LIKE pattern on the device
		Vector ctx = new Vector();
		ctx.add(new LayoutContext(-1, -1, "ra"));
		Application.getTheLM().Load(12090005, ctx, Application.getMasterEventId());
		_app.settle();
		assertEquals("%ra%", ((DAOFilterConditionValue) runInfo().ConditionValues.elementAt(0)).Value);
		assertEquals(1, ((ADDComposite) list().getDevComposite())._fieldData.size());
	}

	/**
	 * An indexed list with a context filter and neither free search nor conditions runs its filter
	 * with no condition values (the attendee filter then finds no last-name prefix, so no rows).
	 */
	@Test
	public void indexedListWithoutFreeSearchLoads() throws Exception
	{
		StoreMgr.getDevStore(Application.getMasterEventId()).execRawSql(
				"UPDATE layoutstore SET data = replace(data, '{\"N\":\"FreeSearch\",\"V\":\"true\"},', '') WHERE id = '12090005'", null, null);
		tapItem("Attendees");
		assertEquals(12090005, layout());
		assertEquals(12005100, runInfo().FilterId);
		assertEquals(0, runInfo().ConditionValues.size());
		assertTrue(screen(), screen().contains("No attendees found"));
	}

	/** The row view of the sessions list that shows the title, as the adapter draws it. */
	private View row(String title)
	{
		ListView lv = ((ADDList) list().getDevComposite())._listView;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View v = lv.getAdapter().getView(i, null, lv);
			if (AppDriver.find(v, title) != null)
				return v;
		}
		return null;
	}

	@Test
	public void rowActionIconByConditionAndOnlineOnlyFilter() throws Exception
	{
		tapItem("Sessions");
		View featured = row("Chilled Beams").findViewWithTag("ListAction");
		View plain = row("Building Automation 101").findViewWithTag("ListAction");
		assertEquals(12090201, featured.getId());
		assertEquals(View.VISIBLE, featured.getVisibility());
		// the first action whose condition (CK) holds for the row: Details for a featured row, else the unconditioned one
		assertEquals(12090202, plain.getId());
		// an action with no icon named draws its row, with no icon image
		list().getAction(12090202).IconTop = null;
		assertEquals(12090202, row("Building Automation 101").findViewWithTag("ListAction").getId());
		featured.performClick();
		_app.settle();
		assertEquals(12090004, layout());
		_app.back();
		// the footer's action takes the checked rows (context 5): none checked is refused
		_app.click("Show ticked");
		assertEquals("Please select at least one record.", AppDriver.toast());
		assertEquals(12090001, layout());
		_app.click("Home");
		tapItem("Featured");
		assertEquals(12090003, layout());
		assertEquals(3, ((ADDComposite) list().getDevComposite())._fieldData.size());
		// a column header's sort: the server orders the rows by that column (Title), here last first
		list().onSort("1007002", 1);
		_app.settle();
		assertTrue(screen(), screen().indexOf("Ventilation and Health") >= 0 && screen().indexOf("Ventilation and Health") < screen().indexOf("Chilled Beams"));
	}

	/** The sessions list's rows from a template: a color band without WX (also in the ticked layout), deletion, an action icon by URL. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void listRowTemplateWithColorBand() throws Exception
	{
		tapItem("Sessions");
		ADDList list = (ADDList) list().getDevComposite();
		ADDListRow rows = new ADDListRow(_app.top(), 0,
			new JSONObject(String.format(BAND_TEMPLATE, "1007002", "1007005", "1007004")), false, list);
		Vector data = new Vector();
		data.add("a");
		data.add("b");
		rows.addRowData(data);
		rows.delete(0);
		assertEquals(1, rows.getSize());
		FieldValue[] row = { new FieldValue("1007002", "Chilled Beams"), new FieldValue("1007004", "Room 101"), new FieldValue("1007005", "1") };
		assertNotNull(AppDriver.find(rows.GetCustomLayout((Context) _app.top(), 0, row), "Room 101"));
		assertNotNull(AppDriver.find(rows.GetCustomLayout(_app.top(), 0, row, true), "Room 101"));
		ImageView icon = (ImageView) rows.getNodeField(_app.top(), 0, new JSONObject("{\"TP\":7}"), row);
		assertEquals("ListAction", icon.getTag());
		assertEquals(80, iconLoaded(rows, icon).getLayoutParams().width);
	}

	/** The ticked rows, a scroll apart, are the ones the footer's actions get (context 5) and the ones shown ticked. */
	@Test
	public void tickedRowsAreHandedOn() throws Exception
	{
		tapItem("Sessions");
		ADDList list = (ADDList) list().getDevComposite();
		_app.tick("Chilled Beams").tick("Duct Design Basics");
		assertEquals("[4005, 4004]", java.util.Arrays.toString(list.getValues()));
		assertTrue(ticked("Chilled Beams") && ticked("Duct Design Basics") && !ticked("Commissioning Tips"));
		// Show ticked (mode 5) runs its filter on them: the sessions it lists are those two, then the next pair alone
		_app.click("Show ticked");
		assertEquals(61000001, layout());
		assertEquals(2, ((ADDComposite) list().getDevComposite())._fieldData.size());
		assertTrue(screen(), screen().contains("Chilled Beams\nControls\nRoom 101\nDuct Design Basics\nEnergy\nRoom 104\n"));
		_app.back();
		// scrolled to its end as a finger does (the next page loads), the last row lies inside the window
		ListView lv = ((ADDList) list().getDevComposite())._listView;
		for (int i = 0; i < 4; i++)
			lv.scrollListBy(10000);
		_app.settle();
		int[] at = new int[2];
		lv.getLocationInWindow(at);
		assertTrue(at[1] + lv.getChildAt(lv.getChildCount() - 1).getBottom() + " > " + _app.top().getWindow().getDecorView().getHeight(),
			at[1] + lv.getChildAt(lv.getChildCount() - 1).getBottom() <= _app.top().getWindow().getDecorView().getHeight());
		_app.tick("Heat Pumps Today").tick("Smart Thermostats").click("Show ticked");
		assertEquals(2, ((ADDComposite) list().getDevComposite())._fieldData.size());
		assertTrue(screen(), screen().contains("Heat Pumps Today\nEnergy\nRoom 101\nSmart Thermostats\nDesign\nRoom 102\n"));
	}

	/** The old-style table with a pull-to-refresh row on top: the ticked rows' ids are handed on and shown ticked. */
	@Test
	public void tickedTableRowsBelowPullToRefresh() throws Exception
	{
		StoreMgr.getDevStore(Application.getMasterEventId()).execRawSql("UPDATE layoutstore SET data = replace(data, "
			+ "'{\"N\":\"UseOldTableView\",\"V\":\"true\"}', '{\"N\":\"UseOldTableView\",\"V\":\"true\"},{\"N\":\"MultiSelect\",\"V\":\"true\"},"
			+ "{\"N\":\"ShowRefresh\",\"V\":\"true\"}') WHERE id = '12090002'", null, null);
		tapItem("Exhibitors");
		ADDTable table = (ADDTable) list().getDevComposite();
		_app.tick("Breeze Fans");
		assertEquals(java.util.Arrays.toString(new Object[] { AppDriver.value("SELECT Id || '' FROM Exhibitors WHERE Name = 'Breeze Fans'") }),
			java.util.Arrays.toString(table.getValues()));
		ListView lv = table._listView;
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
		{
			View v = lv.getAdapter().getView(p, null, lv);
			if (AppDriver.find(v, "Breeze Fans") != null)
				assertTrue(AppDriver.views(v, CheckBox.class).get(0).isChecked());
			else if (AppDriver.find(v, "Carrier Controls") != null)
				assertFalse(AppDriver.views(v, CheckBox.class).get(0).isChecked());
		}
	}

	private boolean ticked(String title)
	{
		return AppDriver.views(row(title), CheckBox.class).get(0).isChecked();
	}

	private static boolean bold(View v)
	{
		Typeface t = ((TextView) v).getTypeface();
		return t != null && (t.getStyle() & Typeface.BOLD) != 0;
	}

	/** The tab menu over the sessions list: its tabs show, the current layout's in bold; another tab opens its layout. */
	@Test
	public void tabMenuShowsTabsAndOpensAnother() throws Exception
	{
		tapItem("Browse");
		assertEquals(12090006, layout());
		TabWidget tabs = AppDriver.views(_app.top().getWindow().getDecorView(), TabWidget.class).get(0);
		assertEquals(3, tabs.getTabCount());
		assertTrue(bold(AppDriver.find(tabs, "Sessions")));
		assertFalse(bold(AppDriver.find(tabs, "Exhibitors")));
		_app.click("Exhibitors");
		assertEquals(12090002, layout());
	}

	/** A hidden first cell gets no tab: the tab bar still shows the others, and a tab opens its own layout. */
	@Test
	public void tabMenuWithAHiddenFirstCell() throws Exception
	{
		StoreMgr.getDevStore(Application.getMasterEventId()).execRawSql("UPDATE layoutstore SET data = replace(data, "
			+ "'{\"I\":12090031,\"T\":17', '{\"I\":12090031,\"V\":0,\"T\":17') WHERE id = '12090006'", null, null);
		tapItem("Browse");
		assertEquals(12090006, layout());
		List<TabWidget> bars = AppDriver.views(_app.top().getWindow().getDecorView(), TabWidget.class);
		assertEquals(1, bars.size());
		assertTrue(AppDriver.find(bars.get(0), "Sessions") == null && AppDriver.find(bars.get(0), "Attendees") != null);
		_app.click("Attendees");
		assertEquals(12090005, layout());
	}

	/** The home's options menu offers its items; one opens its layout, as a tap on the item does. */
	@Test
	public void optionsMenuItemOpensItsLayout() throws Exception
	{
		RoboMenu menu = new RoboMenu(_app.top());
		assertTrue(_app.top().onPrepareOptionsMenu(menu));
		for (int i = 0; i < menu.size(); i++)
			if ("Exhibitors".equals(String.valueOf(menu.getItem(i).getTitle())))
				_app.top().onOptionsItemSelected(menu.getItem(i));
		_app.settle();
		assertEquals(12090002, layout());
	}

	/** The search form over the sessions list: an empty search is refused, a text narrows the list to its matches. */
	@Test
	public void searchFormRefusesEmptySearchAndFiltersTheList() throws Exception
	{
		tapItem("Search sessions");
		assertEquals(12, ((ADDComposite) list().getDevComposite())._fieldData.size());
		_app.click("Search");
		assertEquals("Please fill in the mandatory field(s):\nSearch", AppDriver.toast());
		assertEquals(12, ((ADDComposite) list().getDevComposite())._fieldData.size());
		_app.type(0, "he").click("Search");
		assertEquals("%he%", ((DAOFilterConditionValue) runInfo().ConditionValues.elementAt(0)).Value);
		String rows = screen();
		assertTrue(rows, rows.contains("Heat Pumps Today") && rows.contains("Geothermal Loops") && !rows.contains("Chilled Beams"));
		assertEquals(4, ((ADDComposite) list().getDevComposite())._fieldData.size());
	}

	/** Scrolled through, a shown row's title is bold exactly when the row is featured (style condition F1). */
	@Test
	public void conditionalRowStyleFollowsRecycledRows() throws Exception
	{
		tapItem("Sessions");
		ListView lv = ((ADDList) list().getDevComposite())._listView;
		java.util.List<String> titles = java.util.Arrays.asList("Building Automation 101", "Chilled Beams", "Commissioning Tips",
			"Data Center Cooling", "Duct Design Basics", "Fault Detection", "Geothermal Loops", "Heat Pumps Today",
			"Low-GWP Refrigerants", "Net Zero Schools", "Smart Thermostats", "Ventilation and Health");
		String featured = "Chilled Beams|Heat Pumps Today|Ventilation and Health";
		StringBuilder wrong = new StringBuilder();
		int seen = 0;
		for (int pos : new int[] { 0, 4, 8, 12, 8, 4, 0 })
		{
			lv.setSelection(pos);
			_app.settle();
			for (TextView t : AppDriver.views(lv, TextView.class))
				if (titles.contains(t.getText().toString()))
				{
					seen++;
					if (t.getText().toString().matches(featured) != bold(t))
						wrong.append(pos).append(": ").append(t.getText()).append('\n');
				}
		}
		assertEquals("", wrong.toString());
		assertTrue(seen > 12);
		// a filter gives the list new rows at the same positions: each is styled by its own data
		filter(2, "Energy");
		for (TextView t : AppDriver.views(lv, TextView.class))
			if (titles.contains(t.getText().toString()) && t.getText().toString().matches(featured) != bold(t))
				wrong.append("Energy: ").append(t.getText()).append('\n');
		assertEquals("", wrong.toString());
	}

	/** Agenda by day: previous/next step through the days both ways, wrapping at the ends, with the shown day's rows; a day flagged as today opens first. */
	@Test
	public void agendaShowsOneDayAndStepsThroughTheDays() throws Exception
	{
		tapItem("Agenda by day");
		assertEquals("Thu 2099-01-01|09:00 Heat Pumps Today|10:30 Building Automation 101|14:00 Low-GWP Refrigerants", agenda());
		_app.click(">");
		assertEquals("Fri 2099-01-02|09:00 Duct Design Basics|11:00 Chilled Beams", agenda());
		_app.click("<").click("<");
		assertEquals("Sat 2099-01-03|09:30 Smart Thermostats|13:00 Net Zero Schools", agenda());
		_app.click(">");
		assertEquals("Thu 2099-01-01|09:00 Heat Pumps Today|10:30 Building Automation 101|14:00 Low-GWP Refrigerants", agenda());

		_app.click("Home");
		StoreMgr.getDevStore(Application.getMasterEventId()).execRawSql("UPDATE SessionSlot SET Day = date('now') WHERE Day = '2099-01-03'", null, null);
		tapItem("Agenda by day");
		assertTrue(agenda(), agenda().endsWith(java.time.LocalDate.now(java.time.ZoneOffset.UTC) + "|09:30 Smart Thermostats|13:00 Net Zero Schools"));
	}

	/** The agenda's shown day, then its rows as start and title. */
	private String agenda()
	{
		String s = screen();
		s = s.substring(s.indexOf("<\n") + 2, s.indexOf("\n>\n")) + s.substring(s.indexOf("\n>\n") + 3);
		return s.replaceAll("(\\d\\d:\\d\\d)\n([^\n]*)\nRoom \\d+\n", "|$1 $2").trim();
	}

	@Test
	public void rowConditions()
	{
		FieldValue[] row = { new FieldValue("1007003", "Energy"), new FieldValue("1007005", "1") };
		assertTrue(ADDUtil.evalExpression("1007005=1", row));
		assertFalse(ADDUtil.evalExpression("1007005=1&&1007003=Design", row));
		assertTrue(ADDUtil.evalExpression("1007003!=Design||1007005=0", row));
	}
}
