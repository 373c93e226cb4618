/*
 * Keeps a map of label texts, loaded per conference, and returns the text stored for an object id,
 * instance id and name, falling back to the name itself when none is loaded. Init fills the map
 * from one SQL query. GetString looks up a key and expands <STRID_...> markers through
 * GetCompositeString, which calls GetString again with ids -1, -1 for each marker. Every read and
 * write of the map is guarded by one static lock.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class EventLabelMgr 
{
	/**
	 * Init reads the four columns by position, so this order must stay ObjectId, InstanceId, Name,
	 * Label. When two rows produce the same key, the later row in the result replaces the earlier
	 * one.
	 */
	private static String EVSELECT="SELECT ObjectId, InstanceId, Name, Label FROM EventLabel ORDER BY ConferenceId";
	private Hashtable _mapEventLabel=new Hashtable();
	/**
	 * The lock is static while the map belongs to each instance, so all instances contend on this
	 * one lock.
	 */
	private static Object _Lock=new Object();
	
	public boolean HasString(int objectid, int instanceid, String name)
	{
		boolean haslb=false;
		
		// Locale.US keeps the digits ASCII whatever the default locale is; for example 5, 12 and
		// "Title" give "5:12:Title".
		String key=String.format(Locale.US, "%d:%d:%s", objectid, instanceid, name);
		
		synchronized (_Lock)
		{
			if(_mapEventLabel.containsKey(key))
			{
				haslb=true;
			}
		}
		
		return haslb;
	}
	
	public String GetString(int objectid, int instanceid, String name)
	{
		String label=name;
		
		String key=String.format(Locale.US, "%d:%d:%s", objectid, instanceid, name);
		
		synchronized (_Lock)
		{
			if(_mapEventLabel.containsKey(key))
			{
				label=(String)_mapEventLabel.get(key);
			}
			else
			{
				// A missing key returns the name exactly as given, with no marker expansion.
				return name;
			}
		}
		
		// Resolve embedded <STRID_...> references outside the lock
		label = GetCompositeString(label);
		
		return label;
	}
	
	public String GetCompositeString(String labeltobereplaced)
	{
		String opening_tag="<",
				tag_prefix="STRID_";
		
		int openIndex= Utilities.IndexOf(labeltobereplaced, opening_tag, 0);
		if (openIndex>=0)
		{
			StringBuilder s_result=new StringBuilder();
			// Splitting on runs of < or > drops every bracket. "A <STRID_X> b" gives "A ",
			// "STRID_X" and " b", and only parts containing STRID_ are replaced through
			// GetString(-1, -1, part). If no label exists for STRID_X, the result is "A STRID_X
			// b".
			String[] parts = labeltobereplaced.split("\\<+|\\>+");
			
			for(int k=0;k<parts.length;k++)
			{
				String part=parts[k];
				
				int prefixIndex= Utilities.IndexOf(part, tag_prefix, 0);
				
				if (prefixIndex>=0)
				{
					String label_string=GetString(-1, -1, part);
					s_result.append(label_string);
				}
				else
				{
					s_result.append(part);
				}
			}
			
			labeltobereplaced=s_result.toString();
		}
		
		return labeltobereplaced;
	}
	
	public void Init(int confid)
	{
		try
		{
			// The query runs before the lock is taken; if it throws, the catch leaves the existing
			// map untouched.
			DAOInstanceData dios=StoreMgr.FilterResultStore.GetRowsForRawSQL(EVSELECT, null, confid);
			
			synchronized (_Lock)
			{
				// Clearing and refilling inside the lock means readers never see a half-built map.
				// If a row fails to parse, the loop stops and the rows already added stay in the
				// map.
				_mapEventLabel.clear();
				
				if (null!=dios.RecordList)
				{
					for(int i=0, n=dios.RecordList.size(); i<n; i++)
					{
						DAOInstanceData ios=(DAOInstanceData) dios.RecordList.elementAt(i);
						
						int pidx=0;

						DAOPropertyData pda=(DAOPropertyData) ios.DataList.elementAt(pidx++);
						int objectid=Integer.parseInt(pda.Value);

						pda=(DAOPropertyData) ios.DataList.elementAt(pidx++);
						int instanceid=Integer.parseInt(pda.Value);

						pda=(DAOPropertyData) ios.DataList.elementAt(pidx++);
						String name=pda.Value;

						pda=(DAOPropertyData) ios.DataList.elementAt(pidx++);
						String label=pda.Value;
					
						String key=String.format(Locale.US, "%d:%d:%s", objectid, instanceid, name);
						_mapEventLabel.put(key, label);
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
