package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLayout;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Iterator;
import java.util.Vector;

public class Layout {
	Boolean[] _conditionEvaluations;
	private Vector _layoutCells = new Vector(); // Vector<LayoutCell>
	private Vector _visibleMulCompType = new Vector(); // Vector<Integer>
	private DAOLayout _daoLayout;
	/** Device specific container which renders the cells of layouts */
	private IDevContainer _devContainer;

	/** Id of the event object associated with this layout */
	private int _eventId;
	/** List of DAOADTComposite objects for this Layout */
	private DAOADTComposite[] _composite;
	private boolean _isMaster = false;
	private boolean _lookForDirtyComposites = true;
	private boolean _hasConditionalComp = false;
	private boolean _canShowWatermark = false;
	int adsHt = 0;
	int bannerHt = 0;
	DAOInstanceData _filterData;

	Boolean _isLoadCompleted;

	public Layout() {
	}

	/**
	 * The composites array holds one entry per visible static cell, in cell order. Both loops
	 * below advance j for every visible cell, including a skipped ad cell, so each kept cell stays
	 * paired with its own composite.
	 */
	public Layout(DAOLayout daoLayout, DAOADTComposite[] daoADTComposites, int eventId) {
		_daoLayout = daoLayout;
		_eventId = eventId;
		_composite = daoADTComposites;
		int count = _daoLayout.StaticCells.length;
		// Only one ad cell (CompositeType 18) is ever skipped: the first one in the cell list. If
		// both checks below match, the second one sets the same index again.
		int skipAdCell = -1;
					
		// getting config value for Ad Free Layouts
		String AdFreeLayouts = StoreMgr.getGlobalConfig(_eventId).GetValue("2232");
		// splitting string and comparing layout ids individually with current
		// layout id
		String[] arrAdFreeLayouts = Utilities.split_Str(AdFreeLayouts, ",");
		for (int i = 0; i < arrAdFreeLayouts.length; i++) {
			if (arrAdFreeLayouts[i].equalsIgnoreCase(String.valueOf(_daoLayout.Id))) {
				for (int j = 0; j < _daoLayout.StaticCells.length; j++) {
					if (_daoLayout.StaticCells[j].CompositeType == 18) {
						skipAdCell = j;
						break;
					}
				}
				break;
			}
		}
		

		// The ad cell is also dropped when setting "2360" is "0" and the ad manager reports no ads
		// (zero or less).
		if (StoreMgr.getGlobalConfig(_eventId).GetValue("2360").equalsIgnoreCase("0")) {
			if (Application.getTheAM(eventId).hasAds() <=0 || Application.getTheAM(eventId).hasAds() ==-1) {
				for (int j = 0; j < _daoLayout.StaticCells.length; j++) {
					if (_daoLayout.StaticCells[j].CompositeType == 18) {
						skipAdCell = j;
						break;
					}
				}
			}
		}

		for (int i = 0, j = 0; i < count; i++) {
			if (_daoLayout.StaticCells[i].Visible == 1) {
				if (skipAdCell != i) {
					addVisibleMulCompType(daoADTComposites[j]);
				}
				j++;
			}
		}
		// This must use the same skip rule as the loop above so the type list and the cell list
		// agree.
		for (int i = 0, j = 0; i < count; i++) {
			if (_daoLayout.StaticCells[i].Visible == 1) {
				if (skipAdCell != i) {
					_layoutCells.addElement(new LayoutCell(this, daoLayout.StaticCells[i], daoADTComposites[j]));
				}
				j++;
			}
		}
	}

	public void setMaster() {
		_isMaster = true;
	}
	
	/*
	 * returns whether water is displayed in this layout or not
	 */
	public boolean getShowWatermark() {
		return _canShowWatermark;
	}
	/*
	 * sets whether we need to display water mark in this layout
	 */
	public void setShowWatermark(){
		_canShowWatermark = true;
	}

	public int getId() {
		return _daoLayout.Id;
	}

	public int getSecurityLevel() {
		return _daoLayout.SecurityLevel;
	}

	public String getModifiedAt() {
		return _daoLayout.modifiedAt;
	}

	public int getEventId() {
		return this._eventId;
	}

	public int get_visibleMulCompTypeCounts() {
		return _visibleMulCompType.size();
	}

	LayoutCell getLayoutCell(int ordinal) {
		// Returns null past the end. A negative ordinal still throws.
		return (ordinal >= _layoutCells.size()) ? null : (LayoutCell) _layoutCells.elementAt(ordinal);
	}

	public Vector getLayoutCells() {
		return _layoutCells;
	}

	public void addVisibleMulCompType(DAOADTComposite data) {
		if (data == null) {
			return;
		}
		// Counts only types 2, 14, 1, and type 4 when its menu style is 3. For type 4, Meta is
		// expected to be a DAOADTMenu.
		if (data.Composite.CompositeType == 2) {
			_visibleMulCompType.add(data.Composite.CompositeType);
		} else if (data.Composite.CompositeType == 14) {
			_visibleMulCompType.add(data.Composite.CompositeType);
		} else if (data.Composite.CompositeType == 1) {
			_visibleMulCompType.add(data.Composite.CompositeType);
		} else if ((data.Composite.CompositeType == 4) && (((DAOADTMenu) data.Meta).Menu.Style == 3)) {
			_visibleMulCompType.add(data.Composite.CompositeType);
		}
	}

	public DAOLayout getDAOLayout() {
		return _daoLayout;
	}

	public DAOADTComposite[] get_composite() {
		return _composite;
	}

	public void createContainer(ICallBack cb) {
		IDevFactory fac = Application.getTheApp().GetDeviceFactory();
		_devContainer = fac.GetContainer(-1,
				-1,
				ConstantString.STR_APP_TITLE,
				"header.png",
				-1,
				StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetAppfooter(),
				null,
				cb, this);
	}
	
	private String GetLayoutName(String name) {
		// For layout type 1 the event's app name replaces the authored name before the localized
		// string is looked up.
		if (_daoLayout.LayoutType == 1) {
			name = Application.eventAppName(_eventId);
		}
		return Application.getTheEL(_eventId).GetCompositeString(name);
	}

	/**
	 * Creates the device composites of the visible cells in this layout's container
	 * and sets the container title.
	 */
	public void createContainer2() {
		// Requires createContainer to have set _devContainer first.
		_devContainer.create2();
		_devContainer.setTitle(GetLayoutName(_daoLayout.Name));
		int count = _layoutCells.size();
		for (int i = 0; i < count; i++) {
			LayoutCell lc = (LayoutCell) _layoutCells.elementAt(i);
			if (1 == lc._daoLSCell.Visible) {
				lc.createDevComposite(getContainer());
			}
		}
	}
	
   
   // Creates a clone of the current master layout. This function must
	// be called only on master layouts
	public Layout Clone() throws RenvoliaException {
		if (!_isMaster) {
			throw new RenvoliaException(renvolia.mobile.framework.Error.ERROR_INVALIDMASTER, "Invalid master layout");
		}
		// _isMaster is not copied, so calling Clone on the copy throws. The copy has no container
		// until createContainer is called.
		Layout layout = new Layout();
		int count = _layoutCells.size();
		for (int i = 0; i < count; i++) {
			// Each cell is cloned with the new layout as its owner.
			LayoutCell lc = ((LayoutCell) _layoutCells.elementAt(i)).Clone(layout);
			layout._layoutCells.addElement(lc);
		}
		layout._daoLayout = this._daoLayout;
		layout._eventId = this._eventId;
		// The type list, composites array and DAO layout are shared with the master, not copied.
		layout._visibleMulCompType = this._visibleMulCompType;
		layout._composite = this._composite;
		return layout;
	}


	public IDevContainer getContainer() {
		return _devContainer;
	}
	
	//Records the last height of the banner 
    public void setLastHeight(int nHeight, int SPType){
    	// SPType 1 records the banner height. Any other value records the ad height.
    	if(SPType == 1 ){
    		bannerHt = nHeight; 
    	}
    	else
    		adsHt = nHeight;	
    }
    //returns the last recorded height of the banner and uses default height
    //when there is no recorded height. 
    public int getLastHeight(int SPType){
    	// Default is 25, or 60 in image mode 1. A recorded height replaces it only when it is
    	// positive.
    	int defHt=25;
    	IDevFactory factory = Application.getTheApp().GetDeviceFactory();
		IDevUtil utility = factory.GetUtil();
		if (utility.getImageMode() == 1) {
			defHt = 60;
		}
    	if(SPType == 1){
    		if(bannerHt > 0)
    			defHt = bannerHt;
    	}
    	else{
    		if(adsHt > 0 )
    			defHt = adsHt;
    	}
		return defHt;	
    	
    }
    
    /**
     * Function to check if the layout contains a composite of a certain type
     * @param type - CompositeType to be looked for
     * @param subtype - CompositeStyle to be looked for
     * @return true if the layout contains a specific composite
     */
    public boolean HasType(int type, int subtype) {
		for (int i = 0; i < _layoutCells.size(); i++) {
			// _conditionEvaluations is only allocated by Show, so this must run after Show. The
			// scan stops at the first cell whose condition failed, and cells after it are never
			// checked.
			if (_conditionEvaluations[i] == false) break;
			LayoutCell lc = (LayoutCell)_layoutCells.elementAt(i);
			if (lc.getComposite().getCompositeType() == type) {
				if (subtype == -1) return true;
				if (type == 4) {
					Menu menu = (Menu)lc.getComposite();
					if (subtype == menu.getMenuStyle()) return true;
				}
			}
		}
		return false;
	}
    /*
     * Populates a list which contains tuples for local SQL queries.
     * These tuples will be used in CM processing to evaluate condition keys
     */
    void populateLayoutInstanceData(Vector loadContext) {
    	_filterData = null;
    	DAOLayout daoLayout = this.getDAOLayout();
		int filterId = daoLayout.FilterId; //Filter
		// Passed parameters in the load context comes with instanceProp
		int theInstancePropId = daoLayout.InstancePropId; // store pri. key for
																		// API
																		// query.
		int theInstanceId = 0;
		if (filterId > 0) {
			if (loadContext != null) {
				Iterator lcit = loadContext.iterator();
				while (lcit.hasNext()) {
					LayoutContext lc = (LayoutContext) lcit.next();
					if (lc._contextPropId == theInstancePropId) {
						theInstanceId = Integer.parseInt((String)lc._value);
						break;
					}
				}
			}
		}
		String sql = Application.getTheOfflineHelper().getLocalSQL(filterId);
    	String[] sqlArgs = new String[] { Integer.toString(theInstanceId) };
    	if (sql != null) {
    		DAOADTGroup group = Application.getTheOfflineHelper().getGroup(filterId);
    		// The check ignores case, so "SELECT ..." is left unchanged.
    		if (!sql.toLowerCase().startsWith("select"))
    			sql = "select " + sql;
        	_filterData = StoreMgr.FilterResultStore.GetRowsForRawLocalSQL(sql, sqlArgs, group, getEventId());
    	}
    }
    
    boolean evaluateCompositeKey(String ck) {
    	boolean evaluation = true;
    	// A null key counts as true. The conditional flag is only ever set here, never cleared.
    	if (ck != null) {
    		hasConditionalComp(true);
    		evaluation = Composite.evalExpression(ck, _filterData, null);
    	}
    	return evaluation;
    }
    
    boolean hasAdvancedSearch() {
    	for (int i = 0; i < _layoutCells.size(); i++) {
    		// Uses the same early stop as HasType: cells after the first failed condition are
    		// ignored.
    		if (_conditionEvaluations[i]  == false) break;
			LayoutCell lc = (LayoutCell)_layoutCells.elementAt(i);
			if (lc.getComposite().getCompositeType() == 1) {
				boolean showAdvSearch = ((TableView)lc.getComposite()).showAdvancedSearch();
				if (showAdvSearch) return true;
			}
		}
		return false;
    }

		
	/*
	 * Evaluates the condition key of each layout cell, renders the visible cells
	 * whose condition holds with the given load context and shows the container
	 * with its header buttons.
	 */
	public void Show(Vector loadContext) {
		int count = _layoutCells.size();
		// Rebuilt on every Show, in the same order as _layoutCells. Later checks read it by cell
		// index.
		_conditionEvaluations = new Boolean[count];
		for (int i = 0; i < count; i++) {
			_conditionEvaluations[i] = evaluateCompositeKey(((LayoutCell)_layoutCells.elementAt(i))._daoLSCell.ConditionKey);
			if (1 == ((LayoutCell)_layoutCells.elementAt(i))._daoLSCell.Visible && _conditionEvaluations[i]) {
				((LayoutCell)_layoutCells.elementAt(i)).Render(loadContext);
			}
		}
		Application.getTheLM().manageStackForShow();
		_devContainer.show();
		if (LayoutManager.LOGIN_LAYOUT != getId() && Application.getTheLM().getActiveLayout().getId() != Application.getHomeLayoutId(Application.getMasterEventId())) {
			if (12001154 != getId() && 12001155 != getId()) {
				_devContainer.showHome(true);
			}
		} else if (Application.getTheLM().getActiveLayout().getId() == Application.getHomeLayoutId(Application.getMasterEventId())) {
			_devContainer.showHome(false);
		}

		_devContainer.showSync(!Application.getTheVM().isSyncInProgress());//If Sync is already in progress then dont show the Sync button in header
		boolean showAdvSearch = hasAdvancedSearch();
		if (showAdvSearch) {
			_devContainer.showAdvancedSearch(showAdvSearch);
		}
		_devContainer.showSlideMenu(true);
		// Event 8 is published only after the container has been shown.
		Notify(8, -1, loadContext,"", "", "");
	}
		
	public void LoadCompleted() {
		int i = 0;
		int count = _layoutCells.size();
		int layoutId = -1;
		if (count > 0) {
			layoutId = ((LayoutCell)_layoutCells.elementAt(0)).getComposite().GetLayout().getId();
		}
		// A cell that is hidden or fails its condition keeps the previous result. If that happens
		// on the first cell, the result is still false and the loop stops.
		Boolean result = false;
		for (i = 0; i < count; i++) {
			// For this layout the loop stops at the first ad cell and does not stop on an
			// incomplete cell. The outcome is then the state of the last cell checked before that
			// point.
			if (layoutId == 12002367) {
				if (((LayoutCell)_layoutCells.elementAt(i)).getComposite()._daoADTComposite.Composite.CompositeType == 18) {
					break;
				}
			}
			if (1 == ((LayoutCell)_layoutCells.elementAt(i))._daoLSCell.Visible) {
				if ((_conditionEvaluations[i]) != null && _conditionEvaluations[i]) {
					result = ((LayoutCell)_layoutCells.elementAt(i)).getComposite().IsLoadCompleted();
				}
			}
			if (!result && layoutId != 12002367) {
				break;
			}
		}
		_isLoadCompleted = result;
		// Scrolls to top only when more than one cell of the types counted by
		// addVisibleMulCompType is visible and loading is complete.
		if (get_visibleMulCompTypeCounts() > 1 && _isLoadCompleted) {
			_devContainer.getmainpanel().scrollfmToTop();
		}
	}

	public void Notify(int event, int pubOrdinal, Vector loadContext, String contextProp, String eventData, String publisherItem) {
		PubSubManager.Notify(this, event, pubOrdinal, loadContext, contextProp, eventData, publisherItem);
	}

	/**
	 * @param layoutFlag
	 *            to set the layout dirty flag for updating layout
	 */
	public void setLookForDirtyComposites(boolean layoutFlag) {
		_lookForDirtyComposites = layoutFlag;
	}

	public boolean getLookForDirtyComposites() {
		return _lookForDirtyComposites;
	}

	public boolean hasConditionalComp() {
		return _hasConditionalComp;
	}

	public void hasConditionalComp(boolean _hasConditionalComp) {
		this._hasConditionalComp = _hasConditionalComp;
	}
	
	// Checks whether this layout is listed among the ad free layouts
	public boolean isSkipAdd() {
		boolean isPresent = false;
		String adFreeLayouts = "";
		adFreeLayouts = StoreMgr.getGlobalConfig(this._eventId).GetValue("2232");
		// Matches whole listed ids, as in the constructor.
		if (("," + adFreeLayouts + ",").contains("," + this.getId() + ",")) {
			isPresent = true;
		}
		return isPresent;
	}
	
	// To check whether any water mark image is authored for this layout or not
	public boolean isContainsWaterMark() {
		boolean isPresent = false;
		String _waterMarkImages = "";
		_waterMarkImages = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2257");
		if (getWaterMarkImage().length() > 0) {
			isPresent = true;
		}
		return isPresent;
	}
	
	// Returns the water mark image value for this layout 
		public String getWaterMarkImage() {
			String _waterMarkImages = "";
			String imageId = "";
			_waterMarkImages = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2257");
			if(_waterMarkImages.length()>0 && _waterMarkImages != "")
			{
				// Entries are separated by ";" and each is "image±id,id,...". For example, with
				// "a±1,2;b±3" layout 3 gets "b". The break only leaves the inner loop, so a later
				// entry that lists the same id wins. A non-numeric id throws
				// NumberFormatException.
				String waterMarkImages[] = Utilities.split_Str(_waterMarkImages,";" );
				for(int count =0;count<waterMarkImages.length;count++){
					String imagedetails[] = Utilities.split_Str(waterMarkImages[count],"±") ;
					if(imagedetails.length<2){
						continue;
					}
					String LayoutList []=  Utilities.split_Str(imagedetails[1], ",");
					if(LayoutList.length<1){
						continue;
					}
					for(int j = 0;j<LayoutList.length;j++){
						if(Integer.parseInt(LayoutList[j]) == _daoLayout.Id){
							imageId =  imagedetails[0];
							break;
						}
					}
				}
			}
			return imageId;
		}
		
		// Returns the water mark opaque value, "0.5" when none is configured 
	 	public String getWaterMarkImageOpaque() {
				String _waterMarkOpaque = "";
				String opacity = "";
				_waterMarkOpaque = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2258");
				if(_waterMarkOpaque.length()>0 && _waterMarkOpaque != "")
				{
					opacity =  _waterMarkOpaque;
				}
				// Falls back to "0.5" when setting "2258" is empty.
				if(opacity == "" && opacity.length()<=0){
					opacity = "0.5";
				}
				return opacity;
			}
		/**
		 * This API checks if the user has uploaded any Splash screen images in admin portal. Returns true
		 * if user has 3 images.
		 */
		public boolean hasAdminUploadedSplash(){
			boolean hasUserUploadedSplashImage=false;
			// The paths found are discarded. Only the yes/no answer is returned.
			String strSplashImagePaths[] = new String [3];
			hasUserUploadedSplashImage=hasAdminUploadedSplash(strSplashImagePaths);
			return hasUserUploadedSplashImage;

		}	
		
		/**
		 * This API checks whether user has uploaded any images or not.
		 * @param strSplashImagePaths-Reference to pass back the URL of the images uploaded by admin.
		 * @return hasUserUploadedSplashImage-Returns true if user has uploaded 3 images otherwise false 
		 */
		
		public boolean hasAdminUploadedSplash(String strSplashImagePaths[]) {
			boolean hasUserUploadedSplashImage	=false;
			final int FID_BEE_MC_GET_DIFFERENT_SPLASH			= 12004687;   
			try{
				Vector vSetting = new Vector();
				// A single null entry is passed as the filter setting.
				vSetting.addElement(null);
				DAOInstanceData data = FilterRequestLocal.RunFilter(FID_BEE_MC_GET_DIFFERENT_SPLASH, vSetting,getEventId());
				if (data.RecordList.size() < 1 || data.RecordList == null) {
					return hasUserUploadedSplashImage;
				}
				DAOInstanceData dataRecord = (DAOInstanceData)(data.RecordList.elementAt(0));
				String path1 = ((DAOPropertyData)(dataRecord.DataList.elementAt(0))).Value;
				String path2 = ((DAOPropertyData)(dataRecord.DataList.elementAt(1))).Value;
				String path3 = ((DAOPropertyData)(dataRecord.DataList.elementAt(2))).Value;
					
				// True only when all three paths are non-empty. Only then is the caller's array,
				// which must hold at least 3 slots, filled in.
				if(path1!=null && path2!=null && path3 !=null && !path1.equals("") && !path2.equals("") && !path3.equals("")){
					strSplashImagePaths[0]=path1;
					strSplashImagePaths[1]=path2;
					strSplashImagePaths[2]=path3;
					hasUserUploadedSplashImage		= true;
				}
			}catch(Exception e)
			{
				// Any failure while reading the record, such as fewer than three values, is
				// reported as false.
				hasUserUploadedSplashImage		= false;
			}    	 	
			return hasUserUploadedSplashImage;
		}
	
	
}
