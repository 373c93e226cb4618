/*
 * Render builds one control per group field, then the record arrives asynchronously. A load sends
 * the filter through CommMgr, the reply comes back through Notify into loadData, and loadData
 * writes the columns into the controls by position. Save and Delete collect the controls back into
 * a record with getInstanceData. Values reach the screen only after Render has set _devFormView; a
 * reply that arrives earlier can set the instance id but shows no values. Post-load actions are
 * rendered at most once, after Render, New or a completed load.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevFormView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One record shown as a form: a control per field of the composite's group. A record is read by
 * running the composite's load filter (LoadFilterId, else DataSource) with the instance id or key
 * as condition 1; its columns follow the group's fields. Save (-2) and Delete (-4) run the
 * composite's configured actions of those ids with the form's data; Cancel (-3) reloads.
 */
public class FormView extends Composite implements INotify
{
	/**
	 * Set in Render only when the composite's Meta is a DAOADTGroup; while null, fields() is empty
	 * and every field loop does nothing.
	 */
	protected DAOADTGroup _group;
	/**
	 * The same object as _devComposite when that implements IDevFormView; while null, all control
	 * reads and writes are skipped.
	 */
	protected IDevFormView _devFormView;
	/**
	 * Guards RenderActionPostLoad so it runs once per instance, however many loads or New calls
	 * follow.
	 */
	boolean _postLoadActionsDone = false;

	public FormView()
	{
	}

	public FormView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	/**
	 * The copy shares only the composite definition; its group, form view and post-load flag start
	 * fresh and are rebuilt by its own Render.
	 */
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		FormView f = new FormView();
		f._daoADTComposite = _daoADTComposite;
		f._layout = layout;
		f._layoutCell = layoutCell;
		return f;
	}

	/**
	 * Returns an empty array rather than null, so callers loop without checks.
	 */
	DAOADTGroupProperty[] fields()
	{
		if (_group == null || _group.Fields == null)
			return new DAOADTGroupProperty[0];
		return _group.Fields;
	}

	/**
	 * These three type codes are the fields converted by jsonStringToDateTicks on load and read
	 * with getFormattedDateValueForSave on save.
	 */
	static boolean isDateType(int type)
	{
		return type == 7 || type == 13 || type == 14;
	}

	public void Render(Vector loadContext)
	{
		if (_daoADTComposite.Meta instanceof DAOADTGroup)
			_group = (DAOADTGroup) _daoADTComposite.Meta;
		// _group is assigned first because fields() below depends on it.
		LoadCompData();
		super.Render(loadContext);
		// Controls can only be built on a form view; for any other device composite Render ends
		// here.
		if (!(_devComposite instanceof IDevFormView))
			return;
		_devFormView = (IDevFormView) _devComposite;

		DAOADTGroupProperty[] flds = fields();
		Hashtable constraints = Utilities.getContraintMapFromGroup(_group);
		_devFormView.init(false, flds.length, false, false);
		if (getCompositeTitle() != null)
			_devFormView.setCompositeHeader(getCompositeTitle());
		for (int i = 0; i < flds.length; i++)
		{
			DAOADTGroupProperty gp = flds[i];
			EnumOption[] options = null;
			IntRange range = null;
			// Only the first constraint id is used. An EnumOption[] becomes the control's choices
			// and an IntRange its range; any other constraint object is ignored.
			if (gp.ConstraintIds != null && gp.ConstraintIds.length > 0)
			{
				Object c = constraints.get(Integer.toString(gp.ConstraintIds[0]));
				if (c instanceof EnumOption[])
					options = (EnumOption[]) c;
				else if (c instanceof IntRange)
					range = (IntRange) c;
			}
			String caption = gp.Name == null ? "" : Application.getTheEL(_layout.getEventId()).GetCompositeString(gp.Name);
			// The field's preset Value is the control's starting value, and "" when none is set.
			String value = gp.Value == null ? "" : gp.Value;
			_devFormView.createControl(caption, gp.Type, gp.getUId(), gp.Editable, value.length() > 0, false, 0,
					options, range, null, gp.Mandatory, null, value);
		}

		RenderAction();
		// With conditional actions, post-load actions wait until New or loadData completes.
		if (!hasConditionalActions())
			renderActionsPostLoad();
		_devFormView.show();
		setLoadCompleted();
	}

	void renderActionsPostLoad()
	{
		if (_postLoadActionsDone)
			return;
		_postLoadActionsDone = true;
		RenderActionPostLoad();
	}

	/** A UId for a numeric field Id, the key itself otherwise. */
	String toUId(String key)
	{
		DAOADTGroupProperty[] flds = fields();
		for (int i = 0; i < flds.length; i++)
		{
			// Matches the key as a decimal field Id: key "42" returns the UId of the field with Id
			// 42. Any other key is returned unchanged, so callers may pass UIds directly.
			if (key.equals(Integer.toString(flds[i].Id)))
				return flds[i].getUId();
		}
		return key;
	}

	public void New()
	{
		setInstanceId(-1);
		if (_devFormView != null)
		{
			DAOADTGroupProperty[] flds = fields();
			for (int i = 0; i < flds.length; i++)
				_devFormView.resetValue(flds[i].getUId());
		}
		if (_devComposite != null)
			setDirty(false);
		if (_devFormView != null)
			renderActionsPostLoad();
	}

	public void Load(Cookie cookieObj, int instanceId)
	{
		setInstanceId(instanceId);
		runLoadFilter(Integer.toString(instanceId));
	}

	public void Load2(Cookie cookieObj, String key)
	{
		runLoadFilter(key);
	}

	void runLoadFilter(String key)
	{
		DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
		// A positive LoadFilterId wins; with LoadFilterId 0 and data source 55, filter 55 runs.
		runInfo.FilterId = _daoADTComposite.Composite.LoadFilterId > 0 ? _daoADTComposite.Composite.LoadFilterId : getDataSourceId();
		// A form without a data source (only fields to fill in, or only actions) has nothing to load.
		if (runInfo.FilterId <= 0)
			return;
		DAOFilterConditionValue cv = new DAOFilterConditionValue();
		cv.Ordinal = 1;
		cv.Value = key;
		runInfo.ConditionValues = new Vector();
		runInfo.ConditionValues.addElement(cv);
		try
		{
			// The reply is asynchronous and goes to Notify, which recognises it by this cookie's
			// method name.
			CommMgr.execute(true, new Cookie("EZREADER_RUN_FILTER", "1", key, _layout.getEventId()),
					"EZREADER_RUN_FILTER", this, new Object[] { runInfo });
		}
		catch (Exception ex)
		{
			RenvoliaException.InnerException(ex);
			setStatus("Failed to load data. Error - " + ex.toString(), 3);
		}
	}

	public void Notify(ExecutionContext ctx, Response resp)
	{
		Cookie cookie = ctx.getCookie();
		// Replies to any other method are ignored.
		if (cookie != null && "EZREADER_RUN_FILTER".equals(cookie.getMethod()))
			loadData(resp);
	}

	/** Fills the form from the first record; an empty result leaves it cleared. */
	void loadData(Response resp)
	{
		if (resp == null)
			return;
		ErrorObject err = resp.getError();
		// On a nonzero error code, the form keeps its values and the load is not marked complete.
		if (err != null && err.getErrorCode() != 0)
		{
			setStatus("Failed to load data. Error - " + err.getErrorCode() + ", " + err.getErrorMsg(), 3);
			return;
		}
		DAOInstanceData instData = (DAOInstanceData) resp.getRetObject();
		if (instData == null || instData.RecordList == null || instData.RecordList.size() == 0)
		{
			// An empty result clears the controls but keeps the current instance id.
			Reset();
		}
		else
		{
			DAOInstanceData record = (DAOInstanceData) instData.RecordList.elementAt(0);
			// Only a positive id replaces the current one, so a key-based load (Load2) can learn
			// its id here.
			if (record.InstanceId > 0)
				setInstanceId(record.InstanceId);
			DAOADTGroupProperty[] flds = fields();
			// Columns pair with fields by position; 5 columns for 3 fields fill 3 controls, and
			// extra columns or fields are skipped.
			int columns = record.DataList == null ? 0 : Math.min(record.DataList.size(), flds.length);
			for (int j = 0; j < columns; j++)
			{
				DAOPropertyData data = (DAOPropertyData) record.DataList.elementAt(j);
				String value = data.Value;
				if (isDateType(flds[j].Type))
					value = Utilities.jsonStringToDateTicks(value);
				if (_devFormView != null)
					_devFormView.setValue(flds[j].getUId(), value == null ? "" : value);
			}
		}
		if (_devComposite != null)
			setDirty(false);
		setLoadCompleted();
		if (_devFormView != null)
			renderActionsPostLoad();
	}

	public void Reset()
	{
		if (_devFormView == null)
			return;
		DAOADTGroupProperty[] flds = fields();
		for (int i = 0; i < flds.length; i++)
			_devFormView.resetValue(flds[i].getUId());
	}

	public String getValue(String key)
	{
		if ("-1".equals(key))
			return Integer.toString(getInstanceId());
		if (_devFormView == null)
			return null;
		return _devFormView.getValue(toUId(key));
	}

	public void setValue(String key, String value)
	{
		if ("-1".equals(key))
		{
			// A non-numeric value makes parseInt throw NumberFormatException.
			setInstanceId(Integer.parseInt(value));
			return;
		}
		if (_devFormView != null)
			_devFormView.setValue(toUId(key), value);
	}

	/**
	 * The form's record: every field with getAll, else the editable ones. Date fields are read in
	 * their save format.
	 */
	protected DAOInstanceData getInstanceData(boolean getAll)
	{
		DAOInstanceData instData = new DAOInstanceData();
		instData.ObjectType = getObjectType();
		instData.InstanceId = getInstanceId();
		instData.DataList = new Vector();
		instData.RecordList = null;
		DAOADTGroupProperty[] flds = fields();
		for (int i = 0; i < flds.length; i++)
		{
			DAOADTGroupProperty gp = flds[i];
			// Save and Delete pass false, so read-only fields are left out of their record.
			if (!getAll && !gp.Editable)
				continue;
			String uid = gp.getUId();
			String value = null;
			if (_devFormView != null)
				value = isDateType(gp.Type) ? _devFormView.getFormattedDateValueForSave(uid) : _devFormView.getValue(uid);
			instData.DataList.addElement(new DAOPropertyData(gp.Id, gp.Path, value));
		}
		return instData;
	}

	/**
	 * Every field marked Mandatory must have a value; each empty one is marked on the form and
	 * all are listed in one status message.
	 */
	protected boolean validateMandatoryFields()
	{
		DAOADTGroupProperty[] flds = fields();
		StringBuffer missing = new StringBuffer();
		for (int i = 0; i < flds.length; i++)
		{
			DAOADTGroupProperty gp = flds[i];
			if (!gp.Mandatory)
				continue;
			String value = _devFormView == null ? null : _devFormView.getValue(gp.getUId());
			// A value of only whitespace counts as missing.
			if (value == null || value.trim().length() == 0)
			{
				String name = gp.Name == null ? gp.getUId() : Application.getTheEL(_layout.getEventId()).GetCompositeString(gp.Name);
				if (_devFormView != null)
					_devFormView.showError(gp.getUId(), errorMessage(-1001));
				missing.append("\n").append(name);
			}
		}
		if (missing.length() > 0)
		{
			// With "Name" and "Phone" empty, the message lists each on its own line after the
			// colon.
			Confirmation.showStatus("Please fill in the mandatory field(s):" + missing.toString());
			return false;
		}
		return true;
	}

	public void notifyAction(int actionid, Object param)
	{
		switch (actionid)
		{
			case -2:
				// The || short-circuits, so mandatory fields are checked only after ValidateFields
				// passes.
				if (!ValidateFields() || !validateMandatoryFields())
					return;
				runPredefined(actionid, getInstanceData(false));
				return;
			case -3:
				// Cancel reloads a saved record from the server, or clears a form that has no
				// instance yet.
				if (getInstanceId() > 0)
					Load(null, getInstanceId());
				else
					New();
				return;
			case -4:
				// Delete needs an instance id above 0.
				if (getInstanceId() <= 0)
				{
					Confirmation.showStatus("Please create the instance before performing this action.");
					return;
				}
				runPredefined(actionid, getInstanceData(false));
				return;
			default:
				super.notifyAction(actionid, param);
				return;
		}
	}

	void runPredefined(int actionid, DAOInstanceData data)
	{
		// The record is handed to the base class as the action's parameter only when the composite
		// defines this action id.
		if (getAction(actionid) == null)
		{
			Confirmation.showStatus("This action is not available.");
			return;
		}
		super.notifyAction(actionid, data);
	}

	/**
	 * The reply to Save: a new record takes the id the server gave it. A failure shows its message.
	 */
	public void handleSave(boolean isNew, Response resp)
	{
		if (resp == null)
			return;
		DAOOpResult result = (DAOOpResult) resp.getRetObject();
		ErrorObject err = resp.getError();
		// A transport error, a missing result or a nonzero result.Error each count as failure.
		boolean failed = (err != null && err.getErrorCode() != 0) || result == null || result.Error != 0;
		if (failed)
		{
			String msg = result != null ? result.getMessage() : null;
			// The result's message comes first, then the transport error message, then "Save
			// failed".
			if (msg == null || msg.length() == 0)
				msg = err != null && err.getErrorMsg() != null ? err.getErrorMsg() : "Save failed";
			Confirmation.showStatus(msg);
			return;
		}
		// Only a new record takes the returned ID, and only when it is positive.
		if (isNew && result.ID > 0)
			setInstanceId(result.ID);
		if (_devComposite != null)
			setDirty(false);
	}
}
