/*
 * Loads an event's property settings with one raw SQL query into two maps that share the same
 * DAOConfProperty objects: one by numeric id and one by alias. GetConfProperty and GetPropertyID
 * read those maps, and before Init runs both miss.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOConfProperty;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The event's property settings (object type 12000132), read from
 * ConfProperty(PropertyId, Alias, Label, Selected).
 */
public class ConfPropertyMgr
{
	private static final String SELECT = "SELECT PropertyId, Alias, Label, Selected FROM ConfProperty";

	private Hashtable _byId = new Hashtable();
	private Hashtable _byAlias = new Hashtable();

	public ConfPropertyMgr()
	{
	}

	public void Init(int eventId)
	{
		Hashtable byId = new Hashtable();
		Hashtable byAlias = new Hashtable();
		try
		{
			DAOInstanceData rows = StoreMgr.FilterResultStore.GetRowsForRawSQL(SELECT, null, eventId);
			if (rows != null && rows.RecordList != null)
			{
				for (int i = 0; i < rows.RecordList.size(); i++)
				{
					Vector cols = ((DAOInstanceData) rows.RecordList.elementAt(i)).DataList;
					int id = Constants.parseInt(((DAOPropertyData) cols.elementAt(0)).Value, 0);
					// Rows whose id is zero, negative, empty or non-numeric are skipped entirely.
					if (id <= 0)
						continue;
					String alias = ((DAOPropertyData) cols.elementAt(1)).Value;
					String label = ((DAOPropertyData) cols.elementAt(2)).Value;
					// Only a value that parses to 1 counts as selected. "1" and " 1 " are
					// selected; "true" and "" are not.
					boolean selected = Constants.parseInt(((DAOPropertyData) cols.elementAt(3)).Value, 0) == 1;
					DAOConfProperty prop = new DAOConfProperty(id, alias, label, selected);
					byId.put(Integer.valueOf(id), prop);
					// A property without an alias can be found by id only. When two rows share an
					// alias, the later row wins.
					if (alias != null && alias.length() > 0)
						byAlias.put(alias, prop);
				}
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		// Both maps are swapped in after the loop, so a failure part way through keeps the rows
		// read before it.
		_byId = byId;
		_byAlias = byAlias;
	}

	/**
	 * The setting of a property, or null when the event has none.
	 */
	public DAOConfProperty GetConfProperty(int propertyId)
	{
		return (DAOConfProperty) _byId.get(Integer.valueOf(propertyId));
	}

	/**
	 * The id of the property the event calls alias, or -1.
	 */
	public int GetPropertyID(String alias)
	{
		DAOConfProperty prop = (alias == null) ? null : (DAOConfProperty) _byAlias.get(alias);
		return (prop == null) ? -1 : prop.PropertyId;
	}
}
