/*
 * Checks the bundled store as the app opens it: setUp deletes the master event's database file and
 * gives the shared app object an activity and its essential setup, then each test calls launch to
 * copy or reuse that file and set the offline helper. The tests read the result through StoreMgr's
 * managers, the config manager and local filter runs. tearDown closes the master dev store, so a
 * test that launches again reopens the file from disk.
 */
package renvolia.mobile.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDStore;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterPageInfo;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * The bundled store (assets RenvoliaStore.jet, built from src/main/store) opened the way
 * Application.init opens it, and the managers and local filters that read it.
 */
@RunWith(RobolectricTestRunner.class)
public class BundledStoreTest
{
	/**
	 * Event id passed to every store, config and filter call in these tests.
	 */
	static final int MASTER = 1;

	File _db;

	@Before
	public void setUp() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// ADDApp.setActivity would also start the whole launch; only the activity is needed here.
		Field f = ADDApp.class.getDeclaredField("_activity");
		f.setAccessible(true);
		f.set(ADDApp.getTheApp(), activity);
		new Application().initEssential(ADDApp.getTheApp());
		// The master event's database file; the tests check its presence and write a fake store
		// into it.
		_db = ADDConstants.Path.getDBPath(Integer.toString(MASTER));
		// Each test starts with no file, so the first launch has to create it; delete simply
		// returns false when the file is absent.
		_db.delete();
	}

	@After
	public void tearDown()
	{
		closeMaster();
	}

	static void closeMaster()
	{
		// Closes only when a store group and its dev store exist, so tearDown also works for a
		// test that never launched.
		if (StoreMgr._masterStoreGroup != null && StoreMgr._masterStoreGroup._devStore != null)
			((ADDStore) StoreMgr._masterStoreGroup._devStore).CloseDB();
	}

	/** What Application.init does with the store. */
	static void launch() throws Exception
	{
		StoreMgr.init();
		Application.offlinehelper = new OfflineHelper();
	}

	@Test
	public void firstLaunchCopiesTheBundledStoreAndTheSecondKeepsIt() throws Exception
	{
		// The file is absent before launch and present after, and a schema version of at least 1
		// shows the schema arrived with it.
		assertFalse(_db.exists());
		launch();
		assertTrue(_db.exists());
		assertTrue(StoreMgr.schemaVersionForEvent(MASTER) >= 1);
		assertTrue(StoreMgr.LayoutStore.hasLayout("12000584"));
		assertNotNull(StoreMgr.LayoutStore.getLayoutFromStore("12000584", MASTER));
		// This value lives only in the device file, so reading it back after a close and relaunch
		// shows the second launch kept the file rather than copying the bundle over it.
		Application.getTheConfigMgr().setValue(3, "token-1", MASTER);

		closeMaster();
		launch();
		assertEquals("token-1", Application.getTheConfigMgr().getValue(3, MASTER));
		assertTrue(StoreMgr.LayoutStore.hasLayout("12002367"));
	}

	@Test
	public void aStoreWithAnEmptyMCSchemaIsReplacedByTheBundledOne() throws Exception
	{
		// A file whose MCSchema table exists but is empty, plus an extra table that the bundled
		// store lacks.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(_db, null);
		db.execSQL("CREATE TABLE MCSchema (cId INTEGER PRIMARY KEY, cVersion INTEGER, cType INTEGER, cScript TEXT, cObjectType INTEGER)");
		db.execSQL("CREATE TABLE Stale (Id INTEGER)");
		db.close();

		launch();
		assertTrue(StoreMgr.schemaVersionForEvent(MASTER) >= 1);
		// No row for the extra table means the file was replaced as a whole, not updated in place.
		DAOInstanceData stale = StoreMgr.FilterResultStore.GetRowsForRawSQL("SELECT name FROM sqlite_master WHERE name = 'Stale'", null, MASTER);
		assertEquals(0, stale.RecordList.size());
		assertTrue(StoreMgr.LayoutStore.hasLayout("12000584"));
	}

	@Test
	public void localFilterAnswersWithConditionValuesPagingAndSections() throws Exception
	{
		launch();
		assertTrue(Application.getTheOfflineHelper().IsLocal(12005100));

		// Last names starting with "C" are Carter, Cole, Crane and Cross; page 2 of size 2 asks
		// for up to 3 rows from the third on.
		DAOFilterRunInfo ri = runInfo(12005100, "C");
		ri.PageInfo = new DAOFilterPageInfo();
		ri.PageInfo.PageSize = 2;
		ri.PageInfo.PageNumber = 2;
		Response resp = CommMgr.executeSynchronous(false, new Cookie("EZREADER_RUN_FILTER", MASTER), "EZREADER_RUN_FILTER", new Object[] { ri });
		assertEquals(0, resp.getError().getErrorCode());
		DAOInstanceData rows = (DAOInstanceData) resp.getRetObject();
		// Only four names match, so page 2 holds the third and fourth, Crane and Cross, though
		// three rows were allowed.
		assertEquals(2, rows.RecordList.size());
		assertRow(rows, 0, 104, "Dan Crane", "Crane Controls");
		assertRow(rows, 1, 105, "Eve Cross", "Cross Cooling");

		// The first A-Z section load, as TableView builds it: sections from ' ' up to 'D' (quoted by the list).
		OfflineHelper oh = Application.getTheOfflineHelper();
		// The bounds fill the section clause, which then fills [SW] in the local SQL; ' ' to 'D'
		// covers Baker and the four C names, hence five rows.
		String where = Utilities.replace(Utilities.replace(oh.getSectionWhereSQL(12005100), "@X1", "' '"), "@X2", "'D'");
		Vector context2 = new Vector();
		context2.addElement(Utilities.replace(oh.getLocalSQL(12005100), "[SW]", where));
		context2.addElement("'#','D'");
		Cookie cookie = new Cookie("EZREADER_RUN_FILTER", "1", context2, MASTER);
		resp = new FilterRequestLocal(cookie, "Reader.asmx/RunFilter2", "DAOIDM", new Object[] { runInfo(12005100, "") }, null, MASTER).Run();
		rows = (DAOInstanceData) resp.getRetObject();
		assertEquals(5, rows.RecordList.size());
		assertRow(rows, 0, 101, "Ada Baker", "Baker Air");
		assertRow(rows, 4, 105, "Eve Cross", "Cross Cooling");

		// One row per initial letter with its count; row 1 is C with 4, matching the four C names.
		DAOInstanceData counts = StoreMgr.FilterResultStore.GetRowsForRawSQL("Select " + oh.getSectionSQL(12005100), new String[] { "" }, MASTER);
		assertEquals(3, counts.RecordList.size());
		assertEquals("C", value(counts, 1, 0));
		assertEquals("4", value(counts, 1, 1));

		// The layouts the device holds, as VersionMgr asks for them when logged in.
		DAOInstanceData ids = FilterRequestLocal.RunFilter(12005016, new Vector(), MASTER);
		assertEquals("12000584", value(ids, 0, 0));
		assertEquals(StoreMgr.FilterResultStore.GetRowsForRawSQL("SELECT id FROM layoutstore", null, MASTER).RecordList.size(), ids.RecordList.size());
	}

	@Test
	public void globalConfigurationLabelsAndTheLiveEventComeFromTheStore() throws Exception
	{
		launch();
		Constants.GlobalConfig gc = StoreMgr.getGlobalConfig(MASTER);
		assertEquals(900, gc.GetMCAutoSyncInterval());
		assertEquals("30,21,23002,12000133", gc.GetMCAutoSync_MCObject());
		assertEquals("Browse the event without signing in", gc.GetValue("2228"));
		// Offline use is allowed for one filter and refused for the other.
		assertFalse(Application.AllowOffline("12005025"));
		assertTrue(Application.AllowOffline("12005100"));

		assertEquals("New To-do", StoreMgr.getEventLabelMgr(MASTER).GetCompositeString("New <STRID_OBJ_TODO_NAME>"));

		assertTrue(Application.AppEnabled());
		assertFalse(Application.IsEventOver());
		assertEquals("BEE ASHRAE", Application.eventAppName(MASTER));
	}

	/**
	 * One condition at ordinal 1 and no page info; callers add paging themselves.
	 */
	static DAOFilterRunInfo runInfo(int filterId, String value)
	{
		DAOFilterRunInfo ri = new DAOFilterRunInfo();
		ri.FilterId = filterId;
		ri.ConditionValues = new Vector();
		DAOFilterConditionValue cv = new DAOFilterConditionValue();
		cv.Ordinal = 1;
		cv.Value = value;
		ri.ConditionValues.addElement(cv);
		return ri;
	}

	static String value(DAOInstanceData rows, int row, int col)
	{
		// Both indexes are zero-based; Vector.elementAt throws when either is out of range.
		DAOInstanceData r = (DAOInstanceData) rows.RecordList.elementAt(row);
		return ((DAOPropertyData) r.DataList.elementAt(col)).Value;
	}

	static void assertRow(DAOInstanceData rows, int row, int instanceId, String name, String company)
	{
		DAOInstanceData r = (DAOInstanceData) rows.RecordList.elementAt(row);
		assertEquals(instanceId, r.InstanceId);
		// Column 1 must belong to this property before its value and column 2's are compared.
		assertEquals(2300002, ((DAOPropertyData) r.DataList.elementAt(1)).Id);
		assertEquals(name, value(rows, row, 1));
		assertEquals(company, value(rows, row, 2));
	}
}
