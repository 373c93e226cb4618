package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

/**
 * Runs a filter on the device: its local SQL (from OfflineHelper) in the event's store, with the
 * run's values bound to @Pm1, @Pm2, ... A list run answers a DAOInstanceData of rows in the
 * filter group's fields; a filter run as an action answers a DAOOpResult.
 */
public class FilterRequestLocal implements IRunnable
{
	Cookie _cookie;
	String _methodName;
	String _retType;
	Object[] _pmList;
	INotify _notify;
	int _filterId = -1;
	int _eventId;

	/**
	 * A list run: pmList[0] is the DAOFilterRunInfo. When the cookie's second context is a Vector
	 * whose first element is SQL (an indexed list's section query), that SQL is run instead of
	 * the filter's own.
	 */
	public FilterRequestLocal(Cookie cookie, String methodName, String retType, Object[] pmList, INotify notify, int eventId)
	{
		_cookie = cookie;
		_methodName = methodName;
		_retType = retType;
		_pmList = pmList;
		_notify = notify;
		_eventId = eventId;
	}

	/**
	 * A filter run as an action: pmList[0] holds its values (a DAOInstanceData, a Vector, an
	 * array, a single value or null).
	 */
	public FilterRequestLocal(String methodName, String retType, Object[] pmList, INotify notify, int filterId, int eventId)
	{
		_methodName = methodName;
		_retType = retType;
		_pmList = pmList;
		_notify = notify;
		_filterId = filterId;
		_eventId = eventId;
	}

	public Response Run()
	{
		if (_filterId > 0)
			return runAction();
		return runList();
	}

	private Response runList()
	{
		DAOFilterRunInfo ri = (_pmList != null && _pmList.length > 0) ? (DAOFilterRunInfo) _pmList[0] : null;
		if (ri == null)
			return new Response(new ErrorObject(-1, "No filter to run"), null);
		if (ri.ConditionValues == null)
			ri.ConditionValues = new Vector();

		String sql = null;
		if (_cookie != null && _cookie.getContext2() instanceof Vector)
		{
			Vector context2 = (Vector) _cookie.getContext2();
			if (context2.size() > 0 && context2.elementAt(0) instanceof String)
				sql = (String) context2.elementAt(0);
		}

		DAOInstanceData data = StoreMgr.FilterResultStore.GetResult(ri, sql, _eventId);
		if (data == null)
			return new Response(new ErrorObject(-1, "Filter " + ri.FilterId + " could not be run on the device"), null);
		return new Response(new ErrorObject(0, ""), data);
	}

	private Response runAction()
	{
		DAOOpResult result = new DAOOpResult();
		ErrorObject err = new ErrorObject(0, "");
		try
		{
			Object param = (_pmList != null && _pmList.length > 0) ? _pmList[0] : null;
			DAOInstanceData data = RunFilter(_filterId, toArgs(param), _eventId);
			result.Error = 0;
			result.Data = data;
			result.EventData = GetReturnValue(data);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			String msg = (e.getMessage() == null) ? e.toString() : e.getMessage();
			result.Error = -1;
			result.setMessage(msg, _eventId);
			err = new ErrorObject(-1, msg);
		}
		return new Response(err, result);
	}

	private static Vector toArgs(Object param)
	{
		Vector args = new Vector();
		if (param == null)
			return args;
		if (param instanceof DAOInstanceData)
			return valuesOf((DAOInstanceData) param);
		if (param instanceof Vector)
			return (Vector) param;
		if (param instanceof Object[])
		{
			Object[] a = (Object[]) param;
			for (int i = 0; i < a.length; i++)
				args.addElement(a[i]);
			return args;
		}
		args.addElement(param);
		return args;
	}

	private static Vector valuesOf(DAOInstanceData data)
	{
		Vector args = new Vector();
		if (data != null && data.DataList != null)
		{
			for (int i = 0; i < data.DataList.size(); i++)
			{
				DAOPropertyData p = (DAOPropertyData) data.DataList.elementAt(i);
				args.addElement(p == null ? null : p.Value);
			}
		}
		return args;
	}

	/**
	 * Runs filterId in the store of eventId with args bound by position (the first to @Pm1); a
	 * null argument is bound as "". Throws when the filter has no SQL on the device or the SQL
	 * fails.
	 */
	public static DAOInstanceData RunFilter(int filterId, Vector args, int eventId) throws Exception
	{
		DAOFilterRunInfo ri = new DAOFilterRunInfo();
		ri.FilterId = filterId;
		ri.ConditionValues = new Vector();
		for (int i = 0; args != null && i < args.size(); i++)
		{
			Object arg = args.elementAt(i);
			DAOFilterConditionValue cv = new DAOFilterConditionValue();
			cv.Ordinal = i + 1;
			cv.Value = (arg == null) ? null : arg.toString();
			ri.ConditionValues.addElement(cv);
		}

		if (StoreMgr.getDevStore(eventId) == null)
			throw new RenvoliaException(-1, "The store of event " + eventId + " is not open");
		if (Application.getTheOfflineHelper().getLocalSQL(filterId) == null)
			throw new RenvoliaException(-1, "Filter " + filterId + " has no SQL on the device");

		DAOInstanceData data = StoreMgr.FilterResultStore.GetResult(ri, null, eventId);
		if (data == null)
			throw new RenvoliaException(-1, "Filter " + filterId + " failed");
		return data;
	}

	/**
	 * Runs filterId with the values of data's fields, in order, as its arguments.
	 */
	public static DAOInstanceData RunFilter(int filterId, DAOInstanceData data, int eventId) throws Exception
	{
		return RunFilter(filterId, valuesOf(data), eventId);
	}

	/**
	 * The first column of the first row of a filter's result, or "" when there is none.
	 */
	public static String GetReturnValue(DAOInstanceData data)
	{
		if (data == null || data.RecordList == null || data.RecordList.size() == 0)
			return "";
		DAOInstanceData row = (DAOInstanceData) data.RecordList.elementAt(0);
		if (row == null || row.DataList == null || row.DataList.size() == 0)
			return "";
		String value = ((DAOPropertyData) row.DataList.elementAt(0)).Value;
		return (value == null) ? "" : value;
	}

	/**
	 * Passes a list's rows through the post-processing step that the list's "FilterActionMethod"
	 * setting names. The app defines no such step, so a named step is logged and the rows are
	 * returned as the filter gave them.
	 */
	public static DAOInstanceData FilterActionMethod(DAOInstanceData data, String methodName)
	{
		Trace.WriteInfo("FilterRequestLocal", "no post-processing step named " + methodName + "; rows kept as they are");
		return data;
	}
}
