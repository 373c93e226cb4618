/*
 * Stand-in for the Graph API (Facebook's social graph, an outside server that cannot be had here): the
 * paths the app's Facebook screens call, served under /graph on the same port and answered from the
 * server's own Graph tables (graph.sql beside this file):
 *   GET  /graph/{page}/feed    fields, limit, after: the page's posts, newest first, with paging.next
 *                              while more remain
 *   POST /graph/{page}/feed    message: a status post by the token's owner
 *   POST /graph/{page}/photos  source (a file part), caption: a photo post; the picture is kept under
 *                              the server's files (graph/...)
 * Parameters come in the query, an url-encoded body or a multipart/form-data body. Every request needs
 * an access_token that a profile holds; errors are answered as {"error": {message, type, code}}.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class Graph
{
	/** A request the Graph API refuses: HTTP status, Graph error code and type, message. */
	static class GraphError extends Exception
	{
		final int status;
		final int code;
		final String type;

		GraphError(int status, int code, String type, String msg)
		{
			super(msg);
			this.status = status;
			this.code = code;
			this.type = type;
		}
	}

	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final String POST_COLUMNS = "p.id, p.type, p.message, p.name, p.caption, p.link, p.picture, p.likes, p.comments, "
			+ "p.shares, p.created, f.id, f.name, f.picture";

	private final Db _db;
	private final File _filesDir;
	private final String _baseUrl;
	private final String _graphUrl;

	Graph(Db db, File script, File filesDir, String baseUrl, String graphUrl) throws Exception
	{
		_db = db;
		_filesDir = filesDir;
		_baseUrl = baseUrl;
		_graphUrl = graphUrl;
		try (Statement st = db.conn.createStatement())
		{
			st.executeUpdate(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
		}
	}

	void handle(HttpExchange ex) throws IOException
	{
		int status = 200;
		String reply;
		try
		{
			Map<String, Object> params = params(ex);
			String[] path = ex.getRequestURI().getPath().substring("/graph/".length()).split("/");
			synchronized (_db)
			{
				reply = answer(ex.getRequestMethod(), path, params).toString();
			}
		}
		catch (GraphError e)
		{
			status = e.status;
			reply = error(e.getMessage(), e.type, e.code);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			status = 500;
			reply = error(String.valueOf(e.getMessage()), "GraphMethodException", 1);
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static String error(String message, String type, int code)
	{
		return "{\"error\": {\"message\": " + JSONObject.quote(message) + ", \"type\": \"" + type + "\", \"code\": " + code + "}}";
	}

	private JSONObject answer(String verb, String[] path, Map<String, Object> params) throws Exception
	{
		Object token = params.get("access_token");
		List<Object[]> me = _db.rows("SELECT id FROM graph_profiles WHERE token = ?", token instanceof String ? token : "");
		if (me.isEmpty())
			throw new GraphError(400, 190, "OAuthException", token == null ? "An active access token must be used to query information."
					: "Invalid OAuth access token.");
		if (path.length != 2 || _db.scalar("SELECT COUNT(*) FROM graph_profiles WHERE id = ?", path[0]) == 0)
			throw new GraphError(404, 803, "OAuthException", "(#803) Unknown path: " + String.join("/", path));
		String page = path[0];
		String from = String.valueOf(me.get(0)[0]);
		if (verb.equals("GET") && path[1].equals("feed"))
			return feed(page, from, params);
		if (verb.equals("POST") && path[1].equals("feed"))
		{
			String message = (String) params.get("message");
			if (message == null || message.trim().length() == 0)
				throw new GraphError(400, 100, "OAuthException", "(#100) A post needs a message.");
			long id = _db.insert("INSERT INTO graph_posts (pageid, fromid, type, message, created) VALUES (?, ?, 'status', ?, ?)",
					page, from, message, System.currentTimeMillis() / 1000);
			return new JSONObject().put("id", page + "_" + id);
		}
		if (verb.equals("POST") && path[1].equals("photos"))
		{
			if (!(params.get("source") instanceof byte[]))
				throw new GraphError(400, 324, "OAuthException", "(#324) Requires upload file");
			String picture = "graph/" + UUID.randomUUID() + ".jpg";
			File f = new File(_filesDir, picture);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), (byte[]) params.get("source"));
			long id = _db.insert("INSERT INTO graph_posts (pageid, fromid, type, message, picture, created) VALUES (?, ?, 'photo', ?, ?, ?)",
					page, from, params.get("caption"), picture, System.currentTimeMillis() / 1000);
			return new JSONObject().put("id", Long.toString(id)).put("post_id", page + "_" + id);
		}
		throw new GraphError(400, 100, "GraphMethodException", "Unsupported " + verb + " request: " + String.join("/", path));
	}

	/** One page of the feed: limit posts (25 by default) older than the cursor after, with the fields asked for. */
	private JSONObject feed(String page, String me, Map<String, Object> params) throws Exception
	{
		String spec = params.containsKey("fields") ? (String) params.get("fields") : "id,message,created_time";
		int limit = params.containsKey("limit") ? Math.max(1, Math.min(100, Integer.parseInt((String) params.get("limit")))) : 25;
		long after = params.containsKey("after") ? Long.parseLong((String) params.get("after")) : Long.MAX_VALUE;
		boolean user = _db.scalar("SELECT user FROM graph_profiles WHERE id = ?", me) == 1;
		List<Object[]> rows = _db.rows("SELECT " + POST_COLUMNS + " FROM graph_posts p JOIN graph_profiles f ON f.id = p.fromid "
				+ "WHERE p.pageid = ? AND p.id < ? ORDER BY p.id DESC LIMIT ?", page, after, limit + 1);
		Map<String, String> fields = fields(spec);
		JSONArray data = new JSONArray();
		for (int i = 0; i < rows.size() && i < limit; i++)
			data.put(post(page, rows.get(i), fields, user));
		JSONObject out = new JSONObject().put("data", data);
		if (rows.size() > limit)
		{
			String cursor = String.valueOf(rows.get(limit - 1)[0]);
			String next = _graphUrl + "/" + page + "/feed?fields=" + URLEncoder.encode(spec, "UTF-8") + "&limit=" + limit + "&after=" + cursor;
			out.put("paging", new JSONObject().put("cursors", new JSONObject().put("after", cursor)).put("next", next));
		}
		return out;
	}

	/** A post with the fields asked for; likes and comments give counts only (summary), as no single like or comment is kept. */
	private JSONObject post(String page, Object[] r, Map<String, String> fields, boolean user) throws Exception
	{
		JSONObject post = new JSONObject();
		for (Map.Entry<String, String> f : fields.entrySet())
		{
			String name = f.getKey();
			boolean summary = f.getValue().contains("summary(true)");
			switch (name)
			{
				case "id": post.put("id", page + "_" + r[0]); break;
				case "type": post.put("type", r[1]); break;
				case "message": post.putOpt("message", r[2]); break;
				case "name": post.putOpt("name", r[3]); break;
				case "caption": post.putOpt("caption", r[4]); break;
				case "link": post.putOpt("link", r[5]); break;
				case "picture": case "full_picture": post.putOpt(name, url(r[6])); break;
				case "created_time": post.put("created_time", time(((Number) r[10]).longValue())); break;
				case "likes":
					post.put("likes", edge(summary, new JSONObject().put("total_count", r[7]).put("can_like", user).put("has_liked", false)));
					break;
				case "comments":
					post.put("comments", edge(summary, new JSONObject().put("total_count", r[8]).put("can_comment", user)));
					break;
				case "shares":
					if (((Number) r[9]).intValue() > 0)
						post.put("shares", new JSONObject().put("count", r[9]));
					break;
				case "from":
					Map<String, String> sub = fields(f.getValue().startsWith("{") ? f.getValue().substring(1, f.getValue().length() - 1) : "id,name");
					JSONObject from = new JSONObject();
					if (sub.containsKey("id"))
						from.put("id", r[11]);
					if (sub.containsKey("name"))
						from.put("name", r[12]);
					if (sub.containsKey("picture"))
						from.put("picture", new JSONObject().put("data", new JSONObject().putOpt("url", url(r[13]))));
					post.put("from", from);
					break;
				default:
					break;
			}
		}
		return post;
	}

	private static JSONObject edge(boolean summary, JSONObject counts) throws Exception
	{
		JSONObject e = new JSONObject().put("data", new JSONArray());
		return summary ? e.put("summary", counts) : e;
	}

	/** The address of a picture kept under the server's files, or null for none. */
	private String url(Object path)
	{
		return path == null ? null : _baseUrl + "/files/" + path;
	}

	private static String time(long seconds)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(seconds * 1000));
	}

	/** The top-level entries of a fields parameter, each name with what follows it (".limit(0).summary(true)", "{id,name}"). */
	static Map<String, String> fields(String spec)
	{
		Map<String, String> out = new LinkedHashMap<String, String>();
		int depth = 0, start = 0;
		for (int i = 0; i <= spec.length(); i++)
		{
			char c = i < spec.length() ? spec.charAt(i) : ',';
			if (c == '{' || c == '(')
				depth++;
			else if (c == '}' || c == ')')
				depth--;
			else if (c == ',' && depth == 0)
			{
				String f = spec.substring(start, i).trim();
				int cut = f.length();
				for (int k = 0; k < f.length() && cut == f.length(); k++)
					if (f.charAt(k) == '.' || f.charAt(k) == '{')
						cut = k;
				if (cut > 0)
					out.put(f.substring(0, cut), f.substring(cut));
				start = i + 1;
			}
		}
		return out;
	}

	/** The query's parameters, then the body's: url-encoded text, or multipart parts (a file part as bytes). */
	private static Map<String, Object> params(HttpExchange ex) throws IOException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		decode(ex.getRequestURI().getRawQuery(), params);
		byte[] body = Main.readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/form-data"))
		{
			decode(new String(body, StandardCharsets.UTF_8), params);
			return params;
		}
		// ISO-8859-1 keeps one char per byte, so a part's bytes come back unchanged
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9).trim())))
		{
			int head = part.indexOf("\r\n\r\n");
			Matcher m = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
			if (!m.find() || part.length() < head + 6)
				continue;
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			params.put(m.group(1), part.substring(0, head).contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void decode(String query, Map<String, Object> params) throws IOException
	{
		if (query == null || query.length() == 0)
			return;
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
