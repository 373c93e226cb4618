package renvolia.mobile.framework;

/**
 * Numbered settings kept per event: 2 synced, 3 token, 4 user id, 5 login data, 6 home layout,
 * 7 device type, 8 database dialect, 9 terms and conditions, 10 attendee type, 11 work
 * connected, 15 logged in, 1004 selected event.
 */
public interface IDevConfig
{
	String getValue(int key, int eventId);

	void setValue(int key, String value, int eventId);

	/**
	 * The value of key in the master event as a number.
	 */
	int getIntValue(int key);
}
