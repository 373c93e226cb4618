/*
 * Loads an event's composite-action overrides with one raw SQL query and keys each row by its
 * action, layout and composite ids. The getters look up that same key and fall back to -1 or null
 * when no row matched. Until Init runs, every lookup misses. If the query or a row fails,
 * InnerException records the error and the rows read before it are kept.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Per-layout overrides of composite actions (object type 12000214), read from
 * ConfAction(ActionId, LayoutId, CompositeId, Location, ActionOrder, Label, Icon). An empty
 * Location or ActionOrder means no override.
 */
public class ConfActionMgr
{
	private static final String SELECT = "SELECT ActionId, LayoutId, CompositeId, Location, ActionOrder, Label, Icon FROM ConfAction";

	private static class Entry
	{
		/**
		 * -1 marks an unset location or order. Init stores parseInt with a default of -1, so an
		 * empty or non-numeric cell stays -1.
		 */
		int location = -1;
		int order = -1;
		String label;
		String icon;
	}

	private Hashtable _entries = new Hashtable();

	public ConfActionMgr()
	{
	}

	public void Init(int eventId)
	{
		// The table is filled locally and assigned only at the end, so lookups made during Init
		// still see the previous table, never a half-filled one.
		Hashtable entries = new Hashtable();
		try
		{
			DAOInstanceData rows = StoreMgr.FilterResultStore.GetRowsForRawSQL(SELECT, null, eventId);
			if (rows != null && rows.RecordList != null)
			{
				for (int i = 0; i < rows.RecordList.size(); i++)
				{
					Vector cols = ((DAOInstanceData) rows.RecordList.elementAt(i)).DataList;
					// A missing or non-numeric id becomes 0, so such a row is still stored, under
					// a key containing 0.
					int actionId = Constants.parseInt(((DAOPropertyData) cols.elementAt(0)).Value, 0);
					int layoutId = Constants.parseInt(((DAOPropertyData) cols.elementAt(1)).Value, 0);
					int compositeId = Constants.parseInt(((DAOPropertyData) cols.elementAt(2)).Value, 0);
					Entry e = new Entry();
					e.location = Constants.parseInt(((DAOPropertyData) cols.elementAt(3)).Value, -1);
					e.order = Constants.parseInt(((DAOPropertyData) cols.elementAt(4)).Value, -1);
					e.label = ((DAOPropertyData) cols.elementAt(5)).Value;
					e.icon = ((DAOPropertyData) cols.elementAt(6)).Value;
					// When two rows share a key, Hashtable.put keeps the later one.
					entries.put(key(actionId, layoutId, compositeId), e);
				}
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		_entries = entries;
	}

	private static String key(int actionId, int layoutId, int compositeId)
	{
		// Locale.US keeps the digits ASCII whatever the device locale. For example, action 5,
		// layout 12 and composite 0 give "5:12:0". The colons keep (1,23,4) and (12,3,4) apart.
		return String.format(Locale.US, "%d:%d:%d", actionId, layoutId, compositeId);
	}

	private Entry get(int actionId, int layoutId, int compositeId)
	{
		return (Entry) _entries.get(key(actionId, layoutId, compositeId));
	}

	/**
	 * The display location set for the action on this layout and composite, or -1.
	 */
	public int GetLocation(int actionId, int layoutId, int compositeId)
	{
		Entry e = get(actionId, layoutId, compositeId);
		return (e == null) ? -1 : e.location;
	}

	/**
	 * The position set for the action on this layout and composite, or -1.
	 */
	public int GetActionOrder(int actionId, int layoutId, int compositeId)
	{
		Entry e = get(actionId, layoutId, compositeId);
		return (e == null) ? -1 : e.order;
	}

	public String GetLabel(int actionId, int layoutId, int compositeId)
	{
		Entry e = get(actionId, layoutId, compositeId);
		// The label is the raw column value, so it can be null even when an entry exists.
		return (e == null) ? null : e.label;
	}

	public String GetIcon(int actionId, int layoutId, int compositeId)
	{
		Entry e = get(actionId, layoutId, compositeId);
		return (e == null) ? null : e.icon;
	}
}
