/*
 * Keeps the device's local store in step with the server, one object type at a time. The per-type
 * SQL read from MCSyncObject decides how rows are existence-checked, inserted, updated and
 * deleted, and a per-type timestamp kept in the version store under "<objectType>_0" tells the
 * server where the last sync stopped. A round starts with a schema check (checkSchemaWithKey,
 * answered in processSchemaResponse) whose key picks the follow-up: 6 for launch, 7 for the
 * scheduler timer, 8 for the user's sync request. Server answers come back through Notify, which
 * dispatches on the method name in the request cookie; a per-type request raises syncCounter, its
 * answer, failure or skip lowers it in processDataSync2, and the closing step for the sync key
 * runs when the count is back at zero. Forward sync sends locally gathered rows up and applies the
 * reply through a per-type update filter, and two SyncRunningObjTable instances throttle both
 * directions, one for the master event and one for any other event.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDEventManager;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOADTLayout;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Server replies for every request sent with this as the listener arrive in Notify; runTask is the
 * entry point for timed syncs.
 */
public class VersionMgr implements INotify, ICustomRunnable {

    /**
     * Static monitor shared by all instances; it guards the schema check, syncCounter, the sync
     * interval map, the SyncRunningObjTable maps and the whole request loop in syncData, so a
     * response handled on another thread waits until a round's requests are all issued.
     */
    private static Object lock = new Object();
    /**
     * Guards fwdsyncInProgress so the forward sync body runs for one caller at a time.
     */
    private static Object fwdsynclock = new Object();
    /**
     * Prefix only; getSyncInfo appends a parenthesised list of quoted "<id>_0" keys and later
     * reads column 1 (id) and column 2 (data) of each row.
     */
    private static String VERSIONSELECT = "SELECT autoid,id,data,access from versionstore where id in ";
    /**
     * Column order matters: prepareSyncObjects reads the columns by position in exactly this
     * order. The single parameter is the database type, 1 or 2.
     */
    private static String SYNCOBJSELECT = "SELECT cObjectType,cSchemaSQL, cExistenceSQL, cInsertSQL,cUpdateSQL,cDeleteSQL,cForwardSyncSQL,cForwardSyncUpdateFilter,cRunSchema,cNeedsLogin from MCSyncObject where cClientDB = ?";
    /**
     * Column 0 is the object type and column 1 the interval; canRun multiplies the interval by
     * 1000, so it is in seconds.
     */
    private static String SYNCOBJINTERVALSELECT = "SELECT cObjectType, cSyncInterval from MCSyncObjectExt";
	/**
	 * Each progress flag has its own monitor so reads and writes from different threads see the
	 * latest value.
	 */
	private static Object SyncProgresslock = new Object();
    private static Object UASyncProgresslock = new Object();
    private static Object SchemaCheckProgressLock = new Object();
    /**
     * The four arrays are sized to the MCSyncObject row count and filled from the front, so unused
     * trailing slots stay null; removeNullsIntgr cuts them off at the first null. They are static,
     * so every instance sees the lists from the last prepareSyncObjects call.
     */
    private static Integer[] syncObjectIds = null;
    private static Integer[] syncObjectIdsNoLogin = null;
    private static Integer[] syncObjectIdsFwdSync = null;
    private static Integer[] syncObjectIdsFwdSyncNoLogin = null;
	/**
	 * Local filter ids used by RemoveFromGoogleCalendar to read the details of a deleted calendar
	 * event or ASH schedule before it is removed from the device calendar.
	 */
	public static int FID_MC_CALENDAREVENT_DETAILS = 12002622;
	public static int FID_MC_ASHSCHEDULE_DETAILS = 12002637;
	/**
	 * Object types that processDataSync copies into, or removes from, the device calendar.
	 */
	public static int OBJID_ASH_SCHEDULE = 12000129;
	public static int OBJID_CALENDAREVENT = 12000043;
    private boolean UAsyncInProgress;
    /**
     * Bit 1 is set when a sync of object type 30 changed the highlighted event to one the user is
     * not already in; checkIfPromptedForUserActionDeclined tests it, shows the prompt and resets
     * it to 0.
     */
    int promptForUserActionWhenSyncDone;
    private boolean schemaCheckInProgress;
    private boolean syncInProgress;
    /**
     * Reset to -1 before each updateData call in processDataSync; when it is 1 afterwards the
     * attendee manager is re-initialised and, for type 23001, the poll user is resolved.
     */
    public int loggedInAttndUpdated = -1;
    /**
     * Set by syncs of calendar events, type 23009 and updated logged-in attendees; when a round
     * closes, processDataSync2 clears it and enqueues ResolvePollWithTarget.
     */
    public boolean resolvePollUser = false;
    /**
     * syncROT throttles the master event, syncROT2 every other event; the choice is always made by
     * comparing eventId with the master event id.
     */
    private SyncRunningObjTable syncROT = new SyncRunningObjTable();
    private SyncRunningObjTable syncROT2 = new SyncRunningObjTable();
    /**
     * The callback and cookie of a key 4 (on-action) sync; syncCookie also carries the cookie of a
     * key 11 setup sync. Both are cleared once the delegate has been told.
     */
    private INotify syncDelegate = null;
    private Cookie syncCookie = null;
	private boolean syncRequired = false;
	/**
	 * Holds the scheduler id given to runTask while a timed round runs and goes back to -1 when
	 * the round ends, so -1 means no timed round is active.
	 */
	private long _schedulerThrdId = -1;	
    /**
     * Holds each type's cInsertSQL, keyed by the object type as a decimal string; a type with an
     * entry here is the test processDataSync uses before writing rows.
     */
    private Hashtable mapUpdateSql = new Hashtable();
    /**
     * Holds each type's cUpdateSQL under the same string keys.
     */
    private Hashtable mapUpdateSql1 = new Hashtable();
    private Hashtable mapDeleteSql = new Hashtable();
    private Hashtable mapExistsSql = new Hashtable();
    /**
     * Holds the counter SQL for types 23007 and 10058; several statements are joined with "@#" and
     * processDataSync binds the i-th count of the fourth response record to the i-th statement.
     */
    private Hashtable mapNotificationsSql = new Hashtable();
    /**
     * Only types with non-blank forward sync SQL get an entry; the SQL is stored trimmed.
     */
    private Hashtable mapForwardSyncSql = new Hashtable();
    /**
     * Every type gets an entry, "-1" when cForwardSyncUpdateFilter is blank;
     * processFwdSyncResponse parses it back to a filter id.
     */
    private Hashtable mapForwardSyncUpdateFilter = new Hashtable();
    /**
     * Keyed by Integer, unlike the string-keyed SQL maps; getSyncIntervalForObject falls back to
     * the global interval for types missing here.
     */
    private Hashtable mapSyncInterval = new Hashtable();
    /**
     * Created only when config value 7 is 2; Notify then queues CU_GET_MODIFIEDOBJECTS_TS replies
     * here for the VersionRequests thread instead of processing them inline.
     */
    BlockingQueue _blockingQueue = null; 
    /**
     * Needed only as the outer instance for creating StoreMgr.VersionStore.VersionInfo objects in
     * UpdateVersionManager.
     */
    StoreMgr.VersionStore sMgr;

    private boolean fwdsyncInProgress;

    /**
     * Number of per-object requests still open in the current round; raised in syncData(int, ...)
     * and in the skip paths, lowered in processDataSync2, and a round closes when it reaches zero.
     */
    private int syncCounter;
    /**
     * Runs at construction and again after a schema change touched the MC sync tables; the
     * definitions must be loaded before the intervals because both come from the local database
     * just updated.
     */
    protected void loadMCSyncObjects()
    {
    	prepareSyncObjects();
        InitializeSyncInterval();
    }

    /**
     * With config value 7 equal to 2 the queue is created before the consumer thread starts, since
     * VersionRequests.Run dequeues from _blockingQueue straight away.
     */
    public VersionMgr() {

        if( Application.getTheConfigMgr().getIntValue(7) == 2)
        {
            _blockingQueue = new BlockingQueue();
            VersionRequests versionRequests = new VersionRequests();
            ThreadMgr.Execute(false, null, null, versionRequests);
        }

        // The store must be usable here, because loadMCSyncObjects reads MCSyncObject from the
        // local database.
        sMgr = new StoreMgr.VersionStore();
        loadMCSyncObjects();
        
        // All three progress flags start cleared and syncCounter at zero, so the first check or
        // sync is not treated as a duplicate.
        setSyncInProgress(false);
        fwdsyncInProgress = false;
        setSchemaCheckInProgress(false);
        syncCounter = 0;
    }

    /**
     * Sends the device id to CU_REGISTER_MOBILE_DEVICE; the reply reaches processRegisterDevice
     * through Notify. A failure to send is swallowed, so no registration follows it.
     */
    public void registerDevice() {
        String deviceId = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
        Cookie cookie = new Cookie("CU_REGISTER_MOBILE_DEVICE", Application.getMasterEventId());
        try {
            CommMgr.execute(false, cookie, "CU_REGISTER_MOBILE_DEVICE", this,
                    new Object[] { deviceId });

        } catch (Exception ex) {
        }
    }
    /**
     * Rebuilds the sync lists and the per-type SQL maps from MCSyncObject. The maps are added to,
     * not cleared, so a reload overwrites each listed type's entries. Example: three rows a, b, c
     * where only a has cNeedsLogin 0 and only b has forward sync SQL gives syncObjectIds [a, b,
     * c], syncObjectIdsNoLogin [a, null, null] and syncObjectIdsFwdSync [b, null, null].
     */
    protected void prepareSyncObjects() {
		// load objects to sync that do /do not need login

		int deviceType = Application.getTheConfigMgr().getIntValue(7);
        // Database type 1 is used unless config value 8 is 2; it selects which client database's
        // rows are read and, further down, which notification SQL dialect is registered.
        int dbtype = 1;
        if(2 == Application.getTheConfigMgr().getIntValue(8))
        {
        	dbtype = 2;
        }

                String[] param = new String[1];
                param[0] = Integer.toString(dbtype);
                DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(SYNCOBJSELECT,param, Application.getMasterEventId());
                // With no rows the static arrays and notification SQL keep whatever an earlier
                // call set.
                if (idata.RecordList != null) {
                int size = idata.RecordList.size();

                // Each array gets room for every row so no bounds check is needed; its counter
                // marks the next free slot.
                syncObjectIds = new Integer[size];
                int syncObjectIdsCtr = 0;
                syncObjectIdsNoLogin = new Integer[size];
                int syncObjectIdsNoLoginCtr = 0;
                syncObjectIdsFwdSync = new Integer[size];
                int syncObjectIdsFwdSyncCtr = 0;
                syncObjectIdsFwdSyncNoLogin = new Integer[size];
                int syncObjectIdsFwdSyncNoLoginCtr = 0;

                Vector syncObjectIdsNew = new Vector();

                for (int i = 0; i < size; i++) {
                	int index = 0;
                    DAOInstanceData idata2 = (DAOInstanceData) idata.RecordList.elementAt(i);
                    // Columns are taken in SYNCOBJSELECT order by advancing index after each read,
                    // so adding or reordering a column there must be matched here.
                    DAOPropertyData propdata = (DAOPropertyData)idata2.DataList.elementAt(index++);
                    int objecttype = Integer.parseInt(propdata.Value);

                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String SchemaSQL = propdata.Value;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String ExistenceSQL = propdata.Value;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String InsertSQL = propdata.Value;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String UpdateSQL = propdata.Value;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String DeleteSQL = propdata.Value;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String ForwardSyncSQL = propdata.Value;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    // A blank or null filter stays -1 and is still stored for the type.
                    int ForwardSyncUpdateFilter = -1;
                    if(null != propdata.Value && !propdata.Value.equals(""))
                    {
                        ForwardSyncUpdateFilter = Integer.parseInt(propdata.Value);
                    }
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    if(null != propdata.Value)
                    {
                    	int RunSchema = Integer.parseInt(propdata.Value);
                    }
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    // A null cNeedsLogin counts as 0, so such a type is also offered before login.
                    int needsLogin = 0;
                    if(null != propdata.Value)
                    {
                    	needsLogin = Integer.parseInt(propdata.Value);
                    }

                    // Null existence and delete SQL become empty strings, so every type gets an
                    // entry in both maps; processDataSync skips deletes whose SQL is empty.
                    if (ExistenceSQL == null)
                    {
                        ExistenceSQL = "";
                    }

                    if (DeleteSQL == null)
                    {
                        DeleteSQL = "";
                    }
                
                    boolean addObject = true;

                    // On device type 2, type 12000116 stays out of the pull lists while its SQL is
                    // still registered and it can still be forward-synced.
                    if (objecttype == 12000116 && 2 == deviceType)
                    {
                        addObject = false;
                    }

                    if (addObject)
                    {
                    	// A type offered before login is also put in the full list, so
                    	// syncObjectIds is a superset of syncObjectIdsNoLogin.
                    	if(needsLogin == 0)
                    	{
                    		syncObjectIdsNoLogin[syncObjectIdsNoLoginCtr++] = new Integer(objecttype);
                    	}
                    	syncObjectIds[syncObjectIdsCtr++] = new Integer(objecttype);
                    }

                    if (ExistenceSQL != null)
                    {
                        mapExistsSql.put(Integer.toString(objecttype), ExistenceSQL);
                    }

                    if (InsertSQL != null)
                    {
                        mapUpdateSql.put(Integer.toString(objecttype), InsertSQL);
                    }

                    if (DeleteSQL != null)
                    {
                        mapDeleteSql.put(Integer.toString(objecttype), DeleteSQL);
                    }

                    if (UpdateSQL != null)
                    {
                        mapUpdateSql1.put(Integer.toString(objecttype), UpdateSQL);
                    }

                    // Whitespace-only forward sync SQL becomes empty and the type is left out of
                    // forward sync.
                    ForwardSyncSQL = (null == ForwardSyncSQL) ? null : ForwardSyncSQL.trim();
                    if(null != ForwardSyncSQL && ForwardSyncSQL.length() > 0)
                    {
                        ForwardSyncSQL = ForwardSyncSQL.trim();

                        // The same login split as for the pull lists applies to the forward sync
                        // lists.
                        if(needsLogin == 0)
                    	{
                    		syncObjectIdsFwdSyncNoLogin[syncObjectIdsFwdSyncNoLoginCtr++] = new Integer(objecttype);
                    	}
                    	syncObjectIdsFwdSync[syncObjectIdsFwdSyncCtr++] = new Integer(objecttype);
                        if(null != ForwardSyncSQL)
                        {
                            mapForwardSyncSql.put(Integer.toString(objecttype), ForwardSyncSQL);
                        }
                    }
                    // Written for every type, whether or not it has forward sync SQL.
                    mapForwardSyncUpdateFilter.put(Integer.toString(objecttype), Integer.toString(ForwardSyncUpdateFilter));

                } //for
                // Counter SQL is chosen by database type and is not read from MCSyncObject.
                if (2 == Application.getTheConfigMgr().getIntValue(8))
                {

                    // One statement for type 23007, so its notification record needs at least one
                    // value; for type 10058 the three "@#"-joined statements need at least three
                    // values, bound in order.
                    String msgSql = "select count from itemcounter where counter like 'msg' and attendeeId = @ctx _IOrR_ insert into itemcounter (counter, count, attendeeid) values ('msg', 0, @ctx) _IOrR_ update itemcounter set count = (isnull(count, 0) + ?) where counter like 'msg' and attendeeId = @ctx ";
                    mapNotificationsSql.put(Integer.toString(23007), msgSql);
                    String appt_sql = "select count(*) from itemcounter where counter like 'APS' and attendeeId = @ctx _IOrR_ insert into itemcounter (counter, count, attendeeid) values ('APS', 0, @ctx) _IOrR_ update itemcounter set count = (isnull(count, 0) + ?) where counter like 'APS' and attendeeId = @ctx  @#select count(*) from itemcounter where counter like 'APD' and attendeeId = @ctx _IOrR_ insert into itemcounter (counter, count, attendeeid) values ('APD', 0, @ctx) _IOrR_ update itemcounter set count = (isnull(count, 0) + ?) where counter like 'APD' and attendeeId = @ctx @#select count(*) from itemcounter where counter like 'APC' and attendeeId = @ctx _IOrR_ insert into itemcounter (counter, count, attendeeid) values ('APC', 0, @ctx) _IOrR_ update itemcounter set count = (isnull(count, 0) + ?) where counter like 'APC' and attendeeId = @ctx ";
                    mapNotificationsSql.put(Integer.toString(10058), appt_sql);
                }
                else if(1 == Application.getTheConfigMgr().getIntValue(8))
                {
                    // Database type 1 uses single INSERT OR REPLACE statements, again one for
                    // 23007 and three "@#"-joined ones for 10058.
                    mapNotificationsSql.put(Integer.toString(23007),
                    		"INSERT OR REPLACE INTO ItemCounter (Counter, Count, AttendeeId) VALUES ('MSG', case IFNULL((SELECT Count FROM ItemCounter WHERE Counter = 'MSG' and attendeeId = @ctx), 0) when 0 then 0 else 0 end +?, @ctx)");
                    String appt_sql = "INSERT OR REPLACE INTO ItemCounter (Counter, Count, AttendeeId) VALUES ('APS', case IFNULL((SELECT Count FROM ItemCounter WHERE Counter = 'APS'), 0) when 0 then 0 else 0 end +?, @ctx)"
                    + "@#INSERT OR REPLACE INTO ItemCounter (Counter, Count, AttendeeId) VALUES ('APD', case IFNULL((SELECT Count FROM ItemCounter WHERE Counter = 'APD'), 0) when 0 then 0 else 0 end +?, @ctx)"
                    + "@#INSERT OR REPLACE INTO ItemCounter (Counter, Count, AttendeeId) VALUES ('APC', case IFNULL((SELECT Count FROM ItemCounter WHERE Counter = 'APC'), 0) when 0 then 0 else 0 end +?, @ctx)";
                    mapNotificationsSql.put(Integer.toString(10058), appt_sql);
                }
                }
         
    }

    /**
     * Loads the per-type sync interval under the static lock; a bad row stops the loop, and what
     * was loaded before it stays in the map. Also called when type 12000104 has synced.
     */
    private void InitializeSyncInterval() {
        try {
            // Same lock that canRun holds while it reads intervals, so a reload never interleaves
            // with a throttle decision.
            synchronized (VersionMgr.lock) {

                DAOInstanceData idatainterval = StoreMgr.FilterResultStore.GetRowsForRawSQL(
                		SYNCOBJINTERVALSELECT, null, Application.getMasterEventId());
                int size2 = 0;
                if(null != idatainterval.RecordList)
                {
                	size2 = idatainterval.RecordList.size();
	                DAOInstanceData idata2;
	                DAOPropertyData propdata;
	                
	                for (int i = 0; i < size2; i++) {
	                	int index = 0;
	                    idata2 = (DAOInstanceData) idatainterval.RecordList.elementAt(i);
	
	                    propdata = (DAOPropertyData)idata2.DataList.elementAt(index++);
	                    // Integer.valueOf gives boxed keys that match the Integer passed to
	                    // getSyncIntervalForObject.
	                    Integer objecttype = Integer.valueOf(propdata.Value);
	
	                    propdata = (DAOPropertyData)idata2.DataList.elementAt(index++);
	                    Integer interval = Integer.valueOf(propdata.Value);
	
	                    mapSyncInterval.put(objecttype, interval);
	
	                } // for
            	}
            }
        } catch (Exception ex) {
            RenvoliaException.InnerException(ex);
        }
    }

    /**
     * Returns the interval in seconds for a type, taking the global auto sync interval when the
     * type has no row or when reading it fails.
     */
    public int getSyncIntervalForObject(Integer ot) {
        int i;
        try {
            synchronized (VersionMgr.lock) {
                if (mapSyncInterval.containsKey(ot) == false) {
                    i = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCAutoSyncInterval();
                } else {

                    Integer ret = ((Integer) mapSyncInterval.get(ot));
                    i = ret.intValue();
                }
            }

        } catch (Exception e) {
            i = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCAutoSyncInterval();
        }

        return i;
    }

    /**
     * True between a sync check that found changes (processSyncCheck) and the end of the round
     * that synced them.
     */
    public boolean syncRequired()
    {
        return syncRequired;
    }
    
    /**
     * Function: getObjectsToDrop Calls CU_GET_MODIFIED_LAYOUTS with the ids
     * and timestamps of the layouts held on the device
     * 
     */
    public void getObjectsToDrop(int key) {
        try
        {
        	// When the app is not enabled no request is made; initialisation resumes straight
        	// away.
        	if(!Application.AppEnabled())
        	{
        		Application.init2();
        		return;
        	}

	        // The cookie's method is CU_GET_MODIFIEDOBJECTS while the call is
	        // CU_GET_MODIFIED_LAYOUTS; Notify sends both names to dropFromCache, and context1
	        // carries the key read there.
	        Cookie cookie = new Cookie("CU_GET_MODIFIEDOBJECTS",
	                Integer.toString(key), Application.getMasterEventId());
	
	        Vector vLists = null;
	        // Table 17 holds the layout versions written by UpdateVersionManager; no stored layout
	        // means nothing can be out of date, so initialisation resumes whatever the key.
	        vLists = StoreMgr.VersionStore.GetVersionInfoTable(17,StoreMgr.getDevStore(Application.getMasterEventId()));
	        if (vLists.size()==0)
	        {
	            Application.init2();
	        }
	        else
	        {
	        	String token = Application.getUserToken(Application.getMasterEventId());
	        	int userID = Application.getUserId(Application.getMasterEventId());
	        	// Logged in requires both a non-empty user token and a positive user id.
	        	boolean loggedIn = false;
	        	if(token != null && token.length() > 0 && userID > 0)
	        		loggedIn = true;
	        	
	        	DAOPropertyData propData = null;
	        	DAOInstanceData instanceData;
	        	Vector<Integer> ids = new Vector<Integer>();
	        	Vector<String> ts =  new Vector<String>();         
	            // Logged in, the layout ids come from column 0 of local filter 12005016 and no
	            // timestamps are sent, so tsArray is empty while idsArray is not.
	            if(loggedIn)
	            {
		            instanceData = FilterRequestLocal.RunFilter(
		            		12005016,new Vector(), Application.getMasterEventId());
		            if(instanceData.RecordList != null && instanceData.RecordList.size() > 0)
		            {
				            for(int i = 0; i < instanceData.RecordList.size(); i++)
				            {
		
				            DAOInstanceData tmpInstanceData = (DAOInstanceData)instanceData.RecordList.elementAt( i );
				            propData = (DAOPropertyData)tmpInstanceData.DataList.elementAt(0);
				            ids.add(Integer.parseInt(propData.Value));
				            }
		            }
	            }
	            else
	            {
	            	
	            	// Not logged in, ids and timestamps come from the stored version info, in
	            	// matching order; propData1 is built but only propData2 and propData3 feed the
	            	// lists.
	            	instanceData = new DAOInstanceData();
	            	instanceData.RecordList = new Vector<DAOInstanceData>();
	            		
		            for(int i = 0; i < vLists.size(); i++)
		            {		            	
		            	StoreMgr.VersionStore.VersionInfo vInfo = (StoreMgr.VersionStore.VersionInfo)vLists.elementAt(i);
		            	
		            	DAOPropertyData  propData1 = new DAOPropertyData(1200007203, null, Integer.toString(vInfo._objectType));
		            	DAOPropertyData  propData2 = new DAOPropertyData(1200007207, null, Integer.toString(vInfo._id));
		            	DAOPropertyData  propData3 = new DAOPropertyData(1200007205, null, vInfo._date);
		            	ids.add(Integer.parseInt(propData2.Value));
		            	ts.add(propData3.Value);
		            }
	            }
	            // Only a non-empty id list is sent; with key 2 and no ids, initialisation resumes
	            // without a request.
	            if(ids.size() > 0)
	            {
	            	Integer[] idsArray = new Integer[ids.size()];
	            	ids.toArray(idsArray);
	            	String[] tsArray = new String[ts.size()];
	            	ts.toArray(tsArray);
		            CommMgr.execute(false, cookie, "CU_GET_MODIFIED_LAYOUTS", this,
		            		new Object[]{idsArray, tsArray});
	            }
	            else if(key == 2)
	            {
	                // method added to resume initialization in App
	            	Application.init2();
	            }
	        }
        }
        catch ( Exception exp )
        {
                RenvoliaException.InnerException(exp);
        }
    } // function getObjectsToDrop ends

    /**
     * notify Dispatches the web service responses according to the method
     * stored in the cookie
     */
    public void Notify(ExecutionContext _ctx, Response _resp) {

        
        // Routes a reply by the method stored in its cookie. Branches that compare loggedInUserId
        // with the cookie's user id drop replies meant for a user who is no longer logged in for
        // that event.
        Cookie cookie =  _ctx.getCookie();
        String cookieMethod = cookie.getMethod();
        int userIdFromResp = cookie.getUserId();
        int loggedInUserId = Application.getUserId(cookie.getEventId());
        // Layout replies always go to dropFromCache, with no user check.
        if (cookieMethod.equals("CU_GET_MODIFIEDOBJECTS") || cookieMethod.equals("CU_GET_MODIFIED_LAYOUTS")) {
            dropFromCache(_resp, cookie);
        }
        else if(loggedInUserId == userIdFromResp && cookieMethod.equals("CU_GET_MODIFIEDOBJECTS_TS")) 
        {
            // Device type 2 hands the per-object reply to the VersionRequests thread via the
            // queue; type 1 processes it on this thread. Any other device type does nothing with
            // it.
            int deviceType = Application.getTheConfigMgr().getIntValue(7);
            if (deviceType == 2) {
                try {
                    _blockingQueue.enqueue(new ctxResp(_ctx, _resp));
                } catch (InterruptedException ex) {
                    RenvoliaException.InnerException(ex);
                    Trace.WriteInfo("VersionManager.Notify", ex.getMessage());
                    ex.printStackTrace();
                }
            }
            if (deviceType == 1) {
                // context1 holds the sync key set in syncData(int, ...), which decides how the
                // round closes.
                int key = Integer.parseInt(cookie.getContext1());
                Application.getTheVM().processDataSync(key, _resp, cookie.getEventId());
            }
        } else if(loggedInUserId == userIdFromResp && cookieMethod.equals("CU_GET_MODIFIED_OBJECTS_INFO")) {
            // Reply to a periodic sync check, listing the object types the server has newer data
            // for.
            processSyncCheck(_resp, cookie.getEventId());
        }
        else if (cookieMethod.equals("syncCheckOnLaunch")) {
            // Reply to the launch check; no user check is applied here.
            processSyncCheckOnLaunch(_resp, cookie.getEventId());
            
        }
        else if (cookieMethod.equals("CU_REGISTER_MOBILE_DEVICE")) {
            // Both registration methods share one handler.
            processRegisterDevice(_resp,cookie.getEventId());
            
        }
        else if (cookieMethod.equals("CU_REGISTER_DOGGY_DEVICE")) {
            processRegisterDevice(_resp,cookie.getEventId());
            
        }
        else if (cookieMethod.equals("CU_GET_MCSCHEMA")) {
               // Schema replies carry their key in context1; processSchemaResponse also clears the
               // in-progress flag.
               processSchemaResponse(_resp, cookie);
        }
        else if(loggedInUserId == userIdFromResp && cookieMethod.equals("CA_FORWARDSYNC"))
        {
                // Plain forward sync replies are applied only for the user that sent them.
                processFwdSyncResponse(_resp, cookie.getEventId()); 
        } 
        else if(cookieMethod.equals("SYNC_BEFORE_CUSTOMACTION"))
        {
                // Custom-action forward sync: the rows are applied first, then the INotify kept in
                // context2 is told with a null response so the action can go on.
                processFwdSyncResponse(_resp, cookie.getEventId());
                ((INotify)cookie.getContext2()).Notify(_ctx, null);
        }

    }

    /**
     * The return object is read as the new user id; only a positive id with no error or error code
     * 0 is stored and reported as registered.
     */
    void processRegisterDevice(Response response,int eventId){
        
            ErrorObject error = response.getError();
            
            int userId = ((Integer)response.getRetObject()).intValue();

            
            if(userId > 0 && (error == null || error._ErrorCode == 0)) {
                Application.setUserId(userId,0,eventId);
                Application.didRegister();
            }
        
    }
    
    /**
     * function getModifiedObjects checks the layouts on the device against
     * the server by calling getObjectsToDrop
     *
     */
    public void getModifiedObjects(int key) {
        // Kept as a separate entry point; processSchemaResponse calls it with keys 7 and 8.
        getObjectsToDrop(key);
    }//getModifiedObjects() ends

    /**
     * function UpdateVersionManager updates the version manager table with the
     * latest list of object instances from the server which are modified
     */
    public void UpdateVersionManager(int ObjectId, int ObjectInstanceId,
            String modifiedAt, int eventId) {
    	// The record keeps ObjectId, but the store key below always starts with 17, the table
    	// getObjectsToDrop reads.
    	StoreMgr.VersionStore.VersionInfo vInfo  = sMgr.new VersionInfo(ObjectId, ObjectInstanceId, modifiedAt);
        // Key format "17_<instanceId>", e.g. layout 345 is stored as "17_345"; a later write for
        // the same id replaces it.
        StoreMgr.VersionStore.Persist(Integer.toString(17).concat("_").concat( new Integer(ObjectInstanceId).toString()),vInfo, StoreMgr.getDevStore(eventId));
    }

    /**
     * function dropFromCache parses the web service response of
     * CU_GET_MODIFIED_LAYOUTS, persists the returned layouts and drops them from the layout
     * manager's cache, so that the next load of one shows the new one.
     * UpdateVersionManager updates the version manager table with the latest
     * list of object instances from the server which are modified
     */
    public void dropFromCache(Response resp, Cookie cookie) {

        // Parses a CU_GET_MODIFIED_LAYOUTS reply; an error in it is logged and the finally block
        // still resumes initialisation for key 2.
        ErrorObject err = resp.getError();
        
        ObjectTypes objectTypes = new ObjectTypes();
        
        int key = Integer.parseInt(cookie.getContext1());
        try {

            // Only an error code of 0 lets the layouts be applied.
            if (err.getErrorCode() == 0) {

                Object ret = resp.getRetObject();
                DAOADTLayout[] array = (DAOADTLayout[]) ret;
                for (int i = 0; array != null && i < array.length; i++) {
                    DAOADTLayout daoadtLayout = array[i];
                    // The raw web response is persisted before the layout is dropped from the
                    // layout manager's cache, so the next load reads the new copy.
                    StoreMgr.LayoutStore.Persist(daoadtLayout.Layout.Id, daoadtLayout.webResponse);
                    Application.getTheLM().dropLayout(daoadtLayout.Layout.Id);
                    // Recording the new modifiedAt means the next check sends this timestamp for
                    // the layout.
                    UpdateVersionManager(17, daoadtLayout.Layout.Id,
                            daoadtLayout.Layout.modifiedAt, Application.getMasterEventId());
                }
            }
        } catch (Exception ex) {
            RenvoliaException.InnerException(ex);
        } finally {
            // method added to resume initialization in App
            if (key == 2)
                Application.init2();
        }
    }// function ends

    /**
     * function removeObjectsAndResumeInit continues with initialization.
     */
    // method added to resume initialization in App
    public static void removeObjectsAndResumeInit(ObjectTypes objectTypes) {
        // Resumes initialisation; the objectTypes argument is not read.
        Application.init2();
    }

    /**
     * function syncData called by user
     */
    public void syncDataUser() {
        // The container is captured now, so the dialog is closed on the layout that was active
        // when it opened.
        final IDevContainer container = Application.getTheLM()
                .getActiveLayout().getContainer();
        IDevConfirmation confirmation = Application.getTheApp()
                .GetDeviceFactory().GetConfirmation();
        // Dialog id 4 must match the container.endDialog(4) call in the callback.
        confirmation
                .show(
                        "You have chosen to synchronize your device with the latest information on the server. This may take several moments, do you want to continue?",
                        4, new ICallBack() {
                            public void Call(CallContext callContext, Object data) {
                                Integer ret = (Integer) data;
                                container.endDialog(4);
                                // A result of 1 cancels; any other result hides the sync icon and
                                // starts the schema check, after which the user sync runs from
                                // didCheckSchemaOnUserAction.
                                if (1 != ret.intValue()) {
                                    Application.getTheLM()
                                            .getActiveLayout().getContainer()
                                            .showSync(false);
                                    syncDataOnUserActionConfirmed();
                                }
                            }
                        }, container);

    }

    /**
     * The user path always checks the schema first; syncing follows from processSchemaResponse
     * with key 8.
     */
    protected void syncDataOnUserActionConfirmed() {

            checkSchemaOnUserAction();
        
    }

    protected void checkSchemaOnUserAction() {

        checkSchemaWithKey(8);
    }

    /**
     * Follow-up for key 8: syncs the master event's type list with key 3, which forward-syncs
     * first in syncData1.
     */
    protected void didCheckSchemaOnUserAction() {
        int eventId = Application.getMasterEventId();

        syncData1(getObjectIdsToSync(eventId), 3, eventId);

    }
    /**
     * Applies one type's forward sync reply by running its update filter once per row, the row's
     * values as string arguments in column order. Rows with no data are skipped, and a failing row
     * is logged without stopping the others.
     */
    private void HandleFwdSyncResponse(int filterid, DAOInstanceData data, int eventId) {
        Vector args = null;
        DAOInstanceData rldata = null;
        if (data.RecordList != null) {
            int size = data.RecordList.size();
            for (int i = 0; i < size; i++) {
                rldata = (DAOInstanceData) data.RecordList.elementAt(i);
                if (null == rldata.DataList || rldata.DataList.size() <= 0)
                    continue;
                int datalistsize = rldata.DataList.size();
                args = new Vector();
                for (int col = 0; col < datalistsize; col++) {

                    args.addElement(((DAOPropertyData) (rldata.DataList.elementAt(col))).Value.toString());
                }
                try {
                    FilterRequestLocal.RunFilter(filterid, args, eventId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Trace.WriteInfo("VersionMgr.HandleFwdResponse", ex.getMessage());
                    
                }
            }
        }
    }

    /**
     * The notify is kept in context2 of the cookie; it is called after the reply in Notify, or
     * directly in ForwardSyncWithCookie when there is nothing to send.
     */
    public boolean ForwadSyncOnCustomAction(INotify notify, int eventId) {
        Cookie cookie = new Cookie("SYNC_BEFORE_CUSTOMACTION",
                "SYNC_BEFORE_CUSTOMACTION", notify, eventId);
        return ForwardSyncWithCookie(cookie,eventId);
    }

    public boolean DoForwardSync(int eventId) {

        int userid = Application.getUserId(eventId);
        // The cookie carries the user id so Notify can drop the reply if a different user is
        // logged in by then.
        Cookie cookie = new Cookie("CA_FORWARDSYNC", eventId, userid);
        
        return ForwardSyncWithCookie(cookie,eventId);
    }

    /**
     * Gathers each forward-sync type's local rows and sends them in one CA_FORWARDSYNC request.
     * Returns false only when a local query failed or the body threw; it returns true when another
     * forward sync is running or on device type 2, where nothing is sent.
     */
    public boolean ForwardSyncWithCookie(Cookie cookie, int eventId)
    {
        boolean ret = true;
        if (2 == Application
                .getTheConfigMgr().getIntValue(7)) {
            return ret;
        }

        
        // The run time is stamped before the duplicate check, so canFwdSync waits a full interval
        // even when this call ends up doing nothing.
        if(eventId == Application.getMasterEventId())
        {
            syncROT.UpdateFwdSyncRuntime();
        }
        else
        {
            syncROT2.UpdateFwdSyncRuntime();
        }
        synchronized (fwdsynclock) {
            // Other threads already wait on fwdsynclock, so the flag only turns away a re-entrant
            // call on the thread that is inside this block.
            if (fwdsyncInProgress == true) {
                return ret;
            }
            fwdsyncInProgress = true;

            try {
                int i;
                Vector v = new Vector();
                Integer id = null;
                // The type list comes from the master event's login state, while the SQL below
                // runs against eventId's store.
                Integer[] ObjectIds = getObjectIdsFwdSync(Application.getMasterEventId());
                for (i = 0; i < ObjectIds.length && ObjectIds[i] != null; i++) {
                    id = ObjectIds[i];
                    if (mapForwardSyncSql.containsKey(Integer.toString(id
                            .intValue()))) {
                        String sql = (String) mapForwardSyncSql.get(Integer
                                .toString(id.intValue()));

                        try {
                            // A type with no rows is not sent; a failing query marks the result
                            // false and the remaining types still run.
                            DAOInstanceData data = StoreMgr.FilterResultStore
                                    .GetRowsForRawSQL(sql, null, eventId);
                            // ObjectType travels with the rows so processFwdSyncResponse can pick
                            // the matching update filter.
                            data.ObjectType = id;
                            if (data.RecordList.size() > 0)
                                v.addElement(data);

                        } catch (Exception e) {
                            ret = false;
                            
                        }
                    }
                }
                DAOInstanceData fwdsyncdata = new DAOInstanceData();
                fwdsyncdata.RecordList = v;
                // With nothing to send no request is made, and only a custom-action cookie needs
                // an answer so its caller is not left waiting.
                if (v.size() > 0) {
                    try {
                        ExecutionContext ectx = CommMgr.execute(false, cookie, "CA_FORWARDSYNC", this,
                                new Object[] { fwdsyncdata });

                        // When execute returns no context, or throws, the reply handler runs with
                        // a null response so the forward sync is still closed off.
                        if(null == ectx)
                        {
                           processFwdSyncResponse(null,eventId);
                        }
                    } catch (Exception ex) {
                        
                        RenvoliaException.InnerException(ex);
                        processFwdSyncResponse(null,eventId);
                    }
                }
                else
                {
                	//added for custom actions not to get stuck when there is no data to sync
                	if(cookie.getMethod().equals("SYNC_BEFORE_CUSTOMACTION"))
                    {
                        INotify notify = (INotify)cookie.getContext2();
                        ExecutionContext ectx = new ExecutionContext(cookie, null);
                        notify.Notify(ectx, null);
                    }
                }
            } catch (Exception e) {
                Trace.WriteInfo("VM.DoFowardSync", e.getMessage());
                ret = false;
            } finally {
                // Cleared as soon as this method leaves, whether or not the server has replied.
                fwdsyncInProgress = false; 
            }
        }
        return ret;
    }

    /**
     * Expects a DAOInstanceData with one record per object type; each record's ObjectType selects
     * the update filter id stored by prepareSyncObjects. Any failure, including a null response,
     * is printed and nothing further is applied.
     */
    void processFwdSyncResponse(Response response, int eventId) {
        try {
            DAOInstanceData idata = (DAOInstanceData) response._Ret;
            if (idata.RecordList != null) {
                int size = idata.RecordList.size();
                for (int i = 0; i < size; i++) {
                    DAOInstanceData respdata = (DAOInstanceData) idata.RecordList
                            .elementAt(i);

                    int filterid = Integer.parseInt((String) mapForwardSyncUpdateFilter
                            .get(Integer.toString(respdata.ObjectType)));
                    HandleFwdSyncResponse(filterid, respdata,eventId);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key 6: processSchemaResponse then calls Application.didCheckSchema.
     */
    public void checkSchemaOnLaunch() {
        checkSchemaWithKey(6);
    }

    /**
     * Sends the master store's schema version to CU_GET_MCSCHEMA. A call made while a check is
     * pending is ignored entirely, including its key's follow-up; the flag set here is cleared
     * only in processSchemaResponse.
     */
    protected void checkSchemaWithKey(int key) {
        synchronized (lock) {
            if (isSchemaCheckInProgress() == false) {
                setSchemaCheckInProgress(true);
                Cookie cookie = new Cookie("CU_GET_MCSCHEMA",
                        Integer.toString(key), Application.getMasterEventId());
                boolean showActivity = true;
                // The timer check (key 7) runs without the activity indicator.
                if(7 == key)
                {
                	showActivity = false;	
                }

                try {

                	int masterSchemaVersion = StoreMgr.schemaVersionForEvent(Application.getMasterEventId());

                	ExecutionContext ectx = CommMgr.execute(showActivity, cookie, "CU_GET_MCSCHEMA", this,
                            new Object[] { Integer.toString(masterSchemaVersion) });

                    // When no request could be sent, or sending throws, processSchemaResponse runs
                    // with a null response so the flag is cleared and the key's follow-up still
                    // runs.
                    if(null == ectx)
                    {
                       processSchemaResponse(null,cookie);
                    }
                } catch (Exception ex) {
                	RenvoliaException.InnerException(ex);
                	processSchemaResponse(null,cookie);
                }
            }
        }

    }

    public void didCheckSchema(int key)
    {
        
    }
    /**
     * Applies a schema reply, then continues by key. The flag is cleared while the lock is still
     * held, and the follow-up runs after it is released.
     */
    protected void processSchemaResponse(Response response, Cookie request) {
        synchronized (lock) {
            if (response != null) {
                Object ret = response.getRetObject();
                DAOInstanceData data = (DAOInstanceData) ret;
                boolean[] mcSyncChanged = new boolean[1];
                IDevStore masterStore = StoreMgr.getDevStore(Application.getMasterEventId());

                // mcSyncChanged is an out-parameter the store sets when the change touched the MC
                // sync tables.
                masterStore.persistAndApplySchemaToStore(data, mcSyncChanged);
                
                // A selected event's store is brought up to the master version from the master's
                // MCSchema rows.
                if(Application.getSelectedEvent() > 0)
                {
                    int eventId = Application.getSelectedEvent();
                    checkSchemaForEvent(eventId);
                }
                
                // The schema is applied to the store before the sync definitions are reloaded from
                // it.
                if(mcSyncChanged[0]) //apply the schema change first and then check
                {
                	loadMCSyncObjects();
                }
            }
          
            // Cleared even for a null response, so a failed check never blocks later ones.
            setSchemaCheckInProgress(false);
        
        }
        // The follow-up runs outside the lock; the layout check applies only when the cookie's
        // event is still the master event.
        int key = Integer.parseInt(request.getContext1());
        if (7 == key) {
            if(Application.getMasterEventId() == request.getEventId()){
                getModifiedObjects(key);
            }     
            didCheckSchemaOnTimer();
        }
        else if (8 == key) {
            if(Application.getMasterEventId() == request.getEventId()){
                getModifiedObjects(key);
            }     
            didCheckSchemaOnUserAction();
        }
        else if(6  == key){
        	// Launch path: the app continues its own start-up sequence.
        	Application.didCheckSchema();
        }
    }
    
    /**
     * Copies missing schema steps from the master store into an event's store. Example: master at
     * version 12 and event at 9 fetches the rows with cVersion 10, 11 and 12, in ascending order,
     * and applies them. Errors are logged and the event keeps its old version.
     */
    public void checkSchemaForEvent(int eventId)
    {
        try {
			int masterSchemaVersion = StoreMgr.schemaVersionForEvent(Application.getMasterEventId());
			int eventSchemaVersion = StoreMgr.schemaVersionForEvent(eventId);
			
			if(eventSchemaVersion < masterSchemaVersion){
				
				synchronized (lock)
	            {
				
				// Reading and applying happen under the static lock, the same lock held while the
				// master schema is applied.
				DAOInstanceData data = getSchemaFromMaster(eventSchemaVersion);
				boolean[] mcSyncChanged = new boolean[1];
				IDevStore eventStore = StoreMgr.getDevStore(eventId);
	
				eventStore.persistAndApplySchemaToStore(data, mcSyncChanged);
	            }
			}
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
    }
 
    /**
     * Builds a group descriptor with the five MCSchema property ids, in the same order as the
     * columns getSchemaFromMaster selects.
     */
    DAOADTGroup groupForSchema() {
        DAOADTGroupProperty gpId = DAOADTGroupProperty.groupPropertyWithPropertyIdAndPath(
        		1200015901, null);
        DAOADTGroupProperty gpVersion = DAOADTGroupProperty.
        groupPropertyWithPropertyIdAndPath(1200015902, null);
        DAOADTGroupProperty gpType = DAOADTGroupProperty.groupPropertyWithPropertyIdAndPath(
        		1200015903, null);
        DAOADTGroupProperty gpScript = DAOADTGroupProperty.
        groupPropertyWithPropertyIdAndPath(1200015904, null);
        DAOADTGroupProperty gpObjectType = DAOADTGroupProperty.
        groupPropertyWithPropertyIdAndPath(1200015905, null);

        DAOADTGroupProperty[] fields = new DAOADTGroupProperty[] { gpId, gpVersion, gpType, gpScript,gpObjectType};
        DAOADTGroup group = DAOADTGroup.groupWithFields(fields);

        return group;
    }

    DAOInstanceData getSchemaFromMaster(int schemaVersion) {
        // Rows newer than schemaVersion, oldest first, so the schema steps are applied in order.
        String sql = "SELECT cId, cVersion, cType, cScript, cObjectType FROM MCSchema WHERE cVersion > ? ORDER BY cVersion ASC";

        groupForSchema();
        // The version is bound as a string parameter.
        String[] params = new String[] {Integer.toString(schemaVersion)};
        DAOInstanceData data = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, params, Application.getMasterEventId());
        return data;
    }

    /**
     * Periodic check for one event: finds the types whose interval has run out, asks the server
     * which of them changed, and hands the answer to processSyncCheck. The type list always comes
     * from the master event's login state.
     */
    public void syncCheck(int eventId)
    {
        Integer[] temp_syncObjectIDs = getObjectIdsToSync(Application.getMasterEventId());
        Integer[] ot = null;
        boolean due = true;
        int len = temp_syncObjectIDs.length;
        Vector v = new Vector();
        // A due type has its run time stamped at once, so a second check within its interval skips
        // it even before the sync has happened.
        for (int j = 0; j < len; j++) {
            if(eventId == Application.getMasterEventId())
            {
	            due = syncROT.canRun(temp_syncObjectIDs[j]);
	            if (due == true) {
	                syncROT.UpdateRuntime(temp_syncObjectIDs[j]);
	                v.addElement(temp_syncObjectIDs[j]);
	            }
	        }
            else
            {
                due = syncROT2.canRun(temp_syncObjectIDs[j]);
                if (due == true) {
                    syncROT2.UpdateRuntime(temp_syncObjectIDs[j]);
                    v.addElement(temp_syncObjectIDs[j]);
                }
            }
        }

        // Only the due types and their stored timestamps are sent, in matching positions.
        ot = new Integer[v.size()];
        v.copyInto(ot);
        try {
            // For each object type get the stored timestamp
            String[] ts = getSyncInfo(ot,eventId);

            int userid = Application.getUserId(eventId);
            Cookie cookie = new Cookie("CU_GET_MODIFIED_OBJECTS_INFO", eventId, userid);

            ExecutionContext ec = null;
            
            // Forward sync runs on its own interval, before the pull request and whether or not
            // any type is due.
            if(eventId == Application.getMasterEventId())
            {
                if(syncROT.canFwdSync())
                {
                    DoForwardSync(eventId);
                }
            }
            else
            {
                if(syncROT2.canFwdSync())
                {
                    DoForwardSync(eventId);
                }
            }
            
            // When no request can be sent, processSyncCheck runs with a null response and takes
            // the nothing-changed path.
            if(v.size() > 0)
            {
                ec = CommMgr.execute(false, cookie, "CU_GET_MODIFIED_OBJECTS_INFO", this,
                    new Object[] { ot, ts });
            
                if(null == ec)
                {
                   processSyncCheck(null,eventId);
                }
            }
            else
            {
		    	// Nothing due: the master check moves on to a selected event that has a user
		    	// token, or otherwise ends the timed round.
		    	int selectedEvent = Application.getSelectedEvent();
		        if(Application.getMasterEventId() == eventId && selectedEvent > 0 
		        		&& (Application.getUserToken(selectedEvent) != null) 
		        		&& Application.getUserToken(selectedEvent).length() > 0 ) {
		        	Application.getTheVM().syncCheck(selectedEvent);
		        }
		        else {
		        	if(eventId == Application.getMasterEventId())
		        	{
			        	// -1 tells the scheduler that no timed round is running any more.
			        	_schedulerThrdId = -1;
			            if( Application.getTheLM().getActiveLayout() != null ) {
			                 Application.getTheLM().getActiveLayout().getContainer().showSync(true);
			            }
		        	}
		        	else
		        	{
		        		// A non-master event closes its round through the normal countdown: this
		        		// increment paired with the decrement in processDataSync2 brings a count
		        		// of 0 back to 0 and runs the closing step for key 3.
		        		synchronized (VersionMgr.lock) { syncCounter++; }
		        		processDataSync(3, null,eventId);
		        	
		        	}
		        }
            }
            
        } catch (Exception ex) {
            RenvoliaException.InnerException(ex);
            processSyncCheck(null,eventId);
        }

    }

    /**
     * Launch check for all of the master event's types, with no interval throttling and an
     * unconditional forward sync. Always returns null; with no types no request is made and
     * nothing further happens.
     */
    public Response syncCheckOnLaunch(int eventId) {
        Response res = null;
        Integer[] syncObjectIDs = null;

        syncObjectIDs = getObjectIdsToSync(Application.getMasterEventId());

        try {

            String[] ts = getSyncInfo(syncObjectIDs, eventId);

            Cookie cookie = new Cookie("syncCheckOnLaunch", eventId);
            DoForwardSync(eventId);
            ExecutionContext ec = null;
            // The reply arrives under the cookie method "syncCheckOnLaunch", so Notify routes it
            // to processSyncCheckOnLaunch.
            if(syncObjectIDs.length >0)
            {
                ec = CommMgr.execute(true, cookie, "CU_GET_MODIFIED_OBJECTS_INFO", this,
                    new Object[] { syncObjectIDs, ts });

                if(null == ec)
                {
                   processSyncCheckOnLaunch(null,eventId);
                }
            }

        } catch (Exception ex) {
            RenvoliaException.InnerException(ex);
        }

        return res;
    }

    /**
     * Decides between syncing and going straight to the home screen at launch. The master event
     * loads the app home screen; the current event loads its own home layout; any other event gets
     * no action.
     */
    void processSyncCheckOnLaunch(Response response, int eventId) {

    	if(Application.getMasterEventId() == eventId){
    		if(response == null)
    		{
	            Application.loadHomeScreen();
    		}
    		else
    		{
    			// A null or empty id list means the device is up to date.
    			final Integer[] objectIds = (Integer[]) response.getRetObject();
	            if (null != objectIds && objectIds.length != 0) {
	                // With the master login skipped, syncing starts without asking.
	                if(Application.getSkipMasterLogin()) {
	                	syncObjectsForEventDuringLaunch(objectIds, eventId);
	                }
	                else {
			            IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
			            confirmation.showDialogWithActionCustomText(
			                                        "Some data in the server is not synchronized with your device. This may take a few moments. You can choose to synchronize later by tapping on the icon on the top right.",
			                                        4, new ICallBack() {
			                                            public void Call(CallContext callContext, Object data) {
			                                                Integer ret = (Integer) data;
			                                                
			                                                // A result of 1 loads the home screen without
			                                                // syncing; any other result starts the launch sync.
			                                                if (ret.intValue() == 1) {
			                                                    Application.loadHomeScreen();
			                                                } else {
			                                                	syncObjectsForEventDuringLaunch(objectIds,eventId);
			                                                }
			                                            }}, new String[]{"Sync Now","Skip"} );
	                }
	            } 
	            else {
	                Application.loadHomeScreen();
	            }
	    	}
    	}
    	else if(eventId == Application.getCurrentEventId()){
    		// A failed check for the current event still leaves the user on its home layout.
    		if(response == null)
    		{
	            try {
					Application.getTheLM().Load(
							Application.getHomeLayoutId(eventId),
								null, eventId); 
					
				} catch (RenvoliaException e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
					
				}
    		}
    		else
    		{
    			final Integer[] objectIds = (Integer[]) response.getRetObject();
	            if (null != objectIds && objectIds.length != 0) {
	                // Skipping the prompt starts the key 2 sync at once; key 2's closing step in
	                // processDataSync2 loads the home layout.
	                if(Application.getSkipSyncPrompt()) {
	                	
	                	try {
	        					Application.getTheApp().showSyncProgress();
	        				} catch (Exception e) {
	        					
	        				}
                		Application.getTheApp().showProgress("Downloading, please do not abort. This may take a few moments");
	                    
	                    Application.getTheVM().syncData1(objectIds, 2, eventId);
	                }
	                else {
			            IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
			            confirmation.showDialogWithActionCustomText(
			                                        "Some data in the server is not synchronized with your device. This may take a few moments. You can choose to synchronize later by tapping on the icon on the top right.",
			                                        4, new ICallBack() {
			                                            public void Call(CallContext callContext, Object data) {
			                                                Integer ret = (Integer) data;
			                                                
			                                                // As for the master event, 1 skips the sync; the
			                                                // other answer shows progress and runs the key 2
			                                                // sync.
			                                                if (ret.intValue() == 1) {
			                                                	try {
		    			            							Application.getTheLM().Load(
		    			            									Application.getHomeLayoutId(eventId),
		    			            										null, eventId); 
		    			            					} catch (RenvoliaException e) {
		    			            						RenvoliaException.InnerException(e);
		    			            						e.printStackTrace();
		    			            					}
			                                                } else {
			                                                	Application.getTheApp().showProgress("Downloading, please do not abort. This may take a few moments");
					                                            Application.getTheVM().syncData1(objectIds, 2, eventId);
			                                                }
			                                            }}, new String[]{"Sync Now","Skip"} );
	                }
	            } 
	            else {
	            	try {
						Application.getTheLM().Load(
								Application.getHomeLayoutId(eventId),
									null, eventId); 
					} catch (RenvoliaException e) {
						RenvoliaException.InnerException(e);
						e.printStackTrace();
					}
	            }
	    	}
    	}
    }
    
    /**
     * Shows progress, ignoring any error from the sync progress view, and starts a key 2 sync; the
     * home screen is loaded when that round closes.
     */
    void syncObjectsForEventDuringLaunch(final Integer[] objectIds, int eventId) {
    	try {
			Application.getTheApp().showSyncProgress();
		} catch (Exception e) {
			
		}
		Application.getTheApp().showProgress("Downloading, please do not abort. This may take a few moments");	
		Application.getTheVM().syncData1(objectIds, 2, eventId);
		
    }
    
    /**
     * Handles the list of changed types from a sync check. A non-empty list syncs them with key 5
     * when auto sync is on and key 3 otherwise; an empty or missing list continues as syncCheck
     * does when nothing is due.
     */
    void processSyncCheck(Response response, int eventId) {
        Integer[] objectIds = null;
        try {
            if(null != response)
            {
                objectIds = (Integer[]) response.getRetObject();
                
            }
            if (null != objectIds && objectIds.length != 0) {
                // Set before the sync starts so syncRequired() reports pending data while it runs.
                syncRequired = true;
                // UI work is enqueued rather than done here; this can run on a reply thread.
                Runnable r = new Runnable() {
                    public void run() {
                        if( Application.getTheLM().getActiveLayout() != null )
                        {
                        	Application.getTheLM().getActiveLayout().getContainer().showSync(false);
     					   
     					  IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
     					   if(!Application.isAutoSyncEnabled())
     					   {
                        		confirmation.showStatus("Please click on refresh icon to synchronize your device");
     					   }
                        	}
                    }
                };

                Application.getTheApp().Enqueue(r);
                    if(Application.isAutoSyncEnabled())
                    {
                        if(Application.getTheVM().syncRequired())
                        {
                            
                        	syncData1(objectIds,5, eventId);
                        }
                    }
                    else
                    {
                    	if(Application.getTheVM().syncRequired()){
                    		syncData1(objectIds, 3, eventId);

                    	}
                    }
            }
            else {
            	
            	// Same continuation as syncCheck with nothing due: move on to the selected event,
            	// end the master's timed round, or close a non-master round through the counter.
            	int selectedEvent = Application.getSelectedEvent();
		        if(Application.getMasterEventId() == eventId && selectedEvent > 0 
		        		&& (Application.getUserToken(selectedEvent) != null) 
		        		&& Application.getUserToken(selectedEvent).length() > 0 ) {
		        	Application.getTheVM().syncCheck(selectedEvent);
		        }
		         else {
	            	
	            	if(eventId == Application.getMasterEventId())
	            	{
	            		if(Application.isAutoSyncEnabled())
	            		{
	            			_schedulerThrdId = -1;
	            		}
	                    
	                    if( Application.getTheLM().getActiveLayout() != null )
	                    {
	                         Application.getTheLM().getActiveLayout().getContainer().showSync(true);
	                    }
	            	}
	            	else
	            	{
	            		synchronized (VersionMgr.lock) { syncCounter++; }
	            		processDataSync(3, null, eventId);
	            	}
	            }
            }
        }
        catch (Exception exp) {
            // On failure the timed round is ended and the sync icon is shown again, so the user
            // can retry.
            RenvoliaException.InnerException(exp);

            if(Application.isAutoSyncEnabled())
            {
            	_schedulerThrdId = -1;
            }
            
            if( Application.getTheLM().getActiveLayout() != null )
            {
            	
                   Application.getTheLM().getActiveLayout().getContainer().showSync(true);
            }
        }

    }

    /**
     * Syncs the types listed in the global MCAutoSync_MCObject setting before an event is set up,
     * with key 11. The list must split into more than one entry; a single id takes the else branch
     * as an empty list does, and that branch reports completion straight away.
     */
    public void syncDataOnSetupEvent(int eventId, Cookie cookie)
    {
    	String[] objectsToSync = Utilities.split_Str(StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCAutoSync_MCObject(),",");
    	if(objectsToSync != null && objectsToSync.length > 1)
    	{
    		Integer[] objectIds = new Integer[objectsToSync.length];
    		
    		for (int i = 0; i < objectsToSync.length; i++) {
    			objectIds[i] = Integer.parseInt(objectsToSync[i]);                    
            }
    		
    		// The cookie is kept for didSyncDataOnSetupEventWIthRequest, called when the key 11
    		// round closes.
    		syncCookie = cookie;
    		Application.getTheApp().showProgress("Downloading, please do not abort. This may take a few moments");	
    		// The cookie's event id is used here, not the eventId argument.
    		syncData(objectIds,11, cookie.getEventId());
    		
    	}
    	else {
    		ADDApp.getApplication().didSyncDataOnSetupEvent(eventId, cookie);
    	}
    }
    
	/**
	 * Forward-syncs first so local changes are sent before new server data is pulled.
	 */
	public void syncData1(Integer[] objectIds, int key, int eventId) {
		Trace.WriteInfo("VM", "syncData - entering");
		DoForwardSync(eventId);
		syncData(objectIds, key, eventId);
	}

    public void syncDataOnAction(Integer[] objectIds, INotify notify,
            Cookie cookie) {
        // Stored before syncData runs, which reads them for the key 4 duplicate check and at the
        // end of the round.
        syncDelegate = notify;
        syncCookie = cookie;
        Application.getTheApp().showProgress("");
        syncData(objectIds, 4, cookie.getEventId());
    }

    /**
     * Push notification path: key 5 and no forward sync.
     */
    public void SyncDataOnPN(Integer[] objectIds, int eventId) {
        syncData(objectIds, 5, eventId);
    }

    /**
     * Starts one request per type under the static lock. Key 4 with a delegate marks a user-action
     * sync, every other key marks a normal sync.
     */
    private void syncData(Integer[] objectIds, int key, int eventId) {
        synchronized (VersionMgr.lock) {
            if (4 == key && null != syncDelegate) {
                // A user-action sync already running: the delegate just stored is told at once
                // with a null response, progress is hidden and both fields are cleared.
                if(isUASyncInProgress()) {
                    ExecutionContext ctx = new ExecutionContext(syncCookie, syncDelegate);
                    syncDelegate.Notify(ctx, null);
                    Application.getTheApp().hideProgress();
                    syncDelegate = null;
                    syncCookie = null;
                    return;
                }
                setUASyncInProgress(true);
            } else
                setSyncInProgress(true);

            // For key 3 offline, the round is closed through the counter (the increment pairs with
            // the decrement in processDataSync2) and the user is told there is no connection.
            if (key == 3) {
				IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
				if( !cs.isConnected() ) {
                    syncCounter++;
                    processDataSync(key, null, eventId);
				    Utilities.showDialogOrToast("Unable to connect to the server. Please try again when there is network coverage");
					return;
				}
            }

            // Starting a round resets the counter and the pending event prompt; counts left from
            // an earlier round are discarded.
            syncCounter = 0;
            promptForUserActionWhenSyncDone = 0;
            int i;
            int size = objectIds.length;

            // Each type's run time is stamped before its request so the periodic check does not
            // ask for it again within its interval.
            if(eventId == Application.getMasterEventId())
            {
	            for (i = 0; i < size; i++) {
	            	syncROT.UpdateRuntime(objectIds[i]);
	                syncData(objectIds[i].intValue(), key, eventId);
	            }
            }
            else
            {
            	for (i = 0; i < size; i++) {
	            	syncROT2.UpdateRuntime(objectIds[i]);
	                syncData(objectIds[i].intValue(), key, eventId);
	            }
            }
        }
    }

    /**
     * Returns the stored timestamp for each id, in the same positions, with "0" where none is
     * stored. Example: ids [5, 7] build "where id in ('5_0', '7_0')"; a row for "7_0" with data T
     * fills ts[1] = T and ts[0] stays "0".
     */
    public String[] getSyncInfo(Integer[] objectIds, int eventId) {
        String sql = null;
        // here it will receive multiple object ids good for sync check
        int length = objectIds.length;
        String[] ts = new String[length];
        StringBuffer buf = new StringBuffer();
        buf.append(VersionMgr.VERSIONSELECT);
        buf.append("(");
        int i = 0;
        String objectid = null;
        // Stops at the first null; positions past it stay null in ts.
        for (i = 0; i < length && objectIds[i] != null; i++) {
        	
            buf.append("'");
            buf.append(Integer.toString(objectIds[i].intValue())+"_0");
            buf.append("'");
            // A separator is added only when another non-null id follows.
            if ((length - 1) != i && objectIds[i + 1] != null) {
                buf.append(", ");
            }
            ts[i] = "0"; // default timestamp for this object

        }
        buf.append(")");
        sql = buf.toString();
        DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, eventId);
        if (idata.RecordList != null) {
            int size = idata.RecordList.size();
            DAOInstanceData idata2 = null;
            for (i = 0; i < size; i++) {
                idata2 = (DAOInstanceData) idata.RecordList.elementAt(i);
                DAOPropertyData propdata = (DAOPropertyData) idata2.DataList
                        .elementAt(1);
                objectid = propdata.Value;
                // The row id looks like "<objectType>_0"; the part before "_" is matched against
                // the requested ids.
                String[] strarr = Utilities.split_Str(objectid, "_");
                int id_val = Integer.parseInt(strarr[0]);
                propdata = (DAOPropertyData) idata2.DataList.elementAt(2);
                String version = propdata.Value;
                int len = objectIds.length;
                // The first matching position takes the version; a null version keeps the default
                // "0".
                for (int j = 0; j < len && objectIds[j] != null; j++) {
                    int val = objectIds[j].intValue();
                    if (val == id_val) {
                        if(null != version)
                        {
                            ts[j] = version;
                        }
                        break;
                    }
                }
            } // for
        }

        return ts;
    }

    /**
     * Returns the elements before the first null. Example: [3, 9, null, null] gives [3, 9]. Null
     * or empty input is returned unchanged.
     */
    Integer[] removeNullsIntgr(Integer[] obj)
    {
    	Integer[] ret = obj;

        if(null == obj || obj.length == 0)
        {
        	return ret;
        }

        Vector vec = new Vector();
        for(int i = 0 ; i < obj.length; i++) {
            Integer val = obj[i];
            if(val != null) {
                vec.addElement(obj[i]);
            }else{
                break;
            }
        }
        ret = new Integer[vec.size()];
        vec.copyInto(ret);

        return ret;
    }
    
    /**
     * Picks the pull list by login state: the no-login list while the login screen is shown for
     * the event, the full list otherwise.
     */
    Integer[] getObjectIdsToSync(int eventId) {
        // A disabled app syncs type 23002 alone; syncData(int, ...) lets only that type through in
        // that state.
        if (!Application.AppEnabled() ) {
            Integer[] ret = {new Integer(23002)};
            return ret;
        }

    	if(Application.showLoginScreen(eventId))
    	{
    		return removeNullsIntgr(syncObjectIdsNoLogin);
    	}
    	return removeNullsIntgr(syncObjectIds);
    }

    /**
     * Same selection as getObjectIdsToSync, over the forward sync lists.
     */
    private Integer[] getObjectIdsFwdSync(int eventId) {


        if (!Application.AppEnabled() ) {
            Integer[] ret = {new Integer(23002)};
            return ret;
        }
        
    	if(Application.showLoginScreen(eventId))
    	{
    		return removeNullsIntgr(syncObjectIdsFwdSyncNoLogin);
    	}
    	return removeNullsIntgr(syncObjectIdsFwdSync);
    }

    /**
     * Reads one type's stored timestamp from the event's version store, key "<objectId>_0", and
     * returns "0" when nothing is stored yet.
     */
    private String getSyncInfo(int objectId, int eventId) {
    	
        String versionKey = Integer.toString(objectId)+"_0";	
    	String ts = StoreMgr.VersionStore.Get(versionKey, StoreMgr.getDevStore(eventId));
    	String lastModifiedTS = null;
    	if(null != ts)
    	{
    		lastModifiedTS = ts;
    	}
    	else
    	{
    		lastModifiedTS = "0";
    	}
        return lastModifiedTS;
    }

    /**
     * Shows the pending event prompt if bit 1 of promptForUserActionWhenSyncDone is set, and
     * returns true so the caller stops. Answering "No" runs promptDeclined, which carries on the
     * round; "Yes" switches event and does not.
     */
    private Boolean checkIfPromptedForUserActionDeclined(ICallBack promptDeclined) {
        synchronized (VersionMgr.lock) {
            if (1 == (promptForUserActionWhenSyncDone & 1)) {
                
                Runnable r = new Runnable() { 
                    public void run() {
                        IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
                        confirmation.showDialog(
                                "A new event is active",
                                "Do you want to see the list of active events?",
                                "No", promptDeclined, 
                                "Yes", new ICallBack(){
                                    public void Call(CallContext callContext, Object data) {
                                        Application.switchEvent();
                                    } }, null, null);
                    }
                    };
                   
                   Application.getTheApp().Enqueue(r);
                
                
                // Reset under the lock so the prompt is shown once per round.
                promptForUserActionWhenSyncDone = 0;
                
                return true;
            }
        }
        return false;
    }
    
	/**
	 * Sends one type's request with its stored timestamp. Every way out after the counter
	 * increment calls processDataSync, so the count is lowered again when that runs.
	 */
	private void syncData(final int objectId, int key, int eventId) {
		try {

        // A disabled app syncs nothing but type 23002.
        if (!Application.AppEnabled() && !(objectId == 23002)) {
            return;
			}

			synchronized (VersionMgr.lock) { syncCounter++; }

			IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
			if( !cs.isConnected() ) {
                processDataSync(key, null, eventId);
                // The counter is back at zero here only when processDataSync ran inline and this
                // was the last open request; only then, and only for key 3, is the offline message
                // shown.
                if (syncCounter == 0 && key == 3) {
                    Utilities.showDialogOrToast(cs.msg);
                }
				return;
			}
			String lastModifiedTS = getSyncInfo(objectId, eventId);

			int userid = Application.getUserId(eventId);
            // context1 carries the key Notify reads back, and the user id lets Notify drop the
            // reply if the user changed.
            Cookie cookie = new Cookie("CU_GET_MODIFIEDOBJECTS_TS", Integer.toString(key), eventId, userid);
			try {
				// Making a webservice call
				ExecutionContext ectx = CommMgr.execute(false, cookie,
                        "CU_GET_MODIFIEDOBJECTS_TS", this, new Object[] {
						Integer.toString(objectId), lastModifiedTS });
				// When execute returns no context or throws, the request is closed as if an empty
				// reply had come.
				if (null == ectx) {
					processDataSync(key, null, eventId);
				}

            } catch (Exception e) {
                RenvoliaException.InnerException(e);
				processDataSync(key, null, eventId);
			}

		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			processDataSync(key, null, eventId);
		}
	}
    /**
     * Passes on the cookie kept by syncDataOnSetupEvent.
     */
    void didSyncDataOnSetupEventWIthRequest(int eventId) 
    {
        ADDApp.getApplication().didSyncDataOnSetupEvent(eventId, syncCookie);
    }
    /**
     * Chooses where a reply is processed from the global MCSyncAsSynchronous setting: 0 on a
     * worker thread, 1 on this thread. Any other value processes nothing and does not lower the
     * counter.
     */
    void processDataSync(int key, Response resp, int eventId) {
        int syncAsSynchronous = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCSyncAsSynchronous();
        if(syncAsSynchronous == 0) {
            ThreadMgr.Execute(false, new Cookie("processDataSync", eventId), null,
                    new ProcessSyncResponse(key, eventId, resp));
        }
        else if(syncAsSynchronous == 1) {
            processDataSync2(key, resp, eventId);
        }
    }

    /**
     * Fetches one instance synchronously, sending the stored timestamp of type 23001 (null if none
     * is stored), and writes it through processObjectSync. The version store and syncCounter are
     * left untouched.
     */
    void syncObjectWithId(int objectType, int instanceId, int eventId) {

        DAOInstanceData[] records = null; 

        int userid = Application.getUserId(eventId);
        Cookie cookie = new Cookie("CU_GET_MOBJECTS_ID", Integer
                .toString(5), eventId, userid);

        String ts = StoreMgr.VersionStore.Get(Integer.toString(23001)+"_0",
               StoreMgr.getDevStore(eventId));
		Response response;
		try {
			response = CommMgr.executeSynchronous(
                    false, cookie, "CU_GET_MOBJECTS_ID",
					new Object[] { Integer.toString(objectType), Integer.toString(instanceId), ts });
			if (response != null)
				records = (DAOInstanceData[]) (response.getRetObject());
            // Runs even when the response is null; processObjectSync(Response, ...) treats that as
            // no records.
            processObjectSync(records, eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Applies a per-object reply, then lowers the counter and, at zero, runs the closing step for
     * the key: 2 launch, 11 event setup, 4 user action, anything else through the event prompt and
     * continuation logic.
     */
    void processDataSync2(int key, Response resp, int eventId) {

        DAOInstanceData[] records = null;
        try {
            if (null != resp) {
                records = (DAOInstanceData[]) (resp.getRetObject());
            }
            // A processing error is logged but the counter is still lowered, so one bad reply
            // cannot keep the round open.
            processDataSync(records, key, eventId);
        } catch (Exception ex) {
            RenvoliaException.InnerException(ex);
            ex.printStackTrace();
            Trace.WriteInfo("Vm.processDataSync", ex.getMessage());
        }
        // Any resync started inside processDataSync has already raised the counter, so the round
        // stays open until that resync is answered too.
        synchronized (VersionMgr.lock) {
            syncCounter--;
            if (0 == syncCounter) {
                try {
                    Trace.WriteInfo("VM", "syncData - complete");
                    // Launch: the UI work is enqueued; the current event gets its own home layout
                    // and any other event the app home screen.
                    if (2 == key) {
                        syncRequired = false;
                        setSyncInProgress(false);
                        
                        final int iMasterSyncEventId = eventId; //only for launch
                        Runnable r = new Runnable() { 
                            public void run() {
                                try {
                                    if(iMasterSyncEventId == Application
                                            .getCurrentEventId()){
                                    	
                                    	Application.getTheApp().stopSyncProgress();
                            			Application.getTheApp().hideProgress();	
                                        Application.getTheLM().Load(
                                        		Application.getHomeLayoutId(iMasterSyncEventId),
                                                    null, iMasterSyncEventId);
                                    } else {
                                    	
                                    	Application.getTheApp().stopSyncProgress();
                            			Application.getTheApp().hideProgress();	
                                        Application.loadHomeScreen();
                                    }
                                } catch (Exception e) {
                                    RenvoliaException.InnerException(e);
                                    Trace.WriteInfo("VersionManager.processDataSync", e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                            };
                           
                           Application.getTheApp().Enqueue(r);
                    } else if(key == 11) {
                        // Setup sync: completion goes to the app with the kept cookie.
                        setSyncInProgress(false);
                        Application.getTheApp().hideProgress();	
                        didSyncDataOnSetupEventWIthRequest(eventId);
                        
                    } else if (4 == key) {
                        // The context is built now with the current cookie and delegate, while the
                        // runnable reads syncDelegate again when it runs and clears both fields
                        // afterwards.
                        setUASyncInProgress(false);
                            final ExecutionContext ctx = new ExecutionContext(syncCookie, syncDelegate);
                            
                            
                            Runnable r = new Runnable() { 
                                public void run() {
                                    try {
                                        if(null != syncDelegate)
                                            syncDelegate.Notify(ctx, null);
                                    } catch (Exception e) {
                                        RenvoliaException.InnerException(e);
                                        e.printStackTrace();
                                    }
                                    Application.getTheApp().hideProgress();	
                                    syncDelegate = null;
                                    syncCookie = null;                            
                                }
                                };
                               
                               Application.getTheApp().Enqueue(r);
                            setUASyncInProgress(false);
                    }else
                    {
                        // When the continuation started more syncing or is waiting on the prompt,
                        // the layout refresh and poll resolution below are skipped for now.
                        if (didSyncDataOnUserActionOrTimer(key, eventId))
                            return;
                    }
                    {
                        // Refreshes the active layout when it has type (4, 3) so it shows the new
                        // data.
                        Layout l = Application.getTheLM().getActiveLayout();                    
                        if(null != l && l.HasType(4, 3))
                        {                            
                            Runnable r = new Runnable() { 
                                public void run() 
                                {
                                    Application.getTheLM().refreshLayout(null);
                                } 
                            }; 
                            Application.getTheApp().Enqueue(r);
                        }                        
                    }
                } catch (Exception ex) {
                    RenvoliaException.InnerException(ex);
                    Trace.WriteInfo("VersionManager.processDataSync", ex.getMessage());
                    ex.printStackTrace();
                }
                
                // Poll resolution waits for the end of the round and runs once, on the UI queue.
                if(resolvePollUser){
                    resolvePollUser = false;                    
                    final int EventId = eventId; 
                    Runnable r = new Runnable() { 
                        public void run() 
                        {
                            Application.ResolvePollWithTarget(EventId);
                        } 
                    }; 
                    Application.getTheApp().Enqueue(r);                    
                }
            }
        }
    }

    /**
     * Returns true when the caller should stop: the event prompt is showing (its "No" answer
     * continues later), or continuing started further syncs. False means the round really ended.
     */
    private Boolean didSyncDataOnUserActionOrTimer(final int key, final int eventId) {

        ICallBack cb = new ICallBack() {
            public void Call( CallContext callContext, Object data ) {
                continueSyncDataOnUserActionOrTimer(key, eventId);
            }
        };
        Boolean declined = checkIfPromptedForUserActionDeclined(cb);
        if (!declined) {
            if (continueSyncDataOnUserActionOrTimer(key, eventId) )
                return true;
        } else
            return true;
    
        return false;
    }

    private Boolean continueSyncDataOnUserActionOrTimer(final int key, final int eventId) {
        boolean continued = true;

		int selectedEvent = Application.getSelectedEvent();

		// With the master event finishing and a logged-in selected event, the master types are
		// pulled again with key 3, then the selected event is synced (key 3) or checked against
		// its intervals (other keys).
		if (Application.getMasterEventId() == eventId
				&& selectedEvent > 0
				&& (Application.getUserToken(selectedEvent) != null && Application
						.getUserToken(selectedEvent).length() > 0)) {
			this.syncData1(this.getObjectIdsToSync(Application
					.getMasterEventId()), 3, Application
					.getMasterEventId());

			if (key == 3) {
				this.syncData1(this.getObjectIdsToSync(selectedEvent),
						3, selectedEvent);
			} else {

                Application.getTheVM().syncCheck(selectedEvent);
			}

			
		} else {

			// Otherwise the round ends: flags cleared, the timed round released, and the app told
			// and the sync icon shown on the UI queue.
			syncRequired = false;
			_schedulerThrdId = -1;
			setSyncInProgress(false);

			Runnable r = new Runnable() {
				public void run() {

					Application.didSyncData(eventId);

                    if( Application.getTheLM().getActiveLayout() != null )
                    {
                    	Application.getTheLM().getActiveLayout().getContainer().showSync(true);
                    }
				}
			};

			Application.getTheApp().Enqueue(r);
			continued = false;
		}

		return continued;

    }
    /**
     * Stores each embedded object of an abstract on the device and replaces its "[neutralName]"
     * marker in the abstract text, taken from column 3, with the stored path. Example: text "See
     * [img1]" with neutral name img1 stored at path P becomes "See P". Rows with no embedded
     * objects are left alone.
     */
    private void processAbstracts(DAOInstanceData data, int eventId) {
        // take care of data = null and data.RecordList = null
        if (null != data && null != data.RecordList && 0 != data.RecordList.size()) {
            Enumeration absRow = data.RecordList.elements();
            while(absRow.hasMoreElements()) {
                DAOInstanceData abstractRow = (DAOInstanceData) absRow.nextElement();
                Vector aeoList = abstractRow.RecordList;
                // take care of aeoList = null
                if (null != aeoList && 0 != aeoList.size()) {
                    DAOPropertyData propData = null;
                    String abstractText = null;
                    propData = (DAOPropertyData) abstractRow.DataList.elementAt(3);
                    abstractText = propData.Value;
                       Enumeration aRow = aeoList.elements();
                       while(aRow.hasMoreElements()) {
                           DAOInstanceData aeoRow = (DAOInstanceData)aRow.nextElement();
                           String url = null;
                           String neutralName = null;
                           // Column 1 holds the URL and column 2 the neutral name used in the
                           // marker.
                           propData = (DAOPropertyData)aeoRow.DataList.elementAt(1);
                           url = propData.Value;
                           propData = (DAOPropertyData) aeoRow.DataList.elementAt(2);
                           neutralName = propData.Value;
                           // store the embedded object on the device and get its path
                           String aeoPath = StoreMgr.getDevStore(eventId).storeImage(
                                   url, neutralName);
                           // find [neutralname] in the abstractText and replace
                           String format = "[" + neutralName + "]";
                           abstractText = Utilities.replace(abstractText, format, aeoPath);
                           
                       }
                       // report the abstractText back to property
                       propData.Value = abstractText;
                }
            }
        }
    }
    /**
     * Applies one type's reply. records[0] holds the new timestamp (column 0) and object type
     * (column 1), records[1] the changed rows, records[2] the deleted rows and records[3] the
     * notification counts; fewer than two records changes nothing, not even the timestamp.
     */
    private void processDataSync(DAOInstanceData[] records, int key, final int eventId) {

        // first is timestamp info, second is current info,
        // third is deleted info, fourth is notification counts
        if (null != records && 2 <= records.length) {

            DAOInstanceData tsData = records[0];
            DAOInstanceData data = records[1];
            // The type comes from the reply itself, so one handler serves every type and both
            // events.
            Vector versionDataList = ((DAOInstanceData) tsData.RecordList.elementAt(0)).DataList;

            DAOPropertyData tsPropData = (DAOPropertyData) versionDataList.elementAt(0);
            DAOPropertyData otPropData = (DAOPropertyData) versionDataList.elementAt(1);
            String newTS = tsPropData.Value;
            String strObjectId = otPropData.Value;
            int objectId = Integer.parseInt(strObjectId);
        	int deviceType = Application.getTheConfigMgr().getIntValue(7);
        	int calendarSynEnabled = ActionRequestLocal.getCalendarSyncEnabled(eventId);
    			
            // Calendar events and ASH schedules are copied to the device calendar only with
            // calendar sync on for the event and permission granted; calendar events also mark the
            // poll user for resolution.
            if(OBJID_CALENDAREVENT == objectId) /*Calendar event object Id*/
            {
        		   if(calendarSynEnabled==1 && Application.getTheApp().GetDeviceFactory().GetUtil().checkCalendarPermission())
					{ 
        	   		 	ADDEventManager.updateCalendarEventInCalendar(data, eventId);
					}

                resolvePollUser = true;
            }
            
            if(OBJID_ASH_SCHEDULE == objectId)
			{
					if(calendarSynEnabled==1 && Application.getTheApp().GetDeviceFactory().GetUtil().checkCalendarPermission())
					{
						ADDEventManager.updateASHScheduleInCalendar(data, eventId);
					}
			}
			
			 
           // Abstract rows have their embedded objects processed before the rows are written
           // below.
           if(12000107 == objectId)
           {
               processAbstracts(data, eventId);
           }

           int highlightedEvent_old = 0;
           // For type 30 on the master event the highlighted event is read before the update, so
           // it can be compared after the global config is reloaded.
           if(30 == objectId && eventId == Application.getMasterEventId())
           {
        	   highlightedEvent_old = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetHighligtedEventId();
           }
		
            // Stamps the run time again on arrival, so the interval counts from the data's
            // arrival.
            if(eventId == Application.getMasterEventId())
            {
            	syncROT.UpdateRuntime(Integer.valueOf(strObjectId));
            }
            else
            {
            	syncROT2.UpdateRuntime(Integer.valueOf(strObjectId));
            }

            Trace.WriteInfo("VM.processDataSync Object ID:", strObjectId );

            
            // Only a type with insert SQL has its rows written; the update, existence and
            // notification steps hang off the same check.
            if (mapUpdateSql.containsKey(strObjectId)) {

                String existsSql = (String) mapExistsSql.get(strObjectId);
                String updateSql = (String) mapUpdateSql.get(strObjectId);
                String updateSql1 = (String) mapUpdateSql1.get(strObjectId);

                // Reset just before the write so a 1 afterwards can only come from this write.
                loggedInAttndUpdated = -1;
                updateData(objectId, data, existsSql, updateSql, updateSql1,
                		 newTS, eventId, this);
                // Notification counts are applied only when the reply has a fourth record; each
                // statement gets the matching count as its one argument and a failing statement
                // does not stop the rest.
                if(mapNotificationsSql.containsKey(strObjectId))
                {
                	if(records.length > 3)
                    {
                    	DAOInstanceData notificationData = records[3];

                        Vector notificationDataList = ((DAOInstanceData) notificationData.RecordList.elementAt(0)).DataList;

                        String notificationsSql = (String) mapNotificationsSql.get(strObjectId);
                        String[] notificationsSqlArr = Utilities.split_Str(notificationsSql,"@#");

                        for(int i = 0; i< notificationsSqlArr.length; i++)
                        {
                            DAOPropertyData notificationPropData = (DAOPropertyData) notificationDataList.elementAt(i);
                            String notifCount = notificationPropData.Value;

                            Vector args =  new Vector();
                            args.addElement(notifCount);

                            try
                    		{
                    			StoreMgr.getDevStore(eventId).execRawSql(notificationsSqlArr[i], args, null);
                    		}
                    		catch (Exception e)
                            {
                    		   e.printStackTrace();
                    		}
                        }
                    }
                }
                // A write that updated the logged-in attendee for type 23001 also resolves the
                // poll user at round end.
                if(objectId == 23001 && loggedInAttndUpdated == 1)
                {
                	resolvePollUser = true;
                }
            }
            

            // if delete statement is defined
            if (records.length > 2 && mapDeleteSql.containsKey(strObjectId))
            {
                // Deletes need a third record and non-empty delete SQL; the empty string stored
                // for a null cDeleteSQL is skipped here.
                String deleteSql = (String) mapDeleteSql.get(strObjectId);
                if (deleteSql.length() > 0) {
                    DAOInstanceData deletedData = records[2];
                    // Calendar removal runs first, reading each deleted instance's details through
                    // local filters before deleteData removes the rows.
                    if(objectId == OBJID_CALENDAREVENT || objectId == OBJID_ASH_SCHEDULE)
    					{
    					 	deleteFromGoogleCalendar(objectId, deletedData, eventId);
    					}
                    deleteData(objectId, deletedData, deleteSql, eventId);
                }

            }

            // Modify the version info for this object
            String versionKey = strObjectId + "_0";
            // The old timestamp is read before the new one is written; the comparison at the end
            // decides on a resync.
            String oldTS = StoreMgr.VersionStore.Get(versionKey, StoreMgr.getDevStore(eventId));
            StoreMgr.VersionStore.Persist(versionKey, newTS, StoreMgr.getDevStore(eventId));

            if(objectId == 12000202){
                Application.getTheDM().updateSynchedDataForDocManager(data);
            }
            
            // Type 30 reloads the global config and dashboard colours; on the master event, a
            // highlighted event that changed and is not the current event sets the prompt shown
            // when the round closes.
            if(30 == objectId)
            {
            	StoreMgr.getGlobalConfig(eventId).Init(eventId);
                Application.getTheConM(eventId).InitDashboardColors(eventId);
                
                if(eventId == Application.getMasterEventId())
                {
                	int highlightedEvent_new = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetHighligtedEventId();
                	if(highlightedEvent_old != highlightedEvent_new)
                    {
                        Boolean shouldPrompt = true;
                        if(Application.getCurrentEventId() == highlightedEvent_new)
                        {
                            shouldPrompt = false;//do not prompt user as he is already participating in the current event(whichis highlighted too)
                        }
                        if(shouldPrompt){
                            promptForUserActionWhenSyncDone = 1;
                        }
                    }
                }
            }

            if(10058 == objectId && StoreMgr.getGlobalConfig(eventId).CopyApptToCal() && calendarSynEnabled==1 && Application.getTheApp().GetDeviceFactory().GetUtil().checkCalendarPermission() )
            {
                ADDEventManager.updateAppointmentsInCalendar(data, eventId);
            }

            // Attendee data changed directly (type 20012) or through the logged-in attendee flag
            // re-initialises the attendee manager.
            if(20012 == objectId || 1 == loggedInAttndUpdated )
            {
            	Application.getTheAM(eventId).Init(eventId);
            }
            // Sync intervals come from this type, so the throttle map is reloaded from the new
            // data.
            if(12000104  == objectId )
            {
                InitializeSyncInterval();
            }
            if(12000133  == objectId )
            {
                Application.getTheEL(eventId).Init(eventId);
            }
            if(12000132  == objectId )
            {
                Application.getTheCP(eventId).Init(eventId);
            }
            if(12000214  == objectId ){
                Application.getTheCA(eventId).Init(eventId);
            }
            if(12000153  == objectId ){
                Application.getTheCM(eventId).init(eventId);
            }
            if(23002  == objectId ){
                Application.getTheConM(eventId).Init(eventId);
            }
            // For type 21 on the master event, column 0 of each row is a filter id and each
            // positive one has its offline results reloaded from the local database.
            if(21  == objectId && eventId == Application.getMasterEventId()){
                DAOInstanceData rowData = null;
                DAOPropertyData propData = null;
                int filterId=0;
                if(null != data && null != data.RecordList && data.RecordList.size() > 0)
                {
                    for(Object rowDataObj : data.RecordList){
                        rowData = (DAOInstanceData)rowDataObj;
                        if(null == rowData.DataList || rowData.DataList.size() <= 0)
                            continue;
                        propData = (DAOPropertyData)rowData.DataList.elementAt(0);
                        filterId = Integer.parseInt(propData.Value);
                        if(0 < filterId){
                            // load the filter results from the local store
                            Application.getTheOfflineHelper().LoadFromDB(filterId, Application.getMasterEventId());
                        }
                    }
                }
            }
            
            // Type 23009 also resolves the poll user at round end.
            if(objectId == 23009) {
                resolvePollUser = true;
            }

            // resync while the server timestamp differs from the stored one
            if (!newTS.equalsIgnoreCase(oldTS)) {
                // Another request for the same type goes out while the server's timestamp differs
                // from the one stored before this reply, case-insensitively. Example: stored "0",
                // reply "T1" → resync sending "T1"; a reply of "T1" again → stop. A type with no
                // stored timestamp always triggers one resync.
                syncData(objectId, key, eventId); // try resync
            }
        } // if
    }

    /**
     * Unwraps a reply for a single instance and applies it through the app's version manager;
     * errors are logged.
     */
    public void processObjectSync(Response resp, int eventId) {

        DAOInstanceData[] records = null;
        if (null != resp) {
            records = (DAOInstanceData[]) (resp.getRetObject());
        }
        try {
            Application.getTheVM().processObjectSync(records, eventId);
        } catch (Exception ex) {
            RenvoliaException.InnerException(ex);
            ex.printStackTrace();
            Trace.WriteInfo("Composite.processAbstractSync", ex.getMessage());
        }
    }

    /**
     * Writes only the changed rows: no timestamp, deletes, notifications or follow-up
     * initialisation, and no listener object is passed to the store.
     */
    public void processObjectSync(DAOInstanceData[] records, int eventId) {
        // array of 2 or more.
        // first is timestamp info, second is current info

        if (null != records && 2 <= records.length) {

            DAOInstanceData tsData = records[0];
            DAOInstanceData data = records[1];

            Vector versionDataList = ((DAOInstanceData) tsData.RecordList.elementAt(0)).DataList;
            DAOPropertyData otPropData = (DAOPropertyData) versionDataList.elementAt(1);

            String strObjectId = otPropData.Value;
            int objectId = Integer.parseInt(strObjectId);

            if (mapUpdateSql.containsKey(strObjectId)) {

                String existsSql = (String) mapExistsSql.get(strObjectId);
                String updateSql = (String) mapUpdateSql.get(strObjectId);
                String updateSql1 = (String) mapUpdateSql1.get(strObjectId);

                updateData(objectId, data, existsSql, updateSql, updateSql1,
                		null, eventId, null);
            }


        }
    }

    /**
     * Skips the store call when there are no rows, so an empty reply costs nothing.
     */
    private void updateData(int objectId, DAOInstanceData data, String existsSql,
            String updateSql, String updateSql1, String newTS, int eventId, Object obj) {
        if (!(data == null || data.RecordList == null || data.RecordList.size() == 0))
        {
            StoreMgr.getDevStore(eventId).updateData(objectId, data, existsSql,
                    updateSql, updateSql1, obj);

        }
    }

    /**
     * Skips the store call when there are no deleted rows.
     */
    private void deleteData(int objectId, DAOInstanceData deletedData,
            String deleteSql, int eventId) {
        if (!(deletedData == null || deletedData.RecordList == null || deletedData.RecordList
                .size() == 0)) {
            StoreMgr.getDevStore(eventId).deleteData(objectId, deletedData,
                    deleteSql);
        }
    }

    /**
     * Goes to the calendar only when there is at least one deleted row.
     */
    private void deleteFromGoogleCalendar(int objectId, DAOInstanceData deletedData, int eventId) {
    	 if (!(deletedData == null || deletedData.RecordList == null || deletedData.RecordList.size()==0)) {	 
    		 RemoveFromGoogleCalendar(objectId,deletedData, eventId);
    	 }
    }
    
    /**
     * For each deleted row of objectId (column 0 the type, column 1 the instance id), reads its
     * details through a local filter and removes it from the device calendar when permission is
     * granted. Rows of other types are skipped; a lookup with no result or no matching property
     * returns and leaves the remaining rows unprocessed.
     */
    public void RemoveFromGoogleCalendar(int objectId, DAOInstanceData deleteData, int eventId)
	{
		try{
			 DAOInstanceData rowData = null;
		     DAOInstanceData calendarEventData = null;
		     DAOInstanceData calendarEventDataList = null;
		     DAOInstanceData ashScheduleData = null;
		     DAOInstanceData ashScheduleDataList = null;
		     DAOPropertyData propDataObjId = null;
		     DAOPropertyData propDataInstId = null;
		     int delObjectId=0;
		     int instanceId=0;
		     
			 
			 for(Object rowDataObj : deleteData.RecordList){
                     rowData = (DAOInstanceData)rowDataObj;
                     
                     
                     propDataObjId = (DAOPropertyData)rowData.DataList.elementAt(0);
        			 propDataInstId = (DAOPropertyData)rowData.DataList.elementAt(1);
        			 delObjectId = Integer.parseInt(propDataObjId.Value);
        			 instanceId = Integer.parseInt(propDataInstId.Value);
        			 
                     if(delObjectId == objectId)
                     {                         
                         Vector args = new Vector();
                         args.addElement(Integer.toString(instanceId));
                         
                         
                         if(objectId == OBJID_CALENDAREVENT){
                		    
                        	 // Calendar event details come from FID_MC_CALENDAREVENT_DETAILS with
                        	 // the instance id as the only argument.
                        	 calendarEventData = FilterRequestLocal.RunFilter(FID_MC_CALENDAREVENT_DETAILS, args, eventId);
	            	 
                        	 if(null != calendarEventData && null != calendarEventData.RecordList && calendarEventData.RecordList.size()!=0){
                                 
                
                				// The column holding property 1200004204 is found once in the
                				// first row and reused for the others; eventObjectType ends up as
                				// the last row's value.
                				int propIndex = -1;
                				int eventObjectType = -1;
                				int i=0;		
                				calendarEventDataList = (DAOInstanceData) calendarEventData.RecordList.elementAt(i);
                				for(i =0; i<calendarEventData.RecordList.size(); i++){
                					DAOInstanceData calendarEventRow = (DAOInstanceData) calendarEventData.RecordList.elementAt(i);
                					if( -1 == propIndex){
    	                				for(int j=0; j< calendarEventRow.DataList.size(); j++){
    	                					DAOPropertyData propData = (DAOPropertyData) calendarEventRow.DataList.elementAt(j);
                				 
    	                					if(1200004204 == propData.Id)	{
    	                						propIndex = j;
    	                						break;
    	                					}
                				 
    	                				}
                					}
                					if(-1 == propIndex) return;
                					DAOPropertyData propData = (DAOPropertyData) calendarEventRow.DataList.elementAt(propIndex);
                					eventObjectType = Integer.parseInt(propData.Value);
                				}
                				if (Application.getTheApp().GetDeviceFactory().GetUtil().checkCalendarPermission())	{              				 
                					// The first detail row is what is passed for removal.
                					ADDEventManager.RemoveFromGoogleCalendar(eventObjectType,calendarEventDataList, eventId);
                				}
        	            	 }
                        	 else
                        		 return;
                		}
	                	else if(objectId == OBJID_ASH_SCHEDULE){
		                    // ASH schedules use their own detail filter and are always removed as
		                    // type 12000111 with their first detail row.
		                    ashScheduleData = FilterRequestLocal.RunFilter(FID_MC_ASHSCHEDULE_DETAILS, args, eventId);
		             	
		             	   if(null != ashScheduleData && null != ashScheduleData.RecordList && ashScheduleData.RecordList.size()!=0){

		                      ashScheduleDataList = (DAOInstanceData) ashScheduleData.RecordList.elementAt(0);
	                          if (Application.getTheApp().GetDeviceFactory().GetUtil().checkCalendarPermission()){
	                              ADDEventManager.RemoveFromGoogleCalendar(12000111 ,ashScheduleDataList, eventId);
	                          }  
	                          
		                   }
		             	   else
		             		   return;
	                	}
                      
			  		   }   
 		   }
					
		  }
		  catch (Exception e) {
              RenvoliaException.InnerException(e);
                Trace.WriteInfo("VersionManager.RemoveFromGoogleCalendar", e.getMessage());
                e.printStackTrace();
            }
		}
		
		
    /**
     * Scheduler callback: runs only when connected with auto sync on, records the scheduler id and
     * starts the key 7 schema check, whose follow-up runs syncCheck for the master event.
     */
    public void runTask(long id){

        IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
        if(cs.isConnected() && Application.isAutoSyncEnabled() ) {
            _schedulerThrdId = id;
   		 	checkSchemaOnTimer();
        }
    }
    /**
     * Key 7 runs without the activity indicator and ends in didCheckSchemaOnTimer.
     */
    protected void checkSchemaOnTimer() {
        checkSchemaWithKey(7);
    }

    /**
     * The timer path goes through the app's version manager into the interval-throttled check.
     */
    protected void didCheckSchemaOnTimer() {
        int eventId = Application.getMasterEventId();
        Application.getTheVM().syncCheck(eventId);
    }

    /**
     * -1 when no timed round is in progress.
     */
    public long getSchdeulerThrdId() {
        return _schedulerThrdId;
    }
    public void setSyncInProgress(boolean syncInProgress) {
        synchronized(SyncProgresslock)
        {
            this.syncInProgress = syncInProgress;
        }
    }
    public boolean isSyncInProgress() {
        synchronized(SyncProgresslock)
        {
            return syncInProgress;
        }
    }
    
    public void setUASyncInProgress(boolean UAsyncInProgress) {
        synchronized(UASyncProgresslock)
        {
            this.UAsyncInProgress = UAsyncInProgress;
        }
    }
    public boolean isUASyncInProgress() {
        synchronized(UASyncProgresslock)
        {
            return UAsyncInProgress;
        }
    }
    
    protected void setSchemaCheckInProgress(boolean schemaCheckInProgress) {
        synchronized(SchemaCheckProgressLock)
        {
            this.schemaCheckInProgress = schemaCheckInProgress;
        }
    }
    protected boolean isSchemaCheckInProgress() {
        synchronized(SchemaCheckProgressLock)
        {
            return schemaCheckInProgress;
        }
    }
    
    
    public SyncRunningObjTable getSyncROT()
    {
    	return syncROT;
    }
    /**
     * Tracks when each type and the forward sync last ran for one event, guarded by the outer
     * static lock; a type counts as due when its interval in seconds has passed since then.
     */
    class SyncRunningObjTable{
    	private Hashtable mapobjsyncRuntime = new Hashtable();
    	private Date fwdsyncRuntime = null;
    	/**
    	 * True when forward sync has never run, when the interval has passed, or when reading the
    	 * time fails. Example: last run 10:00:00 with an interval of 300 gives false until
    	 * 10:05:00.
    	 */
    	public boolean canFwdSync() {
        	boolean ok = true;
        	try {
	        	synchronized(lock)
	        	{
	        		if(fwdsyncRuntime != null)
	        		{
		        		Date now = new Date();
		        		Calendar cal = Calendar.getInstance();
		        		cal.setTime(fwdsyncRuntime);

		        		long interval = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCFSyncInterval();
		        		long t = fwdsyncRuntime.getTime();
		        		t = t + 1000*interval;
		        		cal.setTime(new Date(t));
		        		Calendar calNow = Calendar.getInstance();
		        		// Due once now is equal to or after last run plus the interval.
		        		if(!calNow.equals(cal) && !calNow.after(cal))
		        		{
		           		 ok = false;
		        		}
	        		}	        		
	        	}
        	}
        	catch (Exception e) {
			}
        	return ok;
    	}
    	
    	/**
    	 * Same test as canFwdSync with the type's own interval; a type never run here is always
    	 * due.
    	 */
    	public boolean canRun(Integer ot)
    	{
    		boolean ok = true;
        	try {
	        	synchronized(lock)
	        	{
	           		 if(mapobjsyncRuntime.containsKey(ot) == true)
	           		 {
		            		Date dt = (Date)mapobjsyncRuntime.get(ot);
		            		Date now = new Date();
		            		Calendar cal = Calendar.getInstance();
		            		cal.setTime(dt);
		            		// getSyncIntervalForObject takes the same static lock again, which the
		            		// current thread already holds.
		            		long interval = VersionMgr.this.getSyncIntervalForObject(ot);
		            		long t = dt.getTime();
		            		t = t + 1000*interval;
		            		cal.setTime(new Date(t));
		            		Calendar calNow = Calendar.getInstance();
		            		
		            		if(!calNow.equals(cal) && !calNow.after(cal))
		            		{
		                		 ok = false;
		            		}
	           		 }
	        	}
        	}
        	catch (Exception e) {
			}
        	return ok;
    	}
    	/**
    	 * Stamps the current time as the last forward sync.
    	 */
    	public void UpdateFwdSyncRuntime()
    	{
    		 try{
		    		 synchronized (lock)
		   		    {
		    			
		    			Date dtNow = new Date();
		    			fwdsyncRuntime = dtNow;
		   			 
		   		    }
    		 }
    		 catch (Exception e) {
			}
    	}
    	/**
    	 * Stamps the current time for one type, adding the type if it is new.
    	 */
    	public void UpdateRuntime(Integer ot)
    	{
    		 try{
	    		 synchronized (lock)
	   		    {
	    			 Date dtNow = new Date();
	    			 mapobjsyncRuntime.put(ot, dtNow);
	   			 
	   		    }
    		 }
    		 catch (Exception e) {
			}
    	}
    	
    	/**
    	 * Sets every known type back to the epoch so the next canRun is true for all of them;
    	 * unknown types are due already.
    	 */
    	public void resetObjSyncRuntime()
    	{
    		 try{
	    		 synchronized (lock)
	   		    {
	    			Enumeration e = mapobjsyncRuntime.keys();
	    			while(e.hasMoreElements())
	    			{
	    				mapobjsyncRuntime.put(e.nextElement(), new Date(0));
	    			}
	    			 
	   		    }
    		 }
    		 catch (Exception e) {
			}
    	}
    }
    
    /**
     * Pairs a reply with its context so the queue consumer can read the key and event from the
     * cookie.
     */
    private class ctxResp
	{
		ExecutionContext ctx;
		Response resp;
		ctxResp(ExecutionContext ctx, Response resp) {
			this.ctx = ctx;
			this.resp = resp;
		}
	}
	
	 /**
	  * Consumer for device type 2: takes queued per-object replies one at a time and processes
	  * them with the key from context1, so replies are applied in arrival order on one thread.
	  */
	 class VersionRequests implements IRunnable {

	        public Response Run() {
	        	try {
	                // Loops until dequeue is interrupted or processing throws; either is logged
	                // and ends Run.
	                while (true) {
	                    ctxResp ctxresp = (ctxResp)_blockingQueue.dequeue();
	                    Cookie cookie =  ctxresp.ctx.getCookie();
	                    int key = Integer.parseInt(cookie.getContext1());

	                    Application.getTheVM().processDataSync(key, ctxresp.resp, cookie.getEventId());
	                }

	            } catch (InterruptedException iex) {
	            	RenvoliaException.InnerException(iex);
	            	Trace.WriteInfo("VersionManager.VersionRequests.Run", iex.getMessage());
		        	iex.printStackTrace();
	            }
	            catch (Exception ex) {
	            	RenvoliaException.InnerException(ex);
	            	Trace.WriteInfo("VersionManager.VersionRequests.Run", ex.getMessage());
	            	ex.printStackTrace();
	            }
                return null;
	        }
	    }
	
    /**
     * Carries a reply to a worker thread when MCSyncAsSynchronous is 0; Run processes it exactly
     * as the inline path does, counter decrement included.
     */
    class ProcessSyncResponse implements IRunnable {

        int _key;
        Response _response;
        int _eventId;

        public ProcessSyncResponse(int key, int eventId, Response resp) {

            _key = key;
            _response = resp;
            _eventId = eventId;
        }

        public Response Run() {
            Application.getTheVM().processDataSync2(_key, _response, _eventId);
            return null;
        }

    }
}
