package renvolia.mobile.framework;

import renvolia.mobile.framework.common.FilterConditionQuery;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.serialization.JSONSerializer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The filter definitions that can run on the device (object type 21), read from the master
 * store's table OfflineFilter(FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL,
 * GroupJson) and kept in memory. GroupJson is the filter's result group in the wire form of
 * DAOADTGroup ({"OT": objectType, "F": [{"I": id, "PA": path, "T": type, "OT": objectType}]}):
 * the columns of LocalSQL map to its fields in order. An empty value means "none".
 */
public class OfflineHelper
{
	private static final String SELECT = "SELECT FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson FROM OfflineFilter";
	private static final String SELECT_ONE = SELECT + " WHERE FilterId = ?";

	private static class FilterDef
	{
		String localSql;
		String attLocalSql;
		String sectionSql;
		String sectionWhereSql;
		String groupJson;
		DAOADTGroup group;
	}

	private final Hashtable _filters = new Hashtable();
	private final Hashtable _queryInfo = new Hashtable();

	public OfflineHelper()
	{
		load(SELECT, null, Application.getMasterEventId(), true);
	}

	/**
	 * Reloads the definition of one filter from the store of eventId; a filter that is no longer
	 * there is forgotten.
	 */
	public void LoadFromDB(int filterId, int eventId)
	{
		load(SELECT_ONE, new String[] { Integer.toString(filterId) }, eventId, false);
	}

	private void load(String sql, String[] args, int eventId, boolean all)
	{
		DAOInstanceData rows = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, args, eventId);
		if (rows == null || rows.RecordList == null)
		{
			Trace.WriteError("OfflineHelper", "could not read the filter definitions");
			return;
		}
		synchronized (_filters)
		{
			if (all)
				_filters.clear();
			else
				_filters.remove(Integer.valueOf(Integer.parseInt(args[0])));
			for (int i = 0; i < rows.RecordList.size(); i++)
			{
				Vector cols = ((DAOInstanceData) rows.RecordList.elementAt(i)).DataList;
				int filterId = Constants.parseInt(value(cols, 0), 0);
				if (filterId == 0)
					continue;
				FilterDef def = new FilterDef();
				def.localSql = value(cols, 1);
				def.attLocalSql = value(cols, 2);
				def.sectionSql = value(cols, 3);
				def.sectionWhereSql = value(cols, 4);
				def.groupJson = value(cols, 5);
				_filters.put(Integer.valueOf(filterId), def);
			}
		}
	}

	private static String value(Vector cols, int index)
	{
		String v = ((DAOPropertyData) cols.elementAt(index)).Value;
		return (v == null || v.trim().length() == 0) ? null : v;
	}

	private FilterDef get(int filterId)
	{
		synchronized (_filters)
		{
			return (FilterDef) _filters.get(Integer.valueOf(filterId));
		}
	}

	/**
	 * True when the filter has SQL to run on the device.
	 */
	public boolean IsLocal(int filterId)
	{
		FilterDef def = get(filterId);
		return def != null && def.localSql != null;
	}

	/**
	 * The filter's SQL, or null when it has none on the device.
	 */
	public String getLocalSQL(int filterId)
	{
		FilterDef def = get(filterId);
		return (def == null) ? null : def.localSql;
	}

	/**
	 * Statements, separated by "@#", run after the filter's query; null when there are none.
	 */
	public String getAttLocalSQL(int filterId)
	{
		FilterDef def = get(filterId);
		return (def == null) ? null : def.attLocalSql;
	}

	/**
	 * The select list (without "select") that counts an indexed list's rows per section.
	 */
	public String getSectionSQL(int filterId)
	{
		FilterDef def = get(filterId);
		return (def == null) ? null : def.sectionSql;
	}

	/**
	 * The condition that takes the place of "[SW]" in the filter's SQL to load the sections
	 * from @X1 to @X2 of an indexed list.
	 */
	public String getSectionWhereSQL(int filterId)
	{
		FilterDef def = get(filterId);
		return (def == null) ? null : def.sectionWhereSql;
	}

	/**
	 * The fields the filter's result columns map to, or null when none is defined.
	 */
	public DAOADTGroup getGroup(int filterId)
	{
		FilterDef def = get(filterId);
		if (def == null || def.groupJson == null)
			return null;
		synchronized (_filters)
		{
			if (def.group == null)
				def.group = (DAOADTGroup) JSONSerializer.constructObjectFromWebResponse(def.groupJson, "DAOADTGroup");
			return def.group;
		}
	}

	public FilterConditionQuery[] getConditionQueryInfo(int filterId)
	{
		synchronized (_queryInfo)
		{
			return (FilterConditionQuery[]) _queryInfo.get(Integer.valueOf(filterId));
		}
	}

	public void setConditionQueryInfo(int filterId, FilterConditionQuery[] queryInfo)
	{
		synchronized (_queryInfo)
		{
			if (queryInfo == null)
				_queryInfo.remove(Integer.valueOf(filterId));
			else
				_queryInfo.put(Integer.valueOf(filterId), queryInfo);
		}
	}

	/**
	 * The values of a filter run's conditions by position: the value of ordinal n is at index
	 * n-1 (a condition without an ordinal keeps its own position); gaps and null values are "".
	 */
	public Vector<String> conditionValuesToVector(Vector conditionValues)
	{
		Vector<String> values = new Vector<String>();
		if (conditionValues == null)
			return values;
		for (int i = 0; i < conditionValues.size(); i++)
		{
			DAOFilterConditionValue cv = (DAOFilterConditionValue) conditionValues.elementAt(i);
			if (cv == null)
				continue;
			int pos = (cv.Ordinal >= 1) ? cv.Ordinal - 1 : i;
			while (values.size() <= pos)
				values.addElement("");
			values.setElementAt(cv.Value == null ? "" : cv.Value, pos);
		}
		return values;
	}
}
