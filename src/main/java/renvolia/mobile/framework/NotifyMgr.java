package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;

/**
 * Badge counts of menu items, computed by each item's count SQL (usually over ItemCounter) in
 * the event's store.
 */
public class NotifyMgr
{
	private final int _eventId;
	private final Hashtable _counts = new Hashtable();

	public NotifyMgr(int eventId)
	{
		_eventId = eventId;
	}

	/**
	 * Runs countSql and returns the number in the first column of its first row (0 when there is
	 * no row). When the query fails, the count it gave last time is returned.
	 */
	public int fetchCountsCached(String countSql)
	{
		if (countSql == null)
			return 0;
		DAOInstanceData rows = StoreMgr.FilterResultStore.GetRowsForRawSQL(countSql, null, _eventId);
		if (rows == null || rows.RecordList == null)
		{
			Integer last = (Integer) _counts.get(countSql);
			return (last == null) ? 0 : last.intValue();
		}
		int count = 0;
		if (rows.RecordList.size() > 0)
		{
			DAOInstanceData row = (DAOInstanceData) rows.RecordList.elementAt(0);
			if (row.DataList != null && row.DataList.size() > 0)
				count = Constants.parseInt(((DAOPropertyData) row.DataList.elementAt(0)).Value, 0);
		}
		_counts.put(countSql, Integer.valueOf(count));
		return count;
	}
}
