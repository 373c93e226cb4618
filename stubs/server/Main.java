/*
 * Stand-in for the app's backend: the real one is an ASP.NET-style JSON web service (Reader.asmx,
 * ClientUpdate.asmx, ClientAction.asmx) that cannot be had here. This program serves the same
 * web methods on 127.0.0.1 and answers each from its own SQLite data.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Starts the server: {@code --port N} (0 picks a free port), {@code --data DIR} (database, uploads
 * and event stores; a temporary folder by default), {@code --script PATH} (the SQL script of the
 * bundled store, loaded into a new database: a file, or a folder whose *.sql files are applied in
 * name order; src/main/store by default) and
 * {@code --files DIR} (static pages, images and documents; src/main/store/files when it exists).
 * POST {@code /bee/web/<Service>.asmx/<Method>} runs a web method and replies {"d": ...}; GET
 * {@code /bee/web/[files/]<path>} serves a file from DIR/files or the static folder. {@code /graph/...}
 * is the Graph API stand-in (Graph, with its data from stubs/server/graph.sql).
 */
public class Main
{
	public static final String BASE_PATH = "/bee/web";

	private final HttpServer _http;
	private final Db _db;
	private final Methods _methods;
	private final File _filesDir;
	private final File _staticDir;
	private final String _baseUrl;
	private final String _graphUrl;

	public static void main(String[] args) throws Exception
	{
		Main m = start(args);
		System.out.println("listening on " + m.getBaseUrl());
		System.out.flush();
	}

	public static Main start(String... args) throws Exception
	{
		int port = 0;
		File data = null;
		File script = new File("src/main/store");
		File files = new File("src/main/store/files");
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--data"))
				data = new File(args[i + 1]);
			else if (args[i].equals("--script"))
				script = new File(args[i + 1]);
			else if (args[i].equals("--files"))
				files = new File(args[i + 1]);
			else
				throw new IllegalArgumentException("Unknown option " + args[i]);
		}
		if (data == null)
			data = Files.createTempDirectory("renvolia-server").toFile();
		return new Main(port, data, script.exists() ? script : null, files.isDirectory() ? files : null);
	}

	private Main(int port, File data, File script, File files) throws Exception
	{
		_filesDir = new File(data, "files");
		_filesDir.mkdirs();
		_staticDir = files;
		_db = new Db(data, script);
		_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_baseUrl = "http://127.0.0.1:" + _http.getAddress().getPort() + BASE_PATH;
		_methods = new Methods(_db, _filesDir, _baseUrl);
		_graphUrl = "http://127.0.0.1:" + _http.getAddress().getPort() + "/graph";
		_http.createContext(BASE_PATH + "/", this::handle);
		_http.createContext("/graph/", new Graph(_db, new File("stubs/server/graph.sql"), _filesDir, _baseUrl, _graphUrl)::handle);
		_http.setExecutor(Executors.newCachedThreadPool());
		_http.start();
	}

	public String getBaseUrl()
	{
		return _baseUrl;
	}

	/** The Graph API stand-in's base address (FacebookSdk.GRAPH_URL). */
	public String getGraphUrl()
	{
		return _graphUrl;
	}

	public int getPort()
	{
		return _http.getAddress().getPort();
	}

	public void stop()
	{
		_http.stop(0);
		_db.close();
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath().substring(BASE_PATH.length() + 1);
			String verb = ex.getRequestMethod();
			if (verb.equals("GET") || verb.equals("HEAD"))
				serveFile(ex, URLDecoder.decode(path, "UTF-8"));
			else if (verb.equals("POST"))
				serveMethod(ex, path);
			else
				send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			JSONObject err = new JSONObject();
			try
			{
				err.put("Message", String.valueOf(t.getMessage()));
				err.put("ExceptionType", t.getClass().getName());
			}
			catch (Exception ignored)
			{
			}
			send(ex, 500, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			ex.close();
		}
	}

	private void serveMethod(HttpExchange ex, String path) throws Exception
	{
		String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
		JSONObject body = text.length() == 0 ? new JSONObject() : new JSONObject(text);
		JSONObject reply = new JSONObject();
		Object d;
		try
		{
			d = _methods.call(path, body);
		}
		catch (Methods.UnknownMethod e)
		{
			reply.put("Message", "Unknown web method " + path + ".");
			send(ex, 404, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		catch (Methods.Fault f)
		{
			JSONObject op = new JSONObject();
			op.put("__type", "Renvolia.Web.Common.OpResponse");
			op.put("Error", f.code);
			op.put("Msg", f.getMessage());
			op.put("Data", JSONObject.NULL);
			d = op;
		}
		reply.put("d", d == null ? JSONObject.NULL : d);
		send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(HttpExchange ex, String path) throws IOException
	{
		String rel = path.startsWith("files/") ? path.substring(6) : path;
		File f = resolve(_filesDir, rel);
		if (f == null && _staticDir != null)
			f = resolve(_staticDir, rel);
		if (f == null)
		{
			send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] bytes = ex.getRequestMethod().equals("HEAD") ? null : Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
		ex.sendResponseHeaders(200, bytes == null ? -1 : bytes.length);
		if (bytes != null)
			ex.getResponseBody().write(bytes);
	}

	/** The file under root named by rel, or null when it is missing or outside root. */
	private static File resolve(File root, String rel) throws IOException
	{
		File f = new File(root, rel).getCanonicalFile();
		if (!f.getPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile())
			return null;
		return f;
	}

	static String contentType(String name)
	{
		String n = name.toLowerCase();
		String ext = n.substring(n.lastIndexOf('.') + 1);
		switch (ext)
		{
			case "pdf": return "application/pdf";
			case "jpg": case "jpeg": return "image/jpeg";
			case "png": return "image/png";
			case "gif": return "image/gif";
			case "svg": return "image/svg+xml";
			case "html": case "htm": return "text/html; charset=utf-8";
			case "css": return "text/css";
			case "js": return "application/javascript";
			case "json": return "application/json";
			case "txt": return "text/plain; charset=utf-8";
			default: return "application/octet-stream";
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1)
			buf.write(chunk, 0, n);
		return buf.toByteArray();
	}
}
