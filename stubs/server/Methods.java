/*
 * Stand-in for the app's backend (an ASP.NET-style JSON web service that cannot be had here):
 * the web methods of the app's ServiceHelper table, each answered from the server's own data.
 */
package server;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class Methods
{
	/** A method that failed: answered as an OpResponse envelope with this code and message. */
	static class Fault extends Exception
	{
		final int code;

		Fault(int code, String msg)
		{
			super(msg);
			this.code = code;
		}
	}

	static class UnknownMethod extends Exception
	{
	}

	/** The caller, from the request's context: the session's user (0 without one) and the event. */
	static class Ctx
	{
		int userId;
		int eventId;
	}

	static final String BAD_LOGIN = "Invalid user name or password.";
	private static final Pattern PARAM = Pattern.compile("(?i)@pm(\\d+)|@ctx\\b|@dateid\\b");

	private final Db _db;
	private final File _filesDir;
	private final String _baseUrl;

	Methods(Db db, File filesDir, String baseUrl)
	{
		_db = db;
		_filesDir = filesDir;
		_baseUrl = baseUrl;
	}

	Object call(String path, JSONObject body) throws Exception
	{
		synchronized (_db)
		{
			Ctx ctx = context(body.optJSONObject("context"));
			switch (path)
			{
				case "Reader.asmx/RunFilter2": return runFilter(ctx, body.getJSONObject("runInfo"));
				case "Reader.asmx/Login": return login(body.opt("loginData"));
				case "Reader.asmx/LoginAnonymous": return loginAnonymous(str(body, "deviceId"));
				case "Reader.asmx/ResetPassword": return resetPassword(body.optJSONObject("data"));
				case "Reader.asmx/RegisterLogin": return registerLogin(ctx, body.optJSONObject("registerData"), body.optInt("layoutId"), str(body, "deviceId"));
				case "ClientUpdate.asmx/RegisterMobileDevice": return Integer.valueOf(registerDevice(ctx, str(body, "deviceId")));
				case "ClientUpdate.asmx/GetMCSchema": return schema(str(body, "schemaVersion"));
				case "ClientUpdate.asmx/GetModifiedLayouts": return layouts(body.optJSONArray("layoutIds"), body.optJSONArray("timestamps"));
				case "ClientUpdate.asmx/GetModifiedObjectsInfo": return modifiedTypes(body.optJSONArray("objectTypes"), body.optJSONArray("timestamps"));
				case "ClientUpdate.asmx/GetModifiedObjectsTS": return objects(ctx, Integer.parseInt(str(body, "objectType").trim()), null, str(body, "timestamp"));
				case "ClientUpdate.asmx/GetObjectsById": return objects(ctx, Integer.parseInt(str(body, "objectType").trim()), str(body, "instanceId"), str(body, "timestamp"));
				case "ClientAction.asmx/ForwardSync": return forwardSync(signedIn(ctx), body.getJSONObject("data"));
				case "ClientUpdate.asmx/EmailMyToteBag": return email(signedIn(ctx), str(body, "email"), body.optJSONObject("data"), "My tote bag");
				case "ClientUpdate.asmx/EmailAllFromMyMeeting": return email(signedIn(ctx), str(body, "email"), body.optJSONObject("data"), "All items from my meeting");
				case "ClientUpdate.asmx/GetEventStore": return eventStore(body.has("eventId") ? body.getInt("eventId") : ctx.eventId);
				case "ClientUpdate.asmx/UploadFile2": return upload(signedIn(ctx), str(body, "file"), body.optJSONArray("fileinfo"));
				case "ClientAction.asmx/RegisterGuest": return registerGuest(signedIn(ctx), body.getJSONObject("data"));
				case "Reader.asmx/ChangePassword": return changePassword(signedIn(ctx), body.getJSONObject("data"));
				case "ClientAction.asmx/AddToCalendar": return addToCalendar(signedIn(ctx), body.getJSONObject("data").optInt("InstanceId"));
				case "ClientAction.asmx/RequestPaper": return requestPaper(signedIn(ctx), body.getJSONObject("data").optInt("InstanceId"));
				default: throw new UnknownMethod();
			}
		}
	}

	private Ctx context(JSONObject c) throws Exception
	{
		Ctx ctx = new Ctx();
		if (c == null)
			return ctx;
		ctx.eventId = c.optInt("EventId");
		String token = str(c, "SessionGUID");
		if (token != null && token.length() > 0)
			ctx.userId = (int) _db.scalar("SELECT userid FROM srv_sessions WHERE token = ?", token);
		return ctx;
	}

	private static Ctx signedIn(Ctx ctx) throws Fault
	{
		if (ctx.userId <= 0)
			throw new Fault(-3, "Your session has expired. Please sign in again.");
		return ctx;
	}

	// ---- sign-in ----

	private JSONObject login(Object data) throws Exception
	{
		JSONObject in = data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
		String[] cred = credentials(in);
		List<Object[]> u = _db.rows("SELECT id, password, homelayout FROM srv_users WHERE username = ?", cred[0]);
		if (cred[0] == null || u.isEmpty() || cred[1] == null || !Db.hash(cred[1]).equals(u.get(0)[1]))
			return auth(-1, BAD_LOGIN, null, 0, 0, 0, null);
		int id = ((Number) u.get(0)[0]).intValue();
		String device = valueOf(in, 2300306);
		if (device != null && device.length() > 0)
			_db.update("UPDATE srv_users SET deviceid = ? WHERE id = ?", device, id);
		return auth(0, "", session(id), id, 1, ((Number) u.get(0)[2]).intValue(), in.toString());
	}

	private JSONObject loginAnonymous(String deviceId) throws Exception
	{
		int id = deviceUser(deviceId);
		return auth(0, "", session(id), id, 0, (int) _db.scalar("SELECT homelayout FROM srv_users WHERE id = ?", id), null);
	}

	/**
	 * Reset Password (layout 12000834, its one field the user name or e-mail, usage 1 in the login
	 * mappings): the user gets a new password, mailed to the user's e-mail through the outbox.
	 */
	private JSONObject resetPassword(JSONObject data) throws Exception
	{
		String name = data == null ? null : credentials(data)[0];
		if (name == null && data != null && data.optJSONArray("DataList") != null && data.getJSONArray("DataList").length() > 0)
			name = str(data.getJSONArray("DataList").getJSONObject(0), "Value");
		List<Object[]> u = name == null ? new ArrayList<Object[]>()
				: _db.rows("SELECT id, IFNULL(email, username) FROM srv_users WHERE username = ? OR email = ? COLLATE NOCASE", name.trim(), name.trim());
		if (u.isEmpty() || String.valueOf(u.get(0)[1]).indexOf('@') <= 0)
			return opResult(1, 0, "No user with this e-mail is registered.", "");
		int id = ((Number) u.get(0)[0]).intValue();
		String password = UUID.randomUUID().toString().substring(0, 8);
		_db.update("UPDATE srv_users SET password = ? WHERE id = ?", Db.hash(password), id);
		_db.insert("INSERT INTO srv_outbox (userid, recipient, subject, body, created) VALUES (?, ?, ?, ?, ?)",
				id, u.get(0)[1], "Your new password", "Your new password is " + password, System.currentTimeMillis());
		return opResult(0, id, "A new password has been sent to " + u.get(0)[1] + ".", "");
	}

	/** Push registration: the device is recorded on the signed-in user, else on the device's own user. */
	private int registerDevice(Ctx ctx, String deviceId) throws Exception
	{
		if (ctx.userId <= 0 || deviceId == null || deviceId.length() == 0)
			return deviceUser(deviceId);
		_db.update("UPDATE srv_users SET deviceid = ? WHERE id = ?", deviceId, ctx.userId);
		return ctx.userId;
	}

	/** The user of a device that has not signed in: found by its device id, or created. */
	private int deviceUser(String deviceId) throws Exception
	{
		if (deviceId == null || deviceId.length() == 0)
			throw new Fault(-1, "No device id.");
		long id = _db.scalar("SELECT id FROM srv_users WHERE deviceid = ? AND username IS NULL ORDER BY id LIMIT 1", deviceId);
		if (id == 0)
			id = _db.insert("INSERT INTO srv_users (attendeetype, deviceid, created) VALUES ('0', ?, ?)", deviceId, System.currentTimeMillis());
		return (int) id;
	}

	private JSONObject registerLogin(Ctx ctx, JSONObject data, int loginLayoutId, String deviceId) throws Exception
	{
		if (data == null)
			throw new Fault(-1, "No registration data.");
		String[] cred = credentials(data);
		// the registration layout (12001154) asks for the e-mail and names only: the password is optional
		if (cred[0] == null || cred[0].trim().length() == 0)
			return auth(-1, "The e-mail is required.", null, 0, 0, 0, null);
		if (_db.scalar("SELECT COUNT(*) FROM srv_users WHERE username = ?", cred[0].trim()) > 0)
			return auth(-2, "This user name is already registered.", null, 0, 0, 0, null);
		int id = (int) _db.insert("INSERT INTO srv_users (username, password, attendeetype, deviceid, email, data, created) VALUES (?, ?, '13', ?, ?, ?, ?)",
				cred[0].trim(), cred[1] == null || cred[1].length() == 0 ? null : Db.hash(cred[1]), deviceId, cred[0].indexOf('@') > 0 ? cred[0].trim() : null, data.toString(), System.currentTimeMillis());

		// the data a later sign-in on the login layout sends: its mapped fields filled in
		JSONArray list = new JSONArray();
		for (int[] m : loginMapping(loginLayoutId))
		{
			String v = m[1] == 1 ? cred[0].trim() : (m[1] == 2 || m[1] == 4) ? cred[1]
					: m[0] == 2300306 ? deviceId : m[0] == 2300304 ? Integer.toString(ctx.eventId) : null;
			list.put(prop(m[0], null, v));
		}
		String loginData = list.length() > 0 ? record(0, 0, list, null).toString() : data.toString();
		return auth(0, "", session(id), id, 1, (int) _db.scalar("SELECT homelayout FROM srv_users WHERE id = ?", id), loginData);
	}

	/**
	 * User name and password from a DataList: the properties that the layouts' login mappings
	 * (DAOADTGroup "LS") mark as usage 1 and 2/4; without such a mapping, the first two values.
	 */
	private String[] credentials(JSONObject data) throws Exception
	{
		Map<Integer, Integer> usage = new HashMap<Integer, Integer>();
		for (int[] m : loginMapping(0))
			usage.put(m[0], m[1]);
		String[] cred = new String[2];
		List<String> values = new ArrayList<String>();
		JSONArray list = data.optJSONArray("DataList");
		for (int i = 0; list != null && i < list.length(); i++)
		{
			JSONObject p = list.getJSONObject(i);
			Integer u = usage.get(p.optInt("Id"));
			String v = str(p, "Value");
			if (u != null && u == 1)
				cred[0] = v;
			else if (u != null && (u == 2 || u == 4))
				cred[1] = v;
			else if (u == null && v != null && v.length() > 0)
				values.add(v);
		}
		if (cred[0] == null && cred[1] == null && values.size() >= 2)
		{
			cred[0] = values.get(0);
			cred[1] = values.get(1);
		}
		return cred;
	}

	/** The {property id, usage} pairs of the login mappings in one stored layout, or in all when layoutId is 0. */
	private List<int[]> loginMapping(int layoutId) throws Exception
	{
		List<int[]> out = new ArrayList<int[]>();
		if (_db.columns("layoutstore").isEmpty())
			return out;
		List<Object[]> rows = layoutId == 0 ? _db.rows("SELECT data FROM main.layoutstore")
				: _db.rows("SELECT data FROM main.layoutstore WHERE CAST(id AS TEXT) = ?", Integer.toString(layoutId));
		for (Object[] r : rows)
		{
			JSONArray comps = new JSONObject(String.valueOf(r[0])).optJSONArray("C");
			for (int i = 0; comps != null && i < comps.length(); i++)
			{
				JSONObject meta = comps.getJSONObject(i).optJSONObject("M");
				JSONArray ls = meta == null ? null : meta.optJSONArray("LS");
				for (int j = 0; ls != null && j < ls.length(); j++)
					out.add(new int[] { ls.getJSONObject(j).getInt("P"), ls.getJSONObject(j).getInt("U") });
			}
		}
		return out;
	}

	private String session(int userId) throws Exception
	{
		String token = UUID.randomUUID().toString();
		_db.update("INSERT INTO srv_sessions (token, userid, created) VALUES (?, ?, ?)", token, userId, System.currentTimeMillis());
		_db.update("UPDATE srv_users SET token = ? WHERE id = ?", token, userId);
		return token;
	}

	private static JSONObject auth(int ec, String em, String token, int user, int loggedIn, int next, String data) throws Exception
	{
		JSONObject a = new JSONObject();
		a.put("EC", ec);
		a.put("EM", em);
		a.put("T", token == null ? JSONObject.NULL : token);
		a.put("U", user);
		a.put("LI", loggedIn);
		a.put("NL", next);
		a.put("D", data == null ? JSONObject.NULL : data);
		return a;
	}

	// ---- schema, layouts and sync ----

	private JSONObject schema(String version) throws Exception
	{
		JSONArray recs = new JSONArray();
		if (!_db.columns("MCSchema").isEmpty())
		{
			int v = version == null || version.trim().length() == 0 ? 0 : Integer.parseInt(version.trim());
			for (Object[] r : _db.rows("SELECT cId, cVersion, cType, cScript, cObjectType FROM main.MCSchema WHERE cVersion > ? ORDER BY cVersion, cId", v))
			{
				JSONArray list = new JSONArray();
				for (int i = 0; i < 5; i++)
					list.put(prop(1200015901 + i, null, r[i]));
				recs.put(record(toInt(r[0]), 0, list, null));
			}
		}
		return record(0, 0, null, recs);
	}

	/** Requested layouts stamped after the matching timestamp (all of them where no timestamp is sent), MA set to the stamp. */
	private JSONArray layouts(JSONArray ids, JSONArray stamps) throws Exception
	{
		JSONArray out = new JSONArray();
		if (ids == null || _db.columns("layoutstore").isEmpty())
			return out;
		for (int i = 0; i < ids.length(); i++)
		{
			String id = ids.get(i).toString();
			long since = stamps != null && i < stamps.length() ? parseTs(stamps.isNull(i) ? null : stamps.get(i).toString()) : -1;
			List<Object[]> r = _db.rows("SELECT l.data, c.modifiedat FROM main.layoutstore l LEFT JOIN srv_changelog c "
					+ "ON c.objecttype = ? AND CAST(c.instanceid AS TEXT) = CAST(l.id AS TEXT) WHERE CAST(l.id AS TEXT) = ?", Db.LAYOUT_TYPE, id);
			if (r.isEmpty())
				continue;
			long ma = r.get(0)[1] == null ? 0 : ((Number) r.get(0)[1]).longValue();
			if (since >= 0 && ma <= since)
				continue;
			JSONObject layout = new JSONObject(String.valueOf(r.get(0)[0]));
			layout.getJSONObject("L").put("MA", Long.toString(ma));
			out.put(layout);
		}
		return out;
	}

	private JSONArray modifiedTypes(JSONArray types, JSONArray stamps) throws Exception
	{
		JSONArray out = new JSONArray();
		for (int i = 0; types != null && i < types.length(); i++)
		{
			long since = stamps != null && i < stamps.length() && !stamps.isNull(i) ? parseTs(stamps.get(i).toString()) : 0;
			if (_db.scalar("SELECT COUNT(*) FROM srv_changelog WHERE objecttype = ? AND modifiedat > ?", types.getInt(i), since) > 0)
				out.put(types.getInt(i));
		}
		return out;
	}

	/**
	 * The pull of one object type (or one instance): [0] {RecordList:[{DataList:[newTS, type]}]},
	 * [1] the rows changed after ts in cInsertSQL column order (only the signed-in user's where the
	 * table has an AttendeeId), [2] the deleted ones as
	 * [type, instance id], and for 23007 [3] the count of changed rows. newTS is the highest stamp
	 * sent, or ts itself when nothing is newer.
	 */
	private JSONArray objects(Ctx ctx, int type, String instanceId, String ts) throws Exception
	{
		long since = parseTs(ts);
		String inst = instanceId == null ? "" : " AND CAST(instanceid AS TEXT) = ?";
		Object[] args = instanceId == null ? new Object[] { type, since } : new Object[] { type, since, instanceId.trim() };
		long newest = _db.scalar("SELECT MAX(modifiedat) FROM srv_changelog WHERE objecttype = ? AND modifiedat > ?" + inst, args);
		String newTs = newest > 0 ? Long.toString(newest) : (ts == null || ts.length() == 0 ? "0" : ts);

		JSONArray tsList = new JSONArray();
		tsList.put(prop(0, "TS", newTs));
		tsList.put(prop(0, "ObjectType", type));
		JSONArray head = new JSONArray();
		head.put(record(0, type, tsList, null));

		JSONArray rows = new JSONArray();
		Db.SyncType t = _db.types.get(type);
		if (t != null)
		{
			StringBuilder cols = new StringBuilder();
			for (String c : t.cols)
				cols.append(cols.length() > 0 ? ", " : "").append(Db.q(c));
			String sql = "SELECT " + cols + ", " + Db.q(t.key) + " FROM main." + Db.q(t.table) + (t.perUser ? " WHERE AttendeeId = ? AND " : " WHERE ");
			List<Object> a = new ArrayList<Object>();
			if (t.perUser)
				a.add(ctx.userId);
			List<Object[]> found;
			if (instanceId != null)
			{
				a.add(instanceId.trim());
				found = _db.rows(sql + "CAST(" + Db.q(t.key) + " AS TEXT) = ?", a.toArray());
			}
			else if (since == 0)
				found = _db.rows(sql + "1", a.toArray());
			else
			{
				a.add(type);
				a.add(since);
				found = _db.rows(sql + "CAST(" + Db.q(t.key) + " AS TEXT) IN (SELECT CAST(instanceid AS TEXT) FROM srv_changelog "
						+ "WHERE objecttype = ? AND deleted = 0 AND modifiedat > ?)", a.toArray());
			}
			for (Object[] r : found)
			{
				JSONArray list = new JSONArray();
				for (int i = 0; i < t.cols.size(); i++)
					list.put(prop(t.ids.get(i), t.cols.get(i), r[i]));
				rows.put(record(toInt(r[t.cols.size()]), type, list, null));
			}
		}
		JSONArray deleted = new JSONArray();
		for (Object[] r : _db.rows("SELECT instanceid FROM srv_changelog WHERE objecttype = ? AND modifiedat > ? AND deleted = 1" + inst, args))
		{
			JSONArray list = new JSONArray();
			list.put(prop(0, "ObjectType", type));
			list.put(prop(0, "InstanceId", r[0]));
			deleted.put(record(toInt(r[0]), type, list, null));
		}
		JSONArray out = new JSONArray();
		out.put(record(0, 0, null, head));
		out.put(record(0, type, null, rows));
		out.put(record(0, type, null, deleted));
		if (type == 23007)
		{
			JSONArray list = new JSONArray();
			list.put(prop(0, "Count", rows.length()));
			JSONArray one = new JSONArray();
			one.put(record(0, type, list, null));
			out.put(record(0, type, null, one));
		}
		return out;
	}

	/**
	 * Writes the posted rows (columns named by Path) into each type's table: an existing key is
	 * updated, a missing or non-positive one gets the next id. Answers per type the rows
	 * [id sent, id stored] for the device's forward-sync update filter (@Pm1, @Pm2). A table keyed
	 * by several columns (PollAnswer: poll, question, attendee) takes each row whole, replacing the
	 * one with its key, and answers the row as sent.
	 */
	private JSONObject forwardSync(Ctx ctx, JSONObject data) throws Exception
	{
		JSONArray out = new JSONArray();
		JSONArray types = data.optJSONArray("RecordList");
		_db.conn.setAutoCommit(false);
		try
		{
			for (int i = 0; types != null && i < types.length(); i++)
			{
				JSONObject typeRec = types.getJSONObject(i);
				Db.SyncType t = _db.types.get(typeRec.optInt("ObjectType"));
				JSONArray recs = typeRec.optJSONArray("RecordList");
				if (t == null || recs == null)
					continue;
				Map<String, String> tableCols = new HashMap<String, String>();
				for (String c : _db.columns(t.table))
					tableCols.put(c.toLowerCase(), c);
				boolean whole = _db.scalar("SELECT COUNT(*) FROM pragma_table_info(?, 'main') WHERE pk > 0", t.table) > 1;
				JSONArray done = new JSONArray();
				for (int j = 0; j < recs.length(); j++)
				{
					List<String> cols = new ArrayList<String>();
					List<Object> vals = new ArrayList<Object>();
					String sentId = null;
					JSONArray list = recs.getJSONObject(j).optJSONArray("DataList");
					for (int k = 0; list != null && k < list.length(); k++)
					{
						JSONObject p = list.getJSONObject(k);
						String col = str(p, "Path") == null ? null : tableCols.get(str(p, "Path").toLowerCase());
						if (col == null || cols.contains(col))
							continue;
						if (col.equalsIgnoreCase(t.key))
						{
							sentId = str(p, "Value");
							continue;
						}
						cols.add(col);
						vals.add(str(p, "Value"));
					}
					String id = sentId;
					boolean exists = !whole && id != null && _db.scalar("SELECT COUNT(*) FROM main." + Db.q(t.table) + " WHERE CAST(" + Db.q(t.key) + " AS TEXT) = ?", id) > 0;
					if (!exists && !whole && (id == null || id.trim().length() == 0 || toInt(id) <= 0))
						id = Long.toString(_db.scalar("SELECT IFNULL(MAX(CAST(" + Db.q(t.key) + " AS INTEGER)), 0) + 1 FROM main." + Db.q(t.table)));
					StringBuilder sql = new StringBuilder();
					if (exists)
					{
						for (String c : cols)
							sql.append(sql.length() > 0 ? ", " : "").append(Db.q(c)).append(" = ?");
						if (cols.size() > 0)
						{
							vals.add(id);
							_db.update("UPDATE main." + Db.q(t.table) + " SET " + sql + " WHERE CAST(" + Db.q(t.key) + " AS TEXT) = ?", vals.toArray());
						}
					}
					else
					{
						cols.add(0, t.key);
						vals.add(0, id);
						for (String c : cols)
							sql.append(sql.length() > 0 ? ", " : "").append(Db.q(c));
						_db.update("INSERT" + (whole ? " OR REPLACE" : "") + " INTO main." + Db.q(t.table) + " (" + sql + ") VALUES (" + "?, ".repeat(cols.size() - 1) + "?)", vals.toArray());
					}
					JSONArray ids = new JSONArray();
					ids.put(prop(-1, t.key, sentId));
					ids.put(prop(-1, t.key, id));
					done.put(record(toInt(id), t.type, whole ? list : ids, null));
				}
				out.put(record(0, t.type, null, done));
			}
			_db.conn.commit();
		}
		catch (Exception e)
		{
			_db.conn.rollback();
			throw e;
		}
		finally
		{
			_db.conn.setAutoCommit(true);
		}
		return record(0, 0, null, out);
	}

	// ---- form actions (mode 2) ----

	/** A record's values by their Path (column name), from a posted DAOInstanceData. */
	private static Map<String, String> byPath(JSONObject data) throws Exception
	{
		Map<String, String> m = new HashMap<String, String>();
		JSONArray list = data.optJSONArray("DataList");
		for (int i = 0; list != null && i < list.length(); i++)
		{
			JSONObject p = list.getJSONObject(i);
			if (str(p, "Path") != null)
				m.put(str(p, "Path"), str(p, "Value") == null ? "" : str(p, "Value").trim());
		}
		return m;
	}

	/**
	 * Registers a guest for the reception: the Guest row is stored (a new one takes the next id);
	 * an e-mail address already registered for another guest is refused.
	 */
	private JSONObject registerGuest(Ctx ctx, JSONObject data) throws Exception
	{
		Map<String, String> v = byPath(data);
		String email = v.getOrDefault("Email", "");
		int id = toInt(v.get("Id"));
		if (_db.scalar("SELECT COUNT(*) FROM main.Guest WHERE Email = ? COLLATE NOCASE AND Id <> ?", email, id) > 0)
			return opResult(1, 0, email + " is already registered as a guest.", "");
		if (id <= 0 || _db.scalar("SELECT COUNT(*) FROM main.Guest WHERE Id = ?", id) == 0)
		{
			if (id <= 0)
				id = (int) _db.scalar("SELECT IFNULL(MAX(Id), 0) + 1 FROM main.Guest");
			_db.update("INSERT INTO main.Guest (Id, Name, Email, Company) VALUES (?, ?, ?, ?)", id, v.get("Name"), email, v.get("Company"));
		}
		else
			_db.update("UPDATE main.Guest SET Name = ?, Email = ?, Company = ? WHERE Id = ?", v.get("Name"), email, v.get("Company"), id);
		return opResult(0, id, v.get("Name") + " is registered for the reception.", Integer.toString(id));
	}

	/** Changes the caller's password: the current one must match and the new one be confirmed. */
	private JSONObject changePassword(Ctx ctx, JSONObject data) throws Exception
	{
		Map<String, String> v = byPath(data);
		String stored = String.valueOf(_db.rows("SELECT password FROM srv_users WHERE id = ?", ctx.userId).get(0)[0]);
		if (!Db.hash(v.getOrDefault("OldPassword", "")).equals(stored))
			return opResult(1, 0, "The current password is not correct.", "");
		String pw = v.getOrDefault("NewPassword", "");
		if (!pw.equals(v.get("ConfirmPassword")))
		{
			JSONObject r = opResult(1, 0, "", "");
			r.put("PropError", new JSONArray().put(new JSONObject().put("N", "Confirm password").put("E", -1008)));
			return r;
		}
		if (pw.length() < 6)
			return opResult(1, 0, "The new password must have at least 6 characters.", "");
		_db.update("UPDATE srv_users SET password = ? WHERE id = ?", Db.hash(pw), ctx.userId);
		return opResult(0, ctx.userId, "Your password has been changed.", "");
	}

	/**
	 * Puts a session in the caller's calendar: its calendar event (object 12000043) is added, or taken again from
	 * the session when there is one. The change log stamps it, so the sync that follows the action brings it.
	 */
	private JSONObject addToCalendar(Ctx ctx, int session) throws Exception
	{
		List<Object[]> s = _db.rows("SELECT Topic, Location, StartTime, EndTime FROM main.ConferenceEvent WHERE Id = ?", session);
		if (s.isEmpty())
			return opResult(1, 0, "No such session.", "");
		long id = _db.scalar("SELECT Id FROM main.CalendarEvent WHERE AttendeeId = ? AND EventObjectType = 23003 AND EventObjectInstance = ?", ctx.userId, session);
		if (id == 0)
			id = _db.scalar("SELECT IFNULL(MAX(Id), 0) + 1 FROM main.CalendarEvent");
		_db.update("INSERT OR REPLACE INTO main.CalendarEvent (Id, AttendeeId, EventObjectType, EventObjectInstance, Title, Location, StartTime, EndTime) "
				+ "VALUES (?, ?, 23003, ?, ?, ?, ?, ?)", id, ctx.userId, session, s.get(0)[0], s.get(0)[1], s.get(0)[2], s.get(0)[3]);
		return opResult(0, (int) id, s.get(0)[0] + " is in your calendar.", "");
	}

	/**
	 * Queues the full paper for the caller by e-mail (EventData "1"); a paper the caller asked for before is not
	 * sent again and answers EventData "0", on which the app asks before going on.
	 */
	private JSONObject requestPaper(Ctx ctx, int paper) throws Exception
	{
		List<Object[]> p = _db.rows("SELECT Title, IFNULL(Abstract, '') FROM main.PaperAbstract WHERE Id = ?", paper);
		String to = String.valueOf(_db.rows("SELECT IFNULL(email, '') FROM srv_users WHERE id = ?", ctx.userId).get(0)[0]);
		if (p.isEmpty() || to.indexOf('@') <= 0)
			return opResult(1, 0, p.isEmpty() ? "No such paper." : "No e-mail address to send to.", "");
		String subject = "Full paper: " + p.get(0)[0];
		if (_db.scalar("SELECT COUNT(*) FROM srv_outbox WHERE userid = ? AND subject = ?", ctx.userId, subject) > 0)
			return opResult(0, paper, "You asked for this paper before: it was e-mailed to " + to + ".", "0");
		long id = _db.insert("INSERT INTO srv_outbox (userid, recipient, subject, body, created) VALUES (?, ?, ?, ?, ?)",
				ctx.userId, to, subject, p.get(0)[1], System.currentTimeMillis());
		return opResult(0, (int) id, "The full paper will be e-mailed to " + to + ".", "1");
	}

	// ---- e-mail, files and event stores ----

	private JSONObject email(Ctx ctx, String to, JSONObject data, String subject) throws Exception
	{
		String recipient = to != null && to.trim().length() > 0 ? to.trim()
				: String.valueOf(_db.rows("SELECT IFNULL(email, '') FROM srv_users WHERE id = ?", ctx.userId).get(0)[0]);
		if (recipient.indexOf('@') <= 0)
			return opResult(1, 0, "No e-mail address to send to.", "");
		StringBuilder body = new StringBuilder();
		JSONArray recs = data == null ? null : data.optJSONArray("RecordList");
		for (int i = 0; recs != null && i < recs.length(); i++)
		{
			JSONArray list = recs.getJSONObject(i).optJSONArray("DataList");
			for (int k = 0; list != null && k < list.length(); k++)
			{
				String v = str(list.getJSONObject(k), "Value");
				body.append(k > 0 ? " | " : "").append(v == null ? "" : v);
			}
			body.append('\n');
		}
		long id = _db.insert("INSERT INTO srv_outbox (userid, recipient, subject, body, created) VALUES (?, ?, ?, ?, ?)",
				ctx.userId, recipient, subject, body.toString(), System.currentTimeMillis());
		return opResult(0, (int) id, "An e-mail will be sent to " + recipient + ".", "");
	}

	private String upload(Ctx ctx, String file, JSONArray info) throws Exception
	{
		if (file == null || info == null || info.length() < 2)
			throw new Fault(-1, "No file.");
		String ext = info.getString(0).toLowerCase().replaceAll("[^a-z0-9.]", "");
		String name = info.getString(1).replaceAll("[^A-Za-z0-9_.-]", "_") + (ext.startsWith(".") ? ext : "." + ext);
		byte[] bytes = Base64.getMimeDecoder().decode(file);
		File dir = new File(_filesDir, "uploads");
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), bytes);
		_db.insert("INSERT INTO srv_uploads (userid, name, path, size, created) VALUES (?, ?, ?, ?, ?)",
				ctx.userId, name, "uploads/" + name, bytes.length, System.currentTimeMillis());
		return _baseUrl + "/files/uploads/" + name;
	}

	/** Copies the store (the main database) into files/stores/event_<id>.db and answers its URL as EventData. */
	private JSONObject eventStore(int eventId) throws Exception
	{
		File dir = new File(_filesDir, "stores");
		dir.mkdirs();
		File f = new File(dir, "event_" + eventId + ".db");
		f.delete();
		_db.update("VACUUM main INTO ?", f.getPath());
		return opResult(0, eventId, "", _baseUrl + "/files/stores/" + f.getName());
	}

	private static JSONObject opResult(int error, int id, String msg, String eventData) throws Exception
	{
		JSONObject r = new JSONObject();
		r.put("Error", error);
		r.put("ID", id);
		r.put("Msg", msg);
		r.put("EventData", eventData);
		return r;
	}

	// ---- filters ----

	/**
	 * Runs a filter's SQL from ServerFilter(FilterId, Sql, GroupJson), else from
	 * OfflineFilter(FilterId, LocalSQL, ..., GroupJson): @PmN bound to the condition value of
	 * ordinal N, @ctx to the caller's user id; sorted by the group fields asked for; page N of
	 * size S gives up to S+1 rows from (N-1)*S. Each row's values follow the group's fields.
	 */
	private JSONObject runFilter(Ctx ctx, JSONObject ri) throws Exception
	{
		int filterId = ri.getInt("FilterId");
		List<Object[]> def = new ArrayList<Object[]>();
		if (!_db.columns("ServerFilter").isEmpty())
			def = _db.rows("SELECT Sql, GroupJson FROM main.ServerFilter WHERE FilterId = ?", filterId);
		if (def.isEmpty() && !_db.columns("OfflineFilter").isEmpty())
			def = _db.rows("SELECT LocalSQL, GroupJson FROM main.OfflineFilter WHERE FilterId = ?", filterId);
		if (def.isEmpty() || def.get(0)[0] == null)
			throw new Fault(-1, "Unknown filter " + filterId + ".");
		JSONObject group = def.get(0)[1] == null || def.get(0)[1].toString().trim().length() == 0 ? null : new JSONObject(def.get(0)[1].toString());
		JSONArray fields = group == null ? null : group.optJSONArray("F");

		String sql = def.get(0)[0].toString().trim();
		int act = sql.indexOf(";SQL:");
		if (sql.startsWith("ACT:") && act > 0)
			sql = sql.substring(act + 5).trim();
		sql = sql.replaceAll("\\[SW\\]|\\[Q=\\d+\\]", " ").replaceAll(";\\s*$", "");
		if (!sql.matches("(?is)^(select|with)\\b.*"))
			sql = "select " + sql;

		List<String> cond = new ArrayList<String>();
		JSONArray cvs = ri.optJSONArray("ConditionValues");
		for (int i = 0; cvs != null && i < cvs.length(); i++)
		{
			JSONObject cv = cvs.getJSONObject(i);
			int pos = cv.optInt("Ordinal") >= 1 ? cv.optInt("Ordinal") - 1 : i;
			while (cond.size() <= pos)
				cond.add("");
			cond.set(pos, str(cv, "Value") == null ? "" : str(cv, "Value"));
		}
		List<Object> args = new ArrayList<Object>();
		sql = "SELECT * FROM (" + bind(sql, cond, ctx, args) + ")";

		StringBuilder order = new StringBuilder();
		JSONArray sorts = ri.optJSONArray("SortColumns");
		for (int i = 0; sorts != null && fields != null && i < sorts.length(); i++)
		{
			JSONObject s = sorts.getJSONObject(i);
			for (int j = 0; j < fields.length(); j++)
				if (fields.getJSONObject(j).optInt("I") == s.optInt("PropertyId")
						&& fields.getJSONObject(j).optString("PA", "").equals(s.isNull("PropertyPath") ? "" : s.optString("PropertyPath", "")))
				{
					order.append(order.length() > 0 ? ", " : " ORDER BY ").append(j + 1).append(s.optInt("Direction") == 1 ? " DESC" : " ASC");
					break;
				}
		}
		sql += order;
		JSONObject page = ri.optJSONObject("PageInfo");
		if (page != null && page.optInt("PageSize") > 0)
		{
			sql += " LIMIT ? OFFSET ?";
			args.add(page.getInt("PageSize") + 1);
			args.add((Math.max(page.optInt("PageNumber"), 1) - 1) * page.getInt("PageSize"));
		}

		int objectType = group == null ? 0 : group.optInt("OT");
		JSONArray recs = new JSONArray();
		for (Object[] r : _db.rows(sql, args.toArray()))
		{
			JSONArray list = new JSONArray();
			int instanceId = 0;
			int n = fields != null ? fields.length() : r.length;
			for (int j = 0; j < n; j++)
			{
				Object v = j < r.length && r[j] != null ? r[j] : "";
				JSONObject f = fields != null ? fields.getJSONObject(j) : null;
				list.put(prop(f != null ? f.optInt("I") : -1, f != null ? f.optString("PA", null) : null, v));
				if (f != null && f.optInt("T") == 10 && f.optInt("OT") == objectType)
					instanceId = toInt(v);
			}
			if (fields == null && r.length > 0)
				instanceId = toInt(r[0]);
			recs.put(record(instanceId, objectType, list, null));
		}
		// What the filter does besides answering (ServerFilterWrite), with the same values, after its answer is taken.
		if (!_db.columns("ServerFilterWrite").isEmpty())
			for (Object[] w : _db.rows("SELECT Sql FROM main.ServerFilterWrite WHERE FilterId = ?", filterId))
			{
				List<Object> wargs = new ArrayList<Object>();
				_db.update(bind(w[0].toString(), cond, ctx, wargs), wargs.toArray());
			}
		return record(0, objectType, null, recs);
	}

	/** The SQL with each @PmN (the condition value of ordinal N), @ctx and @dateId made a "?"; their values added to args. */
	private static String bind(String sql, List<String> cond, Ctx ctx, List<Object> args)
	{
		StringBuffer bound = new StringBuffer();
		Matcher m = PARAM.matcher(sql);
		while (m.find())
		{
			if (m.group(1) != null)
			{
				int n = Integer.parseInt(m.group(1));
				args.add(n >= 1 && n <= cond.size() ? cond.get(n - 1) : "");
			}
			else if (m.group().equalsIgnoreCase("@ctx"))
				args.add(Integer.toString(ctx.userId));
			else
				args.add(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
			m.appendReplacement(bound, "?");
		}
		m.appendTail(bound);
		return bound.toString();
	}

	// ---- helpers ----

	static JSONObject prop(int id, String path, Object value) throws Exception
	{
		JSONObject p = new JSONObject();
		p.put("Id", id);
		p.put("Path", path == null ? JSONObject.NULL : path);
		p.put("Value", value == null ? JSONObject.NULL : (value instanceof Double && (Double) value == Math.rint((Double) value)
				? Long.toString(((Double) value).longValue()) : value.toString()));
		return p;
	}

	static JSONObject record(int instanceId, int objectType, JSONArray dataList, JSONArray recordList) throws Exception
	{
		JSONObject r = new JSONObject();
		r.put("InstanceId", instanceId);
		r.put("ObjectType", objectType);
		r.put("UseCtxTZ", false);
		if (dataList != null)
			r.put("DataList", dataList);
		if (recordList != null)
			r.put("RecordList", recordList);
		return r;
	}

	/** The value of the property id in a DataList, or null. */
	private static String valueOf(JSONObject data, int id) throws Exception
	{
		JSONArray list = data.optJSONArray("DataList");
		for (int i = 0; list != null && i < list.length(); i++)
			if (list.getJSONObject(i).optInt("Id") == id)
				return str(list.getJSONObject(i), "Value");
		return null;
	}

	/** A text value; null for a missing key or JSON null. */
	static String str(JSONObject o, String key)
	{
		Object v = o.opt(key);
		return v == null || v == JSONObject.NULL ? null : v.toString();
	}

	static int toInt(Object v)
	{
		try
		{
			return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * A timestamp as epoch milliseconds: digits, "/Date(ms)/", or "yyyy-MM-dd[ T]HH:mm:ss[.SSS]"
	 * (UTC); 0 for null, "", "0" and anything else.
	 */
	static long parseTs(String ts)
	{
		if (ts == null)
			return 0;
		String s = ts.trim();
		if (s.startsWith("/Date("))
			s = s.replaceAll("^/Date\\((-?\\d+).*$", "$1");
		try
		{
			return Long.parseLong(s);
		}
		catch (NumberFormatException e)
		{
		}
		String[] formats = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };
		for (String f : formats)
		{
			try
			{
				SimpleDateFormat fmt = new SimpleDateFormat(f);
				fmt.setLenient(false);
				fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
				String part = s.length() > f.replace("'", "").length() ? s.substring(0, f.replace("'", "").length()) : s;
				return fmt.parse(part).getTime();
			}
			catch (Exception e)
			{
			}
		}
		return 0;
	}
}
