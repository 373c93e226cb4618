/*
 * Drives a list or table composite. LoadCompData reads the composite's settings into fields, and
 * Render builds the column headers and initializes the device table view. Entry points such as
 * Invoke, Refresh, onSort and the condition list build vectors of DAOFilterConditionValue.
 * LoadPage turns these into a DAOFilterRunInfo, which goes out through CommMgr.execute with an
 * "EZREADER_RUN_FILTER" cookie; Notify later routes the response to loadData or
 * loadDataForItemRefresh, which turn records into FieldValue rows. lastRunInfo keeps the last
 * request so refresh, paging, sorting and section paging can run it again. A scroll header of
 * ScrollHeader entries picks _indexIdValue, which is written into the condition ordinals listed in
 * _indexIdOrdinals.
 */
package renvolia.mobile.framework.ui;

import android.os.AsyncTask;
import android.view.View;

import renvolia.mobile.app.ui.ADDList;
import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.FilterConditionOption;
import renvolia.mobile.framework.common.FilterConditionQuery;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOConfProperty;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterPageInfo;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOFilterSortInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.serialization.JSONSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Implements INotify so that CommMgr can hand filter responses back to Notify; Render must run
 * before any load because it sets _devTableView and _group.
 */
public class TableView extends Composite implements INotify
{
	public int minOrdinal = -1;
	/**
	 * When true, Load(Cookie, int) runs even without a positive instance id and sends no
	 * instance-id condition.
	 */
	boolean useCtxFilter = false;
	/**
	 * Sets ConvertLocal on each run request and UseCtxTZ on instance data built by
	 * getInstanceData.
	 */
	boolean useCtxTZ = false;
	/**
	 * Zero or less turns paging off; loadData reads more than pageSize records as a sign that
	 * another page exists.
	 */
	public int pageSize = 0;
	/**
	 * Page number of the result last shown, set by loadData and used by onPage as the starting
	 * point.
	 */
	int pageNumber = 0;
	boolean freeSearch = false;
	boolean sortable = false;
	boolean useAlternateColors = false;
	/**
	 * 1 when the composite has no style JSON, 2 when it has one; passed to the device view's init.
	 */
	int listType = 0;
	JSONObject style = null;
	String eventDataProp = null;
	protected DAOADTGroup _group;
	String norowmsg = "";
	/**
	 * When false, loadData clears the view before each result is shown instead of adding to it.
	 */
	boolean growingList = false;
	boolean enableFastScroll = false;
	boolean FormatSearchString = true;
	/**
	 * Set true just before each filter call and cleared by Notify when the matching response is
	 * handled.
	 */
	boolean _isInCall = false;
	/**
	 * Set from the Invoke context; makes getSearchPhrase add only a trailing % instead of wrapping
	 * the text.
	 */
	boolean isInstantOn = false;
	/**
	 * When positive it replaces getDataSourceId() as the filter id; Invoke method 8 resets it to
	 * -1 before reading the context.
	 */
	int alternateFilter = -1;
	boolean multiRowSelect = false;
	/**
	 * Id of the selected scroll header entry, written into the conditions at _indexIdOrdinals;
	 * "-1" until a date query selects a row.
	 */
	String _indexIdValue = "-1";
	/**
	 * Ordinals kept as strings, from the comma-separated IndexIdOrdinal setting; each is parsed
	 * with Integer.parseInt when conditions are updated.
	 */
	Vector _indexIdOrdinals = new Vector();
	public Vector  _scrollHeaderVector= new Vector();
	/**
	 * Turned on by getscrollHeaderVectorData and getscrollHeaderVector; while on, every run writes
	 * _indexIdValue into the conditions.
	 */
	boolean cd_ShowHeaderScrolled = false;
	boolean cd_ShowFP = false;
	/**
	 * Kept in step with filterConditionValues by index: entry i of each belongs to the same
	 * condition.
	 */
	FilterCondition[] conditionInfo;
	FilterConditionQuery[] conditionQueryInfo;
	Vector filterConditionValues;
	public DAOInstanceData filterResult;
	String filterActionMethod = null;
	protected IDevTableView _devTableView;
	boolean showConditions = false;
	boolean showAdvancedSearch = false;
	public int isConfex = 0;

	/**
	 * Last request sent, stored before the call so refresh, paging, sorting and section paging can
	 * run it again.
	 */
	DAOFilterRunInfo lastRunInfo = null;
	public boolean useIndexedList = false;
	public boolean showScrollheader = false;
	/**
	 * The value "HOURS" switches section keys and bounds to 12-hour labels such as "12a" and "3p".
	 */
	public String _indexed_list_id = "ABC";
	boolean showListAction = false;
	public boolean allowScrollToSection=true;

	public TableView()
	{
		super();
	}

	public TableView(Layout layout, LayoutCell lc, DAOADTComposite dac)
	{
		super(layout, lc, dac);
	}

	/**
	 * The copy shares the same _daoADTComposite but takes the new layout and cell; every other
	 * field keeps its default until LoadCompData runs on the copy.
	 */
	public Composite Clone(Layout layout, LayoutCell lc)
	{
		TableView f = new TableView();
		f._daoADTComposite = _daoADTComposite;
		f._layout = layout;
		f._layoutCell = lc;
		return f;
	}
	
	public boolean showConditions()
	{
		return showConditions;
	}

	public boolean showAdvancedSearch()
	{
		return showAdvancedSearch;
	}

	public boolean showFloorPlan()
	{
		return cd_ShowFP;
	}

	public FilterCondition[] getFilterConditionInfo()
	{
		return conditionInfo;
	}

	/**
	 * Returns clones so callers can change the values without touching the stored ones;
	 * filterConditionValues is only set once condition JSON has parsed.
	 */
	public Vector getConditionValues()
	{
		Vector returnValues = new Vector(filterConditionValues.size());
		for(int i=0; i < filterConditionValues.size(); i++)
		{
			returnValues.add(((DAOFilterConditionValue)filterConditionValues.elementAt(i)).clone());
		}
		return returnValues;
	}

	@Override
	public void LoadCompData()
	{
		super.LoadCompData();
		this.useCtxFilter = getCDValue("UseCtxInFilter", false);
		this.useCtxTZ = getCDValue("UseCtxTZ", false);
		// The page size falls back to the default from the event's global config when the
		// composite sets none.
		this.pageSize = getCDValue("PageSize", StoreMgr.getGlobalConfig(_layout.getEventId()).GetMCDefaultPageSize());
		this.freeSearch = getCDValue("FreeSearch", false);
		// Sorting, alternate colors and the growing list are set on here whatever the composite's
		// settings say.
		this.sortable = true;
		this.useAlternateColors = true;
		this.style = _daoADTComposite.StyleJson;
		this.listType = (this.style == null) ? 1 : 2;
		this.eventDataProp = getCDValue("ListEventData", null);
		this.norowmsg = getCDValue("norowmsg", "No information available");
		this.growingList = true;
		this.enableFastScroll = getCDValue("ListFastScroll", false);
		this.FormatSearchString = getCDValue("FormatSearchString", true);
		this.multiRowSelect = getCDValue("MultiSelect", false);
		this.useIndexedList = getCDValue("IL", false);
		// Kept as strings here; they are parsed later when condition vectors are updated.
		String[] Str_indexIdOrdinals = getCDValue("IndexIdOrdinal", "").split(",");
		_indexIdOrdinals = new Vector(Arrays.asList(Str_indexIdOrdinals));
		this.filterActionMethod = getCDValue("FilterActionMethod", null);
		this.showScrollheader = getCDValue("ShowHeaderScrolled", false);
		this._indexed_list_id = getCDValue("IL_ID", "ABC");
		this.showListAction = getCDValue("ListAction", false);
		
		// ShowIFP only enables the floor plan flag when the raw SQL query returns a first row
		// whose first column parses to a number above zero.
		this.cd_ShowFP = getCDValue("ShowIFP", false);
		if (this.cd_ShowFP)
		{			
			this.cd_ShowFP = false;
			DAOInstanceData rd = null;
			String sql = Application.getTheOfflineHelper().getLocalSQL(12003547);
			String position = "144";
			String[] positionArgs = new String[] { position };
			rd = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql,positionArgs,_layout.getEventId());
			if (rd.RecordList != null &&  rd.RecordList.size() > 0)
			{
				DAOInstanceData firstRow = (DAOInstanceData) rd.RecordList.elementAt(0);
				DAOPropertyData propdata = (DAOPropertyData) firstRow.DataList.elementAt(0);
				if (Integer.parseInt(propdata.Value) > 0)
				{
					this.cd_ShowFP = true;
				}
			}
		}

		// Advanced search forces conditions on and replaces the CND setting with condition JSON
		// from global config, picking one of two keys by whether isConfex is 1.
		this.showAdvancedSearch = getCDValue("ADVSEARCH", false);
		String strConditionInfo = getCDValue("CND", "");
		if (this.showAdvancedSearch)
		{
			this.showConditions = true;
			isConfex = Integer.parseInt(StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2367)));
			if (isConfex == 1)
			{
				strConditionInfo = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2368));
			}
			else
			{
				strConditionInfo = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2369));
			}
		}

		// Any non-empty condition JSON turns conditions on, even without advanced search.
		if (strConditionInfo.length() > 0)
		{
			this.showConditions = true;
		}

		// Cleared before parsing, so a failed parse leaves both null and getConditionValues
		// unusable.
		this.conditionInfo = null;
		this.filterConditionValues = null;
		if (this.showConditions)
		{
			try
			{
				// A JSON error is logged and turns conditions off, leaving conditionInfo null so
				// the loop below is skipped.
				JSONArray array = new JSONArray(strConditionInfo);
				this.conditionInfo = (FilterCondition[]) JSONSerializer
						.constructArray(array, "FilterCondition");
			}
			catch (JSONException e)
			{
				RenvoliaException.InnerException(e);
				this.showConditions = false;
			}

			if (this.conditionInfo != null)
			{
				this.filterConditionValues = new Vector();
				// Adds one value per condition, with the same ordinal and a null value, so
				// filterConditionValues index i lines up with conditionInfo[i].
				for (int i = 0; i < this.conditionInfo.length; i++)
				{
					FilterCondition condition = this.conditionInfo[i];
					DAOFilterConditionValue value = prepareCondition(
							condition.ordinal, null);
					this.filterConditionValues.add(value);

					// special handling for startswith type of search
					if (16 == condition.type)
					{
						FilterConditionOption option = new FilterConditionOption();
						option.name = condition.name;
						option.index = "";
						condition.options = new FilterConditionOption[] { option };
					}
				}

				// Query info is read only when at least one condition exists; a parse error turns
				// advanced search off.
				String strConditionQueryInfo = getCDValue("QRY", "");
				if (strConditionQueryInfo != null && strConditionQueryInfo.length() > 0)
				{
					// this has advance queries, lets assign this info first.
					try
					{
						JSONArray array = new JSONArray(strConditionQueryInfo);
						this.conditionQueryInfo = (FilterConditionQuery[]) JSONSerializer
								.constructArray(array, "FilterConditionQuery");
					}
					catch (JSONException e)
					{
						RenvoliaException.InnerException(e);
						this.showAdvancedSearch = false;
					}

					// Registered under the same filter id that LoadPage will use, alternateFilter
					// when it is positive.
					int filterId = alternateFilter > 0 ? alternateFilter
							: getDataSourceId();
					Application.getTheOfflineHelper().setConditionQueryInfo(
							filterId, this.conditionQueryInfo);
				}
			}
		}
	}

	@Override
	public void Render(Vector loadContext)
	{
		LoadCompData();

		// verify conditions and abort if need be
		if (this.showConditions)
		{
			this.verifyConditionsExist();
		}

		// render the base composite
		super.Render(loadContext);

		// get the device table view
		this._devTableView = (IDevTableView) this.getDevComposite();

		// init the table view
		this._devTableView.init(this.listType, this.style,
				this.useAlternateColors, this.growingList,
				this.enableFastScroll, this.multiRowSelect);

		// set headers
		this._group = (DAOADTGroup) _daoADTComposite.Meta;
		// Headers are only set when the group defines fields; without them the device view is
		// initialized but nothing is shown.
		if (_group != null && _group.Fields != null)
		{
			Hashtable htConstraints = Utilities
					.getContraintMapFromGroup(this._group);

			int size = this._group.Fields.length;
			FieldInfo[] columns = new FieldInfo[size];

			for (int i = 0; i < size; i++)
			{
				DAOADTGroupProperty gp = this._group.Fields[i];

				EnumOption[] options = null;
				// Only a type 5 field gets options, looked up in the constraint map by the string
				// form of its first constraint id.
				if (null != gp.ConstraintIds && 0 != gp.ConstraintIds.length)
				{
					int constraintId = gp.ConstraintIds[0];
					if (5 == gp.Type)
					{
						// enum value, get values
						options = (EnumOption[]) htConstraints.get(Integer
								.toString(constraintId));
					}
				}

				columns[i] = new FieldInfo(gp, options, _layout.getEventId());
			}

			// The empty show(null, null) displays the headers before any data request has
			// returned.
			this._devTableView.setHeaders(columns);

			//Show dev table view
			this._devTableView.show(null, null);
			this._devTableView.RenderListViewAction();

		}
	}

	/**
	 * Refreshes dynamic options first, then turns conditions off when no condition has at least
	 * one option; an empty condition array also turns them off.
	 */
	void verifyConditionsExist()
	{
		this.updateDynamicOptions();

		boolean hasOptions = false;
		for (FilterCondition condition : this.conditionInfo)
		{
			if (condition.options != null && condition.options.length > 0)
			{
				hasOptions = true;
				break;
			}
		}

		if (!hasOptions)
		{
			this.showConditions = false;
			return;
		}
	}

	/**
	 * Does nothing before Render has set the device view.
	 */
	public void setSelection(int index)
	{
		if(this._devTableView != null)
		{  
			this._devTableView.setSelection(index);

		}
	}

	/**
	 * Has two paths. A "RefreshList" cookie only refreshes when a row is selected, and no new
	 * query is sent. Any other cookie, or none, runs the last request again from page 1; with no
	 * previous run nothing happens.
	 */
	public void Refresh(Cookie cookie)
	{
				
		if(cookie !=null && cookie.getMethod().equalsIgnoreCase("RefreshList"))
		{
			if (this._devTableView.getSelectedRowIndex() != -1 )
			{
				allowScrollToSection=false;
				boolean showAdvSearchHeader = false;
				// When global config value 2408 is "1" and the list is indexed, the whole list is
				// reset and redrawn; otherwise only the current row is refreshed.
				showAdvSearchHeader = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(2408)).equalsIgnoreCase("1") ? true : false;
				if (showAdvSearchHeader &&  useIndexedList)
				{
					_devTableView.resetData();
					_devTableView.refreshList();
				}
				else
				{
					_devTableView.refreshListRow();							
				}
			}
		}
		else
		{
			isDirty();
			if(lastRunInfo != null)
			{
				allowScrollToSection=true;
				
				if(lastRunInfo.PageInfo != null)
				{
					// Paging starts again at page 1 before the request runs again.
					lastRunInfo.PageInfo.PageNumber=1;
				}
				int deviceType = Application.getTheConfigMgr().getIntValue(7);
				// On an indexed list with a device type other than 2, Load rebuilds the section
				// counts and SQL from the saved conditions instead of reusing the saved request.
				if(useIndexedList && deviceType != 2)
				{
					Load(lastRunInfo.ConditionValues);
				}
				else
				{
				RunFilter(lastRunInfo,true);
				}
			}
		}
	}

	/**
	 * Builds a condition value from an ordinal and a value string; the value may be null.
	 */
	private static DAOFilterConditionValue prepareCondition(int ord, String val)
	{
		DAOFilterConditionValue cValue = new DAOFilterConditionValue();
		cValue.Ordinal = ord;
		cValue.Value = val;

		return cValue;
	}

	/**
	 * For a condition tied to a conf property (propId above zero), the label only replaces the
	 * name when the property exists and is selected; otherwise the condition is skipped and its
	 * options are not refreshed either.
	 */
	public void updateDynamicOptions()
	{
		for (int i = 0; this.conditionInfo != null && i < this.conditionInfo.length; i++)
		{
			FilterCondition condition = this.conditionInfo[i];
			if (condition.propId > 0)
			{
				DAOConfProperty confProperty = StoreMgr.getConfPropertyMgr(_layout.getEventId()).GetConfProperty(condition.propId);
				if (confProperty != null && confProperty.isSelected())
				{
					// this is conf property, lets get option values.
					condition.name = confProperty.getLabel();
				}  
				else
				{
					continue;
				}
			}

			// Only conditions with a positive optionFilterId reload their options.
			if (condition.optionFilterId > 0)
			{
				condition.updateDynamicOptions(_layout.getEventId());
			}
		}
	}

	/**
	 * Compares the incoming values with the stored ones and reloads only on a real change. Only
	 * types 5, 16 and 4 count, and null is read as "0", so a null old value and a "0" new value
	 * are equal. Both vectors are read by the same index, so values must have at least as many
	 * entries as conditionInfo.
	 */
	public void filterConditionListSelectedConditionValues(Vector values) {
		FilterCondition condition;
		String oldValue, newValue;
		boolean isValueChanged = false;
		if (this.conditionInfo == null || this.conditionInfo.length == 0 || values == null) {
			return;
		}
		for (int i = 0; i < this.conditionInfo.length; i++) {
			condition = this.conditionInfo[i];
			oldValue = ((DAOFilterConditionValue) this.filterConditionValues.elementAt(i)).Value;
			newValue = ((DAOFilterConditionValue) values.elementAt(i)).Value;
			if (5 == condition.type || 16 == condition.type || 4 == condition.type) {
				if (null == oldValue) {
					oldValue = "0";
				}
				if (null == newValue) {
					newValue = "0";
				}
				if (!oldValue.equals(newValue)) {
					isValueChanged = true;
					break;
				}
			}
		}
		// On a change, clones are stored, then merged by ordinal into the last request's
		// conditions, or copied into a new vector when there was no earlier run.
		if (isValueChanged) {
			allowScrollToSection=true;
			Vector newValues = new Vector();
			for (int i = 0; i < values.size(); i++) {
				newValues.add(((DAOFilterConditionValue) values.elementAt(i)).clone());
			}
			this.filterConditionValues = newValues;
			Vector cValues = null;

			if (lastRunInfo != null) {
				cValues = lastRunInfo.ConditionValues;
			}
			if (cValues != null) {
				cValues = updateConditionListWithNewValues(cValues, this.filterConditionValues);
			} else {
				cValues = new Vector();
				for (int i = 0; i < this.filterConditionValues.size(); i++) {
					cValues.add(this.filterConditionValues.elementAt(i));
				}
			}
			// The date query may hit the local store, so it runs off the UI thread with a progress
			// indicator shown.
			Application.getTheApp().showProgress("Search in progress...please wait, it might take some time based on your search criteria");
			final TableView view = this;
			final Vector loadValues = cValues;
			AsyncTask<Void, Void, Void> loadAsync = new AsyncTask<Void,Void,Void> ()
			{
				boolean refreshDates = false;
				@Override
				protected Void doInBackground(Void... arg0) 
				{
					try
					{
						// Date ids are only recomputed when advanced search and the scroll header
						// are both on and the DateWithPrevNext SQL contains "[q=" in any letter
						// case.
						if (view.showAdvancedSearch && view.showScrollheader)
						{
							// Call the queries with the new values
							String sqlDateWithPrevNext = view.getCDValue("DateWithPrevNext", null);
							if(sqlDateWithPrevNext.toLowerCase().indexOf("[q=") >= 0)
							{
								view.getIdOfDisplayDate(sqlDateWithPrevNext, view.conditionQueryInfo, loadValues);
								refreshDates = true;
							}
						}
					}
					catch(Exception e)
					{
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result)
				{
					super.onPostExecute(null);
					if(refreshDates)
					{
						boolean useScrollViewForHeader = view.getCDValue("UseScrollViewHeader", true);
						if(useScrollViewForHeader)
						{
							TableView.this._devComposite.AddHorScrollViews();
						}
						else
						{
							TableView.this._devComposite.SetScrollHdrText(TableView.this.getscrollHeaderVectorData());
						}
					}
					view.Load(loadValues);
					Application.getTheApp().hideProgress();
				}
			};
			loadAsync.execute();
		}
		return;
	}

	/**
	 * Merges by ordinal and changes conditionList in place. Example: list [1="a", 3="b"] and new
	 * [3="c", 5="d"] gives [1="a", 3="c", 5="d"]. An added entry is the same object from
	 * newValues.
	 */
	Vector updateConditionListWithNewValues(Vector conditionList, Vector newValues)
	{
		for (int i = 0; i < newValues.size(); i++)
		{
			DAOFilterConditionValue newValue = (DAOFilterConditionValue) newValues.elementAt(i);
			boolean updated = false;
			for (int j = 0; j < conditionList.size(); j++)
			{
				DAOFilterConditionValue condition = (DAOFilterConditionValue) conditionList.elementAt(j);
				if (condition.Ordinal == newValue.Ordinal)
				{
					condition.Value = newValue.Value;
					updated = true;
					break;
				}
			}

			if (!updated)
			{
				// the value is not found, lets add it then.
				conditionList.add(newValue);
			}
		}
		return conditionList;
	}

	/**
	 * Makes sure the run request has a condition vector, then writes _indexIdValue into it.
	 */
	private void updateConditionList(DAOFilterRunInfo runInfo)
	{
		if (null == runInfo.ConditionValues)
		{
			runInfo.ConditionValues = new Vector();
		}
		runInfo.ConditionValues=updateConditionList(runInfo.ConditionValues);
	}
	
	/**
	 * For each ordinal in _indexIdOrdinals, sets the matching value to _indexIdValue, or inserts a
	 * new value at position ordinal-1. Example: with [1, 2] and ordinal 3, the new value goes in
	 * at index 2. The insert index must not be larger than the vector size. Only the first
	 * condSize entries are searched, counted once before the loop.
	 */
	private Vector updateConditionList(Vector conditionValues)
	{
		DAOFilterConditionValue cv;
		String ordinalText;
		int ordinal, condSize;
		
		condSize = conditionValues.size();
		for (Enumeration iter = _indexIdOrdinals.elements(); iter.hasMoreElements();)
		{
			ordinalText = iter.nextElement().toString();
			ordinal = Integer.parseInt(ordinalText);
			boolean updated = false;
			for (int i = 0; i < condSize; i++)
			{
				cv = (DAOFilterConditionValue) conditionValues.elementAt(i);
				if (cv.Ordinal == ordinal)
				{
					cv.Value = _indexIdValue;
					updated = true;
					break;
				}
			}
			if (!updated)
			{
				conditionValues.add(ordinal-1, prepareCondition(ordinal, _indexIdValue));
			}
		}
		return conditionValues;		
	}
	
	/**
	 * Same writing of _indexIdValue as updateConditionList, done in place on the caller's vector
	 * and skipped when it is null.
	 */
	private void updateConditions(Vector conditions)
	{
		DAOFilterConditionValue cv;
		String ordinalText;
		int ordinal;
		
		if(conditions != null)
		{
			int condSize = conditions.size();
			for (Enumeration iter = _indexIdOrdinals.elements(); iter.hasMoreElements();)
			{
				ordinalText = iter.nextElement().toString();
				ordinal = Integer.parseInt(ordinalText);
				boolean updated = false;
				for (int i = 0; i < condSize; i++)
				{
					cv = (DAOFilterConditionValue) conditions.elementAt(i);
					if (cv.Ordinal == ordinal)
					{
						cv.Value = _indexIdValue;
						updated = true;
						break;
					}
				}
				if (!updated)
				{
					conditions.add(ordinal-1, prepareCondition(ordinal, _indexIdValue));
				}
			}		
		}
	}

	/**
	 * Trims and wraps the text for a search. Example: " cat " gives "%cat%", with instantOn gives
	 * "cat%", and with full-text search goes through transformFTS. Empty text, or text containing
	 * a double quote, is returned trimmed and unwrapped; null gives null.
	 */
	public static String getSearchPhrase(String text, boolean FullTextSearch, boolean instantOn)
	{
		if (null == text)
		{
			return null;
		}

		text = text.trim();

		if (text.length() == 0 || text.indexOf("\"",0) != -1)
		{
			// nothing to do, be done
		}
		else if (FullTextSearch)
		{
			// full text search
			text = transformFTS(text);
		}
		else if(instantOn)
		{
			text=(text+"%");
		}
		else
		{
			// prepend and append % for sql contains
			text = ('%' + text + '%');
		}
		
		return text;
	}

	/**
	 * Wraps each word as a prefix match and joins them with OR. Example: "red car" gives "red*" OR
	 * "car*", each part in double quotes. When the device splitter returns no words, the result is
	 * null.
	 */
	private static String transformFTS(String text)
	{
		if (null == text)
		{
			return null;
		}

		String[] arrTokens = Application.getTheApp().GetDeviceFactory().GetUtil().stringToWords(text);
		text = null;

		int iTokens = arrTokens.length;
		if (iTokens > 0)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < iTokens; i++)
			{
				// surround token with quotes
				sb.append('"');
				sb.append(arrTokens[i]);
				// prepend suffix wildcard
				sb.append('*');
				sb.append('"');
				if (i != (iTokens - 1))
				{
					sb.append(" OR ");
				}
			}
			text = sb.toString();
		}
		return text;
	}

	/**
	 * Only runs when there is a positive instance id or the context filter is on. The instance id
	 * goes in as ordinal 1, and the stored condition values are added as the same objects.
	 */
	public void Load(Cookie cookie, int instanceId)
	{
		if (instanceId > 0 || this.useCtxFilter)
		{
			Vector cValues = null;
			if (!this.useCtxFilter)
			{
				cValues = new Vector(1); // create vector
				cValues.addElement(prepareCondition(1, Integer.toString(instanceId)));
			}

			if (this.showConditions)
			{
				if (null == cValues)
				{
					cValues = new Vector();
				}
				cValues.addAll(this.filterConditionValues);
			}

			Load(cValues);
		}
	}

	/**
	 * Sends the search text as the ordinal 1 condition, followed by any stored condition values.
	 */
	private void Load(String searchKey)
	{
		// Ignore the search while the list is flinging
		if ((this._devTableView instanceof ADDTable && ((ADDTable)this._devTableView).isFlinging()) ||
				(this._devTableView instanceof ADDList && ((ADDList)this._devTableView).isFlinging()))
		{
			return;
		}

			Vector cValues = new Vector(1); // create vector
			String search = searchKey;
			// The phrase uses full-text form unless the filter is both local and allowed offline,
			// in which case it gets SQL % wildcards.
			if (this.freeSearch && FormatSearchString)
			{
				int filterId = alternateFilter > 0 ? alternateFilter : getDataSourceId();
				boolean offline = Application.getTheOfflineHelper().IsLocal(filterId)
						&& Application.AllowOffline(Integer.toString(filterId));
				search = getSearchPhrase(searchKey, ! offline,isInstantOn);
			}

			cValues.addElement(prepareCondition(1, search));

			if (this.showConditions)
			{
				cValues.addAll(this.filterConditionValues);
			}

			Load(cValues);
		}

		/**
		 * Always starts at page 1 with no sort.
		 */
		private void Load(Vector cValues)
		{
			LoadPage(1, cValues, null);
		}

		/**
		 * Builds the run request and sends it. Indexed lists on a device type other than 2 take
		 * the section path, which runs a local count query and sends section-bounded SQL without
		 * paging. Every other list gets paging and sort info and goes through RunFilter.
		 */
		private void LoadPage(int pageNumber, Vector cValues, DAOFilterSortInfo sort)
		{
			DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
			runInfo.FilterId = alternateFilter > 0 ? alternateFilter : getDataSourceId();
			if (this.useCtxTZ)
			{
				runInfo.ConvertLocal = true;
			}
			
			int deviceType = Application.getTheConfigMgr().getIntValue(7);
			if(useIndexedList && deviceType != 2)
			{
				String sectionSql=Application.getTheOfflineHelper().getSectionSQL(runInfo.FilterId);
				// A null condition vector becomes an empty one, so the section query runs without
				// parameters.
				if (cValues == null)
					cValues = new Vector();
				Vector conditionsForSections = cValues;
				if(cd_ShowHeaderScrolled)
				{
					updateConditions(conditionsForSections);
					if(_indexIdValue!=null && _indexIdValue.length()>0)
					{
						_devTableView.setCurrentAgendaDate(_indexIdValue);
					}
				}
				
				// Condition values are positional SQL parameters, in vector order, with null sent
				// as the empty string.
				String[] sectionParams= new String[conditionsForSections.size()];
				for(int i =0;i<cValues.size();i++)
				{
					String val=((DAOFilterConditionValue)conditionsForSections.elementAt(i)).Value;
			        if (val == null )
			        {
			        	val = "";
			        }
			           sectionParams[i]=val; 
				}
				
				DAOInstanceData rd = null;
				rd = StoreMgr.FilterResultStore.GetRowsForRawSQL("Select " +sectionSql ,sectionParams,_layout.getEventId());
				
				// Each result row gives a section key in column 0 and a count in column 1.
				int len = (rd == null || rd.RecordList == null) ? 0 : rd.RecordList.size();
				
				Hashtable result = new Hashtable(len);
				int columns = _group.Fields.length;
				for(int i =0;i<len;i++)
				{
					DAOInstanceData idata = (DAOInstanceData)rd.RecordList.elementAt(i);
					DAOPropertyData keyData = ((DAOPropertyData)idata.DataList.elementAt(0));
					DAOPropertyData countData = (DAOPropertyData)idata.DataList.elementAt(1);

					// With HOURS, an hour key becomes a 12-hour label: 0 gives "12a", 9 gives
					// "9a", 12 gives "12p" and 13 gives "1p"; an empty key is skipped. Other keys
					// are stored upper-cased.
					if(_indexed_list_id.equalsIgnoreCase("HOURS"))
					{
						if(keyData.Value!=null && keyData.Value!="" && keyData.Value.length()>0)
						{
							String val = keyData.Value;
							int hour = Integer.parseInt(keyData.Value);
							if(hour==0)
								val="12a";
							else if(hour==12)
								val=hour+"p";
							else if(hour>12)
								val=hour-12+"p";
							else 
								val=val+"a";
							
							result.put(val,Integer.valueOf(countData.Value));
						}
						
					}
					else
					{
						result.put(keyData.Value.toUpperCase(), Integer.valueOf(countData.Value));
					}
				}
				this._devTableView.setSectionCount(result);
				
				try
				{
					// The filter id is matched without regard to letter case against the
					// comma-separated tracked-filter list, and an audit action is sent on a match;
					// any failure here is only logged so the load goes on.
					String flatrunfilters = StoreMgr.getGlobalConfig(_layout.getEventId()).GetMCTrackFilters();
					String[] trackfilters = Utilities.split_Str(flatrunfilters, ",");
					boolean tofire = false;
					for (String t : trackfilters)
					{
						if (t.equalsIgnoreCase(String.valueOf(runInfo.FilterId)))
						{
							tofire = true;
							break;
						}
					}
					if(tofire)
					{
						Object[] auditParams = new Object[]
						{
							String.valueOf(102),
							String.valueOf(runInfo.FilterId), "", String.valueOf(21), "0" };
						ActionNotify an = null;
						String methodName = "auditAction";
						String rettype = null;
						CommMgr.executeCL(true, new Cookie("ACTION", _layout.getEventId()), null, methodName, null, rettype, an, false, auditParams);
					}
				}
				catch (Exception ex)
				{
					RenvoliaException.InnerException(ex);
				}
				
				
				runInfo.ConditionValues = cValues;
				if (null != sort)
				{
					runInfo.SortColumns = new Vector(1);
					runInfo.SortColumns.addElement(sort);
				}
				
				// Paging is cleared because the section bounds limit the rows.
				runInfo.PageInfo=null;
				
				String localSql=Application.getTheOfflineHelper().getLocalSQL(runInfo.FilterId);
				String sectionWhereSql=Application.getTheOfflineHelper().getSectionWhereSQL(runInfo.FilterId);
				
				// The lower bound @X1 is "0" for hours and "' '" otherwise; @X2 is the next
				// section from the device view.
				if(_indexed_list_id.equalsIgnoreCase("HOURS"))
				{
					sectionWhereSql=Utilities.replace(sectionWhereSql,"@X1","0");
				}
				else
				{
					sectionWhereSql=Utilities.replace(sectionWhereSql,"@X1","' '");
				}
				
				String section2 = _devTableView.getSectionForNextPage();
				String section2WithAM_PM = section2;
				if(section2WithAM_PM.equals("24p"))
					section2WithAM_PM="11p";
				
				// Turns the label back into a 24-hour number. "3p" gives "15", "12a" gives "0",
				// and "12p" stays "12". The replace removes every copy of the last character,
				// which for these labels is only the suffix letter.
				if(_indexed_list_id.equalsIgnoreCase("HOURS"))
				{
					String am_pm = section2.substring(section2.length()-1);
					section2 = section2.replace(section2.substring(section2.length()-1), "");
					if(section2.equals("12") && am_pm.equals("a"))
						section2 = "0";
					else if(!section2.equals("12") && !section2.equals("24") && am_pm.equals("p"))
						section2 = String.valueOf(Integer.parseInt(section2)+12);
				}
				sectionWhereSql=Utilities.replace(sectionWhereSql,"@X2", section2);
				
				localSql=Utilities.replace(localSql,"[SW]",sectionWhereSql);
				
				// The cookie carries the final SQL and a section range label ("12a,..." for hours,
				// "'#',..." otherwise) as context2 for the device view; a "24p" label is shown as
				// "11p".
				Vector context2=new Vector(2);
				
				context2.addElement(localSql);
				if(_indexed_list_id.equalsIgnoreCase("HOURS"))
				{
				context2.addElement("12a,"+section2WithAM_PM);
				}
				else
				{
				context2.addElement("'#',"+section2);	
				}
				Cookie cookie = new Cookie("EZREADER_RUN_FILTER", Integer.toString(pageNumber), context2, _layout.getEventId());
				RunFilterSQL(runInfo,true,localSql,cookie);
				return;
			}
			else
			{
				runInfo.ConditionValues = cValues;

				if (pageSize > 0)
				{
					DAOFilterPageInfo paging = new DAOFilterPageInfo();
					paging.PageSize = pageSize;
					paging.PageNumber = pageNumber;
					runInfo.PageInfo = paging;
				}

				if (null != sort)
				{
					runInfo.SortColumns = new Vector(1);
					runInfo.SortColumns.addElement(sort);
				}

				RunFilter(runInfo,true);
			}
		}

		/**
		 * Resets first when asked, shows "Loading...", writes the scroll header id into the
		 * conditions, and stores the request in lastRunInfo before sending. A given cookie is used
		 * as it is, so the SQL reaches the response through the cookie's context2.
		 */
		private void RunFilterSQL(DAOFilterRunInfo runInfo, boolean reset, String LocalSql, Cookie cookie)
		{
			int pageNumber = 0;
			try
			{

				Cookie runCookie;
				if (reset)
				{
					Reset();
				}

				_devTableView.setEmptyString("Loading...");

				if(cd_ShowHeaderScrolled)
				{
					updateConditionList(runInfo);	
				}

				lastRunInfo = runInfo;

				//Determine the page number
				if (null != runInfo.PageInfo)
				{
					pageNumber = runInfo.PageInfo.PageNumber;
				}
				//Make a call to get the data
				
				_isInCall = true;
				if(cookie==null)
				runCookie = new Cookie("EZREADER_RUN_FILTER", Integer.toString(pageNumber), _layout.getEventId());
				else
				runCookie=cookie;
				
				CommMgr.execute(true, runCookie, "EZREADER_RUN_FILTER", this, new Object[]
				{	runInfo});
			}
			catch (Exception ex)
			{
				RenvoliaException.InnerException(ex);
				this.setStatus("Failed to load data. Error - " + ex.toString(), 3);
			}
		}
		
		/**
		 * Same steps as RunFilterSQL, but always with a new cookie that carries no context2.
		 */
		private void RunFilter(DAOFilterRunInfo runInfo, boolean reset)
		{
			int pageNumber = 0;
			try
			{
				if (reset)
				{
					Reset();
				}

				_devTableView.setEmptyString("Loading...");

				if(cd_ShowHeaderScrolled)
				{
					updateConditionList(runInfo);
				}

				lastRunInfo = runInfo;

				//Determine the page number
				if (null != runInfo.PageInfo)
				{
					pageNumber = runInfo.PageInfo.PageNumber;
				}
				//Make a call to get the data
			
				_isInCall = true;
				CommMgr.execute(true, new Cookie("EZREADER_RUN_FILTER", Integer.toString(pageNumber), _layout.getEventId()), "EZREADER_RUN_FILTER", this, new Object[]
				{	runInfo});
			}
			catch (Exception ex)
			{
				RenvoliaException.InnerException(ex);
				this.setStatus("Failed to load data. Error - " + ex.toString(), 3);
			}
		}
		
/**
 * Sends the last request again without a reset, with a cookie flagged ListItemRefresh so Notify
 * routes the response to loadDataForItemRefresh. Depends on lastRunInfo from an earlier run.
 */
public void RunFilterForListRefresh()
		
		{
			int pageNumber = 0;
			try
			{
				_devTableView.setEmptyString("Loading...");

				DAOFilterRunInfo runInfo = lastRunInfo;

				//Determine the page number
				if (null != runInfo.PageInfo)
				{
					pageNumber = runInfo.PageInfo.PageNumber;
				}
				//Make a call to get the data
			
				Cookie cookie;
				_isInCall = true;
				
					cookie = new Cookie("EZREADER_RUN_FILTER", Integer.toString(pageNumber), _layout.getEventId());
					cookie.addExtra("ListItemRefresh", true);
				
				CommMgr.execute(true, cookie, "EZREADER_RUN_FILTER", this, new Object[]
				{	runInfo});
				
			}
			catch (Exception ex)
			{
				RenvoliaException.InnerException(ex);
				this.setStatus("Failed to load data. Error - " + ex.toString(), 3);
			}
		}

/**
 * Turns a filter response into rows for the device view and reports the paging state. Each row has
 * one FieldValue per group field plus a last entry with UId "-1" holding the instance id, which
 * getValue("-1") reads back.
 */
private void loadData(Response resp, int pn,Object context2)
		{
			if (!this.growingList)
			{
				this.Reset();
			}
			//Check if call was successful
			ErrorObject err = resp.getError();
			if (err.getErrorCode() != 0)
			{
				//Show error
				this.setStatus("Failed to load data. Error - " + err.getErrorCode() + ", " + err.getErrorMsg(), 3);
			}
			else
			{
				DAOInstanceData instData = (DAOInstanceData) resp.getRetObject();
				if (instData != null)
				{
					// determine if there exits previous page
					boolean previousPage = (pn > 1);
					boolean nextPage = false;

					//Pass data through the FilterActionMethod
					if(filterActionMethod != null && filterActionMethod.length() > 0)
					{
						instData = FilterRequestLocal.FilterActionMethod(instData, filterActionMethod);
					}

					int len = (instData.RecordList == null) ? 0 : instData.RecordList.size();

					// determine if there exists next page
					if (pageSize > 0 && len > pageSize)
					{
						nextPage = true;
						len = pageSize;
					}

					// An indexed list shows every record it gets, whatever the page size.
					if(useIndexedList)
					{
						len=instData.RecordList.size();
					}

					//create data array
					Vector rows = new Vector(len);
					int columns = this._group.Fields.length;
					for (int i = 0; i < len; i++)
					{
						DAOInstanceData idata = (DAOInstanceData) instData.RecordList.elementAt(i);

						// Only the first record's column count is checked against the group
						// fields; a mismatch stops the load with a status.
						if (i == 0 && idata.DataList.size() != columns)
						{
							this.setStatus("Failed to load data.", 3);
							return;
						}

						FieldValue[] row = new FieldValue[columns + 1];
						for (int j = 0; j < columns; j++)
						{
							DAOPropertyData data = (DAOPropertyData) idata.DataList.elementAt(j);
							DAOADTGroupProperty gp = this._group.Fields[j];
							String value = data.Value;
							// Fields of type 7, 13 or 14 are passed through
							// Utilities.jsonStringToDateTicks before display.
							if (7 == gp.Type || 14 == gp.Type || 13 == gp.Type)
							{
								value = Utilities.jsonStringToDateTicks(value);
							}
							row[j] = new FieldValue(data.getUId(), value);
						}
						row[columns] = new FieldValue("-1", Integer.toString(idata.InstanceId));
						rows.addElement(row);
					}

					this._devTableView.setEmptyString(this.norowmsg);
					this._devTableView.show(rows, context2);
					this.pageNumber = pn;
					this._devTableView.setPageInfo(previousPage, nextPage);

					this.setLoadCompleted();
				}
				else
				{
					this.setStatus("Failed to load data.", 3);
				}
			}
		}
		
		/**
		 * Builds rows the same way as loadData but without reset or paging, and hands them to
		 * refreshListItemData so the current list stays in place.
		 */
		private void loadDataForItemRefresh(Response resp, int pn,Object context2)
		{
				//Check if call was successful
				ErrorObject err = resp.getError();
				if (err.getErrorCode() != 0)
				{
					//Show error
					this.setStatus("Failed to load data. Error - " + err.getErrorCode() + ", " + err.getErrorMsg(), 3);
				}
				else
				{
					DAOInstanceData instData = (DAOInstanceData) resp.getRetObject();
					if (instData != null)
					{
						int len;
						//Pass data through the FilterActionMethod
						if(filterActionMethod != null && filterActionMethod.length() > 0)
						{
							instData = FilterRequestLocal.FilterActionMethod(instData, filterActionMethod);
						}

						len = (instData.RecordList == null) ? 0 : instData.RecordList.size();						

						if(useIndexedList)
						{
							len=instData.RecordList.size();
						}

						//create data array
						Vector rows = new Vector(len);
						int columns = this._group.Fields.length;
						for (int i = 0; i < len; i++)
						{
							DAOInstanceData idata = (DAOInstanceData) instData.RecordList.elementAt(i);

							if (i == 0 && idata.DataList.size() != columns)
							{
								this.setStatus("Failed to load data.", 3);
								return;
							}

							FieldValue[] row = new FieldValue[columns + 1];
							for (int j = 0; j < columns; j++)
							{
								DAOPropertyData data = (DAOPropertyData) idata.DataList.elementAt(j);
								DAOADTGroupProperty gp = this._group.Fields[j];
								String value = data.Value;
								if (7 == gp.Type || 14 == gp.Type || 13 == gp.Type)
								{
									value = Utilities.jsonStringToDateTicks(value);
								}
								row[j] = new FieldValue(data.getUId(), value);
							}
							row[columns] = new FieldValue("-1", Integer.toString(idata.InstanceId));
							rows.addElement(row);
						}						
						this._devTableView.refreshListItemData(rows,context2);
					}
					else
					{
						this.setStatus("Failed to load data.", 3);
					}
				}
		}

		public void New()
		{
			//Not applicable for runfilter click.
		}

		public void Reset()
		{
			this._devTableView.resetData();
		}

		/**
		 * The section argument is not read; the last request runs again without clearing the view.
		 */
		public void getIndexData(String section)
		{
			RunFilter(lastRunInfo,false);
		}

		/**
		 * A "P" direction steps back one page, any other steps forward. Nothing is sent for page 0
		 * or when the last request had no paging; from page 1, "P" does nothing.
		 */
		public void onPage(String direction)
		{
			int pn = pageNumber;
			if ("P" == direction)
			{
				--pn;
			}
			else
			{
				++pn;
			}

			if (pn > 0 && lastRunInfo != null && lastRunInfo.PageInfo != null)
			{
				lastRunInfo.PageInfo.PageNumber = pn;
				RunFilter(lastRunInfo,false);
			}
		}

		/**
		 * Loads the rows between two section labels. Paging is cleared on the saved request, so
		 * the page number sent here is always 0.
		 */
		public void onSectionPage(String section1, String section2,boolean isListRefereshDone)
		{
			lastRunInfo.PageInfo=null;
			String section1WithAM_PM = section1;
			String section2WithAM_PM = section2;
			// Both labels become 24-hour numbers: "5p" gives "17", "12a" gives "0" and "12p" stays
			// "12". A "24p" upper bound stays "24".
			if(_indexed_list_id.equalsIgnoreCase("HOURS"))
			{
				String am_pm = section1.substring(section1.length()-1);
				section1 = section1.replace(section1.substring(section1.length()-1), "");
				if(section1.equals("12") && am_pm.equals("a"))
					section1 = "0";
				else if(!section1.equals("12") && am_pm.equals("p"))
					section1 = String.valueOf(Integer.parseInt(section1)+12);
				am_pm = section2.substring(section2.length()-1);
				section2 = section2.replace(section2.substring(section2.length()-1), "");
				if(section2.equals("12") && am_pm.equals("a"))
					section2 = "0";
				else if(!section2.equals("12") && !section2.equals("24") && am_pm.equals("p"))
					section2 = String.valueOf(Integer.parseInt(section2)+12);
			}
			String localSql=Application.getTheOfflineHelper().getLocalSQL(lastRunInfo.FilterId);
			String sectionWhereSql=Application.getTheOfflineHelper().getSectionWhereSQL(lastRunInfo.FilterId);
			sectionWhereSql=Utilities.replace(sectionWhereSql,"@X1",section1);
			sectionWhereSql=Utilities.replace(sectionWhereSql,"@X2",section2);
			
			localSql=Utilities.replace(localSql,"[SW]",sectionWhereSql);
			
			// An upper label of "23p" or "24p" is shown as "11p" in the range passed to the device
			// view.
			if(section2WithAM_PM.equals("23p") || section2WithAM_PM.equals("24p"))
				section2WithAM_PM="11p";
			Vector context2=new Vector(2);
			context2.addElement(localSql);
			context2.addElement(section1WithAM_PM+","+section2WithAM_PM);
			int pn;
			if(lastRunInfo.PageInfo!=null)
				pn = lastRunInfo.PageInfo.PageNumber;
			else
				pn=0;
			Cookie cookie = new Cookie("EZREADER_RUN_FILTER", Integer.toString(pn), context2, _layout.getEventId());
			// When the list has already been refreshed, the response updates items in place
			// instead of rebuilding the list.
			if(isListRefereshDone)
			{
				cookie.addExtra("ListItemRefresh", true);				
			}
			RunFilterSQL(lastRunInfo,false , localSql, cookie);
		}

		/**
		 * Finds the field whose UId equals prop; with no match the sort is sent with property id
		 * -1 and a null path. Always reloads from page 1 with the last conditions.
		 */
		public void onSort(String prop, int direction)
		{
			int propertyId = -1;
			String path = null;
			// prop is the column's UId ("Id", or "Path.Id").
			for (int i = 0; _group != null && _group.Fields != null && i < _group.Fields.length; i++)
			{
				if (prop.equals(_group.Fields[i].getUId()))
				{
					propertyId = _group.Fields[i].Id;
					path = _group.Fields[i].Path;
					break;
				}
			}
			DAOFilterSortInfo sort = new DAOFilterSortInfo();
			sort.PropertyId = propertyId;
			sort.PropertyPath = path;
			sort.Direction = direction;
			sort.Order = 1;
			
			LoadPage(1, (this.lastRunInfo != null ? this.lastRunInfo.ConditionValues : null), sort);
		}

		/**
		 * "-1" is passed straight through to read the instance id column. Any other value that
		 * equals a field's numeric Id is turned into that field's UId; a value with no match is
		 * passed on as it is.
		 */
		public String getValue(String fldUId)
		{
			if (!fldUId.equals("-1"))
			{
				if (null == this._group || null == this._group.Fields)
				{
					return null;
				}

				int s = this._group.Fields.length;
				for (int i = 0; i < s; i++)
				{
					DAOADTGroupProperty gp = this._group.Fields[i];
					if (fldUId.equals(Integer.toString(gp.Id)))
					{
						fldUId = gp.getUId();
						break;
					}
				}
			}
			return this._devTableView.getValue(fldUId);
		}

		public Object[] getValues()
		{
			return _devTableView.getValues();
		}
		
		public void refreshListRow()
		{
			_devTableView.refreshListRow();
		}
		
		public void setSelectedRowIndex(int row_index)
		{
			_devTableView.setSelectedRowIndex(row_index);
		}

		public void setSelectedListItem(View selectedView)
		{
			_devTableView.setSelectedListItem(selectedView);
		}

		/**
		 * The instance id comes from the selected row, so a row must be selected or the parse
		 * fails.
		 */
		protected DAOInstanceData getInstanceData(boolean isAll)
		{
			DAOInstanceData instData = new DAOInstanceData();
			instData.ObjectType = getObjectType();
			String val = getValue("-1");
			instData.InstanceId = Integer.parseInt(val);
			if (this.useCtxTZ)
			{
				instData.UseCtxTZ = true;
			}
			instData.DataList = getDataList(isAll);
			instData.RecordList = null;

			return instData;
		}

		/**
		 * Keeps field order; with isAll false only editable fields are included.
		 */
		Vector getDataList(boolean isAll)
		{
			Vector dlist = new Vector();
			if (null != this._group && null != this._group.Fields)
			{
				int s = this._group.Fields.length;
				for (int i = 0; i < s; i++)
				{
					DAOADTGroupProperty gp = this._group.Fields[i];

					// Do not send noneditable prop in datalist
					if (isAll || gp.Editable)
					{
						String val = getValue(gp.getUId());
						DAOPropertyData pd = new DAOPropertyData(gp.Id, gp.Path, val);
						dlist.addElement(pd);
					}
				}
			}

			return dlist;
		}

		public void setValue(String fldUId, String fldVal)
		{
			//Table view no data exposed. Method must not be called for table
		}

		/**
		 * Action -6 is a row selection change: the layout cell is notified with event 20 only when
		 * a row with an instance id is selected, carrying the configured event data value. Every
		 * other action goes to the base class.
		 */
		public void notifyAction(String action)
		{
			int iAction = Integer.parseInt(action);
			switch (iAction)
			{
				case -6:
					// get event data value
					String evtData = null;
					if (null != this.eventDataProp)
					{
						evtData = getValue(this.eventDataProp);
					}

					// notify for row selection change
					String val = getValue("-1");
					if (null != val)
					{
						this._layoutCell.Notify(20, this.eventDataProp, evtData, null);
					}
					return;
			}
			super.notifyAction(action);
		}

		/**
		 * Method 8 loads data from the context, 41 shows filter options, 10008 rebuilds the date
		 * scroll header, and any other method goes to the base class.
		 */
		public void Invoke(Vector loadContext, int pubOrdinal, int method)
		{
			switch (method)
			{
				case 8:
				{
					int instanceId =  - 1;
					isInstantOn = false;
					alternateFilter = -1;
					String searchKey = null;
					Vector cValues = null;
					boolean searchKeyFlag=false;
					int len = loadContext.size();
					for (int i = 0; i < len; i++)
					{
						LayoutContext lc = (LayoutContext) loadContext.elementAt(i);
						if (lc._value != null)
						{
							// Context property -1 is a search key when free search is on,
							// otherwise an instance id, parsed only when non-empty.
							if (- 1 == lc._contextPropId)
							{
								if (this.freeSearch)
								{
									// free search entered, use the value as search key
									searchKey = lc._value.toString();
								}
								else if (lc._value.toString().length() > 0) {
									instanceId = Integer.parseInt(lc._value.toString());
								}
							}
							else if(501 == lc._contextPropId && lc._value != null)
							{
								this.alternateFilter = Integer.parseInt(lc._value.toString());
							}
							else if(2001825 == lc._contextPropId && lc._value != null)
							{
								if(Integer.parseInt(lc._value.toString()) == 1)
								{
									isInstantOn = true;
								}
							}
							else if(2106 == lc._contextPropId)
							{
								cValues = (Vector) lc._value;
							}
							else if(2101 == lc._contextPropId)
							{
								searchKey = lc._value.toString();
								searchKeyFlag=true;
							}
						}
					}
					// Priority order: an explicit 2101 search key, then a 2106 condition vector,
					// then free search, then the instance id. Example: a 2106 vector together with
					// a -1 value "42" loads the vector and ignores 42.
					if(searchKeyFlag)
					{
						Load(searchKey);
					}
					else if(cValues != null)
					{
						Load(cValues);
					}
					else if(this.freeSearch)
					{
						Load(searchKey);
					}
					else
					{
						Load(null, instanceId);
					}
					break;
				}
				case 41:
				{
					showFilterOptions();
					break;
				}
				case 10008:
				{
					String DateWithPrevNext = getCDValue("DateWithPrevNext", null);
					boolean showScrollheader = getCDValue("ShowHeaderScrolled", false);
					boolean useScrollViewForHeader = getCDValue("UseScrollViewHeader", true);
					// The scroll view is used only when UseScrollViewHeader and ShowHeaderScrolled
					// are both true.
					if(useScrollViewForHeader )
					{
						if(showScrollheader)
							useScrollViewForHeader = true;
						else
							useScrollViewForHeader = false;
					}
					int iCount =loadContext.size();
					ArrayList<String> whereArgs = new ArrayList<String>();

		    		// Every non-null context value becomes a query argument, in context order.
		    		for(int i=0; i<iCount; i++)
		   			{
		    			LayoutContext lc = (LayoutContext)loadContext.elementAt(i);			     			    
		  
		    			if (lc._value != null)
		    			{
		    					whereArgs.add( lc._value.toString());
		    			}
		   			}
		    		
		    		// With no values, toArray returns the given one-element array holding null.
		    		String[] param = new String[1];
		    		param =whereArgs.toArray(param);
		    		
					getIdOfDisplayDate(DateWithPrevNext, param);
					
					if(useScrollViewForHeader )
						this._devComposite.AddHorScrollViews();
					else
						this._devComposite.SetScrollHdrText(this.getscrollHeaderVectorData());
					break;
				}

				default:
					super.Invoke(loadContext, pubOrdinal, method);
					break;
			}
		}
		
		/**
		 * Looks up the device view again instead of relying on the one stored by Render.
		 */
		void showFilterOptions()
		{
			this._devTableView = (IDevTableView) this.getDevComposite();
			this._devTableView.showFilterOptions();
		}

		/**
		 * Function to return current status of call to server.
		 * @return boolean status, making http call or not
		 */
		public boolean getIsInCall()
		{
			return this._isInCall;
		}

		/**
		 * Responses marked "server update" only have their page number parsed, and no data is
		 * loaded. Other filter responses go to loadDataForItemRefresh when the ListItemRefresh
		 * extra is true, and to loadData when it is absent.
		 */
		public void Notify(ExecutionContext execContext, Response resp)
		{
			Cookie cookie = execContext.getCookie();
			Object cookieObj = cookie.getExtra("server update");

			if (cookieObj != null )
			{
			    Integer.parseInt(cookie.getContext1());
			}else
			{
				if (cookie.getExtra("ListItemRefresh") == null && cookie.getMethod().equals("EZREADER_RUN_FILTER"))
				{
					//this notifications is from run filter call            		
					this._isInCall = false;
					this.loadData(resp,Integer.parseInt(cookie.getContext1()),cookie.getContext2());
				}
				if(cookie.getExtra("ListItemRefresh") != null && (cookie.getExtra("ListItemRefresh") ).equals(true) && cookie.getMethod().equals("EZREADER_RUN_FILTER"))
				{
					this._isInCall = false;
					this.loadDataForItemRefresh(resp, Integer.parseInt(cookie.getContext1()), cookie.getContext2());
				}

			}
		}

		public void Load2(Cookie cookieObj, String listJson)
		{
		}		

		/**
		 * Writes the current _indexIdValue into values (changing that vector), reorders the
		 * conditions, merges the query info into the SQL, and runs the date query with the
		 * condition values as parameters.
		 */
		public void getIdOfDisplayDate(String sqlDateWithPrevNext, FilterConditionQuery[] queryInfo, Vector values)
		{
			// apply the query info and condition values to the date query
			Vector conditionValues = StoreMgr.FilterResultStore.reOrderConditionalValues(updateConditionList(values));
			String sqlWithQuery = StoreMgr.FilterResultStore.updateSqlWithQueryInfo(conditionValues, sqlDateWithPrevNext, queryInfo);
			Vector<String> params = Application.getTheOfflineHelper().conditionValuesToVector(conditionValues);
			String[] paramsArray = params.toArray(new String[params.size()]);
			getIdOfDisplayDate(sqlWithQuery, paramsArray);
		}

		/**
		 * Rebuilds the scroll header from a date query, clearing the header and setting
		 * _indexIdValue to "-1" first. Each row gives an id in column 0, display text in column 2
		 * and a flag in column 3. The last row flagged "1" is selected, or the first row when none
		 * is flagged. Errors are logged and leave the header as built so far.
		 */
		public void getIdOfDisplayDate(String sqlDateWithPrevNext, String[] param)
		{
			_scrollHeaderVector = new Vector();
			_indexIdValue = "-1";

			try
			{
				// The @tzoffset placeholder becomes the event offset divided by 1000; for example,
				// 19800000 gives "19800".
				sqlDateWithPrevNext = sqlDateWithPrevNext.replace("@tzoffset", String.valueOf(Utilities.getEventTimeZoneOffset(_layout.getEventId())/1000));
				
				IDevStore devStore = StoreMgr.getDevStore(_layout.getEventId());
				filterResult = devStore.getRowsForRawSQL(sqlDateWithPrevNext, param);

				ScrollHeader selected_row = null;
				if (filterResult.RecordList.size() > 0)
				{
					for (int i = 0; i < filterResult.RecordList.size(); i++)
					{
						DAOInstanceData instData = (DAOInstanceData) filterResult.RecordList.elementAt(i);
						
						String selecteddate = ((DAOPropertyData) instData.DataList.elementAt(3)).Value;
						
						DAOPropertyData rdataId = ((DAOPropertyData) instData.DataList.firstElement());
						DAOPropertyData rdataDisplay = ((DAOPropertyData) instData.DataList.elementAt(2));
						
						boolean isSelected = false;
						String dateId = rdataId.Value;
						String displayDate = rdataDisplay.Value;
					
						ScrollHeader row = new ScrollHeader(displayDate, dateId, isSelected);
						
						if (selecteddate.equals("1"))	
							selected_row = row;
						_scrollHeaderVector.add(row);
					}
					
					if(selected_row == null)
					{
						selected_row = (ScrollHeader) _scrollHeaderVector.elementAt(0);
					}
					if (selected_row != null )
					{
						selected_row.isSelected = true;
						_indexIdValue = selected_row.dateId;
					}
				}
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
			}
		}

			/**
			 * Turns on writing the header id into later runs, then returns the first selected
			 * entry's display text and copies its id to _indexIdValue. Returns "" when nothing is
			 * selected.
			 */
			public String getscrollHeaderVectorData()
		{
		  cd_ShowHeaderScrolled =true;
		  	String displayDate = "";
			Vector vc = this.getscrollHeaderData();
			for(int i = 0; i< vc.size(); i++)
			{
				if(((ScrollHeader)vc.elementAt(i)).isSelected)
				{
					displayDate = ((ScrollHeader)vc.elementAt(i)).displayDate;
					_indexIdValue = ((ScrollHeader)vc.elementAt(i)).dateId;
					break;
				}
			}
			return displayDate;
		}

		public Vector getscrollHeaderData()
		{
		    
			return _scrollHeaderVector;
		}

			/**
			 * Turns on writing the header id into runs only when the scroll header setting is on.
			 */
			public Vector getscrollHeaderVector()
		{
		  if(showScrollheader)
	          cd_ShowHeaderScrolled =true;
		  return this.getscrollHeaderData();
		}
		
		
		/**
		 * Returns the position of the first selected entry, or -1.
		 */
		public int getSelectedDateIndex()
		{
			int index =-1;
			Vector vc = this.getscrollHeaderData();
			for(int i = 0; i< vc.size(); i++)
			{
				if(((ScrollHeader)vc.elementAt(i)).isSelected)
				{
					index = i;
					break;
				}
			}
			

			return index;
		}
		
		/**
		 * 1 moves the selection forward and -1 moves it back, wrapping at the ends. Example: with
		 * three entries and the last selected, 1 selects the first. The new id goes to
		 * _indexIdValue. With nothing selected, the last (forward) or first (back) display text is
		 * returned and no selection changes; any other value returns "".
		 */
		public String doPrevNextOfDate(int prevnext)
		{
			Vector vc = this.getscrollHeaderData();
			
			String displayDate = "";
			if(prevnext!=0)
			{
			if(prevnext == 1)
			{
				for(int i = 0; i< vc.size(); i++)
				{
					if(((ScrollHeader)vc.elementAt(i)).isSelected)
					{
						((ScrollHeader)vc.elementAt(i)).isSelected=false;
						int j=i+1;
						if(j==vc.size())
							j=0;
						((ScrollHeader)vc.elementAt(j)).isSelected = true;
						displayDate = ((ScrollHeader)vc.elementAt(j)).displayDate;
						_indexIdValue=((ScrollHeader)vc.elementAt(j)).dateId;
						break;
					}
				}
				if(displayDate=="")
				{
					displayDate = ((ScrollHeader)vc.lastElement()).displayDate;
				}
			}else if(prevnext == -1)
			{
				for(int i = vc.size()-1; i>= 0; i--)
				{
				
					if(((ScrollHeader)vc.elementAt(i)).isSelected)
					{
						((ScrollHeader)vc.elementAt(i)).isSelected=false;
						int j=i-1;
						if(j==-1)
							j=vc.size()-1;
						((ScrollHeader)vc.elementAt(j)).isSelected = true;
						displayDate = ((ScrollHeader)vc.elementAt(j)).displayDate;
						_indexIdValue=((ScrollHeader)vc.elementAt(j)).dateId;
						break;
					}
				}
				
				if(displayDate=="")
				{
					displayDate = ((ScrollHeader)vc.firstElement()).displayDate;
				}
					
			}
			_scrollHeaderVector = vc;
			return displayDate;
			}
			
			return displayDate;
		}
		
		/**
		 * Moves the selection to index and returns true when another entry was selected; returns
		 * false with no change when index is already selected or nothing is selected.
		 */
		public boolean shouldDoPrevNextOfDate(int index)
		{
			Vector vc = this.getscrollHeaderData();
			boolean shouldScroll=false;
			for(int i = 0; i< vc.size(); i++)
				{
					if(((ScrollHeader)vc.elementAt(i)).isSelected)
					{
						if(i!=index)
						{
							((ScrollHeader)vc.elementAt(i)).isSelected=false;
							shouldScroll=true;
							_indexIdValue = ((ScrollHeader)vc.elementAt(index)).dateId;
							((ScrollHeader)vc.elementAt(index)).isSelected=true;
						}
						break;
					}
				}
			return shouldScroll;
		}
		
		/**
		 * One date header entry: display text, the id written into conditions, and whether it is
		 * the current choice.
		 */
		public class ScrollHeader
		{
			public String displayDate="";			
			public String dateId="";
			public boolean isSelected=false;
		
			ScrollHeader(String pdisplayDate, String pdateId, boolean pisSelected)
			{
				this.displayDate = pdisplayDate;
				this.dateId 	 = pdateId;
				this.isSelected  = pisSelected;
			}
		}

}
