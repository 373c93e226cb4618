package renvolia.mobile.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IDevConfig;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;

/**
 * Keeps each event's numbered settings in that event's store, table Config(Id, Value). The
 * store of the event must be open (the master store, or the selected event's store); before
 * the master store opens, nothing is read or kept.
 */
public class ADDConfig implements IDevConfig
{
	private static final String SELECT = "SELECT Value FROM Config WHERE Id = ?";
	private static final String UPDATE = "UPDATE Config SET Value = ? WHERE Id = ?";
	private static final String INSERT = "INSERT INTO Config (Id, Value) VALUES (?, ?)";

	private static final int KEY_DEVICE_TYPE = 7;
	private static final int KEY_DB_DIALECT = 8;

	public ADDConfig()
	{
	}

	/**
	 * The stored value, or null when the key has none or the event's store is not open.
	 */
	public String getValue(int key, int eventId)
	{
		ADDStore store = storeOf(eventId);
		if (store == null)
			return null;
		Cursor c = null;
		try
		{
			c = store.getTheDatabase().rawQuery(SELECT, new String[] { Integer.toString(key) });
			if (c.moveToFirst() && !c.isNull(0))
				return c.getString(0);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return null;
	}

	public void setValue(int key, String value, int eventId)
	{
		ADDStore store = storeOf(eventId);
		if (store == null)
		{
			Trace.WriteError("ADDConfig.setValue", "the store of event " + eventId + " is not open; setting " + key + " is not kept");
			return;
		}
		SQLiteDatabase db = store.getTheDatabase();
		synchronized (store.lock)
		{
			SQLiteStatement update = null;
			SQLiteStatement insert = null;
			db.beginTransaction();
			try
			{
				update = db.compileStatement(UPDATE);
				bind(update, 1, value);
				update.bindString(2, Integer.toString(key));
				if (update.executeUpdateDelete() == 0)
				{
					insert = db.compileStatement(INSERT);
					insert.bindString(1, Integer.toString(key));
					bind(insert, 2, value);
					insert.executeInsert();
				}
				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
			}
			finally
			{
				db.endTransaction();
				if (update != null)
					update.close();
				if (insert != null)
					insert.close();
			}
		}
	}

	/**
	 * The master event's value as a number. Without a stored number, the device type (7) and
	 * the database dialect (8, 1 = SQLite syntax) are 1; other keys are 0.
	 */
	public int getIntValue(int key)
	{
		int defValue = (key == KEY_DEVICE_TYPE || key == KEY_DB_DIALECT) ? 1 : 0;
		String value = getValue(key, Application.getMasterEventId());
		if (value == null || value.trim().length() == 0)
			return defValue;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defValue;
		}
	}

	private static void bind(SQLiteStatement statement, int index, String value)
	{
		if (value == null)
			statement.bindNull(index);
		else
			statement.bindString(index, value);
	}

	private static ADDStore storeOf(int eventId)
	{
		IDevStore store;
		try
		{
			store = StoreMgr.getDevStore(eventId);
		}
		catch (NullPointerException e)
		{
			return null;
		}
		return (store instanceof ADDStore) ? (ADDStore) store : null;
	}
}
