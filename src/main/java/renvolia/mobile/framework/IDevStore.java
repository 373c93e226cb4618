package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;

import java.util.Vector;

/**
 * A device store. The outer store of an event hands out its key/value stores by name through
 * Get ("layoutstore", "imagestore", "credentialstore", "advtstore", "versionstore",
 * "filterresstore") and does the bulk writes; each key/value store answers Get/Set/Update/Drop by
 * key and runs SQL on the same database.
 */
public interface IDevStore
{
	Object Get(String key);

	void Set(String key, Object value);

	void Set2(String key, Object value);

	void Update(String key, Object value);

	void Drop(String key);

	void Reset();

	Object GetAll();

	int GetStoreSize();

	boolean hasKey(String key);

	int GetEventId();

	void CloseDB();

	DAOInstanceData getRowsForLocalSQL(String localsql, DAOFilterRunInfo ri, DAOADTGroup group) throws Exception;

	DAOInstanceData getRowsForRawSQL(String sql, String[] whereArgs);

	DAOInstanceData getRowsForRawLocalSQL(String sql, String[] whereArgs, DAOADTGroup group) throws Exception;

	void execRawSql(String localsql, Vector whereArgs, DAOFilterRunInfo ri);

	void updateData(int type, DAOInstanceData data, String sql);

	void updateData(int type, DAOInstanceData data, String sql, Object obj);

	void updateData(int type, DAOInstanceData data, String checkSql, String insertSql, String updateSql);

	void updateData(int type, DAOInstanceData data, String checkSql, String insertSql, String updateSql, Object obj);

	void deleteData(int type, DAOInstanceData data, String sql);

	String storeImage(String sourceUrl, String fileName);

	void persistAndApplySchemaToStore(DAOInstanceData data, boolean[] mcSynchChanged);

	void updateAppFeaturesToStore(String[] features);
}
