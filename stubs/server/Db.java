/*
 * Stand-in for the app's backend (an ASP.NET-style JSON web service that cannot be had here):
 * its data. The main database (store.db) is built from the bundled store's SQL script; the
 * server's own tables live in the attached database "srv" (server.db), so that an event store
 * copied from main carries no users, tokens or change log.
 */
package server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class Db
{
	/** An object type that syncs: the table its MCSyncObject.cInsertSQL writes, the key column and the columns in insert order. */
	static class SyncType
	{
		int type;
		String table;
		String key;
		List<String> cols;
		/** Per column, the property id ConfProperty gives "table.column" (-1 for none). */
		List<Integer> ids;
		/** The table has an AttendeeId column: only the signed-in user's rows are sent. */
		boolean perUser;
	}

	static final int LAYOUT_TYPE = 17;

	/** The next change stamp: epoch milliseconds, always above the last one given. */
	static final String NOW = "MAX(CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER), "
			+ "(SELECT IFNULL(MAX(modifiedat), 0) + 1 FROM srv_changelog))";

	private static final String[] OWN_TABLES = {
		"CREATE TABLE IF NOT EXISTS srv.srv_users (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE COLLATE NOCASE, "
			+ "password TEXT, token TEXT, attendeetype TEXT, homelayout INTEGER NOT NULL DEFAULT 12002367, deviceid TEXT, "
			+ "email TEXT, data TEXT, created INTEGER)",
		"CREATE TABLE IF NOT EXISTS srv.srv_sessions (token TEXT PRIMARY KEY, userid INTEGER NOT NULL, created INTEGER)",
		"CREATE TABLE IF NOT EXISTS srv.srv_changelog (objecttype INTEGER NOT NULL, instanceid NOT NULL, modifiedat INTEGER NOT NULL, "
			+ "deleted INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (objecttype, instanceid))",
		"CREATE TABLE IF NOT EXISTS srv.srv_outbox (id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, recipient TEXT, subject TEXT, "
			+ "body TEXT, created INTEGER)",
		"CREATE TABLE IF NOT EXISTS srv.srv_uploads (id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, name TEXT, path TEXT, "
			+ "size INTEGER, created INTEGER)",
	};

	/** Sample users: id, user name, password, attendee type, home layout, e-mail. */
	private static final Object[][] SEED_USERS = {
		{ 1001, "demo", "demo123", "11", 12002367, "demo@example.com" },
		{ 1002, "guest", "guest123", "11", 12002367, "guest@example.com" },
		{ 1003, "speaker", "speaker123", "11", 12002367, "speaker@example.com" },
	};

	private static final Pattern INSERT = Pattern.compile(
			"(?is)^\\s*(?:insert|replace)\\s+(?:or\\s+\\w+\\s+)?into\\s+([\\w\\[\\]\"`.]+)\\s*(?:\\(([^)]*)\\))?");
	private static final Pattern VALUES = Pattern.compile("(?is)\\bvalues\\s*\\((.*)\\)");
	private static final Pattern DELETE_KEY = Pattern.compile("(?is)\\bwhere\\s+([\\w\\[\\]\"`]+)\\s*=\\s*\\?");

	final Connection conn;
	final Map<Integer, SyncType> types = new LinkedHashMap<Integer, SyncType>();

	Db(File dir, File script) throws Exception
	{
		dir.mkdirs();
		File store = new File(dir, "store.db");
		boolean fresh = !store.exists();
		// Registers the driver with this class loader: DriverManager offers a caller only the drivers
		// its own loader sees, and the driver may have been registered first from another one (a test sandbox).
		Class.forName("org.sqlite.JDBC");
		conn = DriverManager.getConnection("jdbc:sqlite:" + store.getPath());
		update("ATTACH DATABASE ? AS srv", new File(dir, "server.db").getPath());
		if (fresh && script != null)
		{
			try (Statement st = conn.createStatement())
			{
				File[] parts = script.isDirectory() ? script.listFiles((d, n) -> n.endsWith(".sql")) : new File[] { script };
				Arrays.sort(parts);
				for (File part : parts)
					st.executeUpdate(new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8));
			}
		}
		for (String ddl : OWN_TABLES)
			update(ddl);
		if (scalar("SELECT COUNT(*) FROM srv_users") == 0)
			for (Object[] u : SEED_USERS)
				update("INSERT INTO srv_users (id, username, password, attendeetype, homelayout, email, created) VALUES (?, ?, ?, ?, ?, ?, ?)",
						u[0], u[1], hash((String) u[2]), u[3], u[4], u[5], System.currentTimeMillis());
		loadSyncTypes();
		long start = System.currentTimeMillis();
		for (SyncType t : types.values())
		{
			update("INSERT OR IGNORE INTO srv_changelog (objecttype, instanceid, modifiedat) SELECT ?, " + q(t.key) + ", ? FROM main." + q(t.table),
					t.type, start);
			track(t.type, t.table, t.key);
		}
		if (!columns("layoutstore").isEmpty())
		{
			for (Object[] row : rows("SELECT id, data FROM main.layoutstore"))
			{
				long ma = 0;
				try
				{
					ma = Methods.parseTs(new JSONObject(String.valueOf(row[1])).getJSONObject("L").optString("MA", "0"));
				}
				catch (Exception e)
				{
				}
				update("INSERT OR IGNORE INTO srv_changelog (objecttype, instanceid, modifiedat) VALUES (?, ?, ?)",
						LAYOUT_TYPE, row[0], ma > 0 ? ma : start);
			}
			track(LAYOUT_TYPE, "layoutstore", "id");
		}
	}

	/**
	 * Reads MCSyncObject: for each object type (rows with cClientDB 1 first) the table and the columns
	 * of its cInsertSQL that it binds with ? (a column given a literal is not sent), their property ids
	 * and the key column of its cDeleteSQL (else the first column).
	 */
	private void loadSyncTypes() throws SQLException
	{
		if (columns("MCSyncObject").isEmpty())
			return;
		boolean propertyIds = !columns("ConfProperty").isEmpty();
		for (Object[] r : rows("SELECT cObjectType, cInsertSQL, cDeleteSQL FROM main.MCSyncObject ORDER BY CASE WHEN cClientDB = 1 THEN 0 ELSE 1 END"))
		{
			int type = Integer.parseInt(String.valueOf(r[0]).trim());
			Matcher m = r[1] == null ? null : INSERT.matcher(r[1].toString());
			if (types.containsKey(type) || m == null || !m.find())
				continue;
			SyncType t = new SyncType();
			t.type = type;
			t.table = unquote(m.group(1));
			List<String> tableCols = columns(t.table);
			if (tableCols.isEmpty())
				continue;
			t.cols = new ArrayList<String>();
			if (m.group(2) != null)
			{
				Matcher v = VALUES.matcher(r[1].toString());
				String[] values = v.find() ? v.group(1).split(",") : new String[0];
				String[] names = m.group(2).split(",");
				for (int i = 0; i < names.length; i++)
					if (i >= values.length || values[i].trim().startsWith("?"))
						t.cols.add(unquote(names[i].trim()));
			}
			else
				t.cols.addAll(tableCols);
			Matcher k = r[2] == null ? null : DELETE_KEY.matcher(r[2].toString());
			t.key = k != null && k.find() ? unquote(k.group(1)) : t.cols.get(0);
			t.ids = new ArrayList<Integer>();
			for (String c : t.cols)
				t.ids.add(!propertyIds ? -1 : (int) scalar("SELECT IFNULL(MAX(PropertyId), -1) FROM main.ConfProperty WHERE Alias = ?", t.table + "." + c));
			t.perUser = tableCols.contains("AttendeeId");
			types.put(type, t);
		}
	}

	/** Temporary triggers that stamp every insert, update and delete of table in the change log. */
	private void track(int type, String table, String key) throws SQLException
	{
		String log = "INSERT OR REPLACE INTO srv_changelog (objecttype, instanceid, modifiedat, deleted) VALUES (" + type + ", ";
		String on = " ON main." + q(table) + " BEGIN " + log;
		String name = "srv_" + type + "_" + table.replaceAll("\\W", "");
		update("CREATE TEMP TRIGGER IF NOT EXISTS " + name + "_i AFTER INSERT" + on + "NEW." + q(key) + ", " + NOW + ", 0); END");
		update("CREATE TEMP TRIGGER IF NOT EXISTS " + name + "_u AFTER UPDATE" + on + "NEW." + q(key) + ", " + NOW + ", 0); END");
		update("CREATE TEMP TRIGGER IF NOT EXISTS " + name + "_d AFTER DELETE" + on + "OLD." + q(key) + ", " + NOW + ", 1); END");
	}

	/** The columns of a table of the main database, in order; empty when there is no such table. */
	synchronized List<String> columns(String table) throws SQLException
	{
		List<String> cols = new ArrayList<String>();
		for (Object[] r : rows("SELECT name FROM pragma_table_info(?, 'main')", table))
			cols.add(String.valueOf(r[0]));
		return cols;
	}

	synchronized int update(String sql, Object... args) throws SQLException
	{
		try (PreparedStatement ps = prepare(sql, args))
		{
			return ps.executeUpdate();
		}
	}

	synchronized long insert(String sql, Object... args) throws SQLException
	{
		update(sql, args);
		return scalar("SELECT last_insert_rowid()");
	}

	synchronized long scalar(String sql, Object... args) throws SQLException
	{
		List<Object[]> r = rows(sql, args);
		return r.isEmpty() || r.get(0)[0] == null ? 0 : ((Number) r.get(0)[0]).longValue();
	}

	/** Runs a query; each row's values as JDBC gives them (Long, Double, String, byte[] or null). */
	synchronized List<Object[]> rows(String sql, Object... args) throws SQLException
	{
		List<Object[]> out = new ArrayList<Object[]>();
		try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery())
		{
			int n = rs.getMetaData().getColumnCount();
			while (rs.next())
			{
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++)
					row[i] = rs.getObject(i + 1);
				out.add(row);
			}
		}
		return out;
	}

	private PreparedStatement prepare(String sql, Object[] args) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}

	synchronized void close()
	{
		try
		{
			conn.close();
		}
		catch (SQLException e)
		{
		}
	}

	static String q(String name)
	{
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	static String unquote(String name)
	{
		String n = name.trim();
		if (n.indexOf('.') >= 0)
			n = n.substring(n.lastIndexOf('.') + 1);
		return n.replaceAll("^[\\[\"`]|[\\]\"`]$", "");
	}

	static String hash(String password) throws Exception
	{
		byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
