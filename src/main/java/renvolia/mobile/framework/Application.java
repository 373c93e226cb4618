/*
 * Holds the app's shared static state and drives startup, login and event selection. Startup needs
 * initEssential before init: init builds the managers, restores any previously selected event, and
 * then hands off to runTask under the _launchDelayScheduler lock. Whichever of the two finishes
 * second runs checkSchema (when online) or init2 (when offline). init2 then picks the login,
 * anonymous login or home screen. Per-event values live in the config manager under numeric keys,
 * and the master event's token, home layout and attendee type are cached in static fields.
 * selectEvent runs setupEvent on an AsyncTask, and selectEventCompletion then chooses between
 * login and loadEvent.
 */
package renvolia.mobile.framework;

import android.os.AsyncTask;

import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.LayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

public class Application implements ICustomRunnable
{
	/**
	 * Set true by init() through setInit1Done. init() and runTask read it under the
	 * _launchDelayScheduler lock so that only one of them carries startup forward. getUserToken
	 * returns null while it is still false.
	 */
	static boolean _init1Done = false;
	static boolean trackSessionLoad = false;
	/**
	 * Holds every per-event setting read in this class by numeric key and event id. It is assigned
	 * in initEssential, so any getter that uses it before that call dereferences null.
	 */
	static IDevConfig configMgr = null;
	static IDevApp devApp;
	static LayoutManager lm = null;
	static Config _Config;
	
	static EventLabelMgr el = null;
	static ConfPropertyMgr cp = null;
    static ConfMenuItemMgr cm = null;
    static AdMgr am = null;
    static NotifyMgr nm = null;
    
    static VersionMgr vMgr = null;
    static DocumentManager dMgr = null;
    static OfflineHelper offlinehelper = null;
    static PurchaseManager purchaseManager=null;
    
    /**
     * Cache for the master event only. A value of 0 means not yet read, so getHomeLayoutId loads
     * it from config once. A missing value is stored as -1 and is then not re-read.
     */
    static int homeLayoutId;
    static int masterEventId;
    static int currentEventId;
    
	private static boolean appAllowRegister;

	static String userToken;
	static String attendeeType;
	private static Object homeScreenInfo = null;
	/**
	 * Created in initEssential and guarded by _syncCustomStack in the stack helpers below.
	 * getCustomStack hands out the Vector itself, so its callers bypass that lock.
	 */
	private static Vector customStack;
	public static Object _syncCustomStack = new Object();
	public static boolean showSplash = false;
	private static boolean _autoSyncEnabled = true;
	
	private static Scheduler VMScheduler = null;
	private static Scheduler _launchDelayScheduler = null;
	private long _schedulerThrdId = -1;
	/**
	 * When false, getUserToken returns null for the master event, getHomeLayoutId returns a fixed
	 * layout id for it, and init2 goes straight to the home screen.
	 */
	private static boolean appNeedsLogin = true;
	private static boolean appAnonymousLogin;
	private static boolean appSkipMasterLogin;
    private static boolean skipSyncPrompt = true;
    private static boolean useSQLiteEncryption = false;
    private static boolean isEventApp;
    
    /**
     * Maps an event id to the object ids queued by addPendingObjectSync. loadEvent sends them with
     * SyncDataOnPN and then removes the entry. The map and its lists have no locking.
     */
    public static Map<Integer, List<Integer>> pendingObjSync = new HashMap<Integer, List<Integer>>();
    
    /**
     * A missing setting counts as enabled. null or exactly "1" gives true, and any other text,
     * such as "0", gives false.
     */
    public static boolean WorkConnected()
    {
    	String val = getTheConfigMgr().getValue(11, getMasterEventId());
    	
    	if (val == null || val.compareTo("1") == 0)     
    		return true;
    	else return false;
    }
    
    public static boolean AppEnabled()
    {
    	// Both values come from the master event's conference manager. The JSON date is converted
    	// to tick text and parsed as a long, so text that is not a number makes parseLong throw.
    	// Example: live end 1000 and now 2000 gives false; a future live end with app status 2
    	// also gives false.
    	String liveEnd = StoreMgr.getConferenceMgr(getMasterEventId()).GetLiveEnd();
    	int appStatus = StoreMgr.getConferenceMgr(getMasterEventId()).GetAppStatus();
    	liveEnd = Utilities.jsonStringToDateTicks(liveEnd);
    	long currentTime = Application.getCurrenTimeinUTC();
    	long liveEndTime = Long.parseLong(liveEnd);
    	
    	if (liveEndTime < currentTime)
    		return false;
    	else if (appStatus == 2)
    		return false;
    	else return true;
    }
    /**
     * True only for app status 2, the same status that AppEnabled rejects. The live-end date is
     * not checked here.
     */
    public static boolean IsAppDisabled()
    {
    	int appStatus = StoreMgr.getConferenceMgr(getMasterEventId()).GetAppStatus();
    	if (appStatus == 2)
    		return true;
    	else return false;
    }
    
    /**
     * Uses the same live-end comparison as AppEnabled, against System.currentTimeMillis directly.
     * An end time equal to now is not yet over.
     */
    public static boolean IsEventOver()
    {
    	String liveEnd = StoreMgr.getConferenceMgr(getMasterEventId()).GetLiveEnd();
    	liveEnd = Utilities.jsonStringToDateTicks(liveEnd);
    	long currentTime = System.currentTimeMillis();
    	long liveEndTime = Long.parseLong(liveEnd);
    	
    	if (liveEndTime < currentTime)
    		return true;
    return false; 	
    } 		
    
    /**
     * Offline use is allowed unless the filter id is found in the master event's online-filter
     * list; indexOf returning -1 means it was not found.
     */
    public static boolean AllowOffline(String filterId)
    {
    	if(StoreMgr.getGlobalConfig(getMasterEventId()).GetMCOnlineFilters().indexOf(filterId) == -1)
    		return true;
    	return false;
    }
    
    /**
     * Returns System.currentTimeMillis(), which is already counted from the UTC epoch. The
     * getOffset result is not kept and the subtracted offset is 0, so the local time zone has no
     * effect on the result.
     */
    public static long getCurrenTimeinUTC()
    {
    	TimeZone tzLocal = TimeZone.getDefault();
    	tzLocal.getOffset(System.currentTimeMillis());
    	int offSetFromGMT = 0;
    	
    	long LocalTime_Long = System.currentTimeMillis() - offSetFromGMT;//GMT
    	return LocalTime_Long;
    }
    
    public static boolean getSkipMasterLogin() {
        return appSkipMasterLogin;
    }
    
    public static boolean getSkipSyncPrompt() {
        return skipSyncPrompt;
    }
    
    public static int getMasterEventId() {
        return masterEventId;
    }
    
    public static int getCurrentEventId() {
        return currentEventId;
    }
    
    /**
     * Returns null until init() sets _init1Done. For the master event, config key 3 is read only
     * when the cached copy is null or empty, so an empty stored value is re-read on every call.
     * When appNeedsLogin is false, the master token is always null. Other events read key 3 on
     * each call without caching.
     */
    public static String getUserToken(int eventId) {
        String token = null;
        
        if (isInitialized()) {
            if (eventId == getMasterEventId()) {
                if (appNeedsLogin) {
                    // the master event token is cached in the static field
                    if (userToken == null || userToken.length() == 0) {
                        userToken = configMgr.getValue(3, eventId);
                    }
                    
                    token = userToken;
                }
            } else {
                token = configMgr.getValue(3, eventId);
            }
        }
        
        return token;
    }
    
    /**
     * Keeps the master cache in step with the stored value so getUserToken does not return a stale
     * token after the change. For other events, only config key 3 is written.
     */
    public static void setUserToken(String token, int eventId) {        
        if (eventId == getMasterEventId()) {
            userToken = token;
        }
        
        IDevConfig c = getTheConfigMgr();
        c.setValue(3, token, eventId);
    }
    
    /**
     * Reads config key 4 for any event. null or empty gives -1, "42" gives 42, and non-numeric
     * text makes parseInt throw. shouldLogin and shouldRegister treat any value of 0 or less as no
     * user.
     */
    public static int getUserId(int eventId) {
        int userId = -1;
        
        if (eventId == getMasterEventId()) {
            String userIdStr = configMgr.getValue(4, eventId);
            if (userIdStr != null && !userIdStr.equals("")) {
                userId = Integer.parseInt(userIdStr);
            }
        } else {
            String userIdStr = configMgr.getValue(4, eventId);
            if (userIdStr != null && !userIdStr.equals("")) {
                userId = Integer.parseInt(userIdStr);
            }
        }
        
        return userId;
    }
    
    /**
     * Stores the user id under key 4 and the loggedIn value under key 15 together.
     * loggedInForEvent reads key 15 back.
     */
    public static void setUserId(int userId, int loggedIn, int eventId) {
        IDevConfig c = getTheConfigMgr();
        c.setValue(4, Integer.toString(userId), eventId);
        c.setValue(15, Integer.toString(loggedIn), eventId);
    }
  
    /**
     * Returns the integer stored under key 15 by setUserId's loggedIn argument, or -1 when it is
     * missing or empty. Non-numeric text makes parseInt throw.
     */
    public static int loggedInForEvent(int eventId) {
        int userId = -1;
        
        if (eventId == getMasterEventId()) {
            String idStr = configMgr.getValue(15, eventId);
            if (idStr != null && !idStr.equals("")) {
            	userId = Integer.parseInt(idStr);
            }
        } else {
            String idStr = configMgr.getValue(15, eventId);
            if (idStr != null && !idStr.equals("")) {
            	userId = Integer.parseInt(idStr);
            }
        }
        
        return userId;
    }
   
    /**
     * For the master event, returns fixed layout 12000747 when no login is needed, otherwise the
     * cached key 6 value. Other events read key 6 on each call, and a missing value gives -1. Both
     * paths then swap a stored 12001317 for 12002367. Example: key 6 holds "12001317", so the
     * result is 12002367.
     */
    public static int getHomeLayoutId(int eventId) {
        int layoutId = -1;
        
        if (eventId == getMasterEventId()) {
            if (!appNeedsLogin) {
                return 12000747;
            }

            // the master event home layout is cached in the static field
            if (homeLayoutId == 0) {
                String homeLayoutIdStr = configMgr.getValue(6, eventId);
                homeLayoutId = (homeLayoutIdStr != null) ? Integer.parseInt(homeLayoutIdStr) : -1;
            }
            
            layoutId = homeLayoutId;
        } else {
            String homeLayoutIdStr = configMgr.getValue(6, eventId);
            layoutId = (homeLayoutIdStr != null) ? Integer.parseInt(homeLayoutIdStr) : -1;
        }
        
        if (12001317 == layoutId) {
            // mobile will have its own home layout
            layoutId = 12002367;
        }
        
        return layoutId;
    }
    
    /**
     * Updating the master cache here keeps getHomeLayoutId from returning the old cached id once a
     * layout is set.
     */
    public static void setHomeLayoutId(int layoutId, int eventId) {
        if (eventId == getMasterEventId()) {
            homeLayoutId = layoutId;
        }
        
        IDevConfig c = getTheConfigMgr();
        c.setValue(6, Integer.toString(layoutId) , eventId);
    }

    
    /**
     * For the master event, key 10 is re-read and the cache refreshed. For the current non-master
     * event, key 10 is read directly and not cached. Any other event id gets whatever the cache
     * last held, which is null until the master was queried or set.
     */
    public static String getAttendeeType(int eventId) {
        if (eventId == getMasterEventId()) {
            attendeeType = configMgr.getValue(10, eventId);
        } else if (eventId == getCurrentEventId()) {
            // used inside multi-event. Hence setting the condition accordingly.
            return configMgr.getValue(10, eventId);
        }
        
        return attendeeType;
    }
    
    public static void setAttendeeType(String type, int eventId) {
        if (eventId == getMasterEventId()) {
            attendeeType = type;
        }
        
        IDevConfig c = getTheConfigMgr();
        c.setValue(10, type, eventId);
    }
    
	/**
	 * Only type 1 is mapped, to the auto-sync scheduler; any other type returns null.
	 * loadHomeScreen, resetSchedulers and didRegister replace that scheduler, so a reference kept
	 * by a caller can go stale.
	 */
	public static Scheduler getScheduler(int Type)
	{
		Scheduler sched = null;
		
		switch(Type)
		{
			case 1:
				sched = Application.VMScheduler;
		}
		
		return sched;
	}
	
	public static Config getTheConfig()
	{
		return _Config;
	}
	
	public static IDevApp getTheApp()
	{
		return devApp;
	}
	
	public static IDevConfig getTheConfigMgr()
	{
		return configMgr;
	}
	
	public static LayoutManager getTheLM()
	{
		return lm;
	}
	
	/**
	 * Each per-event accessor asks StoreMgr on every call, so the result follows whatever store
	 * StoreMgr holds for that event id.
	 */
	public static AdMgr getTheAM(int eventId) {
	    return StoreMgr.getAdMgr(eventId);
	}
	
	public static EventLabelMgr getTheEL(int eventId)
	{
		return StoreMgr.getEventLabelMgr(eventId);
	}
	
	public static ConfPropertyMgr getTheCP(int eventId)
	{		
		return StoreMgr.getConfPropertyMgr(eventId);
	}
	
	public static ConfActionMgr getTheCA(int eventId)
	{	
	    return StoreMgr.getConfActionMgr(eventId);
	}		
	
	public static ConfMenuItemMgr getTheCM(int eventId){
	    
        return StoreMgr.getConfMenuItemMgr(eventId);
    }
	
	public static NotifyMgr getTheNM(int eventId) {
	    return StoreMgr.getNotifyMgr(eventId);
	}
	
	public static Constants.ConferenceMgr getTheConM(int eventId)
	{		
		
		return StoreMgr.getConferenceMgr(eventId);
	}
	
	public static VersionMgr getTheVM()
	{
		return vMgr;
	}
	
	public static DocumentManager getTheDM()
	{
		return dMgr;
	}
	
	public static OfflineHelper getTheOfflineHelper()
	{
		return offlinehelper;
	}
	
	public static void setAutoSyncEnabled(boolean value)
	{
		_autoSyncEnabled = value;
	}
	
	public static boolean isAutoSyncEnabled()
	{
		return _autoSyncEnabled;
	}
	
	public static PurchaseManager getThePurchaseManager(){
	    return purchaseManager;
	}
	
	public static boolean isAppAllowRegister()
	{
		return appAllowRegister;
	}
	
	  /**
	   * Adds objectId once per event after a linear scan, and ignores ids already listed. Example:
	   * adding 7, 9, then 7 for event 3 leaves [7, 9]. The list is put back into the map only when
	   * something was added.
	   */
	  public static void addPendingObjectSync(int objectId, int eventId) {
	        List<Integer> pendingObjId = new ArrayList<Integer>();

	        if (pendingObjSync.containsKey(eventId)) {
	            pendingObjId = pendingObjSync.get(eventId);
	        }

	        boolean found = false;
	        
	        int size = pendingObjId.size();
	        
	        for(int i=0; i<size; ++i) {
	            if (objectId == pendingObjId.get(i)) {
	                found = true;
	                break;
	            }
	        }
	        
	        if (!found) {
	            pendingObjId.add(objectId);
	            pendingObjSync.put(eventId, pendingObjId);
	        }
	    }
	    
	    /**
	     * Copies the event's list into a new array in insertion order. An event with no entry
	     * gives a zero-length array, which makes loadEvent skip the pending sync.
	     */
	    public static Integer[] getPendingObjectSync(int eventId) {
	        List<Integer> pendingObjId = new ArrayList<Integer>();
	        
	        if (pendingObjSync.containsKey(eventId)) {
	            pendingObjId = pendingObjSync.get(eventId);
	        }
	        
	        Integer[] ret = new Integer[pendingObjId.size()];
	        
	        Iterator<Integer> iterator = pendingObjId.iterator(); 
	        
	        for (int i = 0; i < ret.length; ++i) {
	            ret[i] = iterator.next();
	        }
	        
	        return ret;
	    }
	    
	    public static void resetPendingObjectSync(int eventId) {
	        pendingObjSync.remove(eventId);
	    }
	
	/**
	 * Must run before init(). It sets devApp, configMgr and _launchDelayScheduler, which init()
	 * reads and locks on. The scheduler gets this object, whose runTask is the ICustomRunnable
	 * callback, plus 1000. The login, register, standalone and skip-master flags are assigned only
	 * here, from the device util.
	 */
	public void initEssential(IDevApp deviceApp)
			throws Exception 
	{
		devApp = deviceApp;
        masterEventId = getTheApp().GetDeviceFactory().GetUtil().getMasterEventId();
        appAnonymousLogin = getTheApp().GetDeviceFactory().GetUtil().getAppAnonymousLogin();
        appAllowRegister = getTheApp().GetDeviceFactory().GetUtil().getappAllowRegister();
        isEventApp = getTheApp().GetDeviceFactory().GetUtil().getIsStandaloneEventApp();
        appSkipMasterLogin = getTheApp().GetDeviceFactory().GetUtil().getSkipMasterApp();
		_launchDelayScheduler = new Scheduler(this, 1000);
		customStack = new Vector();
		configMgr = getTheApp().GetDeviceFactory().GetConfig();		
		Trace.Init();		
		Application.lm = new LayoutManager();
		_Config = new Config();
		CommMgr.init();

	}
	public void init(IDevApp deviceApp) throws Exception {

		
        StoreMgr.init(); // initiate the StoreMgr

        // Writes config key 7 back for the master event as the decimal text of its own integer
        // value.
        configMgr.setValue(7, Integer.toString(configMgr.getIntValue(7)), getMasterEventId());
        offlinehelper  = new OfflineHelper();
        vMgr = new VersionMgr();
        
        dMgr = new DocumentManager();
        // The document manager is created and its pending downloads started before any event is
        // set up or any screen is loaded.
        dMgr.initiatePendingDownloads();
        purchaseManager = new PurchaseManager();
        
        // getSelectedEvent returns the id stored by selectEventCompletion, or -1. A positive id is
        // prepared with setupEvent before the login flow starts.
        int selectedEventId = getSelectedEvent();
        
        if (selectedEventId > 0) {
            // set up the event the user has already selected
            setupEvent(selectedEventId);
        }
        
        IDevUtil.ConnectStatus cs = getTheApp().isConnected();
        // This is the hand-off with runTask. If runTask already ran, it saw _init1Done false,
        // cancelled the scheduler and returned, so this block sees isCancelled and runs
        // checkSchema or init2 itself. If init gets here first, the scheduler is not cancelled and
        // runTask does the continuation later.
        synchronized (Application._launchDelayScheduler) {
            setInit1Done(true);

            if (Application._launchDelayScheduler.isCancelled() && _init1Done == true) {
                if (cs.isConnected()) {
                    checkSchema();
                } else {
                    init2();
                }
            }
        }
    
	}
    
    public static boolean isEventApp() {
        return isEventApp;
    }
	
	void checkSchema()
	{
		vMgr.checkSchemaOnLaunch();		
	}	
	
	/**
	 * The step after the schema check. It pushes app features into the master store. When online,
	 * it asks the version manager for modified objects with argument 2; when offline, it goes
	 * straight to init2.
	 */
	public static void didCheckSchema()
	{		
		// AppFeatures
		IDevStore masterStore = StoreMgr.getDevStore(getMasterEventId());
        AppFeatures.updateAppFeaturesToStore(masterStore);
		
		IDevUtil.ConnectStatus cs = getTheApp().isConnected();

        if(cs.isConnected())
        	vMgr.getModifiedObjects(2);
		else {
			Application.init2();    // call init2 if we dont have an active connection
		}
	}
	
	/**
	 * Locks on the same scheduler object as init and runTask, so the flag cannot change between
	 * runTask's check and its cancel.
	 */
	static void setInit1Done(boolean val)
	{
		synchronized (Application._launchDelayScheduler)
		{
		_init1Done = val;
		}
	}
	
	public static boolean isInitialized() { return _init1Done;  }
	
	static boolean isFirstRun()
	{
		return StoreMgr.isFirstRun();
	}
	
		
	
	static void onFirstRun()
	{		
		lm.fillStoreManager();
	}
	
	
	/**
	 * The scheduler's callback. It either defers to init (see the existing note) or continues
	 * startup itself.
	 */
	public void runTask(long id)
	{
	    synchronized (Application._launchDelayScheduler) {
            if (_init1Done == false) {
                // init is not done yet; init() continues once it finishes
                Application._launchDelayScheduler.cancel();
                return;
            }
        }

		// The connectivity check and continuation are wrapped in a Runnable and queued through
		// Enqueue instead of running on the scheduler's thread.
		Runnable r = new Runnable() {
		public void run() {
		IDevUtil.ConnectStatus cs = getTheApp().isConnected();
		
		if (cs.isConnected()) {
			checkSchema(); // check the schema
		} else {
			Application.init2(); // call init2 if we dont have an active connection
		}

				
		}
		};
		
		getTheApp().Enqueue(r);		
		
	}
	
	/**
	 * Any non-empty token hides the login screen. Without a token, the master event always shows
	 * it, and other events show it only when eventNeedsLogin is true. Example: event 55 with no
	 * token and NeedsLogin "0" gives false.
	 */
	public static boolean showLoginScreen(int eventId) {
        String token = getUserToken(eventId);
        
        if (token != null && token.length() != 0) {
            return false;
        }
        
        if (eventId == getMasterEventId()) {
            return true;
        }
        
        return eventNeedsLogin(eventId);
	}
	  
	/**
	 * Combines the global login requirement with the per-event token, user and home layout checks
	 * of shouldLogin(eventId).
	 */
	public static boolean showFirstScreen(int eventId) {
	    return appNeedsLogin && shouldLogin(eventId);
	}
	
	/**
	 * The last startup step, reached from init, runTask or didCheckSchema. showSplash is reset
	 * first and set again only on the login branch.
	 */
	public static void init2()
	{
        showSplash = false;
        Trace.WriteInfo("App", "init2");
        // shouldLogin() checks only the master event's token, user id and home layout.
        if ((appNeedsLogin && shouldLogin())) {
            // Needs login
            showSplash = true;
            
            if (appAnonymousLogin) {
                // Anonymous login is true and we need login: log in
                // anonymously into the master event.
                boolean isConnected = getTheApp().isConnected().isConnected();

                // When offline, the dialog's callback ends the app; there is no retry path.
                if (isConnected == false) {
                    IDevConfirmation confirmation = getTheApp().GetDeviceFactory().GetConfirmation();
                	confirmation.showDialog("Unable to connect to the server. Please try again when there is network coverage",
                    6, new ICallBack () {
                        @Override
                        public void Call(CallContext callerContext, Object state)
                        {
                            ADDUtil.EndApp();
                        }
                    });
                } else {
                    // call anonymous login server.
                    Application.doAnonymousLogin(getMasterEventId());
                }
            } else {
                loadFirstScreen();
            }
        }
        else {
        	loadHomeScreen();
        }
		
	}
	
    /**
     * Login is needed if any one of the three stored values is missing.
     */
    static boolean shouldLogin() {
        String token = getUserToken(getMasterEventId());
        int userId = getUserId(getMasterEventId());
        int homeLayoutId = getHomeLayoutId(getMasterEventId());
       
        // Example: token "abc", user id 42 and home layout -1 give true because the layout check
        // fails; a missing token alone also gives true.
        return (token == null || token.length() == 0 ||
        		userId <= 0 || 
        		homeLayoutId <= 0) ? true : false;
    }
	
	
	
	public static void setFlagForSessionTrackLoad(boolean flag)
	{
		trackSessionLoad = flag;
	}
	
	public static boolean getFlagForSessionTrackLoad()
	{
		return trackSessionLoad;
	}
	
	/**
	 * The same three checks as shouldLogin(), for any event. selectEventCompletion and
	 * showFirstScreen use it.
	 */
	public static boolean shouldLogin(int eventId) {
        String token = getUserToken(eventId);
        int userId = getUserId(eventId);
        int homeLayoutId = getHomeLayoutId(eventId);

        return (token == null || token.length() == 0 ||
        		userId <= 0 || 
        		homeLayoutId <= 0) ? true : false;
    }

	
	
	/**
	 * True when the master user id is missing, empty or not positive.
	 */
	private static boolean shouldRegister() {
	    int userId = getUserId(getMasterEventId());
	    
        return userId <= 0;
    }
	
	/**
	 * Rebuilds only when a scheduler already exists. The master auto-sync interval is multiplied
	 * by 1000 and passed as both arguments; 300 becomes 300000 twice.
	 */
	public static void resetSchedulers()
	{
		if (VMScheduler != null) { 
	        VMScheduler.cancel();
	        
	        VMScheduler = new Scheduler(vMgr, ((StoreMgr.getGlobalConfig(getMasterEventId()).GetMCAutoSyncInterval())* 1000),
	        		((StoreMgr.getGlobalConfig(getMasterEventId()).GetMCAutoSyncInterval())* 1000));
	    }
	}
	
	public static void cancelSchedulers()
	{
		if (VMScheduler != null) { VMScheduler.cancel(); }
	}
	
	/**
	 * ResolvePollWithTarget runs first, with the user id now stored for the event, before any
	 * layout loads.
	 */
	public static void didLogin(int eventId) {
	    Trace.WriteInfo("App", "didLogin");
	    
	    ResolvePollWithTarget(eventId);
	    
	    int currentEventId = eventId == getMasterEventId() ? -1 : getCurrentEventId();
	    
	    LayoutManager lm = getTheLM();
	    
	    // on-demand login with a pending layout loads that layout,
	    // otherwise the event data is synced
	    if (eventNeedsOnDemandLogin(eventId) && lm.getPostLoginLayout() > 0) {
	        // selectEvent resets this to -1 on every event selection, so only a layout recorded
	        // since the last selection is resumed here.
	        int loadLayoutId = lm.getPostLoginLayout();
	        Vector loadLayoutContext = lm.getPostLoginContext();
	        
	        try {
	            getTheLM().Load(loadLayoutId, loadLayoutContext, eventId);
	        } catch (RenvoliaException e) {
                RenvoliaException.InnerException(e);
                e.printStackTrace();
            }
	    } else {
	        loadEventAfterFirstTimeLogin(eventId);
	    }
	}

    /**
     * Pending object ids are sent only when connected. Offline, they stay queued for the next
     * loadEvent.
     */
    public static void loadEvent(int eventId, boolean showSyncGif) {
        if (getTheApp().isConnected().isConnected()) { 
            if (getPendingObjectSync(eventId).length > 0) {
                getTheVM().SyncDataOnPN(getPendingObjectSync(eventId), eventId);
                resetPendingObjectSync(eventId);
            }
        }
        
        // With showSyncGif and a connection, a full launch sync check runs. Otherwise
        // processSyncCheckOnLaunch runs with null and no server round trip from here.
        if (showSyncGif && getTheApp().isConnected().isConnected()) {
            getTheVM().syncCheckOnLaunch(eventId);
        } else {
            getTheVM().processSyncCheckOnLaunch(null, eventId);
        }
    }
    
    /**
     * Continues the chain started by loadEventAfterFirstTimeLogin, always with the sync indicator
     * requested.
     */
    void didSyncDataOnSetupEvent(int eventId, Cookie cookie) {
        loadEvent(eventId, true);
    }
	
	/**
	 * Starts the post-login sync. didSyncDataOnSetupEvent then leads to loadEvent with showSyncGif
	 * true.
	 */
	public static void loadEventAfterFirstTimeLogin(int eventId) {
        Cookie cookie = new Cookie("", eventId);
        vMgr.syncDataOnSetupEvent(eventId, cookie);
	}

    /**
     * The master event in an app that is not standalone logs in with layout 12001316; every other
     * case uses 12000584. The id is placed in the cookie and passed as the first argument,
     * followed by the "app" key and the device IMEI id. The reply goes to a new LoginHandler.
     * Exceptions are only printed, so a failed call leaves the screen as it was.
     */
    public static void doAnonymousLogin(int eventId) {
        int LoginlayoutId;

        if (eventId == getMasterEventId() && !Application.isEventApp()) {
            LoginlayoutId = 12001316;
        } else {
            LoginlayoutId = 12000584;
        }

        String appkey = "app";
        String imei = getTheApp().getDeviceInfo().getDeviceIMEIId();

        Cookie cookie = new Cookie("EZREADER_LOGIN_ANONYMOUS", null, Integer.toString(LoginlayoutId), eventId);
        String api = "EZREADER_LOGIN_ANONYMOUS";
        try {
            LoginHandler cb = new LoginHandler();
            CommMgr.execute(true, cookie, api, cb, new Object[]{ Integer.toString(LoginlayoutId), appkey, imei});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	
	
	/**
	 * Cancels any running sync scheduler and starts a new one with 0 and the raw interval, without
	 * the ×1000 that loadHomeScreen and resetSchedulers apply. It then shows the home screen.
	 */
	public static void didRegister()
	{
		if (VMScheduler != null) { VMScheduler.cancel(); }
		
        VMScheduler = new Scheduler(vMgr, 0, StoreMgr.getGlobalConfig(getMasterEventId()).GetMCAutoSyncInterval());
		loadHomeScreen();		
	}
	
	/**
	 * Always writes "1" to config key 2 on the master event. Navigation happens only when
	 * auto-sync is off: the master event goes to loadHomeScreen, and any other event loads its own
	 * home layout.
	 */
	public static void didSyncData(int eventId) {
	    Trace.WriteInfo("App", "before didSyncData");
	    getTheConfigMgr().setValue(2, "1", getMasterEventId());
	    
	    if(!isAutoSyncEnabled()) {
	        // Load Home screen if auto-sync is not enabled
	        if (eventId == getMasterEventId()) {
	        	loadHomeScreen();
                } else {
                    try {
                        getTheLM().Load(getHomeLayoutId(eventId), null, eventId);
                    } catch (RenvoliaException e) {
                        e.printStackTrace();
                    }
                }
	    }
	}
	
	public static boolean isAlive()
	{
		return true;
	}
	
	public static Object getHomeScreenInfo()
	{
		return homeScreenInfo;
	}
	
	public static void setHomeScreenInfo(Object screenId)
	{
		homeScreenInfo = screenId;
	}
	
	/**
	 * The default is layout 12000584. When registration is allowed and the credential store holds
	 * no user, layout 12001154 is loaded instead.
	 */
	private static void loadFirstScreen() {
		
		int firstLayoutId = 12000584; // first layout id
		
		try {
			if (appAllowRegister) {
				String registeredUser = StoreMgr.CredentialStore
						.GetUser(StoreMgr.getDevStore(getMasterEventId()));
				if (registeredUser == null || registeredUser.equals("")) {
					firstLayoutId=12001154;
				}
			}
			
			lm.Load(firstLayoutId, null, getMasterEventId());
			
		} catch (RenvoliaException e) {
            RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
	} 
	
	/**
	 * Registers for push notifications only when online.
	 */
	static void loadHomeScreen()
	{

		IDevUtil.ConnectStatus cs = getTheApp().isConnected();

        if(cs.isConnected()) {
        	getTheApp().registerForPN();
        }

        
        // The old scheduler is cancelled before the replacement is assigned, so only one auto-sync
        // scheduler stays referenced.
        if (VMScheduler != null)
			VMScheduler.cancel();
        
        VMScheduler = new Scheduler(vMgr, ((StoreMgr.getGlobalConfig(getMasterEventId()).GetMCAutoSyncInterval())* 1000),
        		((StoreMgr.getGlobalConfig(getMasterEventId()).GetMCAutoSyncInterval())* 1000));
		// With the skip-master flag set, the event list logic runs and may jump straight into a
		// single event instead of showing the master home layout.
		if (appSkipMasterLogin) {
		    skipMasterAppAndGoToEventsList(false);
		} else {
		    try {
		        LayoutManager lm = getTheLM();	
		        lm.Load(Application.getHomeLayoutId(Application.getMasterEventId()), null, Application.getMasterEventId());
		        
		    } catch (RenvoliaException e) {
		        RenvoliaException.InnerException(e);
		        e.printStackTrace();
		    }
		}
	}

	 /**
	  * Runs filter 12003885 on the master event. Values are filled only when it returns exactly
	  * one row with exactly four columns; each column is parsed by Utilities.IntegerFromString
	  * with 0 as the second argument. In every other case, including an exception, the map is
	  * empty, and skipMasterAppAndGoToEventsList checks for that by requiring a size of 4.
	  */
	 public static HashMap<String, Integer> getEnabledEventsInfo() {
         HashMap<String, Integer> retValues = new HashMap<String, Integer>();

         try {

             Vector args = new Vector();
             DAOInstanceData returnValues = FilterRequestLocal.RunFilter(12003885,
                    args, masterEventId);

             if ((null != returnValues)
                     && (null != returnValues.RecordList)
                     && (1 == returnValues.RecordList.size())) {
                 DAOInstanceData row = (DAOInstanceData) returnValues.RecordList.elementAt(0);
                 if ((null != row.DataList) && (4 == row.DataList.size())) {
                     retValues.put("eventActiveInServer",  Utilities.IntegerFromString(((DAOPropertyData) row.DataList.elementAt(0)).Value, 0));
                     retValues.put("eventSelectedInDevice",  Utilities.IntegerFromString(((DAOPropertyData) row.DataList.elementAt(1)).Value, 0));
                     retValues.put("numberOfEnabledEvents",  Utilities.IntegerFromString(((DAOPropertyData) row.DataList.elementAt(2)).Value, 0));
                     retValues.put("eventIdOfEnabledEvent",  Utilities.IntegerFromString(((DAOPropertyData) row.DataList.elementAt(3)).Value, 0));
                 }
             }
         } catch (Exception e1) {
             e1.printStackTrace();
             Trace.WriteInfo("ActionRequestLocal.getEventAttributes" , e1.getMessage());
         }
         return retValues;
     }

    
    /**
     * With showListAlways true, the auto-selection is skipped and the list layout 12001314 always
     * loads.
     */
    static void skipMasterAppAndGoToEventsList(Boolean showListAlways) {
        int layoutId = 12001314;
        
        if (!showListAlways) {
            int eventActiveInServer, eventSelectedInDevice, numberOfEnabledEvents, eventIdOfEnabledEvent;

            eventActiveInServer = eventSelectedInDevice = eventIdOfEnabledEvent = -1;
            numberOfEnabledEvents = 0;

            HashMap<String, Integer> retValues = getEnabledEventsInfo();

            if ((null != retValues) && (4 == retValues.size())) {
                
                eventActiveInServer = retValues.get("eventActiveInServer");
                eventSelectedInDevice = retValues.get("eventSelectedInDevice");
                numberOfEnabledEvents = retValues.get("numberOfEnabledEvents");
                eventIdOfEnabledEvent = retValues.get("eventIdOfEnabledEvent");
            }
                        
            // Example: active 55 and selected 55 select event 55. Active 55, selected 60 and one
            // enabled event 77 select 77. An empty map leaves -1 and 0, so the list is shown.
            if (eventActiveInServer > 0 && (eventActiveInServer == eventSelectedInDevice)) {
                selectEvent(eventActiveInServer); // if event selected in device is active in server take the user directly to that event
                return;
            }
            else if (1 == numberOfEnabledEvents && eventIdOfEnabledEvent > 0) {
                selectEvent(eventIdOfEnabledEvent); // if only one event enabled , take the user directly to that event
                return;
            }
        }

        try {
            // show the event list screen
            LayoutManager lm = getTheLM();	
            lm.Load(layoutId, null, getMasterEventId());
            
        } catch (RenvoliaException e) {
            RenvoliaException.InnerException(e);
            e.printStackTrace();
        }
    }

    
	/**
	 * Adjusts the layout stack for returning to the master home, then always shows the event list.
	 */
	public static void switchEvent(){
		
		LayoutManager lm = getTheLM();		
		lm.manageStackForRevertToMasterHome();
	
		skipMasterAppAndGoToEventsList(true);
	}
	
	public static Vector getCustomStack()
	{
		return customStack;
	}
	
	/**
	 * Peeks at the top element without removing it, and returns null when the stack is empty.
	 */
	public static Object LastElementofCustomStack()
	{
		Object obj = null;
		synchronized (_syncCustomStack) {
			int indexOfVectorElement = Application.customStack.size() - 1;
			if (indexOfVectorElement < 0) {
				obj = null;
			} else {
				obj = Application.customStack.elementAt(indexOfVectorElement);
			}
		}
		return obj;
		
	}

	public static int sizeOfCustomStack()

	{
		synchronized (_syncCustomStack) {
			return Application.customStack.size();
		}
		
	}


	/**
	 * Pops the top element under the lock, and returns null without change when the stack is
	 * empty.
	 */
	public static Object RemoveFromCustomStack()
	{
		Object obj = null;
		synchronized (_syncCustomStack) {
			int indexOfVectorElement = Application.customStack.size() - 1;
			if (indexOfVectorElement < 0) {
				obj = null;
			} else {
				obj = Application.customStack.elementAt(indexOfVectorElement);
				Application.customStack.removeElementAt(indexOfVectorElement);
			}
		}
		return obj;
		
	}
	
	/**
	 * Removes the element only when the index is below the size and the element is non-null;
	 * otherwise it returns null and nothing changes. A negative index passes the size check, and
	 * elementAt then throws.
	 */
	public static Object RemoveFromCustomStack(int index) {
		synchronized (_syncCustomStack) {
			Object obj = null;
			if (Application.customStack.size() > index
					&& (Application.customStack.elementAt(index)) != null) {
				obj = Application.customStack.elementAt(index);
				Application.customStack.removeElementAt(index);
			}
			
			return obj;
		}
		
	}

	public static void addToCustomStack(Object obj)
	{
		synchronized (_syncCustomStack) {
			Application.customStack.addElement(obj);
		}
		
	}
	
	public long getSchdeulerThrdId()
	{
		return _schedulerThrdId;
	}
	
	private static String CONFIGSELECT = "select id, value from config where id in (3, 4, 6) ";	
	
	private static String CONFATTRIBUTELOGIN = "SELECT NeedsLogin FROM Conference WHERE Id = @Pm1";
	
    private static String CONFATTRIBUTESPONSOR = "SELECT HasSponsor FROM Conference WHERE Id = @Pm1";
    
    private static String CONFATTRIBUTEAPPNAME = "SELECT MobileAppName FROM Conference WHERE Id = @Pm1";
    
    /**
     * Runs raw SQL with the event id as its parameter against the master event's store. It returns
     * the first column of the first row, or "" when there is no row.
     */
    public static String eventAppName(int eventId)
    {
        String value = "";
    	
        DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(CONFATTRIBUTEAPPNAME, new String[] {Integer.toString(eventId)}, getMasterEventId());
        if (idata.RecordList != null && idata.RecordList.size() > 0) {
            idata = (DAOInstanceData)idata.RecordList.elementAt(0);
            DAOPropertyData propdata = (DAOPropertyData)idata.DataList.elementAt(0); // MobileAppName
            value = propdata.Value;
        }
    	return value;
    }
    
    /**
     * The SQL text comes from the offline helper under id 12002326 and is run on the master store.
     * With no row, the value defaults to "1", which makes eventNeedsLogin true.
     */
    public static String eventNeedsLoginValue(int eventId)
    {
        String value = "1";
        
        String localSQL = getTheOfflineHelper().getLocalSQL(12002326);        
        DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(localSQL, new String[] {Integer.toString(eventId)}, getMasterEventId());
        
        if (idata.RecordList != null && idata.RecordList.size() > 0) {
            idata = (DAOInstanceData)idata.RecordList.elementAt(0);
            DAOPropertyData propdata = (DAOPropertyData)idata.DataList.elementAt(0); // NeedsLogin;
            value = propdata.Value;
        }
    	
    	return value;
    }
    
    /**
     * "0" and "2" give false; "1" or any other text gives true. selectEventCompletion therefore
     * logs a tokenless "2" event in anonymously, and eventNeedsOnDemandLogin later lets didLogin
     * resume a stored layout for it.
     */
    public static boolean eventNeedsLogin(int eventId) {
        String value = eventNeedsLoginValue(eventId);
        
        boolean needsLogin = true;
        if (value.equals("0") || value.equals("2")) {
            needsLogin = false;
        }
        return needsLogin;
    }
    
    // Special case for on-demand login handling
    public static boolean eventNeedsOnDemandLogin(int eventId) {
        String value = eventNeedsLoginValue(eventId);
        
        boolean onDemand = false;
        
        if (value.equals("2")) {
            onDemand = true;
        }
        
        return onDemand;
    }
    
    /**
     * The SQL comes from offline helper id 12002396. It reads the sixth column (index 5) of the
     * first row, and only the value 1 gives true. With no row it returns false; non-numeric text
     * makes parseInt throw.
     */
    public static boolean eventIsActive(int eventId)
    {
        boolean isActive = false;
        
        String localSQL = getTheOfflineHelper().getLocalSQL(12002396);
        DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(localSQL, new String[] {Integer.toString(eventId)}, getMasterEventId());
        if (idata.RecordList != null && idata.RecordList.size() > 0) {
            idata = (DAOInstanceData)idata.RecordList.elementAt(0);
            DAOPropertyData propdata = (DAOPropertyData)idata.DataList.elementAt(5); // IsEventActive;
            if (Integer.parseInt(propdata.Value) == 1) {
                isActive = true;
            }
        }
        return isActive;
    }
    
    /**
     * currentEventId is set first, so getAttendeeType and didLogin already see this event while
     * the store is being prepared. The store is created only if absent, then its schema is checked
     * and its app features updated. selectEvent runs this off the UI thread.
     */
    static void setupEvent(int eventId) {
        currentEventId = eventId;
        
        // init event store if it does not exist
        if (StoreMgr.getDevStore(eventId) == null) {
            StoreMgr.initEventStore(eventId);
        }   
        
        vMgr.checkSchemaForEvent(eventId);
        
        IDevStore eventStore = StoreMgr.getDevStore(eventId);
        AppFeatures.updateAppFeaturesToStore(eventStore);
    }
    
    /**
     * Ignores ids of 0 or less and selects the event with the register flag set.
     */
    public static void selectEventForRegistration(int eventId) {
        if (eventId > 0) {
            selectEvent(eventId, true);
        }
    }
    
    public static void selectEvent(int eventId) {
        selectEvent(eventId, false);
    }

	/**
	 * Ids of 0 or less do nothing.
	 */
	public static void selectEvent(int eventId, boolean shouldRegister) {
		if (eventId > 0) {
		    // Clear the postLoginLayout and Context on event selection.
		    Application.getTheLM().setPostLoginLayout(-1);		        
		    Application.getTheLM().setPostLoginContext(null); 
		    
		    Boolean firstLoad = false;
		    
		    // 'unable to connect' alert box when the event store is missing and there is no connection
            try {
                boolean dbFileExists = StoreMgr.checkDataBaseFileExistence(eventId);
                
                // A missing database file marks this as a first load, which later makes loadEvent
                // show the sync indicator. When offline, only a dialog with an empty callback
                // appears, and event setup still continues.
                if (!dbFileExists){
                    firstLoad = true;
                    
                    boolean isConnected = getTheApp().isConnected().isConnected();
                    
                    if (isConnected == false) {
                        IDevConfirmation confirmation = getTheApp().GetDeviceFactory().GetConfirmation();
                        confirmation.showDialog("Unable to connect to the server. Please try again when there is network coverage",
                        6, new ICallBack () {
                            @Override
                            public void Call(CallContext callerContext, Object state)
                            {
                            }
                        });
                    } 
                }
            } catch (Exception e) {
                RenvoliaException.InnerException(e);
                e.printStackTrace();
            }
            		    
		    // Copied into final locals so the anonymous AsyncTask can read them.
		    final int eventIdToBeLoadedLocal = eventId;
		    
		    final Boolean shouldRegisterLocal = shouldRegister ;
		    
		    final Boolean firstLoadLocal = firstLoad;
		    
		    // doInBackground runs setupEvent off the UI thread. onPostExecute then runs
		    // selectEventCompletion on the UI thread, so navigation waits until setup is done.
		    AsyncTask<Void, Void, Void> asyncTask =
		        new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
                    // do actual event setup in background thread instead of UI thread.
                    Application.setupEvent(eventIdToBeLoadedLocal);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

				        Application.selectEventCompletion(eventIdToBeLoadedLocal, shouldRegisterLocal,firstLoadLocal);
				}
		    	
		    };
		    
		    asyncTask.execute(new Void[0]);
		}
	}
	
	public static void selectEventCompletion(int eventId, boolean shouldRegister, boolean firstLoad) {
	    // Storing the id under key 1004 for the master event lets getSelectedEvent restore this
	    // event on the next init.
	    configMgr.setValue(1004, Integer.toString(eventId), getMasterEventId());
	    
	    Application.getTheVM().setSyncInProgress(false);
        
        boolean needsLogin = eventNeedsLogin(eventId);
        
        // Login-requiring events load layout 12000584. Events that need no login get an anonymous
        // login. Events already logged in go straight to loadEvent.
        if (shouldLogin(eventId)) {
            if (needsLogin) {
                try {
                    getTheLM().Load(12000584, null, eventId);
                } catch (RenvoliaException e) {
                    e.printStackTrace();
                }
            } else {
                doAnonymousLogin(eventId);
            }
        } else {
            loadEvent(eventId, firstLoad);
        }
	}
	
	/**
	 * A null or non-numeric value makes parseInt throw, and the exception is swallowed, leaving
	 * -1.
	 */
	public static int getSelectedEvent() {
	    int selectedEvent = -1;
	    String value = configMgr.getValue(1004, getMasterEventId());

	    try {
	        selectedEvent = Integer.parseInt(value);
	    } catch (Exception e) {
	        // do nothing
	    }

	    return selectedEvent;
	}
	
	/**
	 * Reads HasSponsor for the event from the master store. It is true only when the first column
	 * is 1; a missing row or any exception gives false.
	 */
	public static boolean eventHasSponsor(int eventId) {
        boolean ret = false;
        try {
        	DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(CONFATTRIBUTESPONSOR, new String[] {Integer.toString(eventId)}, getMasterEventId());
        	if (idata.RecordList != null && idata.RecordList.size() > 0) {
        		idata = (DAOInstanceData)idata.RecordList.elementAt(0);
        		DAOPropertyData propdata = (DAOPropertyData)idata.DataList.elementAt(0); // HasSponsor
        		String value = propdata.Value;
        		
        		if (Integer.parseInt(value) == 1) {
        			ret = true;
        		}
        	}
        } catch(Exception e) {
        	
        }
        return ret;
    }

    public static boolean useSQLiteEncryption() {
        return useSQLiteEncryption;
    }
    
    /**
     * For each poll row from filter 12004883, the poll id and target expression are read. The
     * expression is resolved against the current user, and the user is added to or removed from
     * that poll's targets under object type 23009. Results are cached per distinct expression, so
     * each query runs once. An exception stops the loop silently, and rows already processed keep
     * their changes.
     */
    public static void ResolvePollWithTarget(int eventId) {
        final int POLL_WITH_PARAM = 12004883;
        try {
            Vector args = new Vector(); 
            args.addElement(Integer.toString(getUserId(eventId)));
            DAOInstanceData idata = FilterRequestLocal.RunFilter(POLL_WITH_PARAM, args, eventId);
            HashMap<String, Integer> expressions = new HashMap<String, Integer>();
            if (idata != null && idata.RecordList != null && idata.RecordList.size() > 0) {
                for (int i = 0; i < idata.RecordList.size(); i++) {
                    DAOInstanceData innerData = (DAOInstanceData) idata.RecordList.elementAt(i);
                    DAOPropertyData propdata = (DAOPropertyData) innerData.DataList.elementAt(0); // pollID
                    int pollID = Integer.parseInt(propdata.Value);
                    propdata = (DAOPropertyData) innerData.DataList.elementAt(1); // targetSQL
                    String sqliteQuery = propdata.Value;
                    propdata = (DAOPropertyData) innerData.DataList.elementAt(2);
                    int objectMasterId = Integer.parseInt(propdata.Value); // objectMasterId
                    if (!expressions.containsKey(sqliteQuery)) {
                        expressions.put(sqliteQuery, ResolveTargetFilter(sqliteQuery, eventId));
                    }
                    AddRemoveTargetUser(23009, pollID, expressions.get(sqliteQuery), eventId);
                }
            }

        } catch (Exception e) {
        }
    }
   

   /**
    * Wraps the expression in parentheses after an Id match on the current user. It returns 1 when
    * that user's row comes back, and -1 otherwise or on any exception. These values match the add
    * and remove operations of AddRemoveTargetUser.
    */
   private static int ResolveTargetFilter(String expression, int eventId) {
        int returnValue = -1;
        String RESOLVETARGETUSER = "SELECT Id FROM Attendee WHERE Id = @Pm1 AND ("
                + expression + ")";
        try {
            DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(RESOLVETARGETUSER, new String[]{ Integer.toString(getUserId(eventId))}, eventId);
            if (idata.RecordList != null && idata.RecordList.size() > 0) {
                idata = (DAOInstanceData) idata.RecordList.elementAt(0);
                DAOPropertyData propdata = (DAOPropertyData) idata.DataList.elementAt(0);
                String value = propdata.Value;
                if (Integer.parseInt(value) == getUserId(eventId)) {
                    returnValue = 1;
                }
            }
        } catch (Exception e) {
        }
        return returnValue;
    }
   

    /**
     * Passes object type, instance id and current user id as filter arguments. Operation 1 runs
     * filter 12004884, -1 runs 12004974, and any other value does nothing. Exceptions are
     * swallowed.
     */
    public static void AddRemoveTargetUser(int objectType, int instanceId, int operation, int eventId) {
        int ADDTARGETUSER = 12004884;
        final int REMOVETARGETUSER = 12004974;
        final int add = 1;
        final int remove = -1;
        try {
            Vector args = new Vector();
            args.addElement(Integer.toString(objectType));
            args.addElement(Integer.toString(instanceId));
            args.addElement(Integer.toString(getUserId(eventId)));
          
            if (operation == add) {
             FilterRequestLocal.RunFilter(ADDTARGETUSER, args, eventId);
               
            } else if (operation == remove) {
            FilterRequestLocal.RunFilter(REMOVETARGETUSER, args, eventId);
             
            }

        } catch (Exception e1) {

        }
    }
}
