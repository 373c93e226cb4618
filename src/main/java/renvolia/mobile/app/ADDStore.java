/*
 * Manages one SQLite database file per event. Before opening, it checks that the file opens and
 * that its MCSchema table holds a positive version. If not, it downloads a copy from a URL the
 * server supplies, or unzips a bundled asset into the event's path. The helper's writable
 * connection is then opened once and shared by six ADDInnerStore key/value tables and by bulk
 * writers that run one compiled statement per record inside a transaction serialized on `lock`.
 * Inner stores turn named parameters (@P, @Pm, @ctx, @dateId) into positional '?' arguments in
 * text order. The constructor must finish first, because the query and write methods read
 * `_database`.
 */
package renvolia.mobile.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.AppFeatures;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.VersionMgr;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as both the open helper for the event file and the top-level store; key/value access is
 * forwarded to the inner stores and bulk SQL runs here directly.
 */
public class ADDStore extends SQLiteOpenHelper implements IDevStore {

    /**
     * Handed to SQLiteOpenHelper, which compares it with the file's stored version; a higher value
     * here makes the helper call onUpgrade with both numbers.
     */
    private static final int DATABASE_VERSION = 1;
	/**
	 * Zip asset unpacked for the master event when no per-event asset applies.
	 */
	private static final String DATABASE_ZIP_NAME = "RenvoliaStore.jet";
    /**
     * Zip asset unpacked for any other event that has no per-event asset.
     */
    private static final String TEMPLATE_DATABASE_ZIP_NAME = "RenvoliaStore_Event.jet";
    /**
     * Event ids that have their own asset named "<id>.jet". Each entry is compared as a string
     * with Integer.toString(eventId).
     */
    private static final String[] DATABASE_WITHDATA_EVENTS = { "33500223" };

    /**
     * Opened once in the constructor, after the file is in place, and returned by getTheDatabase
     * to every inner store.
     */
    SQLiteDatabase _database = null;

    /**
     * Each inner store works on the table named by the string it is built with; Get(String) maps
     * the same strings back to these fields.
     */
    ADDInnerStore _addlayoutstore = null;
    ADDInnerStore _addimgstore = null;
    ADDInnerStore _addcredstore = null;
    ADDInnerStore _addadvtstore = null;
    ADDInnerStore _addversionstore = null;
    ADDInnerStore _filterresstore = null;

    private final Context mContext;

    private int eventId = -1;

    public static void loadLibs(Context context) {}

    public int GetEventId() {
        return this.eventId;
    }

    /**
     * Order matters: createDataBase places a valid file at the path before getWritableDatabase, so
     * the helper opens that copy instead of creating an empty database. Any failure while copying
     * ends construction with an exception.
     */
    public ADDStore(int layoutLimit, int imgLimit, int advtLimit, int eventId) throws Exception {
        // Passing an absolute path as the helper's name makes it open the file at that exact
        // location.
        super((Context) Application.getTheApp(), ADDConstants.Path.getDBPath(Integer.toString(eventId)).getPath(), null, DATABASE_VERSION);

        mContext = (Context) Application.getTheApp();

        this.eventId = eventId;

        try {
            createDataBase(eventId);
        } catch (IOException ioe) {
            throw ioe;
        }

        // The helper now compares the file's stored version with DATABASE_VERSION and calls
        // onCreate or onUpgrade before returning.
        _database = this.getWritableDatabase();

        _addlayoutstore = new ADDInnerStore("layoutstore", layoutLimit, this);
        _addimgstore = new ADDInnerStore("imagestore", imgLimit, this);
        // The credential table is built with a limit of 3; the version and filter-result tables
        // get -1.
        _addcredstore = new ADDInnerStore("credentialstore", 3, this);
        _addadvtstore = new ADDInnerStore("advtstore", advtLimit, this);
        _addversionstore = new ADDInnerStore("versionstore", -1, this);
        _filterresstore = new ADDInnerStore("filterresstore", -1, this);
    }

    public void closeDataBase() {
    }

    /**
     * Copies only when checkDataBase reports the file missing, unopenable or without a positive
     * schema version, so a valid existing file is kept as it is.
     */
    public void createDataBase(int eventId) throws Exception {

        boolean dbExist = checkDataBase(eventId);

        if(!dbExist) {
            try {
                copyDataBase(eventId);
            }
            catch (IOException e) {
                throw e;
            }
        }
    }

    /**
     * Tests only that the file exists, without opening it; any exception is reported and the
     * result is false.
     */
    public static boolean checkIfDataBaseFileExists(int eventId) {
        boolean checkFile = false;

        try {
            String myPath = ADDConstants.Path.getDBPath(Integer.toString(eventId)).getPath();

            File f = new File(myPath);
            checkFile = f.exists();

        } catch(Exception e) {
            RenvoliaException.InnerException(e);
        }

        return checkFile;
    }

    /**
     * Opens the file read-only as a first probe. A SQLiteException, including the one raised here
     * when storage is not mounted, is only traced, which leaves checkDB null and the result false.
     */
    private boolean checkDataBase(int eventId) throws RenvoliaException {

        SQLiteDatabase checkDB = null;
        boolean validDB = true;

        try {

            if (!ADDUtil.SDCardMounted()) {
                throw new SQLiteException(
                        "Could not open Database. Please check if SDCard is present. Exiting application...");
            }

            String myPath = ADDConstants.Path.getDBPath(Integer.toString(eventId)).getPath();

            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        }
        catch(SQLiteException e) {
            Trace.WriteInfo("checkDataBase", e.getMessage());
        }

        if (checkDB != null) {
            // The schema check opens the file again on its own connection; this probe connection
            // is closed right after.
            validDB = checkDataBaseFirstTime(eventId);
            checkDB.close();
        }

        return checkDB != null ? true && validDB : false;
    }

    /**
     * Valid only if the highest cVersion in MCSchema parses to a number above zero. Example: rows
     * 3 and 7 give 7, so valid; an empty table leaves value "0", so invalid. A missing MCSchema
     * table makes the query throw, which is caught below and marks the file invalid.
     */
    private boolean checkDataBaseFirstTime(int eventId) throws RenvoliaException {

        SQLiteDatabase checkDB = null;
        boolean validDB = true;

        String sql = "SELECT cVersion FROM MCSchema ORDER BY cVersion DESC LIMIT 1";

        try {

            if (!ADDUtil.SDCardMounted()) {
                throw new SQLiteException(
                        "Could not open Database. Please check if SDCard is present. Exiting application...");
            }

            String myPath = ADDConstants.Path.getDBPath(Integer.toString(eventId)).getPath();

            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);


            DAOInstanceData instData = new DAOInstanceData();
            Cursor sc = null;
            try {

                    sc = checkDB.rawQuery(sql, null);

                    sc.moveToFirst();

                    // Builds generic records of column-name/value pairs, but only the first column
                    // of the first row is read afterwards.
                    instData.RecordList = new Vector();

                    for (int i = 0; i < sc.getCount(); i++) {
                        sc.moveToPosition(i);

                        DAOInstanceData inner = new DAOInstanceData();

                        Vector DataList = new Vector();

                        int cols = sc.getColumnCount();

                        for (int j = 0; j < cols; j++) {

                            String data = null;
                            // A column whose value cannot be read as a string is kept with a null
                            // value.
                            try {
                                data = sc.getString(j);
                            } catch (Exception e) {
                            }

                            DAOPropertyData propdata = new DAOPropertyData(-1, sc.getColumnName(j), data);

                            DataList.add(propdata);
                        }

                        inner.DataList = DataList;

                        instData.RecordList.add(inner);
                    }
            } catch (Exception e) {
                Trace.WriteInfo("ADDStore.getRowsForRawSQL", e.getMessage());
                validDB = false;
            } finally {
                if (sc != null) {
                    sc.close();
                }
                // Closed in finally so the connection is released whether or not the query worked,
                // before the value is parsed.
                checkDB.close();
            }

            if (validDB) {
                int schemaVersion = 0;
                String value = "0";
                // With no rows, value stays "0" and the file counts as invalid.
                if (instData.RecordList != null && instData.RecordList.size() > 0) {
                    DAOInstanceData idata2 = (DAOInstanceData)instData.RecordList.elementAt(0);
                    DAOPropertyData propdata = (DAOPropertyData)idata2.DataList.elementAt(0);
                    value = propdata.Value;
                }
                schemaVersion = Integer.parseInt(value);
                validDB = schemaVersion > 0 ? true : false;
            }

        } catch(SQLiteException e) {
            validDB = false;
            Trace.WriteInfo("checkDataBase", e.getMessage());
        }

        // When the file opened, checkDB is non-null here and the result is validDB; it is false
        // only when opening failed.
        return checkDB != null ? true && validDB : false;
    }

    /**
     * The boolean result of delete is ignored; a SecurityException is reported but not rethrown.
     */
    private void deleteFile(File destFile)
    {
        try {
            destFile.delete();
        } catch (SecurityException se) {
            se.printStackTrace();
            RenvoliaException.InnerException(se);
        }
    }

    /**
     * Sends a synchronous CU_GET_EVENT_STORE request under the master event and user, passing the
     * target event id. It returns EventData as a string only when the transport error code, the
     * result error and the property error all show success. Any other outcome, including an
     * exception, gives null. It blocks the calling thread.
     */
    private String getStorePathFromServerForEvent(int eventId) {
        int masterEvtId = Application.getMasterEventId();
        // Before the application is initialised the request is sent with user id 0.
        int usrId = Application.isInitialized() ? Application.getUserId(masterEvtId) : 0;

        String storePath = null;

        Cookie cook = new Cookie("CU_GET_EVENT_STORE", masterEvtId, usrId);

        Response resp = null;

        try {
            resp = CommMgr.executeSynchronous(false, cook, "CU_GET_EVENT_STORE", new Object[]{ eventId });
            ErrorObject err = resp.getError();
            if (err.getErrorCode() == 0) {
                DAOOpResult data = (DAOOpResult) resp.getRetObject();
                if (data != null && data.Error == 0 && data.PropError == null) {
                    storePath = data.EventData.toString();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return storePath;
    }

    /**
     * Works in two stages. The download stage runs only for a non-master event or in an event app,
     * and a file it writes must then pass checkDataBaseFirstTime. The asset stage runs whenever no
     * valid download was made, so the master event outside an event app is always taken from an
     * asset.
     */
    private void copyDataBase(int eventId) throws Exception {
        InputStream myInput = null;
        OutputStream myOutput = null;
        boolean dbCreated = false;

        String remotePath = null;

        int masterEvtId = Application.getMasterEventId();

        if ((masterEvtId != eventId) || Application.isEventApp()) {
            // The length check turns an empty path into no download; a null path skips straight to
            // the asset stage.
            if ((remotePath = getStorePathFromServerForEvent(eventId)) != null && remotePath != "" && remotePath.length() > 0) {
                try {
                    if (!ADDUtil.SDCardMounted()) {
                        throw new Exception("Could not open Database. Please check if SDCard is present. Exiting application...");
                    }

                    // This code runs on the caller's thread, so the progress display is posted to
                    // the UI thread. The hide posted in finally runs whether the download worked
                    // or not.
                    ADDApp.getTheApp().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( Application.isEventApp() ) {
                                ADDApp.getTheApp().showSyncProgress();
                            }
                            else {
                                ADDApp.getTheApp().showProgress("Downloading, please do not abort. This may take a few moments");
                            }
                        }
                    });

                    // Only status 200 writes the file. Any other status shows a notice and leaves
                    // dbCreated false, so the asset stage follows.
                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet(remotePath);

                    HttpResponse response = client.execute(request);

                    int responseStatusCode = response.getStatusLine().getStatusCode();
                    if(responseStatusCode == 200){
                        myInput = response.getEntity().getContent();

                        // The download is written straight over the database path. If an exception
                        // stops the copy, dbCreated stays false and the asset stage overwrites the
                        // same file.
                        File destFile = ADDConstants.Path.getDBPath(Integer.toString(eventId));

                        myOutput = new FileOutputStream(destFile);

                        // transfer bytes from the inputfile to the outputfile

                        byte[] buffer = new byte[1024];

                        int length;
                        while ((length = myInput.read(buffer)) != -1) {
                            myOutput.write(buffer, 0, length);
                        }

                        myOutput.flush();
                        myOutput.close();

                        dbCreated = true;
                    }else{
                        ADDApp.getTheApp().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(ADDApp.getTheApp(), "There was an error getting the latest data " +
                                        "due to network connectivity. We recommend you re-load the app again. " +
                                        "If problem persists, please contact support@vendor.example." +
                                        "\n\nYou can continue to use the app without the latest data.", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        });
                    }

                } catch (Exception e) {
                    // Download errors are reported and swallowed so the asset fallback can still
                    // run.
                    RenvoliaException.InnerException(e);
                } finally {
                    // Close the streams
                    try {
                        if (myInput != null) {
                            myInput.close();
                        }
                        if (myOutput != null) {
                            myOutput.close();
                        }
                    } catch (java.io.IOException e) {
                        RenvoliaException.InnerException(e);
                    }
                    ADDApp.getTheApp().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( Application.isEventApp() ) {
                                ADDApp.getTheApp().stopSyncProgress();
                            }
                            else {
                                ADDApp.getTheApp().hideProgress();
                            }
                        }
                    });
                }
            }
        }

        // A downloaded file that fails the schema check gets the same notice as a network failure,
        // then falls through to the asset stage.
        if (dbCreated) {
            dbCreated = checkDataBaseFirstTime(eventId);
            if (!dbCreated) {
                ADDApp.getTheApp().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(ADDApp.getTheApp(), "There was an error getting the latest data " +
                                "due to network connectivity. We recommend you re-load the app again. " +
                                "If problem persists, please contact support@vendor.example." +
                                "\n\nYou can continue to use the app without the latest data.", Toast.LENGTH_LONG);
                        toast.show();

                    }
                });
            }
        }

        // Asset stage: the per-event asset is used if the id is listed, otherwise the main zip for
        // the master event, otherwise the template zip. All three are read as zip archives.
        if (!dbCreated) {
        ZipInputStream z = null;
        File destFile = null;
        try {

            if (!ADDUtil.SDCardMounted()) {
                throw new Exception(
                        "Could not open Database. Please check if SDCard is present. Exiting application...");
            }

            String dbPath = null;

            if (DATABASE_WITHDATA_EVENTS != null && DATABASE_WITHDATA_EVENTS.length > 0) {
                String predefinedEvtId = Integer.toString(eventId);
                for (int i = 0; i < DATABASE_WITHDATA_EVENTS.length; i++) {
                    if (predefinedEvtId.equals(DATABASE_WITHDATA_EVENTS[i])) {
                        dbPath = predefinedEvtId + ".jet";
                        break;
                    }
                }
            }

            // A listed id maps to "<id>.jet"; the equality check stops at the first match.
            if (dbPath != null && dbPath.length() > 0) {
                myInput = mContext.getAssets().open(dbPath);
            }
            else if (eventId == Application.getMasterEventId()) {
                myInput = mContext.getAssets().open(DATABASE_ZIP_NAME);
            }
            else {
                myInput = mContext.getAssets().open(TEMPLATE_DATABASE_ZIP_NAME);
            }
            z = new ZipInputStream(new BufferedInputStream(myInput));

            // Each archive entry is written to the same destination, and a new FileOutputStream
            // truncates it, so with several entries only the last one's bytes remain.
            while (z.getNextEntry() != null) {

                destFile = ADDConstants.Path.getDBPath(Integer.toString(eventId));

                myOutput = new FileOutputStream(destFile);

                // transfer bytes from the inputfile to the outputfile

                byte[] buffer = new byte[1024];
                int length;
                while ((length = z.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }

                // Close the streams
                myOutput.flush();
                myOutput.close();

            }
        } catch (Exception e) {
            // A message containing "space" is treated as out of storage: the user is told, the
            // partial file is deleted, and the exception is rethrown. Other errors are traced and
            // rethrown, so the constructor fails either way.
            String msg = e.getMessage();
            if (msg.indexOf("space") != -1) {
                ADDConfirmation.showStatusOnUiThread("Could not copy database to SDCard."
                        + "Insufficient Disk space.");
                deleteFile(destFile);
                throw e;
            } else {
                Trace.WriteInfo("ADDStore.copyDataBase", e.getMessage());
                throw e;
            }
        } finally {
            // The output is closed here too when a write failed before its own close.
            if (myOutput != null) {
                myOutput.close();
            }
            if (z != null) {
                z.close();
            }
            if (myInput != null) {
                myInput.close();
            }
        }
        }
    }

    /**
     * Left empty because the schema arrives with the copied file. When the helper finds stored
     * version 0 it calls this and then records DATABASE_VERSION, leaving the contents unchanged.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    
    /**
     * Updates the DB from the old version to the new version.
     *
     * Called by SQLiteOpenHelper when the database version changes.
     * The SQL is loaded from the asset RenvoliaStore_Update_{old}_{new}.sql
     * and the new internal version is stored in the Config table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a helper upgrade from 1 to 2 gives internal versions 0 and 1 and loads
        // "RenvoliaStore_Update_0_1.sql".
        int ov = oldVersion - 1; // internal versions are 0-based
        int nv = newVersion - 1;

        final String dbUpdateSqlFileName =
                String.format("RenvoliaStore_Update_%d_%d.sql", ov, nv);

        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            isr = new InputStreamReader(
                        mContext.getAssets().open(dbUpdateSqlFileName),
                        "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("ADDStore", "Failed to read DBUpdateSql", e);
            return; // bail out without SQL success execution
        } catch (IOException e) {
            Log.e("ADDStore", "Failed to read DBUpdateSql", e);
            return; // a missing update script is not an error
        }
        br = new BufferedReader(isr);
        String content = null;
        try {
            StringBuilder sb = new StringBuilder();
            final int BUF_SIZE = 1024;
            char buf[] = new char[BUF_SIZE];
            int length;
            while (0 < (length = br.read(buf))) {
                sb.append(buf, 0, length);
            }
            content = sb.toString();
        } catch (IOException e) {
            Log.e("ADDStore", "Failed to read DBUpdateSql", e);
            return; // bail out without SQL success execution
        }
        if (content == null || content.length() == 0)
            return; // no SQL data

        // Statements are cut at every ';', so a script must not contain semicolons inside string
        // literals or trigger bodies, or those would become broken fragments.
        String[] sql = content.split(";"); // get DDL and DML statements
        // A failing statement throws out of onUpgrade. The helper's upgrade transaction then rolls
        // back and the stored version is not raised.
        execMultipleSQL(db, sql);

        // set internal DB version to the Config table
        ContentValues cv = new ContentValues();
        // Records the internal version under Id "101". replace inserts the row, or replaces one
        // that conflicts on a unique key.
        cv.put("Id", Integer.toString(101));
        cv.put("Value", Integer.toString(nv));
        db.replace("Config", null, cv);

        // close opened resources
        try {
            if (isr != null)
                isr.close();
            if (br != null)
                br.close();
        } catch (IOException e) {
        }
    }

    /**
     * Blank fragments, such as whitespace after the final ';', are skipped, because execSQL would
     * reject an empty statement.
     */
    private void execMultipleSQL(SQLiteDatabase db, String[] sql) {
        for (String statement : sql) {
            if (statement.trim().length() > 0)
                db.execSQL(statement);
        }
    }

    private void set(Object store, long key, Object value) {};
    private Object get(Object store, long key)
    {
        return null;
    }; 

    /**
     * compareTo(...) == 0 acts as an exact string match; an unknown key gives null.
     */
    public Object Get(String storekey) {

        if (storekey.compareTo("layoutstore") == 0)
            return _addlayoutstore;
        if (storekey.compareTo("imagestore") == 0)
            return _addimgstore;
        if (storekey.compareTo("credentialstore") == 0)
            return _addcredstore;
        if (storekey.compareTo("advtstore") == 0)
            return _addadvtstore;
        if (storekey.compareTo("versionstore") == 0)
            return _addversionstore;
        if (storekey.compareTo("filterresstore") == 0)
            return _filterresstore;
        return null;
    };

    public void Set(String key, Object value) {};
    public void Update(String key, Object value) {};
    public Object GetAll()
    {
        return null;
    };

    /**
     * Deletes every row of each inner table except the filter-result table, which this method does
     * not touch.
     */
    public void Reset() {
        if (_addlayoutstore != null)
            _addlayoutstore.Reset();
        if (_addimgstore != null)
            _addimgstore.Reset();
        if (_addcredstore != null)
            _addcredstore.Reset();
        if (_addadvtstore != null)
            _addadvtstore.Reset();
        if (_addversionstore != null)
            _addversionstore.Reset();
    };

    public void Drop(String key)
    {
    };

    /**
     * Row counts of the same five tables Reset clears; the filter-result table is not counted.
     */
    public int GetStoreSize(){
        int totalStoreSize = 0;
        if (_addlayoutstore != null)
            totalStoreSize += _addlayoutstore.GetStoreSize();

        if (_addimgstore != null)
            totalStoreSize += _addimgstore.GetStoreSize();

        if (_addcredstore != null)
            totalStoreSize += _addcredstore.GetStoreSize();

        if (_addadvtstore != null)
            totalStoreSize += _addadvtstore.GetStoreSize();

        if (_addversionstore != null)
            totalStoreSize += _addversionstore.GetStoreSize();

        return totalStoreSize;
    }

    public boolean hasKey(String key)
    {
        return false;
    };

    /**
     * Forwarded to the filter-result store, which queries the same shared connection.
     */
    public DAOInstanceData getRowsForLocalSQL(String localsql, DAOFilterRunInfo ri, DAOADTGroup group) throws Exception
    {
        return _filterresstore.getRowsForLocalSQL(localsql, ri, group);
    };

    public void updateData(int type, DAOInstanceData data, String sql) {
        updateData(type, data, sql, null);
    }

    /**
     * Compiles sql once. For each record, property i is bound to parameter i+1 and the statement
     * runs once. All records share one transaction under `lock`, so any exception leaves the
     * transaction unmarked and endTransaction rolls every record back. clearBindings after each
     * run keeps one record's values from carrying over to the next.
     */
    public void updateData(int type, DAOInstanceData data, String sql, Object vMgr) {
        SQLiteDatabase db = getTheDatabase();
        synchronized (lock) {
            db.beginTransaction();

            SQLiteStatement statement = null;
            try {
                statement = db.compileStatement(sql);

                String curUserId = Integer.toString(Application.getUserId(eventId));

                for (Object rec : data.RecordList) {
                    DAOInstanceData tmp = (DAOInstanceData) rec;

                    int count = tmp.DataList.size();
                    for (int i = 0; i < count; i++) {
                        DAOPropertyData prop = (DAOPropertyData) tmp.DataList.elementAt(i);

                        String value = prop.Value;

                        // flag an update of the logged-in user's attendance record
                        if (type == 23001) {
                            // Only the first property of each record is compared, as a string,
                            // with the current user's id; a match sets the flag on the VersionMgr
                            // passed in.
                            if (vMgr != null && i == 0 && curUserId.equals(value)) {
                                ((VersionMgr) vMgr).loggedInAttndUpdated = 1;
                            }
                        }

                        // Null values are bound as SQL NULL. A bind that throws skips just that
                        // column, so its parameter stays unbound for this execution.
                        if (value == null) {
                            try {
                                statement.bindNull(i + 1);
                            } catch (SQLException e) {
                                // Here, we ignore conversion error just like
                                // other SQL operation (via SQLiteDatabase)
                                continue;
                            }
                        } else {
                            try {
                                statement.bindString(i + 1, value);
                            } catch (SQLException e) {
                                // Same as above
                                continue;
                            }
                        }
                    }
                    statement.execute();
                    statement.clearBindings();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                if (statement != null)
                    statement.close();
            }
        }
    }


    /**
     * checkSql and updateSql are ignored; only insertSql runs, through the single-statement path
     * above.
     */
    public void updateData(int type, DAOInstanceData data, String checkSql, String insertSql, String updateSql, Object obj) {
        updateData(type, data, insertSql, obj);
    }

    @Override
    public void updateData(int type, DAOInstanceData data, String checkSql, String insertSql, String updateSql) {
        updateData(type, data, insertSql);
    }

    /**
     * Parses each record's first two properties as object id and instance id. A record whose
     * object id differs from type is skipped; for the others the instance id is bound as the only
     * parameter. Example: type 5 with records ("5","42") and ("6","43") runs sql once, with 42. A
     * non-numeric id throws, so the whole transaction rolls back.
     */
    public void deleteData(int type, DAOInstanceData data, String sql)
    {
        SQLiteDatabase db = getTheDatabase();
        synchronized (lock) {
            db.beginTransaction();

            SQLiteStatement statement = null;
            try {
                statement = db.compileStatement(sql);

                Object rec;
                for (Iterator iterator = data.RecordList.iterator(); iterator.hasNext();) {
                    rec = iterator.next();

                    DAOInstanceData tmp = (DAOInstanceData) rec;

                    // Get and cast fields from row data
                    DAOPropertyData objectIdData, instanceIdData;
                    objectIdData = (DAOPropertyData) tmp.DataList.elementAt(0);
                    instanceIdData = (DAOPropertyData) tmp.DataList.elementAt(1);

                    int objectId = Integer.parseInt(objectIdData.Value);
                    int instanceId = Integer.parseInt(instanceIdData.Value);

                    if (objectId != type)
                        continue;

                    statement.bindLong(1, instanceId);

                    statement.execute();
                    statement.clearBindings();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                if (statement != null)
                    statement.close();
            }
        }
    }

    /**
     * Forwarded to the filter-result store, which rewrites named parameters before running.
     */
    public void execRawSql(String localsql, Vector whereArgs, DAOFilterRunInfo ri)
    {
        _filterresstore.execRawSql(localsql, whereArgs, ri);
    }

    public DAOInstanceData getRowsForRawSQL(String sql, String[] whereArgs) {
        return _filterresstore.getRowsForRawSQL(sql, whereArgs);
    }

    public DAOInstanceData getRowsForRawLocalSQL(String sql, String[] whereArgs, DAOADTGroup group) throws Exception
    {
        return _filterresstore.getRowsForRawLocalSQL(sql, whereArgs, group);
    }

    public void Set2(String key, Object value) {}

    /**
     * Copies the URL's content to the path in fileName and returns that path. On a malformed URL
     * or an I/O error it returns null instead. The copy loop stops at the first read that returns
     * 0 or less.
     */
    public String storeImage(String sourceURL, String fileName){
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(sourceURL);

            inputStream = (InputStream) url.getContent();

            fos = new FileOutputStream(fileName);

            byte[] buffer = new byte[1024];
            int l;

            while((l = inputStream.read(buffer)) > 0){
                fos.write(buffer, 0, l);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            fileName = null;
        } catch (IOException e) {
            e.printStackTrace();
            fileName = null;
        }finally {
            try {
                if(inputStream != null){
                    inputStream.close();
                }

                if(fos != null){
                    fos.flush();
                    fos.close();
                }
            }catch (IOException e) {
                //unable to close
            }
        }
        return fileName;
    }
    
    /**
     * One monitor for all transactions on the shared connection, held by the bulk writers here and
     * by the inner store's exec, so their beginTransaction/endTransaction pairs never overlap.
     */
    Object lock = new Object();

    /**
     * For each record it runs the record's script as SQL, then upserts the record into MCSchema. A
     * type of 2 sets mcSynchChanged[0], so the array needs at least one element. Null or empty
     * data returns at once.
     */
    public void persistAndApplySchemaToStore(DAOInstanceData data, boolean[] mcSynchChanged) {
        if ((data == null) || (data.RecordList == null) || data.RecordList.size() == 0)
            return;

        final String sql = "INSERT OR REPLACE INTO MCSchema (cId, cVersion, cType, cScript, cObjectType) VALUES (?, ?, ?, ?, ?)";
        // Default positions used when the first record does not carry the expected property ids.
        int index_Id = 0, index_version = 1, index_type = 2, index_script = 3, index_objectType = 4;

        // Column positions are taken from the first record only and applied to every record, so
        // all records must list properties in the same order.
        Object t = data.RecordList.elementAt(0);
        DAOInstanceData tmp = (DAOInstanceData)t;
        for (int i = 0; i < tmp.DataList.size(); i++) {
            DAOPropertyData prop = (DAOPropertyData)tmp.DataList.elementAt(i);
            switch(prop.Id) {
                case 1200015901: index_Id = i; break;
                case 1200015902: index_version = i; break;
                case 1200015903: index_type = i; break;
                case 1200015904: index_script = i; break;
                case 1200015905: index_objectType = i; break;
            }
        }

        if (index_script >= 0) { // Script has to be present otherwise there is no scheme
            SQLiteDatabase db = getTheDatabase();
            synchronized (lock) {
                db.beginTransaction();

                SQLiteStatement statement = null;
                try {
                    statement = db.compileStatement(sql);

                    Object rec;
                    for (Iterator iterator = data.RecordList.iterator(); iterator.hasNext();) {
                        rec = iterator.next();
                        tmp = (DAOInstanceData) rec;

                        int i, count = tmp.DataList.size();

                        // Missing values default to empty strings. An empty or non-numeric type
                        // makes parseInt throw; the outer catch then rolls back every script and
                        // row already handled in this call.
                        String Id = "", version = "", type = "", script = "", objectType = "";
                        for (i = 0; i < count; i++) {
                            DAOPropertyData prop = (DAOPropertyData) tmp.DataList.elementAt(i);
                            String value = prop.Value;
                            if (value == null) {
                                value = "";
                            }

                            if (i == index_Id)
                                Id = value;
                            else if (i == index_version)
                                version = value;
                            else if (i == index_type)
                                type = value;
                            else if (i == index_script)
                                script = value;
                            else if (i == index_objectType)
                                objectType = value;
                        }

                        // report schema entries of type 2 to the caller
                        if (Integer.parseInt(type) == 2) {
                            mcSynchChanged[0] = true;
                        }

                        try {
                            // The script runs before its row is written; a script that fails is
                            // logged and its row is still recorded.
                            db.execSQL(script);
                        } catch (SQLiteException se) {
                            String msg = String.format("persistAndApplySchema:%s exec failed (%s)", Id, se.getMessage());
                            Log.e("ADDStore", msg, se);
                        }

                        statement.bindString(1, Id);
                        statement.bindString(2, version);
                        statement.bindString(3, type);
                        statement.bindString(4, script);
                        statement.bindString(5, objectType);

                        try {
                            statement.execute();
                        } catch (SQLException se) {
                            String msg = String.format("persistAndApplySchema:%s SQLite update failed", Id);
                            Log.e("ADDStore", msg, se);
                        }
                        statement.clearBindings();
                    }
                    // Marked successful only after every record is handled. Per-record SQL
                    // failures are logged and do not undo earlier records.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    if (statement != null)
                        statement.close();
                }
            }
        }
    }

    /**
     * Binds each feature string as the single parameter of AppFeatures.SQL_INSERT_FEATURE in one
     * transaction. A feature whose insert fails is logged with the event id and the rest continue.
     * A null array writes nothing.
     */
    public void updateAppFeaturesToStore(String[] features) {
        if (features == null) return;

        SQLiteDatabase db = getTheDatabase();
        synchronized (lock) {
            db.beginTransaction();

            SQLiteStatement statement = null;
            try {
                statement = db.compileStatement(AppFeatures.SQL_INSERT_FEATURE);
                for (String feature : features) {
                    statement.bindString(1, feature);
                    try {
                    statement.execute();
                    } catch (SQLException se) {
                        String msg = String.format("updateAppFeaturesToStore:%s,%d SQLite update failed",
                                feature, eventId);
                        Log.e("ADDStore", msg, se);
                    }
                    statement.clearBindings();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                if (statement != null)
                    statement.close();
            }
        }
    }

    /**
     * Returns the connection opened in the constructor; inner stores reach the database only
     * through this.
     */
    public SQLiteDatabase getTheDatabase()
    {
        return _database;
    }

    /**
     * Closes the one connection that every inner store also uses. Close errors are printed and
     * swallowed.
     */
    public void CloseDB()
    {
        try {
            if (_database != null)
                _database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key/value table view with columns autoid, id, data and access, where access holds the time
     * of the last read or insert in milliseconds. It is a non-static inner class, so it shares the
     * outer eventId, `lock` and connection. Per-store methods synchronize on the table-name
     * string; these monitors are reentrant, which lets Get hold it while getRowsForKey and
     * UpdateAccess take it again.
     */
    public class ADDInnerStore implements IDevStore {

        /**
         * Formatted with table, table and limit, it would delete every row except the limit most
         * recently accessed ones.
         */
        private final String _deleteSql;

        int _limit;

        String _innerstore;

        ADDStore _addstore;

        public ADDInnerStore(String store, int limit, ADDStore addstore) {
            _deleteSql = "delete from %s where autoid not in (select  autoid from %s order by access desc limit %d )";
            _limit = limit;
            _innerstore = store;
            _addstore = addstore;
        }
        
        
        public int GetEventId() {
            return eventId;
        }

        /**
         * A null run info gives null, meaning no filter arguments; otherwise the offline helper
         * turns ConditionValues into strings.
         */
        Vector<String>runInfoToVector(DAOFilterRunInfo ri)
        {
            Vector<String>filterArgs = new Vector<String>();

            if (ri == null)
                filterArgs = null;
            else {
                filterArgs = Application.getTheOfflineHelper().conditionValuesToVector(ri.ConditionValues);
            }
            return filterArgs;
        }

        /**
         * Rewritten SQL with plain '?' markers, plus the argument array in marker order.
         */
        private class PrepCmd
        {
            String sql;
            String[] args;
        };

        PrepCmd constructArgs(String sql, Vector<String>whereArgs, Vector<String>filterArgs)
        {
            try  {
                String localsql = sql;

                Hashtable<String, String> argMap = new Hashtable<String, String>();

                int wildCardPos = localsql.indexOf("?");
                int wildCardCount = 0;

                Vector<String> paramNames = new Vector<String>();

                // When whereArgs is null or empty, '?' markers are left as they are and get no
                // bound values.
                if (whereArgs != null && whereArgs.size() > 0) {

                    while (wildCardPos != -1) {
                        Log.i("constructArgs:whereArgs", sql);

                        // A lowercase @pN already in the text is raised to @PN so it matches the
                        // name bound for the N-th '?'.
                        localsql = localsql.replaceAll(String.format("@p%d", wildCardCount + 1), String.format("@P%d", wildCardCount + 1));

                        String paramName = "@P" + (wildCardCount + 1);
                        paramNames.add(paramName);
                        argMap.put(paramName, whereArgs.elementAt(wildCardCount));

                        localsql = localsql.replaceFirst("[?]", paramName);

                        // The search resumes just past the name just inserted. If whereArgs has
                        // fewer entries than there are '?', elementAt throws and the method
                        // returns null.
                        wildCardPos = localsql.indexOf("?", wildCardPos + paramName.length());
                        wildCardCount++;
                    }


                }

                if (filterArgs != null && filterArgs.size() > 0) {
                    for (int i = 0; i < filterArgs.size(); i++) {


                        // Filter arguments are bound by number regardless of how many @pm names
                        // appear; an unused one adds a name with no occurrences and so no
                        // argument.
                        localsql = localsql.replaceAll(String.format("@pm%d", i + 1), String.format("@Pm%d", i + 1));

                        String paramName = String.format("@Pm%d", i + 1);
                        paramNames.add(paramName);
                        argMap.put(paramName, filterArgs.elementAt(i));
                    }
                }

                String curUserId = Integer.toString(Application.getUserId(eventId));

                argMap.put("@ctx", curUserId);

                paramNames.add("@ctx");

                String dateId = Application.getTheLM().getData(2300957);

                argMap.put("@dateId", dateId);

                paramNames.add("@dateId");

                Hashtable<Integer, String> parammap = new Hashtable<Integer, String>();

                Vector<Integer> vec = new Vector<Integer>();

                // Each occurrence gets its own positional value, so a name used twice, such as
                // @ctx in two clauses, is bound twice. The set of positions keeps each position
                // once.
                for (int i = 0; i < paramNames.size(); i++) {
                    String paramName = paramNames.elementAt(i);

                    int pos = Utilities.IndexOf(localsql, paramName, 0);

                    while (pos != -1) {
                        if (!vec.contains(pos))
                            vec.add(pos);
                        parammap.put(pos, argMap.get(paramName));
                        pos = Utilities.IndexOf(localsql, paramName, pos + 1);
                    }
                }


                // Normalize the date function name so DateTime fields display as dates.
                localsql = localsql.replace("/date", "/Date");


                // Sorting positions puts the values in the order their markers appear in the text.
                // The earlier "/date" replacement keeps the same length, so the recorded positions
                // still hold.
                Integer[] sorted = new Integer[vec.size()];

                vec.toArray(sorted);

                Arrays.sort(sorted);

                Vector<String> args = new Vector<String>();

                for (int i = 0; i < sorted.length; i++) {
                    args.add(parammap.get(sorted[i]));
                }

                String[] args2 = new String[args.size()];

                args.toArray(args2);

                PrepCmd cmd = new PrepCmd();

                // Names are replaced from last to first, so @P10 is turned into '?' before @P1,
                // and @P1 cannot consume the start of @P10.
                for (int i = paramNames.size() - 1; i >= 0; i--) {
                    String paramName = paramNames.elementAt(i);
                    localsql = localsql.replace(paramName, "?");
                }


                cmd.args = args2;
                cmd.sql = localsql;

                return cmd;

            } catch (Exception e) {
            }

            return null;
        }


        /**
         * Prefixes "select " when the trimmed text has no space or its first word is none of
         * select, insert, update, delete or replace. Example: "count(*) from t" becomes "select
         * count(*) from t", and "1" becomes "select 1".
         */
        public String constructSQL(String s)
        {
            String sql = s.trim ();

            int index = sql.indexOf(" ");

            if(index == -1) {
                sql = "select " + sql;
            }
            else {

                String token = sql.substring(0,index);
                if(token.compareToIgnoreCase("select") != 0 &&
                        token.compareToIgnoreCase("insert") != 0 &&
                        token.compareToIgnoreCase("update") != 0 &&
                        token.compareToIgnoreCase("delete") != 0 &&
                        token.compareToIgnoreCase("replace") != 0) {
                    sql = "select " + sql;
                }
            }

            return sql;
        }

        /**
         * ri must be non-null because PageInfo is read directly. Paging is appended before
         * constructSQL, and filter arguments come from ri's condition values.
         */
        public DAOInstanceData getRowsForLocalSQL(String sql, DAOFilterRunInfo ri, DAOADTGroup group) throws Exception
        {

            String localsql = sql;

            if (ri.PageInfo != null)
            {
                // Example: page 3 of size 20 gives offset 40 and limit 21, one row more than the
                // page size.
                int startPage = (ri.PageInfo.PageNumber - 1) * ri.PageInfo.PageSize;

                localsql = String.format("%s limit %d offset %d", sql, ri.PageInfo.PageSize + 1, startPage);
            }

            localsql = constructSQL(localsql);

            PrepCmd cmd = constructArgs(localsql, null, runInfoToVector(ri));

            return getRowsForLocalSQLCMD(cmd, group);
        }

        public DAOInstanceData getRowsForRawLocalSQL(String sql, String[] whereArgs, DAOADTGroup group) throws Exception
        {
            String s = sql.replace("/date", "/Date");

            String curUserId = Integer.toString(Application.getUserId(eventId));
            s = Utilities.replace(s, "@ctx", curUserId);
            s = Utilities.replace(s, "@Ctx", curUserId);

            Vector<String> args1 = null;

            // If the text has neither "@pm1" nor '?', the supplied arguments are dropped and only
            // @dateId can still be bound.
            if (s.toLowerCase().indexOf("@pm1") == -1 && s.toLowerCase().indexOf("?") == -1) {
                whereArgs = null;
            }

            args1 = whereArgs == null ?  null: new Vector<String>(Arrays.asList(whereArgs));

            Vector<String> filterArgs1 = whereArgs != null  ? new Vector<String>(Arrays.asList(whereArgs)) : null;

            PrepCmd cmd = constructArgs(s, args1, filterArgs1);
            return getRowsForLocalSQLCMD(cmd, group);
        }

        /**
         * Reads columns 0 to Fields.length-1 of each row and labels them with the group's field id
         * and path. SQL NULL becomes "", and doubled backslashes are collapsed. A column the
         * cursor cannot read leaves a null value. Errors are logged and rethrown, and the cursor
         * is closed in every case.
         */
        public DAOInstanceData getRowsForLocalSQLCMD(PrepCmd cmd, DAOADTGroup group) throws Exception
        {

            SQLiteDatabase d = _addstore.getTheDatabase();

            StoreCursor sc = null;

            DAOInstanceData instdata = new DAOInstanceData();

            try {
                // The table-name monitor keeps other calls on this store that also lock it from
                // running while the cursor is read.
                synchronized (_innerstore) {
                    sc = (StoreCursor) d.rawQueryWithFactory(new StoreFactory(), cmd.sql, cmd.args, null);

                    sc.moveToFirst();

                    instdata.RecordList = new Vector();

                    for (int i = 0; i < sc.getCount(); i++) {
                        sc.moveToPosition(i);

                        DAOInstanceData inner = new DAOInstanceData();


                        Vector DataList = new Vector();

                        for (int j = 0; j < group.Fields.length; j++) {
                            String data = null;
                            try {
                                if (sc.isNull (j))
                                    data = "";
                                else
                                    data = unescape(sc.getString(j));
                            }
                            catch (Exception e) {
                            }

                            DAOPropertyData propdata = new DAOPropertyData(group.Fields[j].Id,
                                                                            group.Fields[j].Path,
                                                                            data);

                            DataList.add(propdata);

                            // the instance id field of the group's own object type
                            if (group.Fields[j].Type == 10 &&
                                group.Fields[j].ObjectType == group.ObjectType) {

                                // An empty value gives InstanceId 0; other values must parse as
                                // integers or the exception is rethrown to the caller.
                                if (propdata.Value.equals(""))
                                    inner.InstanceId = 0;
                                else
                                    inner.InstanceId = Integer.parseInt(propdata.Value);
                            }
                        }

                        inner.DataList = DataList;

                        instdata.RecordList.add(inner);
                    }
                }
            }
            catch (Exception ex)
            {
                Log.e("DB EXCEPTION::ADDStore.getrowforlocalSQL", ex.getMessage());

                throw ex;
            }
            finally
            {
                if (sc != null) {
                    sc.close();
                }
            }

            return instdata;
        }

        /**
         * Cursor whose accessors find id, data and access by name and throw if a column is
         * missing, so they work only on queries that select those columns. The factory below
         * creates this type for every query in this class, which is why the casts succeed even for
         * arbitrary SQL.
         */
        public class StoreCursor extends SQLiteCursor {

            private static final String SELECT =
                    "SELECT autoid,id,data,access from ";

            private static final String WHERE = " where id=?";

            public StoreCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
                               String editTable, SQLiteQuery query) {
                super(db, driver, editTable, query);
            }

            public String getId() {
                return getString(getColumnIndexOrThrow("id"));
            }

            public String getData() {
                return getString(getColumnIndexOrThrow("data"));
            }

            public long getAccess() {
                return getLong(getColumnIndexOrThrow("access"));
            }

        }// StoreCursor

        public class StoreFactory implements SQLiteDatabase.CursorFactory {
            public Cursor newCursor(SQLiteDatabase db,
                                    SQLiteCursorDriver masterQuery, String editTable,
                                    SQLiteQuery query) {

                return new StoreCursor(db, masterQuery, editTable, query);
            }
        }// StoreFactory

        /**
         * Returns an open cursor already moved to the first row; the caller must close it.
         */
        public StoreCursor getAllRows() {
            final String SELECT = "SELECT autoid,id,data,access from ";

            String sql = SELECT + _innerstore;

            SQLiteDatabase d = _addstore.getTheDatabase();

            StoreCursor c = (StoreCursor) d.rawQueryWithFactory(
                    new StoreFactory(), sql, null, null);

            c.moveToFirst();

            return c;
        }


        /**
         * Reading a key refreshes its access time. More than one row with the same id makes this
         * throw, and callers catch that and treat it as absent.
         */
        public StoreCursor getRowsForKey(String key) throws Exception {
            final String SELECT = "SELECT autoid,id,data,access from ";
            final String WHERE = " where id=?";

            String sql = SELECT + _innerstore + WHERE;
            String[] whereArgs = {key};

            SQLiteDatabase d = _addstore.getTheDatabase();


            StoreCursor c = (StoreCursor) d.rawQueryWithFactory(new StoreFactory(), sql, whereArgs, null);

            c.moveToFirst();


            // Runs before the duplicate check, so a duplicated key still has its access time
            // refreshed.
            if (c.getCount() > 0)
                UpdateAccess(key);

            if (c.getCount() > 1)
            {
                Dump();
                String error = String.format("Multiple rows for %s in %s", key, _innerstore);
                throw new Exception(error);
            }

            return c;
        }

        /**
         * Returns the data string, or null when the key is missing, duplicated or the query fails.
         */
        public Object Get(String key) {

            StoreCursor sc = null;
            try {
                synchronized (_innerstore) {
                    sc = getRowsForKey(key);

                    if (sc.getCount() == 0)
                        return null;

                    String data = sc.getData();

                    return data;
                }

            } catch (Exception e) {
            }
            finally
            {
                if (sc != null)
                {
                    sc.close();
                }
            }

            return null;
        }

        /**
         * Sets access to the current time in milliseconds on every row with this id. Failures are
         * ignored, because the timestamp only affects access ordering.
         */
        private void UpdateAccess(String key)
        {

            ContentValues map = new ContentValues();

            map.put("access", System.currentTimeMillis());

            try {
                synchronized (_innerstore) {
                    String[] whereArgs = {key};

                    _addstore.getTheDatabase().update(_innerstore, map, "id=?", whereArgs);
                }
            }
            catch (Exception e)
            {
            }
        }


        private void Rationalize()
        {
        }

        /**
         * Through getRowsForKey, checking a key also refreshes its access time. A duplicated key
         * reads as not present.
         */
        public boolean Exists(String key) {

            StoreCursor sc = null;

            try {
                sc = getRowsForKey(key);

                if (sc.getCount() > 0) {
                    return true;
                }
            }
            catch (Exception e)
            {

            }
            finally
            {
                if (sc != null)
                    sc.close();
            }

            return false;
        }


        /**
         * Adds a row with a fresh access time. An insert failure is ignored, so the key stays
         * absent.
         */
        private void Insert(String key, Object value)
        {

            ContentValues map = new ContentValues();

            map.put("id", key);

            map.put("data", (String)value);

            map.put("access", System.currentTimeMillis());

            try {
                _addstore.getTheDatabase().insert(_innerstore, null, map);
            }
            catch (SQLException e) {
            }

        }

        /**
         * Upsert under the table-name monitor, so the existence check and the write are not
         * interleaved with other locked calls on this store. The update path does not change
         * access, because Exists has just refreshed it. A duplicated key fails Exists and leads to
         * another insert.
         */
        public void Update(String key, Object value) {

            ContentValues map = new ContentValues();

            map.put("id", key);

            map.put("data", (String)value);

            try {
                synchronized (_innerstore) {
                    if (!Exists(key)) {
                        Insert(key, value);
                    } else {
                        String[] whereArgs = {key};

                        _addstore.getTheDatabase().update(_innerstore, map, "id=?", whereArgs);

                        Rationalize();
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        /**
         * Same as Update; the extra lock is reentrant.
         */
        public void Set(String key, Object value) {
            try {
                synchronized (_innerstore) {
                    Update(key, value);
                }
            }
            catch (Exception e) {
            }

        }

        /**
         * Builds an id-to-data Hashtable. A null id or data makes put throw; the exception is
         * swallowed, so the map keeps only the rows read before it.
         */
        public Object GetAll() {

            Hashtable h = new Hashtable();

            StoreCursor sc = null;
            try {

                sc = getAllRows();

                for (int i = 0; i < sc.getCount(); i++) {

                    sc.moveToPosition(i);
                    String key = sc.getId();
                    String data = sc.getData();
                    h.put(key, data);
                }
            } catch (Exception e) {
            }
            finally {
                if (sc != null)
                    sc.close();
            }

            return h;
        }


        /**
         * Empties the whole table; the table name comes from the constructor, not from callers.
         */
        public void Reset() {
            try {
                synchronized (_innerstore) {
                    String sql = String.format("DELETE from %s", _innerstore);
                    _addstore.getTheDatabase().execSQL(sql);

                    Rationalize();
                }
            } catch (Exception e) {
            }

        }

        /**
         * Removes every row with this id, duplicates included.
         */
        public void Drop(String key) {
            try {

                synchronized (_innerstore) {

                    String[] whereArgs = {key};

                    _addstore.getTheDatabase().delete(_innerstore, "id=?", whereArgs);

                    Rationalize();
                }
            }
            catch (Exception e) {

            }
        }

        public void Dump()
        {
        }

        /**
         * Row count of the table, or 0 if the query fails.
         */
        @Override
        public int GetStoreSize() {
            StoreCursor sc = null;
            int size = 0;
            try {
                sc = getAllRows();
                size = sc.getCount();
            } catch (Exception e) {
            }
            finally {
                if (sc != null) {
                    sc.close();
                }
            }
            return size;
        }

        @Override
        public boolean hasKey(String key) {
            return Exists(key);
        }

        @Override
        public void updateData(int type, DAOInstanceData data, String sql) {

        }

        @Override
        public void updateData(int type, DAOInstanceData data, String sql, Object obj) {

        }

        @Override
        public void updateData(int type, DAOInstanceData data, String checkSql, String insertSql, String updateSql, Object obj) {

        }

        @Override
        public void deleteData(int type, DAOInstanceData data, String sql) {

        }

        /**
         * Takes the table-name monitor and then, inside exec, `lock`; outer methods take only
         * `lock`, so the two are always taken in this order.
         */
        @Override
        public void execRawSql(String localsql, Vector whereArgs, DAOFilterRunInfo ri) {

            PrepCmd cmd = constructArgs(localsql, whereArgs, runInfoToVector(ri));

            try {
                synchronized (_innerstore) {
                    exec(cmd);
                }
            } catch (Exception e) {
                Trace.WriteInfo("ADDStore.execRawSql", e.getMessage());
            }
        }

        /**
         * Runs one statement once with every argument bound by position, inside a transaction
         * under `lock`. Null arguments are bound as NULL. Any failure is printed and the
         * transaction rolls back. cmd must come from a successful constructArgs call.
         */
        public void exec(PrepCmd cmd) {
            SQLiteDatabase db = _addstore.getTheDatabase();
            synchronized (lock) {
                db.beginTransaction();

                SQLiteStatement statement = null;
                try {
                    statement = db.compileStatement(cmd.sql);
                    String value;
                    int i, count = cmd.args.length;
                    for (i = 0; i < count; i++) {
                        value = cmd.args[i];
                        if (value == null) {
                            try {
                                statement.bindNull(i + 1);
                            } catch (SQLException e) {
                                // Here, we ignore conversion error just like
                                // other SQL operation (via SQLiteDatabase)
                                continue;
                            }
                        } else {
                            try {
                                statement.bindString(i + 1, value);
                            } catch (SQLException e) {
                                // Same as above
                                continue;
                            }
                        }
                    }
                    statement.execute();
                    statement.clearBindings();
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    if (statement != null)
                        statement.close();
                }
            }
        }

        /**
         * Like getRowsForRawLocalSQL, but each column is labelled by the cursor's own column name.
         * Errors are only traced, so on failure the result may be empty or have no RecordList. SQL
         * NULL stays null, because getString returns null and unescape passes it through.
         */
        public DAOInstanceData getRowsForRawSQL(String sql, String[] whereArgs)
        {
            String s = sql.replace("/date", "/Date");

            String curUserId = Integer.toString(Application.getUserId(eventId));
            s = Utilities.replace(s, "@ctx", curUserId);
            s = Utilities.replace(s, "@Ctx", curUserId);

            DAOInstanceData instdata = new DAOInstanceData();

            SQLiteDatabase db = _addstore.getTheDatabase();

            StoreCursor sc = null;

            Vector<String> args1 = null;
            Vector<String> filterArgs1 = null;

            // Checks for any "@pm", unlike the "@pm1" test in getRowsForRawLocalSQL.
            if (s.toLowerCase().indexOf("@pm") == -1 && s.toLowerCase().indexOf("?") == -1) {
                whereArgs = null;
            }

            args1 = whereArgs == null ?  null: new Vector<String>(Arrays.asList(whereArgs));

            filterArgs1 = whereArgs == null ? null : new Vector<String>(Arrays.asList(whereArgs));

            PrepCmd cmd = constructArgs(s, args1, filterArgs1);

            try {

                sc = (StoreCursor) db.rawQueryWithFactory(new StoreFactory(), cmd.sql, cmd.args, null);

                sc.moveToFirst();

                instdata.RecordList = new Vector();

                for (int i = 0; i < sc.getCount(); i++) {
                    sc.moveToPosition(i);

                    DAOInstanceData inner = new DAOInstanceData();


                    Vector DataList = new Vector();


                    int cols = sc.getColumnCount();

                    for (int j = 0; j < cols; j++) {


                        String data = null;
                        try {
                            data = unescape(sc.getString(j));
                        }
                        catch (Exception e) {
                        }

                        DAOPropertyData propdata = new DAOPropertyData(-1, sc.getColumnName(j), data);

                        DataList.add(propdata);
                    }

                    inner.DataList = DataList;

                    instdata.RecordList.add(inner);
                }
            }
            catch (Exception e)
            {
                Trace.WriteInfo("ADDStore.getRowsForRawSQL", e.getMessage());
            }
            finally
            {
                if (sc != null)
                    sc.close();
            }

            return instdata;
        }

        /**
         * Replaces each two-backslash sequence with a single backslash, for example a\\b becomes
         * a\b; null is returned as it is.
         */
        private String unescape(String value)
        {
            if (value != null)
                return Utilities.replace(value, "\\\\", "\\").toString();
            else
                return value;
        }

        public void updateData(int type, DAOInstanceData data, String checkSql, String insertSql, String updateSql) {
        }

        public void Set2(String key, Object value) {

        }

        public String storeImage(String sourceUrl, String key) {
            return _addstore.storeImage(sourceUrl, key);
        }

        public void CloseDB() {
        }

        public void persistAndApplySchemaToStore(DAOInstanceData data, boolean[] mcSynchChanged) {
        }

        public void updateAppFeaturesToStore(String[] feature) {
        }
    }// ADDInnerStore

}
