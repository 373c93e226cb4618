/*
 * Loads an event's menu-item rows with one raw SQL query and keeps each row's whole column vector,
 * keyed by its menu item id as an Integer. The map is replaced only after the loop, and on a
 * failure the rows read so far are kept.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The event's menu item settings (object type 12000153), read from
 * ConfMenuItem(MenuItemId, Label, Icon, Visible) and kept by menu item id.
 */
public class ConfMenuItemMgr
{
	private static final String SELECT = "SELECT MenuItemId, Label, Icon, Visible FROM ConfMenuItem";

	private Hashtable _items = new Hashtable();

	public ConfMenuItemMgr()
	{
	}

	public void init(int eventId)
	{
		Hashtable items = new Hashtable();
		try
		{
			DAOInstanceData rows = StoreMgr.FilterResultStore.GetRowsForRawSQL(SELECT, null, eventId);
			if (rows != null && rows.RecordList != null)
			{
				for (int i = 0; i < rows.RecordList.size(); i++)
				{
					Vector cols = ((DAOInstanceData) rows.RecordList.elementAt(i)).DataList;
					int id = Constants.parseInt(((DAOPropertyData) cols.elementAt(0)).Value, 0);
					// Id 0 covers a literal 0 as well as an empty or non-numeric cell, and such
					// rows are skipped. A repeated id replaces the earlier row.
					if (id != 0)
						items.put(Integer.valueOf(id), cols);
				}
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		_items = items;
	}
}
