/*
 * Runs the app's networking layer end to end against the in-process server. A class-level setup
 * writes the seed script to a temp directory, starts the server on a free port, points
 * ConstantString.STR_URL at it and stubs the Application globals that CommMgr reads; teardown
 * stops the server and clears the token. Most tests go through call, which runs
 * CommMgr.executeSynchronous and fails on a nonzero error code. Tests that need a session first
 * store the token from login in Application.userToken. The filter test builds its request body by
 * hand and sends it with CommRequest, and the last test swaps the URL for a closed port to reach
 * the error path.
 */
package renvolia.mobile.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterPageInfo;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.serialization.DAORenvoliaContext;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.json.me.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The app's web calls (CommMgr, CommRequest, the DAO serializers) against the stand-in server
 * (stubs/server), started in-process on a free port with a small store script of its own.
 */
public class CommMgrServerTest
{
	private static final String SCRIPT =
		"CREATE TABLE MCSchema (cId INTEGER PRIMARY KEY, cVersion INTEGER, cType INTEGER, cScript TEXT, cObjectType INTEGER);\n"
		+ "INSERT INTO MCSchema VALUES (1, 1, 1, 'CREATE TABLE IF NOT EXISTS Session (Id INTEGER PRIMARY KEY, Title TEXT, Room TEXT)', 23010);\n"
		+ "INSERT INTO MCSchema VALUES (2, 2, 2, 'SELECT 1', 23010);\n"
		+ "CREATE TABLE MCSyncObject (cObjectType INTEGER, cSchemaSQL TEXT, cExistenceSQL TEXT, cInsertSQL TEXT, cUpdateSQL TEXT, cDeleteSQL TEXT,"
		+ " cForwardSyncSQL TEXT, cForwardSyncUpdateFilter INTEGER, cRunSchema INTEGER, cNeedsLogin INTEGER, cClientDB INTEGER);\n"
		+ "INSERT INTO MCSyncObject VALUES (23010, NULL, NULL, 'INSERT OR REPLACE INTO Session (Id, Title, Room) VALUES (?, ?, ?)', NULL,"
		+ " 'DELETE FROM Session WHERE Id = ?1', 'SELECT Id, Title, Room FROM Session WHERE Id < 0', NULL, 0, 1, 1);\n"
		+ "CREATE TABLE Session (Id INTEGER PRIMARY KEY, Title TEXT, Room TEXT);\n"
		+ "INSERT INTO Session VALUES (1, 'Keynote', 'Hall A'), (2, 'Basics', 'Room 1'), (3, 'Chillers', 'Room 2'), (4, 'Ducts', 'Room 3');\n"
		+ "CREATE TABLE layoutstore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);\n"
		+ "INSERT INTO layoutstore (id, data) VALUES ('12000584', '{\"L\":{\"I\":12000584,\"N\":\"Login\",\"MA\":\"100\",\"SC\":[{\"O\":1,\"V\":1,\"CT\":2}]},"
		+ "\"C\":[{\"C\":{\"I\":1,\"CT\":2,\"D\":0,\"LF\":0,\"PA\":0,\"S\":0,\"T\":0},\"M\":{\"OT\":23001,\"F\":[{\"I\":2300301,\"T\":1},{\"I\":2300302,\"T\":1}],"
		+ "\"LS\":[{\"P\":2300301,\"U\":1},{\"P\":2300302,\"U\":2}]}}]}');\n"
		+ "CREATE TABLE ServerFilter (FilterId INTEGER PRIMARY KEY, Sql TEXT, GroupJson TEXT);\n"
		+ "INSERT INTO ServerFilter VALUES (12005100, 'SELECT Id, Title FROM Session WHERE Room LIKE @Pm1 || ''%'' ORDER BY Id',"
		+ " '{\"OT\":23010,\"F\":[{\"I\":2301001,\"T\":10,\"OT\":23010},{\"I\":2301002,\"T\":1,\"OT\":23010}]}');\n";

	/**
	 * Shared by every test in the class; started once in startServer and stopped in stopServer.
	 */
	private static server.Main _server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// A fresh temp directory per run keeps the server's data and script apart from earlier
		// runs.
		File dir = Files.createTempDirectory("commmgr-server").toFile();
		File script = new File(dir, "store.sql");
		Files.write(script.toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server pick a free port; getBaseUrl then reports the real one, so
		// STR_URL can only be set after start returns.
		_server = server.Main.start("--port", "0", "--data", new File(dir, "data").getPath(), "--script", script.getPath());
		ConstantString.STR_URL = _server.getBaseUrl();

		Application._Config = new Config();
		// The proxy answers isConnected with a connected status and every other IDevApp method
		// with null, so CommMgr sees the network as up.
		Application.devApp = (IDevApp) Proxy.newProxyInstance(IDevApp.class.getClassLoader(), new Class[] { IDevApp.class },
				(proxy, method, args) -> method.getName().equals("isConnected") ? new IDevUtil.ConnectStatus(true, "") : null);
		// Config methods return 0 for int, false for boolean and null for anything else, giving
		// CommMgr neutral settings.
		Application.configMgr = (IDevConfig) Proxy.newProxyInstance(IDevConfig.class.getClassLoader(), new Class[] { IDevConfig.class },
				(proxy, method, args) -> method.getReturnType() == int.class ? Integer.valueOf(0)
						: method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		// The class starts with no session; tests that need one set the token from login.
		Application.userToken = null;
		Application._init1Done = true;
		// Called last, once the URL, devApp and configMgr above are in place.
		ServiceHelper.init();
	}

	@AfterClass
	public static void stopServer()
	{
		// The globals are reset so that a later test class in the same JVM inherits neither a
		// token nor the init flag.
		_server.stop();
		Application._init1Done = false;
		Application.userToken = null;
	}

	private static Response call(String method, Object... args) throws Exception
	{
		Response r = CommMgr.executeSynchronous(false, new Cookie(method, 0), method, args);
		assertNotNull(r);
		// The server's error message becomes the assertion text, so a failing call shows why it
		// failed.
		assertEquals(r.getError().getErrorMsg(), 0, r.getError().getErrorCode());
		return r;
	}

	private static DAOAuthResult login(String user, String password) throws Exception
	{
		DAOInstanceData data = new DAOInstanceData();
		data.DataList = new Vector();
		// Property ids 2300301 and 2300302 are the user and password fields of the seeded Login
		// layout; Path stays null because the id already names the field.
		data.DataList.addElement(new DAOPropertyData(2300301, null, user));
		data.DataList.addElement(new DAOPropertyData(2300302, null, password));
		return (DAOAuthResult) call("EZREADER_LOGIN", data, "app").getRetObject();
	}

	private static String value(DAOInstanceData row, int i)
	{
		// Reads the Value of the i-th property of a record; i follows the column order of the
		// reply, for example 0 for the timestamp in a sync header.
		return ((DAOPropertyData) row.DataList.elementAt(i)).Value;
	}

	@Test
	public void loginChecksThePassword() throws Exception
	{
		// A wrong password still produces a result object rather than a failed call: the error is
		// carried in DAOAuthResult.ErrorCode and ErrorMsg.
		DAOAuthResult bad = login("demo", "wrong");
		assertTrue(bad.ErrorCode != 0);
		assertEquals("Invalid user name or password.", bad.ErrorMsg);

		DAOAuthResult ok = login("demo", "demo123");
		assertEquals(0, ok.ErrorCode);
		// The user id and the next layout come from the server itself, since the seed script has
		// no users table.
		assertEquals(1001, ok.UserId);
		assertEquals(12002367, ok.NextLayoutId);
		assertTrue(ok.Token.length() > 0);
	}

	@Test
	public void schemaAndLayoutsComeFromTheStore() throws Exception
	{
		// Asked with version "1", the store returns just one of the two seeded rows, the one whose
		// second value is "2".
		DAOInstanceData schema = (DAOInstanceData) call("CU_GET_MCSCHEMA", "1").getRetObject();
		assertEquals(1, schema.RecordList.size());
		DAOInstanceData row = (DAOInstanceData) schema.RecordList.elementAt(0);
		assertEquals(1200015902, ((DAOPropertyData) row.DataList.elementAt(1)).Id);
		assertEquals("2", value(row, 1));

		// With no modified-at value the layout is sent. With "100", equal to the stored MA,
		// nothing is sent.
		Object[] layouts = (Object[]) call("CU_GET_MODIFIED_LAYOUTS", new Integer[] { 12000584 }, new String[0]).getRetObject();
		assertEquals(1, layouts.length);
		layouts = (Object[]) call("CU_GET_MODIFIED_LAYOUTS", new Integer[] { 12000584 }, new String[] { "100" }).getRetObject();
		assertEquals(0, layouts.length);
	}

	@Test
	public void syncRoundWithAndWithoutAChange() throws Exception
	{
		// Forward sync and the timestamped queries run with the demo user's token.
		Application.userToken = login("demo", "demo123").Token;

		// Asked from "0", the reply is a header record holding the new timestamp (value 0) and the
		// object type (value 1), followed by the rows: here all four seeded Sessions.
		DAOInstanceData[] all = (DAOInstanceData[]) call("CU_GET_MODIFIEDOBJECTS_TS", "23010", "0").getRetObject();
		String ts = value((DAOInstanceData) all[0].RecordList.elementAt(0), 0);
		assertEquals("23010", value((DAOInstanceData) all[0].RecordList.elementAt(0), 1));
		assertTrue(all[1].RecordList.size() >= 4);

		// Asking again from that timestamp returns the same timestamp and no rows, and the
		// modified-objects query lists nothing.
		DAOInstanceData[] none = (DAOInstanceData[]) call("CU_GET_MODIFIEDOBJECTS_TS", "23010", ts).getRetObject();
		assertEquals(ts, value((DAOInstanceData) none[0].RecordList.elementAt(0), 0));
		assertEquals(0, none[1].RecordList.size());
		assertEquals(0, ((Object[]) call("CU_GET_MODIFIED_OBJECTS_INFO", new Integer[] { 23010 }, new String[] { ts }).getRetObject()).length);

		DAOInstanceData row = new DAOInstanceData();
		row.DataList = new Vector();
		// Id -1 with a Path addresses a column by name, so this row sets Room of Session 2 to Room
		// 9.
		row.DataList.addElement(new DAOPropertyData(-1, "Id", "2"));
		row.DataList.addElement(new DAOPropertyData(-1, "Room", "Room 9"));
		DAOInstanceData type = new DAOInstanceData();
		type.ObjectType = 23010;
		type.RecordList = new Vector();
		type.RecordList.addElement(row);
		// The nesting runs batch, then a per-type record carrying ObjectType, then the rows.
		DAOInstanceData fwd = new DAOInstanceData();
		fwd.RecordList = new Vector();
		fwd.RecordList.addElement(type);
		DAOInstanceData reply = (DAOInstanceData) call("CA_FORWARDSYNC", fwd).getRetObject();
		assertEquals(23010, ((DAOInstanceData) reply.RecordList.elementAt(0)).ObjectType);

		// After the change, the same queries report type 23010 and one row with Room 9 at index 2
		// (Id, Title, Room), under a timestamp later than the earlier one.
		Object[] changed = (Object[]) call("CU_GET_MODIFIED_OBJECTS_INFO", new Integer[] { 23010 }, new String[] { ts }).getRetObject();
		assertArrayEquals(new Object[] { Integer.valueOf(23010) }, changed);
		DAOInstanceData[] after = (DAOInstanceData[]) call("CU_GET_MODIFIEDOBJECTS_TS", "23010", ts).getRetObject();
		assertEquals(1, after[1].RecordList.size());
		assertEquals("Room 9", value((DAOInstanceData) after[1].RecordList.elementAt(0), 2));
		assertTrue(Long.parseLong(value((DAOInstanceData) after[0].RecordList.elementAt(0), 0)) > Long.parseLong(ts));
	}

	/** RunFilter2 with the body CommMgr builds (its routing needs the global config, so the request is made here). */
	@Test
	public void filterPages() throws Exception
	{
		DAOInstanceData page1 = runFilter(1);
		assertEquals(3, page1.RecordList.size());
		// Page 1 is expected to hold three records starting at InstanceId 2, and page 2 one record
		// titled Ducts, the last of the three matching Sessions.
		assertEquals(2, ((DAOInstanceData) page1.RecordList.elementAt(0)).InstanceId);
		DAOInstanceData page2 = runFilter(2);
		assertEquals(1, page2.RecordList.size());
		assertEquals("Ducts", value((DAOInstanceData) page2.RecordList.elementAt(0), 1));
	}

	private static DAOInstanceData runFilter(int page) throws Exception
	{
		DAOFilterRunInfo ri = new DAOFilterRunInfo();
		ri.FilterId = 12005100;
		ri.ConditionValues = new Vector();
		DAOFilterConditionValue cv = new DAOFilterConditionValue();
		// Ordinal 1 fills @Pm1 in the seeded filter SQL, so only Rooms starting with R match.
		cv.Ordinal = 1;
		cv.Value = "R";
		ri.ConditionValues.addElement(cv);
		ri.PageInfo = new DAOFilterPageInfo();
		ri.PageInfo.PageSize = 2;
		ri.PageInfo.PageNumber = page;
		JSONObject body = new JSONObject();
		DAORenvoliaContext ctx = new DAORenvoliaContext();
		ctx.ProfileGUID = "0";
		body.put("context", ctx.toJSON());
		body.put("runInfo", ri.toJSON());
		// The URL is the base plus the service name that ServiceHelper maps the method to;
		// "DAOIDM" makes the result a DAOInstanceData.
		String url = ConstantString.STR_URL + "/" + ServiceHelper.getServiceName("EZREADER_RUN_FILTER");
		Response r = new CommRequest(new Cookie(url, 0), "DAOIDM", body, (INotify) null).Run();
		assertEquals(0, r.getError().getErrorCode());
		return (DAOInstanceData) r.getRetObject();
	}

	@Test
	public void uploadIsStoredAndServed() throws Exception
	{
		Application.userToken = login("demo", "demo123").Token;
		// Begins with the JPEG start-of-image bytes; the rest is filler.
		byte[] jpeg = { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3 };
		CommMgr.executeForUploadFile(false, new Cookie("CU_UPLOAD_FILE2", 0), "CU_UPLOAD_FILE2", null, "test_ProfilePic", ".jpg", jpeg);
		URL url = new URL(ConstantString.STR_URL + "/files/uploads/test_ProfilePic.jpg");
		// Polls up to 100 times at 100 ms, about 10 s in all, since the file need not be served as
		// soon as the upload call returns.
		for (int i = 0; i < 100; i++)
		{
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			if (c.getResponseCode() == 200)
			{
				assertEquals("image/jpeg", c.getContentType());
				try (InputStream in = c.getInputStream())
				{
					assertArrayEquals(jpeg, in.readAllBytes());
				}
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the upload never arrived");
	}

	@Test
	public void eventStoreAndEmail() throws Exception
	{
		Application.userToken = login("demo", "demo123").Token;
		DAOOpResult store = (DAOOpResult) call("CU_GET_EVENT_STORE", Integer.valueOf(7)).getRetObject();
		assertEquals(0, store.Error);
		// EventData is a URL, and the file behind it must start with the 15-byte SQLite header.
		HttpURLConnection c = (HttpURLConnection) new URL(store.EventData).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream())
		{
			assertEquals("SQLite format 3", new String(in.readAllBytes(), 0, 15, StandardCharsets.US_ASCII));
		}
		// An empty DAOInstanceData is enough here; the reply message must name the address that
		// was passed.
		DAOOpResult mail = (DAOOpResult) call("CU_EMAILMYTOTEBAG", "me@example.com", new DAOInstanceData()).getRetObject();
		assertEquals(0, mail.Error);
		assertTrue(mail.getMessage().contains("me@example.com"));
	}

	@Test
	public void aServerThatIsDownGivesAnErrorResponse() throws Exception
	{
		String url = ConstantString.STR_URL;
		// Binding port 0 and then closing the socket yields a port nothing listens on, so the
		// request is refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		ConstantString.STR_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/bee/web";
		closed.close();
		try
		{
			Response r = CommMgr.executeSynchronous(false, new Cookie("CU_GET_MCSCHEMA", 0), "CU_GET_MCSCHEMA", new Object[] { "1" });
			// A refused connection comes back as a Response with a nonzero code and no result, not
			// as an exception.
			assertTrue(r.getError().getErrorCode() != 0);
			assertEquals(null, r.getRetObject());
		}
		finally
		{
			// Restored so the other tests still reach the running server.
			ConstantString.STR_URL = url;
		}
	}
}
