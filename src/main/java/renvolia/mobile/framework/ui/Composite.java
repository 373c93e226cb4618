/*
 * Abstract base for one UI component placed in a layout cell and described by a DAOADTComposite
 * definition. createDevComposite must run first: it builds the device-specific view through the
 * application's device factory, and Render, the action methods and the dirty-state methods all use
 * that view. Composite data entries, read through the getCDValue overloads, switch features such
 * as the header, titles, property colours and the change-password action. A user action enters
 * through notifyAction(String), passes notifyActionInternal for validation, parameter building and
 * confirmation, then runs in notifyAction(int, Object) as a local step, a data sync or a service
 * call with an ActionNotify. OnActionNotify handles service replies. Subclasses provide loading,
 * field access, instance data and saving.
 */
package renvolia.mobile.framework.ui;

import android.content.Intent;
import android.widget.Toast;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDUploadImage;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.ServiceHelper;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.serialization.DAOCompositeData;
import renvolia.mobile.framework.serialization.DAOConstraint;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Composite {

	/**
	 * Filter id passed to FilterRequestLocal.RunFilter by both email methods to collect the
	 * records that are sent.
	 */
	static int FID_MY_TOTEL_BAG_FOR_EMAIL = 12004632;
	public Composite() {
	}

	protected Layout _layout;
	protected LayoutCell _layoutCell;
	protected DAOADTComposite _daoADTComposite;
	protected IDevComposite _devComposite;
	/**
	 * Set through setInstanceId; Refresh passes it back to Load to reload the same instance.
	 */
	private int _instanceId;
	/**
	 * Only setLoadCompleted writes this, setting it to true; nothing in this class sets it back to
	 * false.
	 */
	private boolean _loadCompleted = false;
	/**
	 * Filled by LoadCompData from the "PropColors" entry, mapping the text before each entry's
	 * first comma to the text after it; set_propColorsHash can replace the whole map.
	 */
	private Hashtable _propColorsHash = new Hashtable();
	/**
	 * RenderAction sets this when at least one displayable action (Style other than 3) has a
	 * condition key with '=' after its first character; RenderActionPostLoad then adds the actions
	 * once data has loaded.
	 */
	private boolean hasConditionalActions=false;
	
	private String _compositeTitle = null;
	private String _LayoutTitle = null;
	private String _hdrText = null;
	private String _index = null;
	/**
	 * Written only by notifyAction(String, boolean).
	 */
	private boolean _showListAction = false;
	
	/**
	 * Stored by createDevComposite; RenderAction passes it to createActionPanel.
	 */
	protected IDevContainer _container;

	public Composite(Layout layout, LayoutCell layoutcell,
			DAOADTComposite daoADTComposite) {
		_layout = layout;
		_layoutCell = layoutcell;
		_daoADTComposite = daoADTComposite;
	}

   public IDevComposite getDevComposite()
   {
	   return _devComposite;
   }
   
	public int getInstanceId() {
		return _instanceId;
	}

	public LayoutCell getLayoutCell() {
		return _layoutCell;
	}

	void setInstanceId(int id) {
		_instanceId = id;
	}

	int getDataSourceId() {
		return _daoADTComposite.Composite.DataSource;
	}

	public int getObjectType() {
		return _daoADTComposite.Composite.Type;
	}

	public int getCompositeType() {
		return _daoADTComposite.Composite.CompositeType;
	}

	public DAOADTComposite getDAOADTComposite() {
		return _daoADTComposite;
	}

	public Layout GetLayout() {
		return _layout;
	}

	public String getHeaderText() {
		return _hdrText;
	}
	
	public String getIndexText() {
		return _index;
	}

	/**
	 * Counts the actions AddPredefinedActions adds for the style bits, plus every configured
	 * action. Bit 0x10 counts two because it adds both Save and Cancel. Example: Style 0x18 with
	 * three Actions gives 1 + 2 + 3 = 6. The change-password action is not counted.
	 */
	public int getActionsCount() {
		int actionsCount = 0;
		if ((_daoADTComposite.Composite.Style & 8) > 0)
			actionsCount++;
		if ((_daoADTComposite.Composite.Style & 0x10) > 0)
			actionsCount += 2;
		if ((_daoADTComposite.Composite.Style & 0x20) > 0)
			actionsCount++;
		if (_daoADTComposite.Actions != null)
			actionsCount += _daoADTComposite.Actions.length;
		return actionsCount;
	}

	
	public boolean showListAction() {
		return _showListAction;
	}

	/**
	 * Creates the device specific(formview,tableview,etc) component and sets it
	 * to the given container
	 * 
	 * @param container
	 *            - handler for container in which to create composite
	 */
	public void createDevComposite(IDevContainer container) {
		// The container is stored before the view is built, so RenderAction can later create the
		// action panel in it.
		set_container(container);
		// A type 1 composite whose "UseOldTableView" entry reads true gets a table view from
		// GetTableView. Every other case, including a missing entry, which defaults to false, uses
		// GetComposite with the composite type.
		if(_daoADTComposite.Composite.CompositeType == 1 && getCDValue("UseOldTableView", false)){
			_devComposite = Application.getTheApp().GetDeviceFactory()
			.GetTableView(container, _daoADTComposite.Composite.CompositeType);			
		}else
		_devComposite = Application.getTheApp().GetDeviceFactory()
				.GetComposite(container, _daoADTComposite.Composite.CompositeType);

		// Back-reference so the device view can reach this composite.
		_devComposite.setComposite(this);
	}

	/**
	 * Renders the deviceComposite
	 * 
	 * @param loadContext
	 */
	public void Render(Vector loadContext) {
		
		
		// This check is case-sensitive, so only the exact text "true" shows the header, unlike the
		// boolean getCDValue overload.
		if(getCDValue("CD_SHOWHEADER").equals("true"))
		_devComposite.addHeader(_daoADTComposite.Composite.Name, null);
		// getCDValue("DateWithPrevNext") returns the "DateWithPrevNext2" entry instead when that
		// entry is non-empty.
		if(getCDValue("DateWithPrevNext", null)!=null)
		{
			String DateWithPrevNext = getCDValue("DateWithPrevNext", null);
			// When the value contains neither "@pm1" nor "[q=" (either case), the display date is
			// resolved now. The cast requires this object to be a TableView, or it throws
			// ClassCastException.
			if(DateWithPrevNext.toLowerCase().indexOf("@pm1")<0 && DateWithPrevNext.toLowerCase().indexOf("[q=")<0)
			((TableView)this).getIdOfDisplayDate(DateWithPrevNext, null);
		}
		_devComposite.Render();
	}
	
	/**
	 * Copies settings from composite data into fields: property colours, the composite and layout
	 * titles, the header text ("HdrTxt") and the index text ("IL"). Keys that are absent give "".
	 */
	public void LoadCompData(){
		if(""!=getCDValue("PropColors")){

			 // "PropColors" is a ';'-separated list of "key,value" pairs. For example,
			 // "a,red;b,blue" maps a to red and b to blue. Each entry must contain a comma;
			 // otherwise substring gets an end index of -1 and throws.
			 String []propColorsArr= Utilities.split_Str(getCDValue("PropColors"), ";");
			 for(int i=0 ; i <propColorsArr.length ; i++ ){
		    	   String c = propColorsArr[i] ;
		    	    int indx = c.indexOf(",");
		    	  _propColorsHash.put(c.substring(0,indx),c.substring(indx+1,c.length()));
			       
			   }
		}
		
		if(""!= getCDValue("CompositeTitle"))
			setCompositeTitle(getCDValue("CompositeTitle"));
		
		if(""!= getCDValue("LayoutTitle"))
			setLayoutTitle(getCDValue("LayoutTitle"));
		// Read without a check, so a missing key stores "" rather than null.
		_hdrText =getCDValue("HdrTxt");
		_index = getCDValue("IL");

	}

	public abstract Composite Clone(Layout layout, LayoutCell layoutCell);

	public abstract void New();

	/**
	 * Load takes a numeric instance id; Load2 takes an id string. Invoke falls back to Load2 when
	 * the value is not an integer.
	 */
	public abstract void Load(Cookie cookieObj, int instanceId);
	public abstract void Load2(Cookie cookieObj, String layouts);

	public abstract void Reset();

	public abstract String getValue(String key);

	public abstract void setValue(String key, String value);

	/**
	 * Gets the action identified by id form the List of Actions Actions are:
	 * saved in DAOAction[] Actions of DAOADTComposite
	 * 
	 * @param id
	 *            - actionId to get action
	 * @return - returns the action corresponding to the id
	 */

	public DAOAction getAction(int id) {
		// Linear search that returns the first action with a matching Id, or null if there is
		// none. Actions must not be null, because the loop reads its length. GetActionName and
		// addAction dereference the result.
		DAOAction action = null;
		for (int i = 0; i < _daoADTComposite.Actions.length; i++) {
			action = _daoADTComposite.Actions[i];
			if (action.Id == id)
				return action;
		}
		return null;
	}

	/**
	 * Returns the first composite action whose ActionId matches, or null if there is none;
	 * CompositeActions must not be null.
	 */
	DAOCompositeAction getCompositeAction(int id) {
		DAOCompositeAction compaction = null;
		for (int i = 0; i < _daoADTComposite.Composite.CompositeActions.length; i++) {
			compaction = _daoADTComposite.Composite.CompositeActions[i];
			if (compaction.ActionId == id)
				return compaction;
		}
		return null;
	}

	/**
	 * Builds the context-menu entries as FieldValue pairs of action id text and label. The first
	 * entry is always "Open" with id -6, which notifyActionInternal turns into a layout-cell
	 * notification. Each composite action then follows only if its condition key passes.
	 */
	public Vector GetContextActions() {

		int i, len = 0;
		DAOCompositeAction compaction = null;
		DAOAction action = null;
		FieldValue contextAction = null;

		if (_daoADTComposite.Composite != null)
			if (_daoADTComposite.Composite.CompositeActions != null)
				len = _daoADTComposite.Composite.CompositeActions.length;

		Vector actions = new Vector(len + 1);
		contextAction = new FieldValue(Integer.toString(-6), "Open");
		actions.addElement(contextAction);
		for (i = 0; i < len; i++) {
			compaction = _daoADTComposite.Composite.CompositeActions[i];
			int retval = 1;

			String cKey = compaction.ConditionKey.toString();
			// Only a key that splits into exactly two parts is tested. A key without '=', or with
			// more than one '=', keeps the action without any test.
			String []conditionKeyArray = Utilities.split_Str(cKey, "=");

			if (!cKey.equalsIgnoreCase(null) && conditionKeyArray.length == 2) {
				// A left side of "0" means the right side is raw SQL for FilterResultStore. The
				// first column of the first row must parse as an int, and only 1 keeps the action.
				// When no rows come back, retval stays 1 and the action is kept.
				if (conditionKeyArray[0].equals("0")) {
					String sql = conditionKeyArray[1];
					DAOInstanceData idata = StoreMgr.FilterResultStore
							.GetRowsForRawSQL(sql, null,
									GetLayout().getEventId());
					if (idata.RecordList != null && idata.RecordList.size() > 0) {
						DAOInstanceData firstRow = (DAOInstanceData) idata.RecordList
								.elementAt(0);
						DAOPropertyData propdata = (DAOPropertyData) firstRow.DataList
								.elementAt(0);
						retval = Integer.parseInt(propdata.Value);
					}
				} else {
					// Otherwise the device view's current value for the field named on the left
					// must equal the right side exactly, or the action is dropped.
					if (!_devComposite.getValue(conditionKeyArray[0]).equals(
							conditionKeyArray[1]))
						retval = 0;
				}
			}
			if (retval == 1) {
				action = getAction(compaction.ActionId);
				String name = GetActionName(action, compaction.Name);

				contextAction = new FieldValue(Integer.toString(compaction.ActionId),
						name);
				actions.addElement(contextAction);
			}
		}
		return actions;
	}

	/**
	 * Maps style bits to fixed negative action ids: 8 adds New (-1), 0x10 adds Save (-2) and
	 * Cancel (-3), and 0x20 adds Delete (-4). A true "ShowChangePwd" entry adds Change Password
	 * (-9). notifyActionInternal handles -1 and -9 itself and passes the others to
	 * notifyAction(int, Object).
	 */
	public void AddPredefinedActions() {
		if ((_daoADTComposite.Composite.Style & 8) > 0)
			_devComposite.addAction("New", null, -1);
		if ((_daoADTComposite.Composite.Style & 0x10) > 0) {
			_devComposite.addAction("Save", null, -2);
			_devComposite.addAction("Cancel", null, -3);
		}
		if ((_daoADTComposite.Composite.Style & 0x20) > 0)
			_devComposite.addAction("Delete", null, -4);
		if(getCDValue("ShowChangePwd", false))
			_devComposite.addAction("Change Password", null, -9);
	}

	/**
	 * Creates the action panel, then either adds all displayable actions now or defers them. If
	 * any action with Style other than 3 has a condition key, no action is added here; the flag is
	 * set and RenderActionPostLoad adds them after data loads.
	 */
	public void RenderAction() {
		_devComposite.createActionPanel(get_container());
		// hold off adding actions until loaddata completed from composite
		if (_daoADTComposite.Composite.CompositeActions != null) {
			int i;
			DAOCompositeAction compaction;
			for (i = 0; i < _daoADTComposite.Composite.CompositeActions.length; i++) {
				compaction = _daoADTComposite.Composite.CompositeActions[i];
				String cKey = compaction.ConditionKey.toString();
				// indexOf("=") > 0 requires at least one character before the '=', so a key that
				// starts with '=' is not treated as a condition.
				if (!cKey.equalsIgnoreCase(null) && cKey.indexOf("=") > 0) {
					if (compaction.Style != 3)
					{
						setHasConditionalActions(true);
						return;
					}
				}
			}
			// AddConfActionValues rewrites and reorders the CompositeActions array in place, so
			// the loop below adds actions in ascending Position order with the overridden labels
			// and locations.
			AddConfActionValues();
			for (i = 0; i < _daoADTComposite.Composite.CompositeActions.length; i++) {
				compaction = _daoADTComposite.Composite.CompositeActions[i];
				if (compaction.Style != 3) {
					DAOAction action = getAction(compaction.ActionId);
					String name = GetActionName(action, compaction.Name);
					// DisplayLocation 1 puts the action in the top bar with IconTop; every other
					// value puts it in the bottom bar with its description and Icon.
					if (compaction.DisplayLocation == 1) {
						_devComposite.addActionTop(name, compaction.ActionId,
								compaction.Position, action.IconTop);
					} else {
						_devComposite.addActionBottom(name,
								action.Description, compaction.ActionId,
								compaction.Position, action.Icon);
					}
				}
			}
		}
	}

	/**
	 * Applies the per-layout overrides held by the event's ConfActionMgr, looked up by action id,
	 * layout id and composite id. A result of -1, null or a single character leaves the configured
	 * value in place. The array is then sorted by Position.
	 */
	void AddConfActionValues() {
		for (int i = 0; i < _daoADTComposite.Composite.CompositeActions.length; i++) {
			DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[i];
			int pos = StoreMgr.getConfActionMgr(GetLayout().getEventId())
					.GetLocation(compaction.ActionId,
							_layout.getId(), compaction.CompositeId);
			int order = StoreMgr.getConfActionMgr(GetLayout().getEventId())
					.GetActionOrder(compaction.ActionId,
							_layout.getId(), compaction.CompositeId);
			String alabel = StoreMgr.getConfActionMgr(GetLayout().getEventId())
					.GetLabel(compaction.ActionId, _layout.getId(),
							compaction.CompositeId);
			String icon = StoreMgr.getConfActionMgr(GetLayout().getEventId())
					.GetIcon(compaction.ActionId, _layout.getId(),
							compaction.CompositeId);
			if (pos != -1)
				compaction.DisplayLocation = pos;
			if (order != -1)
				compaction.Position = order;
			if (alabel != null && alabel.length() > 1)
				compaction.Name = alabel;
			// The icon goes to IconTop or Icon according to DisplayLocation after the location
			// override above. Setting the location first therefore decides which icon field is
			// changed. getAction must find the action here.
			if (icon != null && icon.length() > 1) {
				DAOAction action = getAction(compaction.ActionId);
				if (compaction.DisplayLocation == 1) {
					action.IconTop = icon;
				} else {
					action.Icon = icon;
				}
			}
		}
		sortCompositeAction();
	}

	void swap(int lastIndex, int maxIndex) {
		DAOCompositeAction first = _daoADTComposite.Composite.CompositeActions[lastIndex];
		DAOCompositeAction second = _daoADTComposite.Composite.CompositeActions[maxIndex];
		_daoADTComposite.Composite.CompositeActions[lastIndex] = second;
		_daoADTComposite.Composite.CompositeActions[maxIndex] = first;
	}

	/**
	 * In-place selection sort by ascending Position. Each pass moves the largest Position among
	 * the first i entries to index i-1. Example: positions [3,1,2] become [2,1,3] after the first
	 * pass and [1,2,3] after the second. Strict '>' picks the first of equal maxima, so the order
	 * of equal positions is not kept.
	 */
	void sortCompositeAction() {
		int i = (_daoADTComposite.Composite.CompositeActions.length);
		for (; i > 1; i--) {
			int maxPosition = 0;
			int maxIndex = 0;
			for (int index = 0; index < i; index++) {
				DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[index];
				if (index == 0) {
					maxPosition = compaction.Position;
					maxIndex = index;
				} else {
					if (compaction.Position > maxPosition) {
						maxPosition = compaction.Position;
						maxIndex = index;
					}
				}
			}
			if (maxIndex != i - 1) {
				swap(i - 1, maxIndex);
			}
		}
	}

	/**
	 * add the predefined,specialactions,instancedata dependent actions and
	 * conditional actions to deviceComposite
	 */
	void RenderActionPostLoad() {
		// Predefined actions are added first every time. Conditional actions are added only when
		// RenderAction deferred them. Otherwise those actions are already in place, and the method
		// just redraws.
		AddPredefinedActions();
		if (_daoADTComposite.Composite.CompositeActions != null) {
			if(hasConditionalActions())
			{
			AddConfActionValues();
			
				for (int i = 0; i < _daoADTComposite.Composite.CompositeActions.length; i++) {
					DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[i];
					if (compaction.Style != 3) {
						String cKey = compaction.ConditionKey.toString();
						// Splitting at the first '=' only keeps any '=' inside the SQL text as
						// part of the right side.
						int index = cKey.indexOf("=");
						if (!cKey.equalsIgnoreCase(null) && index > 0) {
							String left = cKey.substring(0, index);
							String right = cKey.substring(index + 1);
							
							if (left.equals("0")) {
								String sql = right;
								DAOInstanceData idata = StoreMgr.FilterResultStore
										.GetRowsForRawSQL(sql, null,
												GetLayout().getEventId());
								// Unlike GetContextActions, an empty SQL result leaves retval at 0
								// here, so the action is not added.
								int retval = 0;
								if (idata.RecordList != null
										&& idata.RecordList.size() > 0) {
									DAOInstanceData firstRow = (DAOInstanceData) idata.RecordList
											.elementAt(0);
									DAOPropertyData propdata = (DAOPropertyData) firstRow.DataList
											.elementAt(0);
									retval = Integer.parseInt(propdata.Value);
								}
								if (retval == 1)
									addAction(compaction);
							} else {
								// Non-SQL keys go through evalExpression, which supports && and ||
								// as well as != comparisons against the device view's values.
								if (evalExpression(cKey,null,_devComposite))
									addAction(compaction);
							}
						} else {
							// An action with no usable condition key is always added.
							addAction(compaction);
						}
					}
				}
			}
			_devComposite
					.redrawActions();
		} else {
			_devComposite.redrawActions();
		}
		}
		
	/**
	 * Evaluates a condition made of "field=value" or "field!=value" parts joined by && or ||,
	 * strictly left to right with no precedence. Example: "a=1||b=2&&c=3" is computed as
	 * ((a=1)||(b=2))&&(c=3). If the running value is false when an && is reached, the method
	 * returns false at once, even when a later || part would be true.
	 */
	public static  boolean evalExpression(String cKey,DAOInstanceData instData
			,IDevComposite devComposite)
	{

	// Matches the two-character operators "||" and "&&".
	Pattern p = Pattern.compile("(([\\|]{2}|[\\&]{2}))");

	Matcher m = p.matcher(cKey);
	if (m.find()) {
		  // put the operators in a list
		  List<String> operators = new ArrayList<String>();
		  operators.add(cKey.substring(m.start(), m.end()));
		  while (m.find()) {
		    operators.add(cKey.substring(m.start(), m.end()));
		  }

		  // separate the sub-expressions around the operators
		  String[] components = (m.replaceAll("\n")).split("\n");
		  boolean result=false,prevEvalResult=false;
		  for (int compnIndex = 0; compnIndex < components.length; compnIndex++) {
			  result = evalSubExp(components[compnIndex],instData
						,devComposite);
			  if(compnIndex==0)
			  {
				  prevEvalResult = result;
			  }
			  else
			  {
				   String operator = operators.get(compnIndex-1);
				   if(operator.equals("&&") && !prevEvalResult)
				   {
					 return prevEvalResult;  
				   }
				   else if(operator.equals("&&"))
				   {
					 if(result && prevEvalResult)
						 prevEvalResult =true;
					 else
						 prevEvalResult = false;
				   }
				   else if(operator.equals("||"))
				   {
					 if(result || prevEvalResult)
						 prevEvalResult =true;
					 else
						 prevEvalResult = false;
				   }
				   	// result carries the running value, so the value returned after the loop
				   	// reflects the whole chain.
				   	result = prevEvalResult;  
			  }
		   }
		  return result;
		}
	else
	{
		return evalSubExp(cKey,instData
						,devComposite);
	}
	}
	/**
	 * Tests one "left=right" or "left!=right" part. A null key, or a key without '=' after its
	 * first character, counts as matched. The value comes from the device view first; if that
	 * gives null, it comes from the first record of instData, matched by property UId. A missing
	 * value is compared as "".
	 */
	static  boolean evalSubExp(String cKey,DAOInstanceData instData
			,IDevComposite devComposite)
	{
		boolean matched = true;
		if(cKey!=null)
		{
			int index = cKey.indexOf("=");
			if(index>0)
			{
				String expr  =  cKey.substring(0, index);
				boolean hasNegation = false;
				// For "a!=b" the first '=' is at index 2, so hasNegation is true and left becomes
				// "a" by dropping the '!'.
				if (cKey.indexOf("!=") > 0) {
					hasNegation = true;
				}
				String left = cKey.substring(0,index - (hasNegation ? 1 : 0));
				String right = cKey.substring(index + 1);
				String value = null;
				
				if(devComposite!=null)
				{
					value = devComposite.getValue(left);
				}
				if (value == null && instData!=null && instData.RecordList!=null && instData.RecordList.size()>0){
					DAOInstanceData recordData = (DAOInstanceData)instData.RecordList.elementAt(0);
					for(Object propObject : recordData.DataList)
					{
						DAOPropertyData propData =  (DAOPropertyData)propObject; 
						String fieldUId = propData.getUId();
						if(left.equals(fieldUId))
						{
							value = propData.Value;
							break;
						}
					}
					
				}
				// A single-character left side is compared as literal text rather than looked up,
				// so "1=1" matches and "1=2" does not.
				if(left.length()==1)
					value = left;
				if(null == value)
					value ="";
				// Example: "status!=3" with a current value of "2" differs and is negated, so it
				// matches.
				if(value.equals(right))
				{
					if(hasNegation)
						matched =  false;
				}
				else
				{
					if(!hasNegation)
						matched =  false;
				}
			}
		}
			return matched;
	}
	
	/**
	 * A string in table 36 keyed by the action id takes priority. Otherwise the composite action's
	 * name is used, or action.Name when that name is null or the text "null", and it is localised
	 * through GetCompositeString. action must not be null.
	 */
	public String GetActionName(DAOAction action, String compactionname) {
		String label;
		if (Application.getTheEL(GetLayout().getEventId()).HasString(36,
				action.Id, "")) {
			label = Application.getTheEL(GetLayout().getEventId())
					.GetString(36, action.Id, "");

		} else {
			String name = compactionname;
			if(name==null || "null".equals(name))
				name = action.Name;
			label = Application.getTheEL(GetLayout().getEventId())
					.GetCompositeString(name);
		}
		return label;
	}

	/**
	 * Uses the same top/bottom placement rule as RenderAction for one composite action.
	 */
	void addAction(DAOCompositeAction compaction) {
		DAOAction action = getAction(compaction.ActionId);
		String name = GetActionName(action, compaction.Name);
		if (compaction.DisplayLocation == 1) {
			_devComposite.addActionTop(name, compaction.ActionId,
					compaction.Position,action.IconTop);
		} else {
			_devComposite.addActionBottom(name, action.Description,
					compaction.ActionId, compaction.Position,action.Icon);
		}
	}

	/**
	 * Returns false only when Error is non-zero and PropError lists at least one field; it then
	 * shows one numbered line per field. Example: errors -1001 on A and -1004 on B show "1: A:
	 * Mandatory field" and "2: B: Exceeds the length". Other failures return true for the caller
	 * to handle. result must not be null.
	 */
	protected boolean validateResp(DAOOpResult result) {
		int statusCode = result.Error;
		if(statusCode != 0) {
			if(result.PropError != null) {
				int length = result.PropError.length;
				String message = "Following Field(s) are invalid";
				for(int i=0;i<length;i++) {
					message+="\n"+(i+1)+": "+result.PropError[i].Name+": "+errorMessage(result.PropError[i].Error);
				}
				if(length > 0) {
					Confirmation.showStatus(message);
					return false;
				}				
			}
		}
		return true;
	}	
	
	/**
	 * Turns a field error code into text; any code not listed gives "Error".
	 */
	public String errorMessage(int err) {
		String msg;
		switch (err) {
		case -1005:
			msg = "Format failure";
			break;
		case -1010:
			msg = "Invalid instance data";
			break;
		case -1007:
			msg = "Invalid selection";
			break;
		case -1008:
			msg = "Passwords do not match";
			break;
		case -1002:
			msg = "Unique field";
			break;
			
		case -1006:
			msg = "Out of range";
			break;
			
		case -1004:
			msg = "Exceeds the length";
			break;			
			
		case -1003:
			msg = "Pattern failure";
			break;	
			
		case -1001:
			msg = "Mandatory field";
			break;																													
		case -1:
			msg = "An error occured.";
			break;	
		default:
			msg = "Error";
			break;
		}
		return msg;
	}

	/**
	 * Handles a service reply for actionId, and ignores a null reply. Field errors stop processing
	 * first. After a successful reply, the action's message is shown, the dirty flag is cleared,
	 * and the layout is notified either directly with the reply's EventData or after a data sync.
	 */
	public void OnActionNotify(final int actionId, ExecutionContext ctx,
			Response resp) {
		final DAOAction action;
		if (resp != null) {
			final DAOOpResult result = (DAOOpResult) resp.getRetObject();
			if(!validateResp(result))
				return;
			ErrorObject err = resp.getError();
			action = getAction(actionId);
			
			// For action 13000294 with EventData "0" or "2", a type 6 dialog asks the user first.
			// The layout is notified only when the dialog callback returns 0.
			if (action.Id == 13000294 && ("0".equals(result.EventData) || "2".equals(result.EventData)))
			{
				Confirmation.show(result.getMessage(), 6, new ICallBack(){						
					public void Call(CallContext callContext, Object data)
					{
						Integer ret = (Integer)data;
						if (ret.intValue() == 0)
							_layout.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal, null,"",result.EventData,"");							
					}	
					},_devComposite);
			}
			else
			{
				// Actions other than Save (-2) and Type 3 stop on any error, showing the result
				// message when present, otherwise the transport error text. Save and Type 3
				// replies go to FormView.handleSave. For those, the cookie carries the sent
				// DAOInstanceData, and InstanceId -1 marks a newly created instance.
				if (action.Id != -2 && action.Type != 3) {
					if (err.getErrorCode() != 0 || result.Error != 0) {
						String errorMsg;
						if (result.getMessage() == "")
							errorMsg = err.getErrorMsg();
						else
							errorMsg = result.getMessage();
						if (errorMsg != "")
							Confirmation.showStatus(errorMsg);
						return;
					}
				} else {
					DAOInstanceData instancedata  = (DAOInstanceData)ctx.getCookie().getContext2();
					
				// Only a type 2 composite is cast to FormView. The InstanceId of the sent data
				// tells handleSave whether the record was new.
				if(2 == _daoADTComposite.Composite.CompositeType)
					{
						FormView fv = (FormView)this;						
						if(instancedata.InstanceId == -1)
							fv.handleSave(true, resp);
						else
							fv.handleSave(false, resp);																		
					}
					// Restores link state; the calls in notifyAction(int, Object) set links to
					// "disabled" before sending.
					SetAllLinks("default");
				}  
				
				// Save and Type 3 replies also reach this check. When they carry an error, no
				// message is shown here, and the layout is not notified.
				boolean isErrorInResponse = false;
				if (err.getErrorCode() != 0 || result.Error != 0) {
					isErrorInResponse = true;
				}
				
				if (!isErrorInResponse) {
					if (result.getMessage() != null && result.getMessage() != "")
						Confirmation.showStatus(result.getMessage());
					setDirty(false);
					// actions that need a data sync before the layout is notified
					switch (action.Id) {
						case 21029:
						case 21030:
		                case 21034:
		                case 21035:
		                case 12000805:
							// These cases sync the listed object ids, passing a
							// DATASYNC_CUSTOMACTION cookie with the action and an ActionNotify.
							// They do not call _layout.Notify here, unlike the default case.
							Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION",Integer.toString(actionId),action,_layout.getEventId());
							Integer []syncObjects = new Integer[1];
							syncObjects[0] = new Integer(12000043);
							ActionNotify an = new ActionNotify(this, action.Id,_devComposite);
							Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);						
							break;
						case 21031:
						case 21032:
							cookie = new Cookie("DATASYNC_CUSTOMACTION",Integer.toString(actionId),action,_layout.getEventId());
							syncObjects = new Integer[1];
							syncObjects[0] = new Integer(12000099);
							an = new ActionNotify(this,action.Id,_devComposite);
							Application.getTheVM().syncDataOnAction(syncObjects,an, cookie);
							break;
						case 12000226:
							cookie = new Cookie("DATASYNC_CUSTOMACTION",Integer.toString(actionId),action,_layout.getEventId());
							syncObjects = new Integer[2];
							syncObjects[0] = new Integer(23006);
							syncObjects[1] = new Integer(23007);
							an = new ActionNotify(this,action.Id,_devComposite);
							Application.getTheVM().syncDataOnAction(syncObjects,an,cookie);
							break;
						case 12000227:
						case 12000234:
						case 12000236:
						case 12000237:
						case 12000346:
							cookie = new Cookie("DATASYNC_CUSTOMACTION",Integer.toString(actionId),action,_layout.getEventId());
							syncObjects = new Integer[2];
							syncObjects[0] = new Integer(10058);
							syncObjects[1] = new Integer(12000043);
							an = new ActionNotify(this,action.Id,_devComposite);
							Application.getTheVM().syncDataOnAction(syncObjects,an,cookie);
							break;
						case 12000358:
							cookie = new Cookie("DATASYNC_CUSTOMACTION",Integer.toString(actionId),action,_layout.getEventId());
							syncObjects = new Integer[1];
							syncObjects[0] = new Integer(20004);
							an = new ActionNotify(this,action.Id,_devComposite);
							Application.getTheVM().syncDataOnAction(syncObjects,an,cookie);
							break;
						// Any other action notifies the layout right away and passes on the
						// reply's EventData.
						default:
							_layout.Notify(action.EventId,
									_layoutCell._daoLSCell.Ordinal, null, "",
									result.EventData,"");
							break;
					}
				}
				return;
			}
		}
	}

	/**
	 * Notifies the layout for the action's event with empty event data.
	 */
	protected void onSyncNotify(DAOAction  action)
	{
		_layout.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal, null, "", "","");
	}
	/**
	 * Hands the records in a sync reply to the view manager; a null reply passes null records.
	 * Failures are logged and not rethrown.
	 */
	protected void processAbstractSync(Response resp) {
		DAOInstanceData[] records = null;
		if (resp != null) {
			records = (DAOInstanceData[]) resp.getRetObject();
		}
		try {
			Application.getTheVM().processObjectSync(records,
					GetLayout().getEventId());
		} catch (Exception ex) {
			RenvoliaException.InnerException(ex);
			ex.printStackTrace();
			Trace.WriteInfo("Composite.processAbstractSync", ex.getMessage());
		}

	}
	
	/**
	 * Records an uploaded file URL: it appends the URL as a property to instance data, sends that
	 * data through updateLocal, shows the value and calls Save. propId must be integer text.
	 */
	public void notifyUpload(String url, String propId) {
		DAOInstanceData instData = getInstanceData(false);
		instData.DataList.add(new DAOPropertyData(Integer.parseInt(propId), null, url));
		updateLocal(instData);
		setValue(propId, url);
		Save(instData);
	}
	
	/**
	 * Empty here; subclasses that persist data override it.
	 */
	public void Save(DAOInstanceData instData) { }
	
	/**
	 * Disables links and sends the data to the "updateAttendee" method. A null is passed where
	 * other calls pass an ActionNotify, and exceptions are only printed.
	 */
	private void updateLocal(DAOInstanceData param) {
		SetAllLinks("disabled");
		try {
            String[] pmList = {""};
            String methodName="updateAttendee";
            String rettype = "DAOOpResult";
            CommMgr.executeCL(true, new Cookie("ACTION", _layout.getEventId()), null, methodName, pmList, rettype, null, false, new Object[] { param });
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	/**
	 * Entry point from the UI with the action id as text, which must parse as an int. Actions
	 * 12000751 and 12000840 are first offered to ForwadSyncOnCustomAction. When that returns true,
	 * the action goes no further here.
	 */
	public void notifyAction(String action) {
		int actionid = Integer.parseInt(action);
		if(12000751==actionid || 12000840==actionid )
		{
			ActionNotify an = new ActionNotify(this, actionid,_devComposite);
			if(Application.getTheVM().ForwadSyncOnCustomAction(an,GetLayout().getEventId()))
				return;
		}
		notifyActionInternal(actionid);
	}
	/**
	 * Same flow as notifyAction(String), but it also records whether the list action should show.
	 */
	public void notifyAction(String action,boolean showListAction) {
		_showListAction = showListAction;
		int actionid = Integer.parseInt(action);
		if(12000751==actionid || 12000840==actionid )
		{
			ActionNotify an = new ActionNotify(this, actionid,_devComposite);
			if(Application.getTheVM().ForwadSyncOnCustomAction(an,GetLayout().getEventId()))
				return;
		}
		notifyActionInternal(actionid);
	}
	/**
	 * Positive ids are configured actions, and both the composite action and the action must
	 * exist. Validation runs when Validate > 0. The Context value then picks the parameter, and a
	 * confirmation dialog may be shown. Zero and negative ids are the built-in actions.
	 */
	public void notifyActionInternal(int actionid) {
		Object o = null;		
		if(actionid > 0){
			DAOCompositeAction compaction = getCompositeAction(actionid);
			DAOAction action = getAction(actionid);	
			
			if(compaction.Validate > 0) 
			{
			
				// Field validation runs first; form composites (type 2) also have to pass the
				// mandatory-field check.
				if(!ValidateFields())
					return;
				
				if(2 == _daoADTComposite.Composite.CompositeType)
				{
					FormView fv = (FormView)this;
					if(!fv.validateMandatoryFields())
							return;
				}
			}
				
			
			boolean getAll = false;
			// Context 1 sends all instance data, and context 2, reached directly or by falling
			// through from 1, sends partial data. Context 3 sends the selected id, 4 an empty
			// instance, and 5 the selected table rows. Any other value sends null.
			switch(compaction.Context) 
			{
				case 1:
					getAll = true;
					//Intentional Fall through
				case 2:
					o = getInstanceData(getAll);
					break;
				case 3:
					String objId = getValue("-1");
					// The id must be an integer string, otherwise NumberFormatException. No selected
					// row (null) counts as id 0.
					int iparam = objId == null ? 0 : Integer.parseInt(objId);
					
					// Confirmation 2 on form-like composites (types 2 and 3) needs saved changes
					// and an existing instance, meaning an id above 0.
					if(action.Confirmation==2 && (2 == _daoADTComposite.Composite.CompositeType || 3 == _daoADTComposite.Composite.CompositeType)){
							if(isDirty()) {
								Confirmation.showStatus("Please click save before performing this action.");
								return;
							}
							if(iparam <=0) {
								Confirmation.showStatus("Please create the instance before performing this action.");
								return;
							}
					}
					// Confirmation 2 on list-like composites (types 6 and 1) needs a selected row
					// with a positive id.
					if(action.Confirmation==2 && iparam<=0 && (6 == _daoADTComposite.Composite.CompositeType || 1 == _daoADTComposite.Composite.CompositeType)){
						Confirmation.showStatus("Unable to perform this action.\nYou have not selected any row OR the selected row does not have an ID associated with it.");
						return;
					}
					o = objId;
					break;
				case 5:
					// Context 5 requires the device view to be a table view; an empty selection
					// stops the action.
					o = ((IDevTableView)_devComposite).getValues();
					if(((Object[])o).length == 0) {
						Confirmation.showStatus("Please select at least one record.");
						return;
					}
					break;
				case 4:
					o = new DAOInstanceData();
					break;
				default:
					break;
				
			}
			if(action.Confirmation > 0){ 
				String name =compaction.Name;
				if(name==null || "null".equals(name))
					name = action.Name;
				String message = action.ConfirmMessage;
				// Example: with the name "Delete" and no ConfirmMessage, the dialog reads "Are you
				// sure you want to Delete ?".
				if(message==null || "null".equals(message) )
					message = "Are you sure you want to "+ name +" ?";
				// The callback keeps the action id and the prepared parameter so the action can
				// continue after the user confirms.
				ActionConfirmationCallBack acb = new ActionConfirmationCallBack(this,actionid,o,4);
				Confirmation.show(message,4,acb,_devComposite);				
			}
			else
				notifyAction(actionid,o);
		}else{
			// -1 creates a new instance, -9 loads the change-password layout 12000835, and -6
			// ("Open") notifies the layout cell with 20. Any other id goes to notifyAction(int,
			// Object) with a null parameter.
			switch(actionid){
			case -1:
				New();
				break;
			case -9:
				try {
					Application.getTheLM().Load(12000835,null, GetLayout().getEventId());
				} catch (RenvoliaException e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
				break;
			case -6:
				_layoutCell.Notify(20, "", "", "");
				break;
			default:
				notifyAction(actionid,o);
				break;				
			}
		}
	}



	protected boolean ValidateFields() {
		return _devComposite.validateFields();
	}


	/**
	 * Reads the e-mail address from property 2001881 of the full instance data; the last match
	 * wins. It then runs the local filter with no arguments. Only when records come back does it
	 * send them with the address to "CU_EMAILMYTOTEBAG". Otherwise it shows a short toast.
	 * Exceptions are logged.
	 */
	protected void emailMyToteBag(DAOAction action)
	{
		DAOOpResult result = new DAOOpResult();
		DAOInstanceData instData = new DAOInstanceData(); 
		DAOInstanceData idata = new DAOInstanceData();
		
		ActionNotify an = new ActionNotify(this, action.Id,_devComposite);
		DAOInstanceData emailidata = getInstanceData(true);
		String emailId = null;
		
		if(emailidata!=null && emailidata.DataList != null)
		{
			for (int i=0; i<emailidata.DataList.size(); i++ )		
			{
				DAOPropertyData property = (DAOPropertyData)emailidata.DataList.elementAt(i);
				if(property.Id == 2001881)
				{
					 emailId = property.Value;
				}
			}
		}
		
		Vector args = new Vector();	
		Cookie cookie = null;
		try{

			idata = FilterRequestLocal.RunFilter(FID_MY_TOTEL_BAG_FOR_EMAIL, args, GetLayout().getEventId());
			
			if (idata.RecordList != null && idata.RecordList.size()>0)
			{	
				cookie = new Cookie("CU_EMAILMYTOTEBAG", null, idata, GetLayout().getEventId());
				
			String methodRef = "CU_EMAILMYTOTEBAG";
			CommMgr.execute(false,cookie, methodRef, an,new Object[] {emailId, idata});
			}
			else
			{
				Toast toast=Toast.makeText(ADDApp.getTheApp(), "No Documents found in your tote bag.", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("emailMyToteBag", e.getMessage());
			result.setMessage("An error occured.", this.GetLayout().getEventId());
		}
	}
	/**
	 * Same address lookup and filter as emailMyToteBag, but it always sends to
	 * "CU_EMAILALLFROMMYMEETING", even when the filter finds no records, and passes true as the
	 * first argument.
	 */
	protected void emailAllItemsFromMyMeeting(DAOAction action)
	{
		DAOOpResult result = new DAOOpResult();
		DAOInstanceData instData = new DAOInstanceData(); 
		DAOInstanceData idata = new DAOInstanceData();
		
		ActionNotify an = new ActionNotify(this, action.Id,_devComposite);
		DAOInstanceData emailidata = getInstanceData(true);
		String emailId = null;
		
		if(emailidata!=null && emailidata.DataList != null)
		{
			for (int i=0; i<emailidata.DataList.size(); i++ )		
			{
				DAOPropertyData property = (DAOPropertyData)emailidata.DataList.elementAt(i);
				if(property.Id == 2001881)
				{
					 emailId = property.Value;
				}
			}
		}
		
		Vector args = new Vector();	
		Cookie cookie = null;
		try{

			idata = FilterRequestLocal.RunFilter(FID_MY_TOTEL_BAG_FOR_EMAIL, args, GetLayout().getEventId());
			cookie = new Cookie("CU_EMAILALLFROMMYMEETING", null, idata, GetLayout().getEventId());
			String methodRef = "CU_EMAILALLFROMMYMEETING";
			CommMgr.execute(true, cookie, methodRef, an,new Object[] {emailId, idata});
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("emailAllItemsFromMyMeeting", e.getMessage());
			result.setMessage("An error occured.", this.GetLayout().getEventId());
		}
	}
	/**
	 * Starts the upload activity for the property whose id is in action.Params, which must be
	 * integer text; Meta must be a DAOADTGroup. Type 22 fields send fileType "other" with no size.
	 * Types 21 and 19 look up the size from their first constraint's first dimension. Width and
	 * Height stay -1 when no constraint is found and for any other type.
	 */
	protected void uploadImage(DAOAction action){
		DAOADTGroup group;
		Intent intent;
		
		String param = action.Params;
		group = (DAOADTGroup)_daoADTComposite.Meta;
		intent = new Intent(ADDApp.getTheApp(), ADDUploadImage.class);
		intent.putExtra("eventId", GetLayout().getEventId());
		intent.putExtra("propId", action.Params);
		
		DAOConstraint[] constraints;
		DAOADTGroupProperty[] propertys;
		DAOADTGroupProperty prop;
		int constraintID;
		int dimX, dimY;
		propertys = group.Fields;
		for(Iterator iterator = Arrays.asList(propertys).iterator(); iterator.hasNext();) {
			prop = (DAOADTGroupProperty)iterator.next();
			if(prop.Id==Integer.parseInt(param)) {
				constraintID = -1;
				if(prop.Type == 22) {
					intent.putExtra("fileType", "other");
				} else {
					if(prop.Type == 21) {
						// Types 21 and 19 need at least one constraint id, or reading index 0
						// throws.
						constraintID = prop.ConstraintIds[0];
					} else if(prop.Type == 19) {
						constraintID = prop.ConstraintIds[0];
					}
					dimX = -1; dimY = -1;
					if(constraintID > 0) {
						constraints = group.Constraints;
						DAOConstraint constr;
						for(Iterator constrItr = Arrays.asList(constraints).iterator(); constrItr.hasNext();) {
							constr = (DAOConstraint)constrItr.next();
							if(constr.Id == constraintID) {
								dimX = constr.Dimensions[0].DimX;
								dimY = constr.Dimensions[0].DimY; 
								break;
							}
						}
					}
					intent.putExtra("Width", dimX);
					intent.putExtra("Height", dimY);	
				}
				break;
			}	
		}
		try {
			// The request counter is raised before startActivity; any failure to start is caught
			// with no action taken.
			ADDApp.incrementActCreateRequests(1);
			ADDApp.getTheApp().getActivity().startActivity(intent);
		} catch(Exception e) {}
	}

	/**
	 * The base returns an empty instance and ignores getAll; subclasses return the view's data.
	 */
	protected DAOInstanceData getInstanceData(boolean getAll) {
		DAOInstanceData daoInstData = new DAOInstanceData();
		return daoInstData;
	}

	/**
	 * Empty here; subclasses enable or disable their links for the given status.
	 */
	protected void SetAllLinks(String status) { }
	
	/**
	 * Stores the value of each property 2300006 as the saved user, so the last match wins. The
	 * login status is then set to "" in every case, which stops GetRegisterCredential from
	 * treating the state as "Failed".
	 */
	public void PersistCredential(DAOInstanceData idata) {
		if (idata != null && idata.DataList != null) {
			for (int i = 0; i < idata.DataList.size(); i++) {
				DAOPropertyData property = (DAOPropertyData) idata.DataList
						.elementAt(i);
				if (property.Id == 2300006) {
					StoreMgr.CredentialStore.StoreUser(property.Value, StoreMgr.getDevStore(GetLayout().getEventId()));
				}

			}
		}
		StoreMgr.CredentialStore.StoreLoginStatus("", StoreMgr.getDevStore(GetLayout().getEventId()));
	}
	/**
	 * Returns null when the last login status is "Failed". Otherwise it returns instance 206
	 * holding property 2300305 for each meta field 2300006. The value is the saved user, or the
	 * layout manager's data when no user is saved. Without meta fields the DataList is empty, not
	 * null.
	 */
	public DAOInstanceData GetRegisterCredential() {
		DAOInstanceData idata = null;
		
		if(StoreMgr.CredentialStore.LastLoginStatus(StoreMgr.getDevStore(GetLayout().getEventId())).compareTo("Failed") == 0)
			return idata;
		idata = new DAOInstanceData();
		idata.InstanceId = 206;
		idata.DataList = new Vector();
		DAOADTGroupProperty property;
		DAOADTGroup group = (DAOADTGroup) this._daoADTComposite.Meta;
		if (group != null && group.Fields != null) {
			for (int index = 0; index < group.Fields.length; index++) {
				property = group.Fields[index];
				if (property.Id == 2300006) {
					String userData = StoreMgr.CredentialStore.GetUser(StoreMgr.getDevStore(GetLayout().getEventId()));
					if(userData==null || "".equals(userData) )
					userData = Application.getTheLM().getData(
							property.Id);
					idata.DataList
							.addElement(new DAOPropertyData(2300305, property.Path,
									userData));
				}
			}
			return idata;
		} else
			return idata;

	}
	
	/**
	 * Marks the login as "Failed", clears the token, user id and saved user. After this,
	 * GetRegisterCredential returns null until a later status write.
	 */
	void ResetAttendeeCredential() {
		StoreMgr.CredentialStore.StoreLoginStatus("Failed", StoreMgr.getDevStore(GetLayout().getEventId()));
		Application.setUserToken("", GetLayout().getEventId());
		Application.setUserId(0, 0, GetLayout().getEventId());
		StoreMgr.CredentialStore.StoreUser("", StoreMgr.getDevStore(GetLayout().getEventId()));		
	}

	/**
	 * A transport error shows "Login failed" and an authentication error shows the server message;
	 * both reset the credentials. An exception also resets them but shows nothing. On success
	 * msgStr stays null, so the finally block shows no status.
	 */
	void handleRegister(Response resp, Cookie cookie) {
		String msgStr = null;
		
		try {
			ErrorObject err = resp.getError();
			if (err.getErrorCode() != 0) {
				msgStr = "Login failed";
				ResetAttendeeCredential();
				return;
			}
			DAOAuthResult result = (DAOAuthResult) resp.getRetObject();
			if (result.ErrorCode != 0) {
				msgStr = result.ErrorMsg;
				ResetAttendeeCredential();
				return;
			}
			
			handleRegister(result, cookie, getInstanceData(true));
		}
		catch (Exception ex) {
			RenvoliaException.InnerException(ex);
			ResetAttendeeCredential();
		} 
		finally {
			if(msgStr != null)
				Confirmation.showStatus(msgStr);
		}
	}	
	
	/**
	 * Saves the credential and then marks the login "Success", overwriting the "" written by
	 * PersistCredential; failures there are only logged. It then stores the login JSON under
	 * config key 5, the token, user id, attendee type "13" and home layout, and calls didLogin
	 * last.
	 */
	void handleRegister(DAOAuthResult result, Cookie cookie,DAOInstanceData  idata) {
		try {
			PersistCredential(idata);
			StoreMgr.CredentialStore.StoreLoginStatus("Success", StoreMgr.getDevStore(GetLayout().getEventId()));
		} catch (Exception ex) {
			RenvoliaException.InnerException(ex);
		}
		String loginDataJson = result.Data;
		Application.getTheConfigMgr().setValue(5, loginDataJson, GetLayout().getEventId());
		Application.setUserToken(result.Token, GetLayout().getEventId());
		Application.setUserId(result.UserId, result.LoggedIn, GetLayout().getEventId());
		Application.setAttendeeType("13", GetLayout().getEventId());
		Application.setHomeLayoutId(result.NextLayoutId, GetLayout().getEventId());
		Application.didLogin(GetLayout().getEventId());
	}	

	/**
	 * Returns true when the action was handled here, so notifyAction(int, Object) stops. For
	 * 12000358, param must be a DAOInstanceData for the purchase.
	 */
	protected boolean handleCustomAction(DAOAction action,Object param){
		
		switch(action.Id){
			case 13000178:
				uploadImage(action);
				break;				
			case 12000358:
				ActionNotify an = new ActionNotify(this, action.Id,_devComposite);
				Cookie cookie = new Cookie("Action",Integer.toString(action.Id), GetLayout().getEventId());
				Application.getThePurchaseManager().purchaseProdcut(cookie,an,(DAOInstanceData)param);
				break;							
			case 13000212:
				emailMyToteBag(action);			
				break;
			case 13000313:
				emailAllItemsFromMyMeeting(action);			
				break;				
			default:
				return false;
		}
		return true;
	}
	/**
	 * Runs a confirmed action: custom handlers first, then special action ids, then the action's
	 * Mode. Mode 1 notifies the layout, 2 calls a named service, 5 and 6 call with action.Params
	 * as the single parameter list entry, and 4 does nothing in the switch. Only mode 4, and mode
	 * 2 after a call is sent, reach the 12000438 block at the end.
	 */
	public void notifyAction(int actionid ,final Object param) {

		DAOCompositeAction compaction = getCompositeAction(actionid);
		DAOAction action = getAction(actionid);	
		
		if (handleCustomAction(action,param))
			return;
		switch(action.Id){
		case 12000550:
			int LoginlayoutId = LayoutManager.LOGIN_LAYOUT;
			String appkey = "app";
		    String imei=  Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
		    // The cookie carries GetRegisterCredential's result, which is null after a failed
		    // login.
		    Cookie cookie = new Cookie("EZREADER_REGISTER_LOGIN", null, GetRegisterCredential(),GetLayout().getEventId());
			ActionNotify an = new ActionNotify(this,action.Id,_devComposite);
			try {
				CommMgr.execute(true,cookie,"EZREADER_REGISTER_LOGIN",an,new Object[]{param, new Integer(LoginlayoutId), appkey,imei});
			} catch (Exception e) {
				RenvoliaException.InnerException(e);
				e.printStackTrace();
			}
			return;
		case 12000549:
			// This case uses break, not return, so the action also goes through the Mode switch
			// below.
			Application.doAnonymousLogin(GetLayout().getEventId());
			break;
		case 12000600:
			Application.selectEvent(Integer.parseInt(param.toString()));
			return;

		case 13000183:
			Application.getTheApp().getSettingDialog();
			return;
		case 12000349:
		case 12000350:
		case 12000353:
			// Every case here syncs object 10024. 12000349 adds 10040 and 10052, 12000350 adds
			// 10055, and 12000353 syncs 10024 alone.
			cookie = new Cookie("DATASYNC_CUSTOMACTION",Integer.toString(action.Id),action, GetLayout().getEventId());
			Vector vSyncObjects = new Vector(); 
			vSyncObjects.addElement(new Integer(10024)); 
			if(12000349 == action.Id) {
				vSyncObjects.addElement(new Integer(10040)); 
				vSyncObjects.addElement(new Integer(10052)); 
			}
			if(12000350 == action.Id) {
				vSyncObjects.addElement(new Integer(10055)); 
			}
			
			Integer []syncObjects = new Integer[vSyncObjects.size()];
			for(int i = 0; i < syncObjects.length; i++){
				syncObjects[i] = (Integer) vSyncObjects.elementAt(i);			  
		   	}
			an = new ActionNotify(this, action.Id,_devComposite);
			Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
			return;			
		}
		switch(action.Mode)
		{
		
			case 1 :
				_layout.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal, null,"","","");
				return;
			case 2:					
				SetAllLinks("disabled");
				// A MethodName that is null or the text "null" returns without a call. Otherwise
				// the name, parameter list and return type come from ServiceHelper.
				if (action.MethodName != null && !"null".equals(action.MethodName)){
					try {
						String methodName = ServiceHelper.getServiceName(action);
						String[] pmList = ServiceHelper.getServiceParamList(compaction);
						String rettype = ServiceHelper.getServiceReturnType(compaction);
						ActionNotify an = new ActionNotify(this, action.Id,_devComposite);
						CommMgr.execute(true,new Cookie("ACTION", null, param, GetLayout().getEventId()),null,
										methodName, pmList, rettype, an, false, new Object[] { param });
					} catch (Exception e) {
						RenvoliaException.InnerException(e);
						e.printStackTrace();
					}
					break;
				}
				return;
			case 4:
				break;
			case 5:
				SetAllLinks("disabled");
				// With null Params the try block is skipped and the method returns.
				if(action.Params != null)
				try
				{
					String []pmList = new String[1];
                    pmList[0] = action.Params;
                    ActionNotify an = new ActionNotify(this, action.Id,_devComposite);
                    CommMgr.executeCF(true,new Cookie("ACTION", null, param, GetLayout().getEventId()),null, pmList,an, false, new Object[] { param });
                    // 12000474 starts 12000459 with a null parameter right after sending its own
                    // request, without waiting for the reply.
                    if(action.Id == 12000474)
                    {
                    	notifyAction(12000459,null);
                    }
                    
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return;
				
			case 6:
				SetAllLinks("disabled");
				if(action.Params != null)
				try
				{
					String []pmList = new String[1];
                    pmList[0] = action.Params;
                    String methodName = action.MethodName;
       	            String rettype = ServiceHelper.getServiceReturnType(compaction);
       	            ActionNotify an = new ActionNotify(this, action.Id,_devComposite);
                    CommMgr.executeCL(true,new Cookie("ACTION", null, param, GetLayout().getEventId()),null, methodName, pmList, rettype, an, false, new Object[] { param });
                    
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return;				
			default:
				return;
			
		}		
		// param must be a DAOInstanceData. If property 1200011012 has non-empty text, the layout
		// is notified at once. Otherwise the text is requested through "CU_GET_MOBJECTS_ID" with
		// "12000116", the instance id and "0".
		if (actionid == 12000438) {
			DAOInstanceData instData = (DAOInstanceData) param;
			int instanceId = instData.InstanceId;
			boolean requestAbstract = false;
			// look up the abstract text in instData
			String abstractText = null;
			int length = instData.DataList.size();
			for (int i = 0; i < length; i++) {
				DAOPropertyData propData = (DAOPropertyData) instData.DataList
						.elementAt(i);
				if (1200011012 == propData.Id) {
					abstractText = propData.Value;
					break;
				}
			}
			if (abstractText == null || abstractText.length() == 0) {
				requestAbstract = true;
			}

			if (!requestAbstract) {
				_layout
						.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal,
								null, "", "","");
				return;
			} else {
				ActionNotify an = new ActionNotify(this, action.Id,_devComposite);
				Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(action.Id), action, GetLayout().getEventId());
				try {
					CommMgr.execute(true, cookie,
							"CU_GET_MOBJECTS_ID", an,
							new Object[] {
									Integer.toString(12000116),
									Integer.toString(instanceId), "0" }); 
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
				}
				return;
			}
		}
	}

	/**
	 * Case-insensitive lookup of a composite data entry; the first matching name wins. It returns
	 * "" when there is no composite data or no match. A request for "DateWithPrevNext" returns the
	 * non-empty "DateWithPrevNext2" entry instead, without further recursion, because that key
	 * differs.
	 */
	public String getCDValue(String key)
	{
		if(_daoADTComposite.Composite.CompositeData!=null)
		{
			if("DateWithPrevNext".toLowerCase().compareTo(key.toLowerCase())==0)
			{
				String DateWithPrevNext = getCDValue("DateWithPrevNext2","");
				if(DateWithPrevNext!=null && !DateWithPrevNext.equals(""))
				{
					return DateWithPrevNext;
				}
			}
			for(int i=0;i<_daoADTComposite.Composite.CompositeData.length;i++)
			{
				DAOCompositeData data= _daoADTComposite.Composite.CompositeData[i];
				String dataKey  = data.Name.toLowerCase();
				if(dataKey.compareTo(key.toLowerCase())==0)
				{
					return data.Value ;
				}			
			}
			return "";
		}
		return "";
	}
	/**
	 * An empty or null value gives defStr.
	 */
	public String getCDValue(String key, String defStr) {
	    String value = getCDValue(key);
	    if(value == null || value.equals(""))
	    	value = defStr;
	    return value;
	}
	/**
	 * Only "true" or "false" in any case changes the result. For example, "TRUE" gives true, while
	 * "yes" or a missing key gives defVal.
	 */
	public boolean getCDValue(String key, boolean defVal) {
	    String value = getCDValue(key).toLowerCase();
	    if(value.equals("true"))
	    	defVal = true;
	    else if(value.equals("false"))
	    	defVal = false;
	    return defVal;
	}
	/**
	 * Any non-empty value must be integer text, or Integer.parseInt throws NumberFormatException;
	 * a missing key gives defVal.
	 */
	public int getCDValue(String key, int defVal) {
	    String value = getCDValue(key).toLowerCase();
	    if(value != null && !value.equals(""))
	    	return Integer.parseInt(value);
	    return defVal;
	}
	
	/**
	 * Reloads the stored instance id with the given cookie.
	 */
	public void Refresh(Cookie cookieObj) throws Exception  {
		isDirty();
		Load(cookieObj,this._instanceId);
	}	

	protected void setStatus(String message,int type){
		Confirmation.showStatus(message);
	}
	
	
	
	
	/**
	 * Applies a layout transform: 5 creates a new instance and copies each context value with a
	 * positive property id into that field, with null becoming "". 7 refreshes, 8 loads the first
	 * context's value, and 9 resets. Actions are redrawn after every event.
	 */
	public void Invoke(Vector loadContext, int pubOrdinal, int transformEvent) {

		switch (transformEvent) {

			case 5:
				New();
				int size = loadContext.size();
				

				for (int i = 0; i < size; i++) {
					LayoutContext lc = (LayoutContext) loadContext.elementAt(i);
					int prop = lc._tranformPropId;
					if ( prop > 0) {
						String value = "";
						if (lc._value != null) {
							value = lc._value.toString();
						}
						setValue(Integer.toString(prop), value);
					}
				}
				break;
			case 7:
				try {
					Refresh(null);
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
				break;
			case 8:
					LayoutContext lc = (LayoutContext) loadContext.elementAt(0);
				
				    try {
				    	// Example: "42" loads instance 42, while "abc" fails to parse and goes to
				    	// Load2. Any exception thrown by Load itself also leads to Load2.
				    	int instid =Integer.parseInt(lc._value.toString());
				    	Load(null,instid);
				    }
				    catch (Exception e) {
					String id =lc._value.toString();
				    Load2(null,id);
					}
				break;
			case 9:
				Reset();
			default:
				break;
		}
		_devComposite.redrawActions();
	}		
	
	/**
	 * The dirty state is kept in the device view, so createDevComposite must have run before this.
	 */
	protected void setDirty(boolean val)
	{
		_devComposite.setDirty(val);
	}
	
	public boolean isDirty()
	{
		return _devComposite.isDirty();
	}

	public boolean IsLoadCompleted() {
		return _loadCompleted;
	}

	protected void setLoadCompleted() {
		_loadCompleted = true;
	}

	public void set_container(IDevContainer _container) {
		this._container = _container;
	}

	public IDevContainer get_container() {
		return _container;
	}

	public void set_propColorsHash(Hashtable color) {
		this._propColorsHash = color;
	}

	public Hashtable get_propColorsHash() {
		return _propColorsHash;
	}
	
	
	/**
	 * The base returns null; subclasses that support condition values override it.
	 */
	public Vector getConditionValues(boolean hasContextLink)
	{
		return null;
	}

	public void setHasConditionalActions(boolean hasConditionalActions) {
		this.hasConditionalActions = hasConditionalActions;
	}

	public boolean hasConditionalActions() {
		return hasConditionalActions;
	}
	
	public void setCompositeTitle(String compositeName) {
		this._compositeTitle = compositeName;
	}

	public String getCompositeTitle() {
		return _compositeTitle;
	}
	
	public void setLayoutTitle(String layoutTitle) {
		this._LayoutTitle = layoutTitle;
	}
	public String getLayoutTitle() {
		return _LayoutTitle;
	}
}
