package renvolia.mobile.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app under Robolectric, its host here, against a server given by --url (or the
 * RENVOLIA_URL environment variable) or the stand-in server started in this process (--server).
 * --deny all|PERM,... answers the app's permission request with a denial for those permissions.
 * Commands then come from standard input (see StartSession).
 */
public class Start
{
	public static void main(String[] args) throws Exception
	{
		String url = System.getenv("RENVOLIA_URL");
		String deny = "";
		server.Main srv = null;
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("--url") && i + 1 < args.length)
				url = args[++i];
			else if (args[i].equals("--deny") && i + 1 < args.length)
				deny = args[++i];
			else if (args[i].equals("--server"))
			{
				srv = server.Main.start("--port", "0");
				url = srv.getBaseUrl();
				System.out.println("server: " + url);
			}
			else
			{
				System.err.println("unknown option " + args[i]);
				System.exit(2);
			}
		}
		if (url == null)
		{
			System.err.println("usage: start.sh (--url http://HOST:PORT/bee/web | --server) [--deny all|READ_PHONE_STATE,...]");
			System.exit(2);
		}
		System.setProperty("start.url", url);
		System.setProperty("start.deny", deny);
		Result r = new JUnitCore().run(StartSession.class);
		for (Failure f : r.getFailures())
			System.out.println("start failed: " + f.getTrace());
		if (srv != null)
			srv.stop();
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
