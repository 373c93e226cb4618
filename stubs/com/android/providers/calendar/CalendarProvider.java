// Stand-in for the device's calendar provider (CalendarContract, authority com.android.calendar), which the device's calendar app
// serves and Robolectric has not: the calendars, events and reminders that ADDEventManager writes, in an in-memory SQLite database.
// Not in the app's manifest: the start and the tests register it with Robolectric.buildContentProvider(...).create("com.android.calendar").
package com.android.providers.calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * content://com.android.calendar/calendars, /events and /reminders: insert, query (with selection)
 * and delete (of one row by its id, or by selection), as the real provider takes them. The caller needs
 * READ_CALENDAR to read and WRITE_CALENDAR to write; deleting an event deletes its reminders.
 */
public class CalendarProvider extends ContentProvider
{
	private SQLiteDatabase _db;

	@Override
	public boolean onCreate()
	{
		_db = SQLiteDatabase.create(null);
		_db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, account_name TEXT, account_type TEXT, calendar_displayName TEXT,"
				+ " calendar_color INTEGER, calendar_access_level INTEGER, ownerAccount TEXT, sync_events INTEGER)");
		_db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, eventLocation TEXT,"
				+ " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, hasAlarm INTEGER, deleted INTEGER DEFAULT 0)");
		_db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
		return true;
	}

	/** The table a uri names (its first path segment). */
	private String table(Uri uri, String permission)
	{
		if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
			throw new SecurityException("Permission Denial: requires " + permission);
		String t = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		if (!t.equals("calendars") && !t.equals("events") && !t.equals("reminders"))
			throw new IllegalArgumentException("Unknown URL " + uri);
		return t;
	}

	/** The selection, narrowed to the row whose id the uri ends with. */
	private static String where(Uri uri, String selection)
	{
		if (uri.getPathSegments().size() < 2)
			return selection;
		String id = "_id = " + ContentUris.parseId(uri);
		return selection == null ? id : "(" + selection + ") AND " + id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return _db.query(table(uri, Manifest.permission.READ_CALENDAR), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		long id = _db.insert(table(uri, Manifest.permission.WRITE_CALENDAR), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		String t = table(uri, Manifest.permission.WRITE_CALENDAR), w = where(uri, selection);
		if (t.equals("events"))
			_db.delete("reminders", "event_id IN (SELECT _id FROM events" + (w == null ? "" : " WHERE " + w) + ")", selectionArgs);
		return _db.delete(t, w, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("the app does not update calendar rows");
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
