/*
 * Carries out the device services the framework calls through IDevUtil: flags read from
 * ADDConstants.CustomR, image decoding, url and file name handling, launching browsers, files and
 * mail in other apps, writing files, and string settings kept in shared preferences. Every launch
 * ends in start, which moves itself to the UI thread through ADDApp.Enqueue when needed and starts
 * from the current screen activity, or from the application in a new task when there is none.
 * openFile lifts the StrictMode VM policy once per process before handing out file: uris. All
 * members reach the context through ADDApp.getTheApp(), so ADDApp.onCreate must have run first.
 */
package renvolia.mobile.app;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Html;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.RenvoliaException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The device services of IDevUtil on Android.
 */
public class ADDDevUtil implements IDevUtil
{
	/**
	 * Name of the one private preferences file that holds every key of SharedPreferenceGetValue
	 * and SharedPreferenceSetValue.
	 */
	private static final String PREFS = "Renvolia";
	/**
	 * Set by the first openFile call, so the VM policy is replaced only once per process.
	 */
	private static boolean _fileUrisAllowed = false;

	/**
	 * This getter and the four after it only pass on the values of ADDConstants.CustomR.id.
	 */
	public int getMasterEventId()
	{
		return ADDConstants.CustomR.id.GetMasterEventID();
	}

	public boolean getAppAnonymousLogin()
	{
		return ADDConstants.CustomR.id.IsAppAnonymousLogin();
	}

	public boolean getappAllowRegister()
	{
		return ADDConstants.CustomR.id.IsappAllowRegister();
	}

	public boolean getIsStandaloneEventApp()
	{
		return ADDConstants.CustomR.id.IsStandaloneEventApp();
	}

	public boolean getSkipMasterApp()
	{
		return ADDConstants.CustomR.id.SkipMasterApp();
	}

	/**
	 * Null for null or empty input; otherwise the Android Bitmap goes back as a plain Object,
	 * which is null when BitmapFactory cannot decode the bytes.
	 */
	public Object getBitmap(byte[] bytes)
	{
		if (bytes == null || bytes.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 1 on large screens (tablets), which get the bigger images; 0 otherwise.
	 */
	public int getImageMode()
	{
		// The mask keeps only the size bits, so normal screens (2) give 0, while large (3) and
		// extra large (4) give 1.
		int size = ADDApp.getTheApp().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
	}

	public String[] stringToWords(String text)
	{
		List<String> words = new ArrayList<String>();
		// Trimming first keeps split from giving a leading empty word, e.g. "  a  b " gives ["a",
		// "b"]; empty or blank text gives an empty array.
		for (String w : text.trim().split("\\s+"))
		{
			if (w.length() > 0)
				words.add(w);
		}
		return words.toArray(new String[words.size()]);
	}

	/**
	 * The url in the one form used as a key: trimmed, spaces escaped, and made absolute against the
	 * server address when it has no scheme. Applying it twice gives the same url.
	 */
	public String prepareImageUrl(String url)
	{
		if (url == null)
			return null;
		// e.g. " img/a b.png " becomes "img/a%20b.png".
		url = url.trim().replace(" ", "%20");
		// "://" after at least one character means the url already has a scheme and is kept as it
		// is; an empty url also stays empty.
		if (url.length() == 0 || url.indexOf("://") > 0)
			return url;
		// A protocol-relative url such as "//host/x.png" gets the http scheme.
		if (url.startsWith("//"))
			return "http:" + url;
		String base = ConstantString.STR_URL;
		if (url.startsWith("/"))
		{
			int hostEnd = base.indexOf('/', base.indexOf("://") + 3);
			return (hostEnd > 0 ? base.substring(0, hostEnd) : base) + url;
		}
		return base + (base.endsWith("/") ? "" : "/") + url;
	}

	/**
	 * The key url-encoded, so it can be a file name.
	 */
	public String safeFileNameForKey(String key)
	{
		try
		{
			return URLEncoder.encode(key, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getMIMETypeOfaFile(String url)
	{
		// When MimeTypeMap finds no extension, the text after the last dot of the file name from
		// ADDUtil.getFileName is used; no dot or no name gives an empty extension.
		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		if (ext == null || ext.length() == 0)
		{
			String name = ADDUtil.getFileName(url);
			int dot = name != null ? name.lastIndexOf('.') : -1;
			ext = dot >= 0 ? name.substring(dot + 1) : "";
		}
		// MimeTypeMap looks extensions up in lower case; pdf is answered directly, and an unknown
		// extension falls back to application/octet-stream.
		ext = ext.toLowerCase();
		if (ext.equals("pdf"))
			return "application/pdf";
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type != null ? type : "application/octet-stream";
	}

	public void launchBrowser(String url)
	{
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void launchFileInBrowser(String localPath)
	{
		openFile(localPath, getMIMETypeOfaFile(localPath));
	}

	/**
	 * A remote PDF opens in the browser through the Google Docs viewer.
	 */
	public void launchPdfInBrowser(String url)
	{
		// The url is encoded so that its own ? and & stay inside the viewer's parameter; if
		// encoding fails, the raw url is used.
		String encoded = url;
		try
		{
			encoded = URLEncoder.encode(url, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			RenvoliaException.InnerException(e);
		}
		launchBrowser(ConstantString.STR_GOOGLE_DOCS_VIEW_URL + encoded);
	}

	public void openPdfFile(String localPath)
	{
		openFile(localPath, "application/pdf");
	}

	public void launchEmailClient(String to, String subject, String body)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		// Each of recipient, subject and body is optional and is left out when null; the rfc822
		// type limits the chooser to mail apps.
		if (to != null)
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		if (subject != null)
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (body != null)
			intent.putExtra(Intent.EXTRA_TEXT, body);
		start(Intent.createChooser(intent, "Email"));
	}

	public void emailContent(String subject, String htmlBody)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// fromHtml turns the markup into styled text, so the mail app gets formatting rather than
		// raw tags.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody));
		start(Intent.createChooser(intent, "Email"));
	}

	/**
	 * Writes the content to folder/fileName in the app's external files folder.
	 */
	public void saveFile(String folder, String fileName, String content) throws IOException
	{
		// folder may be nested, since mkdirs creates every missing level; an existing file of the
		// same name is overwritten.
		File dir = new File(ADDApp.getTheApp().getExternalFilesDir(null), folder);
		if (!dir.exists() && !dir.mkdirs())
			throw new IOException("Could not create " + dir);
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try
		{
			out.write(content.getBytes("UTF-8"));
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * "" when the key has no value.
	 */
	public String SharedPreferenceGetValue(String key)
	{
		return ADDApp.getTheApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public void SharedPreferenceSetValue(String key, String value)
	{
		// commit writes to disk before it returns, so a value read right afterwards is already
		// stored.
		ADDApp.getTheApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public boolean checkCalendarPermission()
	{
		ADDApp app = ADDApp.getTheApp();
		// Both read and write access must be granted for true.
		return app.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
				&& app.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Local files are handed to other apps as file: uris, which needs the VM policy that forbids
	 * them lifted.
	 */
	private void openFile(String localPath, String mimeType)
	{
		if (!_fileUrisAllowed)
		{
			// An empty policy built this way drops every VM check, including the one that rejects
			// file: uris given to other apps.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			_fileUrisAllowed = true;
		}
		Uri uri = localPath.indexOf("://") > 0 ? Uri.parse(localPath) : Uri.fromFile(new File(localPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType);
		start(intent);
	}

	private void start(final Intent intent)
	{
		// Off the UI thread the call posts itself again to the main handler and returns at once,
		// before the launch happens.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			ADDApp.getTheApp().Enqueue(new Runnable()
			{
				public void run()
				{
					start(intent);
				}
			});
			return;
		}
		Activity act = ADDScreenActivity._currentActivity;
		try
		{
			// A live screen activity starts the other app in the screen's task; the application
			// context has no task, so it needs FLAG_ACTIVITY_NEW_TASK.
			if (act != null && !act.isFinishing())
			{
				act.startActivity(intent);
			}
			else
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ADDApp.getTheApp().startActivity(intent);
			}
		}
		catch (ActivityNotFoundException e)
		{
			// Only a missing handler app is caught, and it becomes a toast instead of a crash.
			Toast.makeText(ADDApp.getTheApp(), "No application can open this item.", Toast.LENGTH_LONG).show();
		}
	}
}
