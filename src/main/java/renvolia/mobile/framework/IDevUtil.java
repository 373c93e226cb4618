/*
 * Device services the framework calls: build flags (master event, anonymous login, registration,
 * standalone, skip master), bitmaps from bytes, URL preparation, splitting text into words, file
 * names and MIME types. They also launch the browser, PDF viewer or mail client, save files, keep
 * shared preferences and check the calendar permission. IDevApp.isConnected answers with a
 * ConnectStatus, and ImageRequest checks it before it downloads.
 */
package renvolia.mobile.framework;

import java.io.IOException;

/**
 * Device services: build flags, images, text, launching other apps, files and preferences.
 */
public interface IDevUtil
{
	int getMasterEventId();

	boolean getAppAnonymousLogin();

	boolean getappAllowRegister();

	boolean getIsStandaloneEventApp();

	boolean getSkipMasterApp();

	Object getBitmap(byte[] bytes);

	int getImageMode();

	String[] stringToWords(String text);

	String prepareImageUrl(String url);

	String safeFileNameForKey(String key);

	String getMIMETypeOfaFile(String url);

	void launchBrowser(String url);

	void launchFileInBrowser(String localPath);

	void launchPdfInBrowser(String url);

	void openPdfFile(String localPath);

	void launchEmailClient(String to, String subject, String body);

	void emailContent(String subject, String htmlBody);

	void saveFile(String folder, String fileName, String content) throws IOException;

	String SharedPreferenceGetValue(String key);

	void SharedPreferenceSetValue(String key, String value);

	boolean checkCalendarPermission();

	/**
	 * Whether the app may reach the server; msg says why not.
	 */
	public static class ConnectStatus
	{
		/**
		 * Public and writable, while the connected flag is fixed when the object is built.
		 */
		public String msg;
		private boolean _connected;

		public ConnectStatus(boolean connected, String msg)
		{
			_connected = connected;
			this.msg = msg;
		}

		public boolean isConnected()
		{
			return _connected;
		}
	}
}
