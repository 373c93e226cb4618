/*
 * Runs on-device actions that a caller names with a string. The actions cover lead capture and
 * lookup, schedule and contact entries, notes, lead export as an HTML table, calendar and
 * auto-sync switches, hunt stop scans, audit rows, lead-tracking enrolment and logout cleanup.
 * Each instance holds a lowercased method name, a parameter array and an event id, and Run calls
 * the one handler whose name matches. Most handlers read properties from the DAOInstanceData in
 * pmList[0], run numbered local filters through FilterRequestLocal, and report a user message in a
 * DAOOpResult. Run wraps that result, together with an ErrorObject shared with the handler, into a
 * Response. The lead handlers share helpers for id creation, the session ticket check and the lead
 * origin, and they publish the new lead id through Application.getTheLM() for GetCurrentLeadID.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDEventManager;
import renvolia.mobile.app.ADDHomeScreenActivity;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOADTPoll;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Login;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import org.json.me.JSONObject;

/**
 * A new instance is built for each action and run through Run; the static members (current lead
 * id, questionnaire response, calendar sync flag, event attributes and the two presenter schedule
 * helpers) need no instance.
 */
public class ActionRequestLocal implements IRunnable {
    /**
     * Key under which EOCLead, trackLeadFromNameImpl and trackLeadFromAttendee store the local id
     * of the lead they just tracked, read back by GetCurrentLeadID.
     */
    static int PROPID_LEAD_IDLOCAL = 1200007318;
    /**
     * Property id that updateAttendee looks for in pmList[0]; its value becomes the second
     * argument of the attendee update filter.
     */
    static int PROPID_ATTENDEE_ICON = 2300133;
    static int PROPID_VENDOR_LEAD_QUESTIONNAIRE_POLL = 1006240;

    /**
     * Property id from which SaveCalendarSyncOptions reads the new on or off value.
     */
    static int PROPID_ATTENDEE_CALENDAR_SYNC_ENABLED = 2300858;
    /**
     * Property id whose column position in the first schedule row tells SaveCalendarSyncOptions
     * where every row keeps its event type.
     */
    static int PROPID_ATTENDEE_SCHEDULE_EVENTTYPE = 2300706;

    /**
     * Run by UpdateLeadOrigin with two arguments, a lead id and an origin code.
     */
    static int FID_MCLIENT_UPDATELEADORIGIN = 12002286;

    static int PROPID_CALENDAREVENT_NOTES = 1200004232;
    static int FID_ATTENDEE_DETAILS_FOR_LOOK_UP = 12000902;

    /**
     * Insert used by trackLeadFromNameImpl; it takes 13 arguments, one fewer than
     * FID_MCLIENT_INSERTLEAD3, because no ticket flag is passed.
     */
    static int FID_MCLIENT_INSERTLEADPARTIAL2 = 12003997;

    /**
     * Lead lookup used by EOCLead and trackLeadFromAttendee with a null first argument followed by
     * registration id, object type and object instance; a non-empty return value is taken as the
     * existing lead's local id.
     */
    static int FID_MCLIENT_LEAD_EXISTS2 = 12003995;
    static int FID_ATTENDEE_EXISTS = 12001537;
    static int FID_MCLIENT_INSERTLEAD2 = 12003996;
    static int FID_MCLIENT_INSERTLEAD3 = 12004326;
    /**
     * Read by checkForTicketedSession with the object instance and the lead id; column 0 holds the
     * session id, column 1 the attendee's comma-separated session ids and column 2 the attendee
     * id.
     */
    static int FID_MC_LOOK_FOR_TICKET_SESSION = 12004273;


    static int FID_ENABLE_AUTOSYNC = 12001664;
    static int FID_DISABLE_AUTOSYNC = 12001665;
    /**
     * Returns one row per lead and answer; LoadContent reads the lead id, seven contact columns
     * and three answer columns from each row.
     */
    static int FID_EXTRACT_LEAD = 12001666;

    static int FID_VENDOR_BOOTH_EXISTS = 12001764;

    static int FID_MC_ADD_VIRTUAL_LEAD = 12001766;
    /**
     * Refreshes the ticket flag of a lead that already exists, with arguments ticket flag,
     * registration id, object type and object instance.
     */
    static int FID_UPDATE_SESSION_LEAD = 12004327;

    /**
     * The schedule filters come in groups of exists, add, update and remove. The handlers use them
     * as an upsert: an exists result of null, empty or "0" leads to the add filter with a fresh
     * numeric id, and any other value is the existing id passed to the update filter.
     */
    static int FID_MCLIENT_ADDTOSCHEDULELOCAL = 12001903;
    static int FID_MCLIENT_REMOVEFROMSCHEDULELOCAL = 12001908;
    static int FID_MCLIENTEXISTSINSCHEDULE = 12001909;
    static int FID_MCLIENTUPDATESCHEDULE = 12001910;

    static int FID_MCLIENT_ADDEXHIBITORSCHEDULELOCAL = 12001912;
    static int FID_MCLIENT_REMOVEEXHIBITORFROMSCHEDULELOCAL = 12001913;
    static int FID_MCLIENT_EXHIBITOREXISTSINSCHEDULE = 12001914;
    static int FID_MCLIENT_UPDATEEXHIBITORSCHEDULE = 12001915;
    /**
     * Takes seven arguments from auditAction: a new id, action id, parameter, object type, object
     * instance, audit data and the user id.
     */
    static int FID_MC_INSERT_AUDIT = 12002251;
    static int FID_MC_SAVE_NOTES_FOR_PAPER = 12003747;

    static int FID_MC_PAPER_EXISTS_IN_SCHEDULE = 12002147;
    static int FID_MC_ADD_PAPER_TO_SCHEDULE_LOCAL = 12002148;
    static int FID_MC_UPDATE_PAPER_TO_SCHEDULE_LOCAL = 12002149;
    static int FID_MC_REMOVE_PAPER_FROM_SCHEDULE_LOCAL = 12002150;
    /**
     * Returns one row per paper in a session, with the paper id in column 0; AddToSchedule and
     * RemoveFromSchedule walk these rows when config 2402 is 1.
     */
    static int FID_MC_GET_PRESENTERS_IN_SESSION = 12002152;
    /**
     * IUDPresenterToFav passes "0" from AddPresenterToFav or "1" from RemovePresenterFromFav as
     * the fifth argument of this filter.
     */
    static int FID_MC_IUD_PAPER_TO_FAV_LOCAL = 12002414;
    /**
     * Returns presenter rows for a paper id; both static presenter schedule helpers read row 0, so
     * the query must return at least one row or elementAt throws.
     */
    static int FID_MC_PRESENTER_DETAILS = 12002620;
    static int FID_UPDATE_ATTENDEE_LOCAL = 12004430;
    static int FID_UPDATE_NOTES_FAVORITES = 12002797;

    static int FID_MCLIENT_ATTENDEEEXISTSINSCHEDULE = 12002780;
    static int FID_MCLIENT_ADDATTENDEESCHEDULELOCAL = 12002781;
    static int FID_MCLIENT_UPDATEATTENDEESCHEDULE = 12002782;
    static int FID_MCLIENT_REMOVEATTENDEEFROMSCHEDULELOCAL = 12002783;

    static int FID_MCLIENTEXISTSINSCHEDULE1 = 12002183;
    static int FID_MCLIENT_ADDTODOTOSCHEDULE = 12002180;
    static int FID_MCLIENT_REMOVETODOFROMSCHEDULE = 12002181;
    static int FID_UPDATE_MY_SCHEDULE_NOTES = 12002374;
    /**
     * Returns the user's schedule rows; SaveCalendarSyncOptions pushes each of them to the
     * calendar by its event type column.
     */
    static int FID_MC_SCHEDULE_FOR_SYNC = 12002259;
    static int FID_FID_UPDATE_MY_NEW_ITEM = 12002585;

    /**
     * The per-user calendar sync flag is read by getCalendarSyncEnabled and set or cleared by
     * SaveCalendarSyncOptions.
     */
    static int FID_GET_CALENDAR_SYNC_ENABLE = 12002645;
    static int FID_UPDATE_CALENDAR_SYNC_ENABLE = 12002646;
    static int FID_UPDATE_CALENDAR_SYNC_DISABLE = 12002647;

    /**
     * getEventAttributes runs this filter in the master event, passing the event being asked about
     * as its argument.
     */
    static int FID_BEE_MC_EVENT_ATTRIBUTES = 12002396;

    static int FID_ARCHIVE_ATTENDEE_MSG = 12003360;

    /**
     * SHQRCode runs the hunt filters in this order: attendee check, stop lookup, already-scanned
     * check, finalist insert.
     */
    static int FID_MCLIENT_STOP_EXISTS = 12003433;
    static int FID_MCLIENT_INSERT_HUNT_FINALIST = 12003434;
    static int FID_SH_ATTENDEE_EXISTS = 12003436;
    static int FID_MC_SH_ALREADY_SCANNED = 12003437;

    /**
     * SaveSessionNotes uses these three as an exists, add and update group for notes keyed by
     * user, object type and instance.
     */
    static int FID_MC_NOTES_EXIST_INSTANCE_LOCAL = 12004753;
    static int FID_MC_ADD_NOTES_LOCAL = 12004754;
    static int FID_MC_UPDATE_NOTES_LOCAL = 12004755;

    /**
     * The first id runs on the server through CommMgr; the local one runs only after the server
     * answers 1 or 2.
     */
    static int FID_ENABLE_LEADS_TRACKING_FROM_MC = 12005025;
    static int FID_ENABLE_LEADS_TRACKING_FROM_MC_LOCAL = 12005026;

    /**
     * GetVendorQuestionnairePoll takes the first row of this query as the id of the poll that
     * labels lead answers.
     */
    private static String POLLSELECT = "SELECT id from poll where Type = 6";
    /**
     * Bound with a single lead id by GetQnResponseIDForLead.
     */
    private static String QNRESPSELECT = "SELECT cQuestionnaireResponse from lead where cid = ?";
    /**
     * IFNULL turns a missing BatchMode into 0, so EOCLead reads a vendor without the setting as
     * not in batch mode; the query runs with no bind values.
     */
    private static String LEADSBATCHMODE = "SELECT IFNULL(BatchMode,0) FROM Exhibitor E INNER JOIN Attendee A ON E.Id = A.Vendor WHERE A.Id = @ctx";

    /**
     * Returns the value stored under PROPID_LEAD_IDLOCAL, which the lead handlers fill with the
     * local id string from Utilities.getId, not with the numeric lead id.
     */
    public static String GetCurrentLeadID() {
        String leadid = Application.getTheLM().getData(PROPID_LEAD_IDLOCAL);
        return leadid;
    }

    /**
     * Returns the first column of the first matching lead row, or "-1" when the lookup yields no
     * rows.
     */
    public static String GetQnResponseIDForLead(String leadid, int eventId) {
        String ret = "-1";
        DAOInstanceData idata2;
        DAOPropertyData propdata;
        String param[] = new String[1];
        param[0] = leadid;
        DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(QNRESPSELECT, param, eventId);
        if (idata.RecordList != null && idata.RecordList.size() > 0) {
            idata2 = (DAOInstanceData) idata.RecordList.elementAt(0);
            propdata = (DAOPropertyData) idata2.DataList.elementAt(0);
            ret = propdata.Value;
        }
        return ret;
    }


    /**
     * Returns 1 when the filter yields no rows, so a user with no stored setting counts as
     * enabled. Returns -1 when anything throws, a non-numeric value included, and otherwise the
     * parsed first column. Callers test for exactly 1, so -1 behaves as disabled.
     */
    public static int getCalendarSyncEnabled(int eventId) {
        int propDataInt = -1;
        try {
            // The user id for this event is the filter's only argument.
            String ctx = Integer.toString(Application.getUserId(eventId));
            Vector args = new Vector();
            args.addElement(ctx);
            DAOPropertyData propData;
            DAOInstanceData dataList;
            DAOInstanceData data = FilterRequestLocal.RunFilter(FID_GET_CALENDAR_SYNC_ENABLE, args, eventId);

            if (data.RecordList.size() > 0 && data.RecordList != null) {
                dataList = (DAOInstanceData) data.RecordList.elementAt(0);
                propData = (DAOPropertyData) dataList.DataList.elementAt(0);
                propDataInt = Integer.parseInt(propData.Value);
            } else {
                propDataInt = 1;
            }

        } catch (Exception e) {
        }

        return propDataInt;
    }

    /**
     * Reads the first row of the attributes filter into a map with the keys APPNAME, LOGIN,
     * SPONSOR, TNCMESSAGE and TNCTITLE. The puts come after all five reads, so any failure
     * mid-way, such as a null login column, leaves the map empty rather than partly filled; no
     * rows also gives an empty map.
     */
    public static HashMap getEventAttributes(int eventId) {
        Vector args = new Vector();
        DAOInstanceData idata;
        DAOPropertyData propdata;
        HashMap map = new HashMap();
        String appName = "";
        boolean needsLogin = true;
        boolean hasSponsor = false;
        String tncMessage = "";
        String tncTitle = "";
        int masterEventId = Application.masterEventId;

        try {
            args.add(Integer.toString(eventId));

            idata = FilterRequestLocal.RunFilter(FID_BEE_MC_EVENT_ATTRIBUTES, args, masterEventId);
            if (idata.RecordList != null && idata.RecordList.size() > 0) {
                propdata = (DAOPropertyData) ((DAOInstanceData) idata.RecordList.elementAt(0)).DataList.elementAt(0);
                appName = propdata.Value;
                if (appName == null) {
                    appName = "";
                }

                propdata = (DAOPropertyData) ((DAOInstanceData) idata.RecordList.elementAt(0)).DataList.elementAt(1);
                // LOGIN stays true for any value but "0", while SPONSOR below turns true only for
                // exactly "1".
                if (propdata.Value.equals("0")) {
                    needsLogin = false;
                }

                propdata = (DAOPropertyData) ((DAOInstanceData) idata.RecordList.elementAt(0)).DataList.elementAt(2);
                if (propdata.Value.equals("1")) {
                    hasSponsor = true;
                }

                propdata = (DAOPropertyData) ((DAOInstanceData) idata.RecordList.elementAt(0)).DataList.elementAt(3);
                tncMessage = propdata.Value;

                propdata = (DAOPropertyData) ((DAOInstanceData) idata.RecordList.elementAt(0)).DataList.elementAt(4);
                tncTitle = propdata.Value;

                map.put("APPNAME", appName);
                map.put("LOGIN", needsLogin);
                map.put("SPONSOR", hasSponsor);
                map.put("TNCMESSAGE", tncMessage);
                map.put("TNCTITLE", tncTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.getEventAttributes", e.getMessage());
        }

        return map;
    }


    /**
     * Returns "-1" when no poll matches the query; otherwise the first poll's id as text.
     */
    String GetVendorQuestionnairePoll() {
        String pollid = "-1";
        DAOInstanceData idata2;
        DAOPropertyData propdata;
        DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(POLLSELECT, null, eventId);
        if (idata.RecordList != null && idata.RecordList.size() > 0) {
            idata2 = (DAOInstanceData) idata.RecordList.elementAt(0);
            propdata = (DAOPropertyData) idata2.DataList.elementAt(0);
            pollid = propdata.Value;
        }
        return pollid;
    }

    /**
     * Builds the poll from the JSON column of its Poll row. Returns null when there is no row or
     * when parsing or fromJSON throws, and LoadContent then writes answers without question or
     * option labels.
     */
    DAOADTPoll GetPoll(String pollid) {
        String SQL = "SELECT Json FROM Poll WHERE Id = " + pollid;
        DAOInstanceData filterResult = StoreMgr.FilterResultStore.GetRowsForRawSQL(SQL, null, eventId);
        if (filterResult != null && filterResult.RecordList.size() > 0) {
            try {
                DAOInstanceData instData = (DAOInstanceData) filterResult.RecordList.elementAt(0);
                DAOPropertyData jsonProp = (DAOPropertyData) instData.DataList.elementAt(0);
                JSONObject jsonObj = new JSONObject(jsonProp.Value);
                DAOADTPoll poll = new DAOADTPoll();
                poll.fromJSON(jsonObj);
                return poll;
            } catch (Exception e) {
            }
        }
        return null;
    }


    /**
     * The method name is lowercased here, so Run's comparisons against lowercase literals match
     * any casing the caller used; the other arguments are kept as given.
     */
    public ActionRequestLocal(String methodName, String retType, Object[] pmList, INotify notify, int eventId) {
        this.methodName = methodName.toLowerCase();
        this.retType = retType;
        this.pmList = pmList;
        this.notify = notify;
        this.eventId = eventId;
    }

    String methodName;
    String retType;
    /**
     * Handler inputs: most handlers cast element 0 to DAOInstanceData, while auditAction reads
     * five Strings from elements 0 to 4.
     */
    Object pmList[];
    INotify notify;
    /**
     * Event whose stores, ids and messages the handlers use; EnableSync and DisableSync work on
     * the master event instead.
     */
    int eventId;

    /**
     * True when the first property of pmList[0] has a value that is non-blank after trimming;
     * EOCLead and EOCLookup stop with a message otherwise, so the entered id or name must come
     * first in the DataList.
     */
    boolean IsLookupdataValid() {
        DAOInstanceData data = (DAOInstanceData) pmList[0];
        DAOPropertyData propdata = (DAOPropertyData) data.DataList.elementAt(0);
        return ((propdata.Value != null && propdata.Value.trim().compareTo("") != 0) ? true : false);
    }


    /**
     * Runs the enable filter in the master event, then stores 1 in the master global config and
     * sets the in-memory flag. If the filter throws, neither later step runs and the result keeps
     * no copied error code.
     */
    public DAOOpResult EnableSync(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        try {
            DAOInstanceData data = new DAOInstanceData();
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_ENABLE_AUTOSYNC, data, Application.getMasterEventId());
            StoreMgr.getGlobalConfig(Application.getMasterEventId()).SetMCAutoSync(1);
            Application.setAutoSyncEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.EnableSync", e.getMessage());
            result.setMessage("An error occured.", Application.getMasterEventId());
            return result;
        }
        result.Error = errorObject._ErrorCode;
        result.setMessage("Periodic sync enabled", Application.getMasterEventId());
        return result;
    }

    /**
     * Mirror of EnableSync: the disable filter, config value 0 and the in-memory flag cleared.
     */
    public DAOOpResult DisableSync(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        try {
            DAOInstanceData data = new DAOInstanceData();
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_DISABLE_AUTOSYNC, data, Application.getMasterEventId());
            StoreMgr.getGlobalConfig(Application.getMasterEventId()).SetMCAutoSync(0);
            Application.setAutoSyncEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.DisableSync", e.getMessage());
            result.setMessage("An error occured.", Application.getMasterEventId());
            return result;
        }
        result.Error = errorObject._ErrorCode;
        result.setMessage("Periodic sync disabled", Application.getMasterEventId());
        return result;
    }

    /**
     * Connectivity is checked first, and when offline the status text is returned without
     * attempting a sync; otherwise the boolean from DoForwardSync picks "Uploaded" or the error
     * message.
     */
    DAOOpResult SaveLeads(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        boolean synced = false;
        try {

            IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
            if (cs.isConnected() == false) {
                result.setMessage(cs.msg, eventId);
                return result;

            }

            // An exception thrown by the sync itself is reported the same way as a sync that
            // returns false.
            synced = Application.getTheVM().DoForwardSync(eventId);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.SaveLead", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }

        if (synced)
            result.setMessage("Uploaded", eventId);
        else
            result.setMessage("An error occured.", eventId);

        return result;
    }


    /**
     * Returns the text of the question whose id matches, or the id string itself when none does. A
     * non-numeric id makes parseInt throw, and LoadContent passes that up to the catch in
     * EmailLeads or SaveLeadsLocal.
     */
    String GetQuestion(DAOADTPoll poll, String question) {
        for (int i = 0; i < poll.Questions.length; i++) {
            if (poll.Questions[i].Id == Integer.parseInt(question)) {
                question = poll.Questions[i].Text;
                break;
            }
        }
        return question;
    }

    /**
     * Finds the question by id, then the option by id within it. When either lookup fails, the
     * option id string comes back unchanged, so the exported cell shows the raw id instead of
     * text.
     */
    String GetOption(DAOADTPoll poll, String question, String option) {
        for (int i = 0; i < poll.Questions.length; i++) {
            if (poll.Questions[i].Id == Integer.parseInt(question)) {
                for (int j = 0; j < poll.Questions[i].Options.length; j++) {
                    if (poll.Questions[i].Options[j].Id == Integer.parseInt(option)) {
                        option = poll.Questions[i].Options[j].Text;
                        return option;
                    }
                }
            }
        }
        return option;
    }




    /**
     * Appends a two-cell table row only when the value is non-empty; a null or empty value adds
     * nothing, while an empty name still yields a row with a blank first cell.
     */
    void AddRow(StringBuffer sb, String name, String value) {
        if (value != null && value.length() > 0) {
            StringBuffer sbrow = new StringBuffer();
            sbrow.append("<tr>");
            sbrow.append("<td>");
            sbrow.append(name);
            sbrow.append("</td>");
            sbrow.append("<td>");
            sbrow.append(value);
            sbrow.append("</td>");
            sbrow.append("</tr>");
            sb.append(sbrow.toString());
        }
    }

    /**
     * Writes an HTML table of all leads and their answers into sb and returns true when the
     * extract filter yielded at least one row. Rows must arrive grouped by lead: the lead id in
     * column 0 is compared only with the previous row's id, so the contact details are written
     * once per run of equal ids.
     */
    boolean LoadContent(StringBuffer sb) throws Exception {
        boolean ret = false;
        int index = 0;
        DAOInstanceData data = new DAOInstanceData();
        // The filter gets an empty instance, so it runs without arguments taken from pmList.
        DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_EXTRACT_LEAD, data, eventId);
        sb.append("<html><body><table>");
        if (idata.RecordList != null && idata.RecordList.size() > 0) {
            sb.append("<tr/>");
            int currentleadid = -1;
            String pollid = GetVendorQuestionnairePoll();
            // The poll is loaded once, before the loop, and reused for every answer row.
            DAOADTPoll poll = GetPoll(pollid);
            for (int i = 0; i < idata.RecordList.size(); i++) {
                ret = true;
                // index restarts at 0 for each row because every row carries the full column set.
                index = 0;
                DAOInstanceData idata2;
                DAOPropertyData propdata;
                idata2 = (DAOInstanceData) idata.RecordList.elementAt(i);
                propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                int newleadid = Integer.parseInt(propdata.Value);
                // Worked trace with rows for leads 5, 5 and 9: the first row reads columns 1 to 7
                // and writes the contact rows, the second skips them, and the third sees a new id
                // and writes them again.
                if (currentleadid != newleadid) {
                    currentleadid = newleadid;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String id = propdata.Value;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String name = propdata.Value;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String company = propdata.Value;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String title = propdata.Value;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String email = propdata.Value;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String phone = propdata.Value;
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                    String notes = propdata.Value;

                    AddRow(sb, "Registration ID", id);
                    AddRow(sb, "Name", name);
                    AddRow(sb, "Company", company);
                    AddRow(sb, "Title", title);
                    AddRow(sb, "Email", email);
                    AddRow(sb, "Phone", phone);
                    AddRow(sb, "Notes", notes);
                } else
                    index += 7;
                // Both branches leave index at 8: reading the id moves it to 1, then come seven
                // contact reads or the skip of seven, so the answer columns are always 8, 9 and
                // 10.
                propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                String questionID = propdata.Value;
                propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                String option = propdata.Value;
                propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                String optiondata = propdata.Value;

                String questiontext = "";
                String optiontext = "";

                // Without a poll both labels stay empty, so the row has a blank first cell and
                // only the option data in the second, and AddRow drops it when that data is empty
                // too.
                if (poll != null) {
                    if (questionID.length() > 0) {
                        questiontext = GetQuestion(poll, questionID);
                    }

                    // An option label is looked up only when both a question id and an option id
                    // are present.
                    if (questionID.length() > 0 && option.length() > 0) {
                        optiontext = GetOption(poll, questionID, option);
                    }
                }

                // The option label and the option data are joined with no separator: a label "Yes"
                // with data "2 units" gives the cell "Yes2 units".
                AddRow(sb, questiontext, (optiontext + optiondata));
            }
        }
        // The closing tags are written whether or not rows were found, so sb holds a complete
        // document even when false is returned.
        sb.append("</table></body></html>");
        return ret;
    }


    /**
     * Builds the LoadContent document and hands it to the device util's emailContent with an empty
     * first argument; nothing is handed over when there are no leads. result.Error is copied from
     * errorObject only on the paths that get past the catch.
     */
    DAOOpResult EmailLeads(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        boolean sendemail = false;

        try {
            StringBuffer sb = new StringBuffer();
            // A failure anywhere in building the document, including parsing a question or option
            // id, ends in the catch below.
            sendemail = LoadContent(sb);
            if (sendemail) {
                IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
                util.emailContent("", sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.EmailLeads", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        if (sendemail)
            result.setMessage("Email composed", eventId);
        else
            result.setMessage("No data to send", eventId);
        result.Error = errorObject._ErrorCode;
        return result;
    }


    /**
     * Same flow as EmailLeads, but the document is written to Leads.html in the folder named in
     * the saveFile call; the log tag reuses the EmailLeads name.
     */
    DAOOpResult SaveLeadsLocal(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        boolean save = false;

        try {
            StringBuffer sb = new StringBuffer();
            save = LoadContent(sb);
            if (save) {
                IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
                util.saveFile("Renvolia", "Leads.html", sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.EmailLeads", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        if (save)
            result.setMessage("File saved in Renvolia folder", eventId);
        else
            result.setMessage("No data to save", eventId);
        result.Error = errorObject._ErrorCode;
        return result;
    }

    /**
     * Sets the lead's origin code. Failures are logged and swallowed, so callers go on to store
     * the lead id even when this update fails. The callers pass "128" from EOCLead, "256" from
     * trackLeadFromAttendee and "512" from trackLeadFromNameImpl.
     */
    void UpdateLeadOrigin(String leadid, String val, int eventId) {
        DAOInstanceData idata;
        Vector params;
        try {
            idata = new DAOInstanceData();
            params = new Vector();
            params.addElement(leadid);
            params.addElement(val);
            idata = FilterRequestLocal.RunFilter(FID_MCLIENT_UPDATELEADORIGIN, params, eventId);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.UpdateLeadOrigin", e.getMessage());
        }

    }


    /**
     * Records a scan of a hunt stop for the current attendee. The steps run in order, and each
     * failure ends the method with its own message: read the hunt and stop ids from pmList[0],
     * check the attendee, look up the stop, enforce the order of stops, check for an earlier scan,
     * then insert a finalist row stamped in UTC. A new scan and a repeated scan both report the
     * stop's own message.
     */
    DAOOpResult SHQRCode(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        String huntId = "";
        String stopId = "";

        DAOInstanceData data = (DAOInstanceData) pmList[0];
        // Hunt and stop ids are picked by property id; if a property appears twice, the last one
        // wins.
        for (int i = 0; i < data.DataList.size(); i++) {
            Object o = data.DataList.elementAt(i);
            DAOPropertyData propData = (DAOPropertyData) o;
            if (1200020702 == propData.Id) {
                huntId = propData.Value;

            }
            if (1200020703 == propData.Id) {
                stopId = propData.Value;
            }
        }

        if ((stopId == null || stopId.length() == 0 || huntId == null || huntId.length() == 0)) {
            result.setMessage("Invalid stop", eventId);
            return result;
        }

        DAOInstanceData idata = null;
        try {
            // The whole input instance goes to the attendee check, and its non-empty return value
            // becomes the attendee id for the later queries.
            idata = FilterRequestLocal.RunFilter(FID_SH_ATTENDEE_EXISTS, data, eventId);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.SHQRCode", e.getMessage());
            result.setMessage("Attendee record check failed", eventId);
            return result;
        }

        String retval = FilterRequestLocal.GetReturnValue(idata);
        String attendeeid;
        if (retval.compareTo("") != 0)
            attendeeid = retval;

        else {
            result.setMessage("Attendee record check failed", eventId);
            return result;
        }

        DAOInstanceData idata1;
        try {
            Vector params = new Vector();
            params.add(stopId);
            params.add(huntId);
            // Arguments go stop first, then hunt; the already-scanned check below takes hunt
            // first.
            idata1 = FilterRequestLocal.RunFilter(FID_MCLIENT_STOP_EXISTS, params, eventId);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.SHQRCode", e.getMessage());
            result.setMessage("Stop record check failed", eventId);
            return result;
        }
        retval = FilterRequestLocal.GetReturnValue(idata1);

        if (retval.compareTo("") == 0) {
            result.setMessage("Stop record check failed", eventId);
            return result;
        }

        DAOInstanceData idata2;
        DAOPropertyData propdata;
        // Columns 1 to 4 of the first stop row are the stop message, the in-sequence flag, the
        // preceding stop id and a comma-separated list of stops; the flag must parse as an
        // integer, or the NumberFormatException leaves this method.
        idata2 = (DAOInstanceData) idata1.RecordList.elementAt(0);
        propdata = (DAOPropertyData) idata2.DataList.elementAt(1);
        String stopMsg = propdata.Value;
        propdata = (DAOPropertyData) idata2.DataList.elementAt(2);
        int inSequence = Integer.parseInt(propdata.Value);
        propdata = (DAOPropertyData) idata2.DataList.elementAt(3);
        String precenderStop = propdata.Value;
        propdata = (DAOPropertyData) idata2.DataList.elementAt(4);
        String csvFinalistStop = propdata.Value;
        // Order is enforced only when the flag is 1 and a preceding stop is set. Example:
        // preceding stop "7" with list "5,7" passes, while with "5,6" the scan is refused. Entries
        // are split on commas without trimming, so the list "5, 7" yields " 7", which does not
        // match "7".
        if (inSequence == 1 && !"".equals(precenderStop)) {
            Vector<String> csvstops = new Vector<String>(Arrays.asList(csvFinalistStop.split(",")));
            if (!csvstops.contains(precenderStop)) {
                result.setMessage("You cannot complete this stop until all previous stops are completed", eventId);
                return result;
            }
        }
        //check if the lead is already part of finalist table
        DAOInstanceData idata3;
        try {
            Vector parameters = new Vector();
            parameters.add(huntId);
            parameters.add(stopId);
            parameters.addElement(attendeeid);
            idata3 = FilterRequestLocal.RunFilter(FID_MC_SH_ALREADY_SCANNED, parameters, eventId);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.SHQRCode", e.getMessage());
            result.setMessage("Stop record check failed", eventId);
            return result;
        }
        retval = FilterRequestLocal.GetReturnValue(idata3);
        // An empty return value means no earlier scan exists, and that is the one case that
        // inserts a finalist row.
        if (retval.compareTo("") == 0) {

            // The ids are parsed and written back as text, so a value such as "007" is sent to the
            // insert as "7".
            int _huntId = Integer.parseInt(huntId);
            int _stopId = Integer.parseInt(stopId);
            String _finalistId;
            Vector args = new Vector();
            try {
                // The finalist row gets a fresh numeric id for this event.
                _finalistId = Integer.toString(Utilities.getNumericId(eventId));
                args.add(_finalistId);
                args.add(Integer.toString(_huntId));
                args.add(Integer.toString(_stopId));
                args.add(attendeeid);

                Calendar cal = Calendar.getInstance();
                // Pattern yyyy-MM-dd HH:mm:ss.SSS formatted in UTC, so the stored time does not
                // depend on the device's time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String scannedDatetime = dateFormat.format(cal.getTime());
                args.add(scannedDatetime);
                FilterRequestLocal.RunFilter(FID_MCLIENT_INSERT_HUNT_FINALIST, args, eventId);
            } catch (Exception e) {
                e.printStackTrace();
                Trace.WriteInfo("ActionRequestLocal.SHQRCode", e.getMessage());
                result.setMessage("Stop scan failed", eventId);
                return result;
            }

            // A new scan returns the already-scanned query result as Data, while a repeat leaves
            // Data as constructed; the message is the same in both cases.
            result.Data = idata3;
            result.setMessage(stopMsg, eventId);
        } else {
            result.setMessage(stopMsg, eventId);
        }

        return result;
    }


    /**
     * Tracks a lead from an entered registration id. It validates the input, checks the attendee
     * and lead tables, evaluates the session ticket, then inserts or updates the lead, records
     * origin "128" and stores the local lead id. EventData then encodes two flags, and for type
     * 23003 the message reports a repeat scan or a ticket problem.
     */
    DAOOpResult EOCLead(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        DAOInstanceData idata = null;
        boolean invalidTicket = false;
        if (!IsLookupdataValid()) {
            result.setMessage("Please enter a valid Registration ID", eventId);
            return result;
        }

        DAOInstanceData data = (DAOInstanceData) pmList[0];
        String leadRegId = "";
        String leadFName = "";
        String leadLName = "";
        String leadEmail = "";
        String leadOrg = "";
        String leadPhone = "";
        String leadTitle = "";
        String hasTicket = "";
        String message = "";
        // Contact fields are matched by property id; unmatched properties are ignored and missing
        // ones stay empty.
        for (int i = 0; i < data.DataList.size(); i++) {
            Object o = data.DataList.elementAt(i);
            DAOPropertyData propData = (DAOPropertyData) o;
            if (1200007315 == propData.Id)
                leadRegId = propData.Value;
            else if (1200007309 == propData.Id)
                leadFName = propData.Value;
            else if (1200007310 == propData.Id)
                leadLName = propData.Value;
            else if (1200007313 == propData.Id)
                leadEmail = propData.Value;
            else if (1200007311 == propData.Id)
                leadOrg = propData.Value;
            else if (1200007320 == propData.Id)
                leadPhone = propData.Value;
            else if (1200007312 == propData.Id)
                leadTitle = propData.Value;
        }

        // This second check covers an instance whose first property is non-blank but which carries
        // no registration id property.
        if (leadRegId == null || leadRegId.length() == 0) {
            result.setMessage("Please enter a valid Registration ID", eventId);
            return result;
        }

        try {
            idata = FilterRequestLocal.RunFilter(FID_ATTENDEE_EXISTS, data, eventId);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
            result.setMessage("Attendee record check failed", eventId);
            return result;
        }

        // A non-empty return value serves as both the existence flag and the attendee id;
        // otherwise attendeeid stays "0" for the insert.
        String retval = FilterRequestLocal.GetReturnValue(idata);
        boolean attendeeexists = false;
        String attendeeid = "0";
        if (retval.compareTo("") == 0) {
            attendeeexists = false;
        } else {
            attendeeexists = true;
            attendeeid = retval;
        }

        boolean leadexists = false;

        String objectType;
        String objectInstance;

        try {
            idata = new DAOInstanceData();
            Vector params = new Vector();
            params.add(null);
            // Object type and instance come from the values stored under these two ids through
            // Application.getTheLM(); trackLeadFromName2 and trackLeadFromAttendee read the same
            // pair.
            objectType = Application.getTheLM().getData(1200007203);
            objectInstance = Application.getTheLM().getData(1200007207);
            params.add(leadRegId);
            params.add(objectType);
            params.add(objectInstance);
            idata = FilterRequestLocal.RunFilter(FID_MCLIENT_LEAD_EXISTS2, params, eventId);

            // The ticket check runs before the lead result is examined. For types other than 23003
            // it returns notApplicable, which leaves hasTicket empty. A non-numeric object type
            // makes the parseInt at the top of checkForTicketedSession throw, and that lands in
            // this catch as a failed lead check.
            int state = checkForTicketedSession(leadRegId, objectType, objectInstance, false);
            if (state == TrackValidation.Failed.ordinal()) {
                message = "Attendee does not have a valid ticket for this session";
                hasTicket = "NO";
                invalidTicket = true;
            } else if (state == TrackValidation.Allowed.ordinal())
                hasTicket = "YES";

        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
            result.setMessage("Lead record check failed", eventId);
            return result;
        }

        // idata holds the lead-exists result here; the same object ends up in result.Data.
        retval = FilterRequestLocal.GetReturnValue(idata);
        if (retval.compareTo("") == 0) {
            leadexists = false;
        } else {
            leadexists = true;
        }

        String localleadid;
        if (!leadexists) {
            int leadid;
            int qnresponseid;
            try {
                // A new lead gets three fresh ids: a numeric lead id, a local id string and a
                // numeric questionnaire response id.
                leadid = Utilities.getNumericId(eventId);
                localleadid = Utilities.getId(eventId);
                qnresponseid = Utilities.getNumericId(eventId);
            } catch (Exception e1) {
                e1.printStackTrace();
                Trace.WriteInfo("ActionRequestLocal.EOCLead", e1.getMessage());
                result.setMessage("Lead creation failed", eventId);
                return result;
            }
            Vector args = new Vector();
            args.addElement(Integer.toString(leadid));
            args.addElement(localleadid);
            args.addElement(Integer.toString(qnresponseid));
            args.addElement(attendeeid);
            // The fifth argument is the value of the first property, the one IsLookupdataValid
            // checked, which is not necessarily the property read into leadRegId.
            DAOPropertyData propdata = (DAOPropertyData) data.DataList.elementAt(0);
            args.addElement(propdata.Value);
            args.addElement(leadFName);
            args.addElement(leadLName);
            args.addElement(leadOrg);
            args.addElement(leadEmail);
            args.addElement(leadPhone);
            args.addElement(leadTitle);
            args.addElement(objectType);
            args.addElement(objectInstance);
            // hasTicket is "YES", "NO", or empty for types where no ticket applies; the insert
            // takes 14 arguments with it last.
            args.addElement(hasTicket);
            try {
                FilterRequestLocal.RunFilter(FID_MCLIENT_INSERTLEAD3, args, eventId);
            } catch (Exception e) {
                e.printStackTrace();
                Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
                result.setMessage("Lead creation failed", eventId);
                return result;
            }

        } else {
            // An existing lead keeps its id, and for type 23003 only its ticket flag is refreshed;
            // a failure of that update is printed and otherwise ignored.
            localleadid = retval;
            if (objectType.compareTo("23003") == 0) //if the instance type is Session
            {
                Vector params = new Vector();
                params.add(hasTicket);
                params.add(leadRegId);
                params.add(objectType);
                params.add(objectInstance);
                try {
                    FilterRequestLocal.RunFilter(FID_UPDATE_SESSION_LEAD, params, eventId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        UpdateLeadOrigin(localleadid, "128", eventId);

        // Stored after the insert or update, so GetCurrentLeadID returns this lead from now on.
        Application.getTheLM().setData(PROPID_LEAD_IDLOCAL, localleadid);

        result.Data = idata;

        // Batch mode stays false when the query yields no row, and only the value "1", compared
        // case-insensitively, turns it on.
        DAOInstanceData batchModeData = StoreMgr.FilterResultStore.GetRowsForRawSQL(LEADSBATCHMODE, null, eventId);
        boolean batchMode = false;
        if (batchModeData.RecordList != null && batchModeData.RecordList.size() > 0) {
            DAOInstanceData batchModeRow;
            DAOPropertyData propdata;
            batchModeRow = (DAOInstanceData) batchModeData.RecordList.elementAt(0);
            propdata = (DAOPropertyData) batchModeRow.DataList.elementAt(0);
            if (propdata.Value.equalsIgnoreCase("1")) {
                batchMode = true;
            }
        }
        // EventData runs from 0 to 3: a found attendee adds 1 and batch mode adds 2. A known
        // attendee in batch mode gives "3", and an unknown one outside batch mode gives "0".
        if (attendeeexists == false && batchMode == false) {
            result.EventData = "0";
        } else if ((attendeeexists == true) && (batchMode == false)) {
            result.EventData = "1";
        } else if (attendeeexists == false && batchMode == true) {
            result.EventData = "2";
        } else
            result.EventData = "3";
        result.setMessage("", eventId);

        // For type 23003 the repeat-scan message is set first and the ticket message after it, so
        // an invalid ticket replaces "already scanned".
        if (objectType.compareTo("23003") == 0 && leadexists) {
            result.setMessage("This user has already been scanned", eventId);
        }

        if (objectType.compareTo("23003") == 0 && invalidTicket) {
            result.setMessage(message, eventId);
        }

        return result;
    }

    /**
     * Results are returned as ordinal() ints, so the order of the constants fixes the values
     * Failed 0, Allowed 1 and notApplicable 2; reordering them changes what the callers compare
     * against.
     */
    private enum TrackValidation {
        Failed,
        Allowed,
        notApplicable
    }

    ;

    /**
     * Decides whether the attendee holds a ticket for the current session; other object types
     * return notApplicable. The session id and the attendee's session list are wrapped in commas
     * and matched as whole tokens. A miss on the first call re-syncs the attendee record and
     * retries once with synced set to true; a miss on that retry returns Failed, as does any
     * caught exception.
     */
    int checkForTicketedSession(final String leadID, final String objectType, final String objectInstance, boolean synced) {
        if (Integer.parseInt(objectType) != 23003) {
            return TrackValidation.notApplicable.ordinal();
        }
        DAOInstanceData idata = new DAOInstanceData();
        Vector params = new Vector();
        params.add(objectInstance);
        params.add(leadID);
        // Both strings start as a single comma, so each id list ends up bounded by commas on both
        // sides.
        String attendeeSessionIDs = ",";
        String sessionID = ",";
        String attendeeID = "";
        try {
            idata = FilterRequestLocal.RunFilter(FID_MC_LOOK_FOR_TICKET_SESSION, params, eventId);
            if (idata != null && idata.RecordList != null && idata.RecordList.size() > 0) {
                DAOInstanceData idata2 = null;
                DAOPropertyData propdata = null;
                //checking for actually attendee session records
                idata2 = (DAOInstanceData) idata.RecordList.elementAt(0);
                if (idata2 != null && idata2.DataList != null && idata2.DataList.size() > 0) {
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(1);
                    // Spaces are stripped before the trailing comma is added. Worked case: the
                    // list "12, 34" becomes ",12,34,", and session "34" becomes ",34," and
                    // matches, while session "3" becomes ",3," and does not, although "3" is a
                    // substring of the raw list.
                    attendeeSessionIDs = attendeeSessionIDs.concat(propdata.Value).replace(" ", "").concat(",");
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(0);
                    sessionID = sessionID.concat(propdata.Value).replace(" ", "").concat(",");
                    propdata = (DAOPropertyData) idata2.DataList.elementAt(2);
                    attendeeID = propdata.Value;
                }
                // On the retry, the progress indicator that the first call posted is stopped once
                // the data is back.
                if (synced == true) {
                    ADDScreenActivity.stopProgress();
                }
            }

            // A list of exactly "NO" means no ticket applies, and the check returns notApplicable.
            if (attendeeSessionIDs != null && attendeeSessionIDs.equals(",NO,") == true) {
                ADDScreenActivity.stopProgress();
                return TrackValidation.notApplicable.ordinal();
            } else if (attendeeSessionIDs.contains(sessionID)) {
                ADDScreenActivity.stopProgress();
                return TrackValidation.Allowed.ordinal();
            } else if (synced == false) { //this check is to make sure that synchronization of Attendee session record is done only once
                // The progress display is posted to the main handler, and the sync below starts
                // without waiting for it to appear.
                ADDApp.getMainHandler().post(new Runnable() {
                    public void run() {
                        try {
                            ADDScreenActivity.showProgress("Loading...");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // The attendee object of type 23001 is re-synced by the id from column 2 before
                // the single retry; an empty attendeeID makes parseInt throw, and the catch
                // returns Failed.
                Application.getTheVM().syncObjectWithId(23001, Integer.parseInt(attendeeID), eventId);
                Application.setFlagForSessionTrackLoad(false);
                // The recursion goes at most one level deep: the retry passes true, which sends a
                // second miss to Failed instead of another sync.
                return checkForTicketedSession(leadID, objectType, objectInstance, true);
            } else //sync already complete
                return TrackValidation.Failed.ordinal();
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
            return TrackValidation.Failed.ordinal();
        }


    }

    /**
     * Updates the attendee named by the instance id of pmList[0] with the value of its
     * PROPID_ATTENDEE_ICON property, or with an empty string when that property is absent; the
     * search stops at the first match.
     */
    DAOOpResult updateAttendee(ErrorObject errorObject) {

        DAOOpResult result = new DAOOpResult();
        DAOInstanceData data = (DAOInstanceData) pmList[0];
        DAOInstanceData idata = null;
        int attendeeId = data.InstanceId;
        String value = "";

        for (int i = 0; i < data.DataList.size(); i++) {
            Object o = data.DataList.elementAt(i);
            DAOPropertyData propData = (DAOPropertyData) o;
            if (PROPID_ATTENDEE_ICON == propData.Id) {
                value = propData.Value;
                break;
            }
        }
        Vector<String> args = new Vector<String>();
        args.addElement(Integer.toString(attendeeId));
        args.addElement(value);
        try {
            idata = FilterRequestLocal.RunFilter(FID_UPDATE_ATTENDEE_LOCAL, args, eventId);

        } catch (Exception e1) {
            e1.printStackTrace();
            result.setMessage("An error occured.", eventId);
            return result;
        }
        result.setMessage("", eventId);
        return result;
    }


    /**
     * Tracks a lead with object type "10062" and the instance returned by the attendee lookup
     * filter; if that lookup throws, the instance stays "-1" and the lead is still created.
     */
    DAOOpResult trackLeadFromName(ErrorObject errorObject) {
        String objectType = "10062";
        String objectInstance = "-1";

        try {
            DAOInstanceData idata;
            idata = new DAOInstanceData();
            Vector params = new Vector();
            params.add(null);
            idata = FilterRequestLocal.RunFilter(FID_ATTENDEE_DETAILS_FOR_LOOK_UP, params, eventId);
            objectInstance = FilterRequestLocal.GetReturnValue(idata);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e.getMessage());
        }

        return trackLeadFromNameImpl(errorObject, objectType, objectInstance);

    }

    /**
     * Same as trackLeadFromName, but the type and instance come from the values stored under the
     * two getTheLM ids, as in EOCLead.
     */
    DAOOpResult trackLeadFromName2(ErrorObject errorObject) {
        String objectType = Application.getTheLM().getData(1200007203);
        String objectInstance = Application.getTheLM().getData(1200007207);

        return trackLeadFromNameImpl(errorObject, objectType, objectInstance);
    }

    /**
     * Creates a placeholder lead with no contact data: registration id "<unknown>", attendee "0"
     * and empty name fields. leadexists is false on entry, so each call inserts a new lead. Origin
     * "512" is then recorded, the new local id stored, EventData set to "0" and Data left null.
     */
    DAOOpResult trackLeadFromNameImpl(ErrorObject errorObject, String objectType, String objectInstance) {

        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        DAOInstanceData idata = null;

        DAOInstanceData data = (DAOInstanceData) pmList[0];

        String leadFName = "";
        String leadLName = "";
        String leadEmail = "";
        String leadOrg = "";
        String leadPhone = "";
        String leadTitle = "";

        boolean attendeeexists = false;
        String attendeeid = "0";

        boolean leadexists = false;
        String leadRegId = "<unknown>";

        String localleadid = "";
        if (!leadexists) {
            int leadid;
            int qnresponseid;
            try {
                leadid = Utilities.getNumericId(eventId);
                localleadid = Utilities.getId(eventId);
                qnresponseid = Utilities.getNumericId(eventId);
            } catch (Exception e1) {
                e1.printStackTrace();
                Trace.WriteInfo("ActionRequestLocal.trackLeadFromName", e1.getMessage());
                result.setMessage("Lead creation failed", eventId);
                return result;
            }
            Vector args = new Vector();
            args.addElement(Integer.toString(leadid));
            args.addElement(localleadid);
            args.addElement(Integer.toString(qnresponseid));
            args.addElement(attendeeid);
            args.addElement(leadRegId);
            args.addElement(leadFName);
            args.addElement(leadLName);
            args.addElement(leadOrg);
            args.addElement(leadEmail);
            args.addElement(leadPhone);
            args.addElement(leadTitle);
            args.addElement(objectType);
            args.addElement(objectInstance);
            try {

                FilterRequestLocal.RunFilter(FID_MCLIENT_INSERTLEADPARTIAL2, args, eventId);
            } catch (Exception e) {
                e.printStackTrace();
                Trace.WriteInfo("ActionRequestLocal.trackLeadFromName", e.getMessage());
                result.setMessage("Lead creation failed", eventId);
                return result;
            }

        }

        UpdateLeadOrigin(localleadid, "512", eventId);

        Application.getTheLM().setData(PROPID_LEAD_IDLOCAL, localleadid);

        result.Data = idata;
        if (attendeeexists == false)
            result.EventData = "0";
        else
            result.EventData = "1";
        result.setMessage("", eventId);

        return result;
    }

    /**
     * Tracks a lead from an attendee instance whose attendee id and external id come from
     * properties of pmList[0]. An id of zero or less only sets "Invalid Attendee". Otherwise the
     * lead is looked up by external id, checked for a session ticket, inserted or updated, given
     * origin "256" and stored as the current lead, with EventData "1".
     */
    DAOOpResult trackLeadFromAttendee(ErrorObject errorObject) {

        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        DAOInstanceData idata = null;

        DAOInstanceData data = (DAOInstanceData) pmList[0];

        String leadFName = "";
        String leadLName = "";
        String leadEmail = "";
        String leadOrg = "";
        String leadPhone = "";
        String leadTitle = "";

        String hasTicket = "";
        String message = "";
        boolean invalidTicket = false;

        String retval = "";

        boolean attendeeexists = false;
        String attendeeid = "0";

        boolean leadexists = false;
        String extID = "";
        for (int i = 0; i < data.DataList.size(); i++) {
            Object o = data.DataList.elementAt(i);
            DAOPropertyData propData = (DAOPropertyData) o;
            if (2300001 == propData.Id)
                attendeeid = propData.Value;
            else if (2300375 == propData.Id)
                extID = propData.Value;
        }

        String localleadid;
        // attendeeid defaults to "0", so an instance without the attendee id property takes the
        // invalid branch.
        if (Integer.parseInt(attendeeid) <= 0) {
            result.setMessage("Invalid Attendee", eventId);
        } else {
            attendeeexists = true;

            String objectType = Application.getTheLM().getData(1200007203);
            String objectInstance = Application.getTheLM().getData(1200007207);

            // Without an external id there is nothing to match, so leadexists stays false and a
            // new lead is created under the registration id "<unknown>".
            if (extID.length() > 0) {
                try {
                    Vector params = new Vector();
                    params.add(null);
                    params.add(extID);
                    params.add(objectType);
                    params.add(objectInstance);
                    idata = FilterRequestLocal.RunFilter(FID_MCLIENT_LEAD_EXISTS2, params, eventId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e.getMessage());
                    result.setMessage("Lead record check failed", eventId);
                    return result;
                }

                retval = FilterRequestLocal.GetReturnValue(idata);
                if (retval.compareTo("") == 0) {
                    leadexists = false;
                } else {
                    leadexists = true;
                }
            } else {
                extID = "<unknown>";
            }

            // The external id is passed as the lead id for the ticket filter, including
            // "<unknown>" when none was given.
            int state = checkForTicketedSession(extID, objectType, objectInstance, false);

            if (state == TrackValidation.Failed.ordinal()) {
                message = "Attendee does not have a valid ticket for this session";
                hasTicket = "NO";
                invalidTicket = true;
            } else if (state == TrackValidation.Allowed.ordinal())
                hasTicket = "YES";


            if (!leadexists) {
                int leadid;
                int qnresponseid;
                try {
                    leadid = Utilities.getNumericId(eventId);
                    localleadid = Utilities.getId(eventId);
                    qnresponseid = Utilities.getNumericId(eventId);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e1.getMessage());
                    result.setMessage("Lead creation failed", eventId);
                    return result;
                }
                String leadRegId = extID;

                Vector args = new Vector();
                args.addElement(Integer.toString(leadid));
                args.addElement(localleadid);
                args.addElement(Integer.toString(qnresponseid));
                args.addElement(attendeeid);
                args.addElement(leadRegId);
                args.addElement(leadFName);
                args.addElement(leadLName);
                args.addElement(leadOrg);
                args.addElement(leadEmail);
                args.addElement(leadPhone);
                args.addElement(leadTitle);
                args.addElement(objectType);
                args.addElement(objectInstance);
                args.addElement(hasTicket);
                try {
                    FilterRequestLocal.RunFilter(FID_MCLIENT_INSERTLEAD3, args, eventId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e.getMessage());
                    result.setMessage("Lead creation failed", eventId);
                    return result;
                }
            } else {
                // retval holds the non-empty lead id returned by the exists check.
                localleadid = retval;
                if (objectType.compareTo("23003") == 0) //if the instance type is Session
                {
                    Vector params = new Vector();
                    params.add(hasTicket);
                    params.add(extID);
                    params.add(objectType);
                    params.add(objectInstance);
                    try {
                        FilterRequestLocal.RunFilter(FID_UPDATE_SESSION_LEAD, params, eventId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            UpdateLeadOrigin(localleadid, "256", eventId);

            Application.getTheLM().setData(PROPID_LEAD_IDLOCAL, localleadid);

            result.Data = idata;
            if (attendeeexists == false)
                result.EventData = "0";
            else
                result.EventData = "1";
            result.setMessage("", eventId);

            // The ticket message replaces the empty message only for type 23003.
            if (objectType.compareTo("23003") == 0 && invalidTicket) {
                result.setMessage(message, eventId);
            }
        }

        return result;
    }


    /**
     * Adds the session in pmList[0] to the schedule or refreshes its existing entry. It then
     * mirrors the session to the calendar when sync is on and, when config 2402 is 1, adds each
     * paper of the session as well. ResolvePollWithTarget runs only when every step succeeded.
     */
    DAOOpResult AddToSchedule(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;

        // Read before the schedule update; a failing read yields -1, which skips the calendar
        // step.
        int calendarSynEnabled = getCalendarSyncEnabled(eventId);

        try {
            DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
            int agendaId = tempdata.InstanceId;
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENTEXISTSINSCHEDULE, (DAOInstanceData) pmList[0], eventId);
            String retval = FilterRequestLocal.GetReturnValue(idata);
            Vector args = new Vector();
            // Null, empty and "0" all mean not yet scheduled: a new calendar event id and the
            // session id go to the add filter; otherwise the returned id goes to the update
            // filter.
            if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0) {
                String calevtid = Integer.toString(Utilities.getNumericId(eventId));
                args.addElement(calevtid);
                args.addElement(Integer.toString(tempdata.InstanceId));
                idata = FilterRequestLocal.RunFilter(FID_MCLIENT_ADDTOSCHEDULELOCAL, args, eventId);
            } else {
                String calevtid = retval;
                args.addElement(calevtid);
                idata = FilterRequestLocal.RunFilter(FID_MCLIENTUPDATESCHEDULE, args, eventId);
            }
            // Only an exact 1 mirrors to the calendar, and the existing entry is removed before
            // the entry built from tempdata is added.
            if (calendarSynEnabled == 1) {
                ADDEventManager.RemoveFromGoogleCalendar(23003, tempdata, eventId);
                ADDEventManager.AddToGoogleCalendar(23003, tempdata, eventId);
            }

            int _addpapertoagenda = 0;
            try {
                // Integer.parseInt throws NumberFormatException for null as well as for
                // non-numeric text, so a missing 2402 setting is caught here and leaves the
                // cascade off.
                _addpapertoagenda = Integer.parseInt(StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2402"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (_addpapertoagenda == 1) {
                Vector params = new Vector();
                params.addElement(Integer.toString(agendaId));
                DAOInstanceData presentersData = FilterRequestLocal.RunFilter(FID_MC_GET_PRESENTERS_IN_SESSION, params, eventId);
                if (presentersData != null && presentersData.RecordList != null)
                    for (int i = 0; i < presentersData.RecordList.size(); i++) {
                        DAOInstanceData presenterRow = (DAOInstanceData) presentersData.RecordList.elementAt(i);
                        DAOPropertyData propData = (DAOPropertyData) presenterRow.DataList.elementAt(0);
                        int paperId = Integer.parseInt(propData.Value);
                        // Papers are added with the calendar flag false, so they reach the
                        // schedule without their own calendar entries.
                        AddPresenterToSchedule(paperId, false, eventId);
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("AddToSched", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        Application.ResolvePollWithTarget(eventId);
        result.setMessage("Event added to your schedule", eventId);
        return result;
    }


    /**
     * Removes the session from the schedule and from the calendar without checking the sync
     * setting. When 2402 is 1 it then removes each paper of the session, again without per-paper
     * calendar removal.
     */
    DAOOpResult RemoveFromSchedule(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVEFROMSCHEDULELOCAL, (DAOInstanceData) pmList[0], eventId);
            String retval = FilterRequestLocal.GetReturnValue(idata);
            DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
            int agendaId = tempdata.InstanceId;
            ADDEventManager.RemoveFromGoogleCalendar(23003, tempdata, eventId);

            int _addpapertoagenda = 0;
            try {
                _addpapertoagenda = Integer.parseInt(StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2402"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (_addpapertoagenda == 1) {
                Vector params = new Vector();
                params.addElement(Integer.toString(agendaId));
                DAOInstanceData presentersData = FilterRequestLocal.RunFilter(FID_MC_GET_PRESENTERS_IN_SESSION, params, eventId);
                if (presentersData != null && presentersData.RecordList != null)
                    for (int i = 0; i < presentersData.RecordList.size(); i++) {
                        DAOInstanceData presenterRow = (DAOInstanceData) presentersData.RecordList.elementAt(i);
                        DAOPropertyData propData = (DAOPropertyData) presenterRow.DataList.elementAt(0);
                        int paperId = Integer.parseInt(propData.Value);
                        RemovePresenterFromSchedule(paperId, false, eventId);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("RemoveFromSched", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        Application.ResolvePollWithTarget(eventId);
        result.setMessage("Event removed from your schedule", eventId);
        return result;
    }

    /**
     * Adds a to-do only when the exists check returns null, empty or "0"; for an existing item
     * nothing is written, but the success message is still returned.
     */
    DAOOpResult AddToDoToSchedule(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENTEXISTSINSCHEDULE1, (DAOInstanceData) pmList[0], eventId);
            String retval = FilterRequestLocal.GetReturnValue(idata);
            Vector args = new Vector();
            if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0) {
                String calevtid = Integer.toString(Utilities.getNumericId(eventId));
                args.addElement(calevtid);
                // The new numeric id is passed twice, followed by a separate local id string.
                args.addElement(calevtid);
                String localid = Utilities.getId(eventId);
                args.addElement(localid);

                //add title and desc of the todo item

                DAOInstanceData data = (DAOInstanceData) pmList[0];
                // Title and description are taken by position, as elements 0 and 1 of the DataList
                // in pmList[0].
                DAOPropertyData propdata = (DAOPropertyData) data.DataList.elementAt(0);
                String title = propdata.Value;
                propdata = (DAOPropertyData) data.DataList.elementAt(1);
                String desc = propdata.Value;
                args.addElement(title);
                args.addElement(desc);
                idata = FilterRequestLocal.RunFilter(FID_MCLIENT_ADDTODOTOSCHEDULE, args, eventId);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("AddToSched", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }

        result.setMessage("Item added to your <STRID_OBJ_TODO_NAME>", eventId);
        return result;
    }

    /**
     * Success is reported whenever the remove filter runs without throwing; its return value does
     * not change the message.
     */
    DAOOpResult RemoveToDoFromSchedule(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVETODOFROMSCHEDULE, (DAOInstanceData) pmList[0], eventId);
            String retval = FilterRequestLocal.GetReturnValue(idata);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("RemoveFromSched", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        result.setMessage("Item removed from your <STRID_OBJ_TODO_NAME>", eventId);
        return result;
    }


    /**
     * Same upsert as AddToSchedule, run for an exhibitor, with no calendar or paper steps.
     */
    DAOOpResult AddExhibitorToSchedule(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_EXHIBITOREXISTSINSCHEDULE, (DAOInstanceData) pmList[0], eventId);
            String retval = FilterRequestLocal.GetReturnValue(idata);
            Vector args = new Vector();
            if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0) {
                String associd = Integer.toString(Utilities.getNumericId(eventId));
                args.addElement(associd);
                DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
                args.addElement(Integer.toString(tempdata.InstanceId));

                idata = FilterRequestLocal.RunFilter(FID_MCLIENT_ADDEXHIBITORSCHEDULELOCAL, args, eventId);
            } else {
                String associd = retval;
                args.addElement(associd);
                idata = FilterRequestLocal.RunFilter(FID_MCLIENT_UPDATEEXHIBITORSCHEDULE, args, eventId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("AddExhibitorToSchedule", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        result.setMessage("<STRID_OBJ_EXHIBITOR_NAME> added to your <STRID_OBJ_TODO_NAME>", eventId);
        return result;
    }

    /**
     * Success is reported whenever the remove filter runs without throwing.
     */
    DAOOpResult RemoveExhibitorFromSchedule(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVEEXHIBITORFROMSCHEDULELOCAL, (DAOInstanceData) pmList[0], eventId);
            String retval = FilterRequestLocal.GetReturnValue(idata);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("RemoveExhibitorFromSchedule", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        result.setMessage("<STRID_OBJ_EXHIBITOR_NAME> removed from your <STRID_OBJ_TODO_NAME>", eventId);
        return result;
    }

    /**
     * The notes are the third property of pmList[0] and are saved against its instance id.
     */
    DAOOpResult SaveMyScheduleNotes(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            Vector args = new Vector();
            DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
            DAOPropertyData propdata = (DAOPropertyData) tempdata.DataList.elementAt(2);
            args.addElement(Integer.toString(tempdata.InstanceId));
            String notes = propdata.Value;
            args.addElement(notes);
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_UPDATE_MY_SCHEDULE_NOTES, args, eventId);

        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("SaveMyScheduleNotes", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }

        result.setMessage("Saved Successfully", eventId);
        return result;
    }


    /**
     * Same as SaveMyScheduleNotes, but it reads the fourth property and runs the paper notes
     * filter; the log tag reuses the schedule notes name.
     */
    DAOOpResult SaveMyPaperNotes(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            Vector args = new Vector();
            DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
            DAOPropertyData propdata = (DAOPropertyData) tempdata.DataList.elementAt(3);
            args.addElement(Integer.toString(tempdata.InstanceId));
            String notes = propdata.Value;
            args.addElement(notes);
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MC_SAVE_NOTES_FOR_PAPER, args, eventId);

        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("SaveMyScheduleNotes", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }

        result.setMessage("Saved Successfully", eventId);
        return result;
    }

    /**
     * Reads notes, event type and event id by position from elements 2, 3 and 4, and passes them
     * in the order event type, event id, notes; the instance id plays no part.
     */
    DAOOpResult SaveNotes(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            Vector args = new Vector();
            DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
            DAOPropertyData Propnotes = (DAOPropertyData) tempdata.DataList.elementAt(2);
            DAOPropertyData propeventtype = (DAOPropertyData) tempdata.DataList.elementAt(3);
            DAOPropertyData Propeventid = (DAOPropertyData) tempdata.DataList.elementAt(4);
            String notes = Propnotes.Value;
            String eventtype = propeventtype.Value;
            String event = Propeventid.Value;
            args.addElement(eventtype);
            args.addElement(event);
            args.addElement(notes);
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_UPDATE_NOTES_FAVORITES, args, eventId);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("SaveNotes", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        result.setMessage("Saved Successfully", eventId);
        return result;
    }

    /**
     * Saves a new item's local id, title and description, taken by position from elements 0, 1 and
     * 2 of pmList[0].
     */
    DAOOpResult SaveNewItem(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            Vector args = new Vector();
            DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
            DAOPropertyData propIdLocal = (DAOPropertyData) tempdata.DataList.elementAt(0);
            DAOPropertyData propTitle = (DAOPropertyData) tempdata.DataList.elementAt(1);
            DAOPropertyData propdesc = (DAOPropertyData) tempdata.DataList.elementAt(2);
            String IdLocal = propIdLocal.Value;

            String title = propTitle.Value;
            String desc = propdesc.Value;
            args.addElement(IdLocal);
            args.addElement(title);
            args.addElement(desc);
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_FID_UPDATE_MY_NEW_ITEM, args, eventId);

        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("savenewitem", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }

        result.setMessage("Saved Successfully", eventId);
        return result;
    }

    /**
     * The helper's result replaces the first one. A null message means no notes property was
     * present, so the added message is set; when notes were present, the notes-saved message is
     * kept.
     */
    DAOOpResult AddPresenterToFav(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            result = IUDPresenterToFav(errorObject, "0");
            if (result.getMessage() == null) {
                result.Error = errorObject._ErrorCode;
                result.setMessage("Presenter added to your favorites", eventId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("AddPresenterToFav", e.getMessage());
            result.setMessage("An error occured.", eventId);
        }
        return result;
    }

    /**
     * The helper's result is dropped, so the removed message is reported even when notes were
     * passed.
     */
    DAOOpResult RemovePresenterFromFav(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            IUDPresenterToFav(errorObject, "1");
            result.Error = errorObject._ErrorCode;
            result.setMessage("Presenter removed from your favorites", eventId);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("AddPresenterToFav", e.getMessage());
            result.setMessage("An error occured.", eventId);
        }
        return result;
    }

    /**
     * Splits the value of property 1200011015 on underscores and passes parts 0, 2 and 3, skipping
     * part 1. Example: "10_x_20_30" gives 10, 20 and 30 after a fresh id. Fewer than four parts
     * throw ArrayIndexOutOfBoundsException, which both callers turn into the error message.
     */
    DAOOpResult IUDPresenterToFav(ErrorObject errorObject, String isDelete) throws Exception {
        DAOOpResult result = new DAOOpResult();
        String[] param = Utilities.split_Str(Utilities.FindData(((DAOInstanceData) pmList[0]).DataList, 1200011015, "").Value, "_");
        DAOPropertyData notesPropData = Utilities.FindData(((DAOInstanceData) pmList[0]).DataList, 1200012704, "");
        Vector args = new Vector();
        String associd = Integer.toString(Utilities.getNumericId(eventId));
        args.addElement(associd);
        args.addElement(param[0]);
        args.addElement(param[2]);
        args.addElement(param[3]);
        args.addElement(isDelete);
        // The notes are optional: an absent notes property sends an empty string and leaves the
        // result without a message.
        args.addElement(notesPropData == null ? "" : notesPropData.Value);
        FilterRequestLocal.RunFilter(FID_MC_IUD_PAPER_TO_FAV_LOCAL, args, eventId);
        if (notesPropData != null) {
            result.Error = errorObject._ErrorCode;
            result.setMessage("Notes saved successfully.", eventId);
        }
        return result;
    }

    /**
     * Upserts a paper into the schedule, then refreshes its calendar entry from row 0 of the
     * presenter details, but only when sync is 1 and the flag is set. The details lookup runs even
     * when the calendar step is skipped, so a paper without details throws after the schedule has
     * already been updated.
     */
    static void AddPresenterToSchedule(int paperId, boolean addPaperToDeviceCalendar, int eventId) throws Exception {

        Vector args = new Vector();
        args.addElement(Integer.toString(paperId));
        DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MC_PAPER_EXISTS_IN_SCHEDULE, args, eventId);
        String retval = FilterRequestLocal.GetReturnValue(idata);

        int calendarSynEnabled = getCalendarSyncEnabled(eventId);
        // The vector is cleared and reused because the add and update filters take different
        // arguments from the exists filter.
        args.removeAllElements();
        if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0) {
            String associd = Integer.toString(Utilities.getNumericId(eventId));
            args.addElement(associd);
            args.addElement(Integer.toString(paperId));
            idata = FilterRequestLocal.RunFilter(FID_MC_ADD_PAPER_TO_SCHEDULE_LOCAL, args, eventId);
        } else {
            String associd = retval;
            args.addElement(associd);
            idata = FilterRequestLocal.RunFilter(FID_MC_UPDATE_PAPER_TO_SCHEDULE_LOCAL, args, eventId);
        }
        Vector presenters = new Vector();
        presenters.addElement(Integer.toString(paperId));
        DAOInstanceData presenterData = FilterRequestLocal.RunFilter(FID_MC_PRESENTER_DETAILS, presenters, eventId);
        DAOInstanceData presenterDataList = (DAOInstanceData) presenterData.RecordList.elementAt(0);

        if (calendarSynEnabled == 1 && addPaperToDeviceCalendar) {
            ADDEventManager.RemoveFromGoogleCalendar(12000111, presenterDataList, eventId);
            ADDEventManager.AddToGoogleCalendar(12000111, presenterDataList, eventId);
        }
    }

    /**
     * Passes true, so a paper added directly, unlike one added through its session, also gets a
     * calendar entry when sync is on.
     */
    DAOOpResult AddPresenterToSchedule(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
            int paperId = tempdata.InstanceId;
            AddPresenterToSchedule(paperId, true, eventId);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("AddPresenterToSchedule", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        result.setMessage("Presenter added to your schedule", eventId);
        return result;
    }

    /**
     * Presenter details are read before the remove filter runs, so the calendar removal gets the
     * row as it stood before the schedule entry was deleted. Unlike the add path, the calendar
     * removal does not check the sync setting.
     */
    static void RemovePresenterFromSchedule(int paperId, boolean removePaperFromDeviceCalendar, int eventId) throws Exception {
        Vector args = new Vector();
        args.addElement(Integer.toString(paperId));
        DAOInstanceData presenterData = FilterRequestLocal.RunFilter(FID_MC_PRESENTER_DETAILS, args, eventId);
        DAOInstanceData presenterDataList = (DAOInstanceData) presenterData.RecordList.elementAt(0);
        DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MC_REMOVE_PAPER_FROM_SCHEDULE_LOCAL, args, eventId);
        String retval = FilterRequestLocal.GetReturnValue(idata);
        if (removePaperFromDeviceCalendar) {
            ADDEventManager.RemoveFromGoogleCalendar(12000111, presenterDataList, eventId);
        }
    }

    /**
     * Passes true, so a direct removal also clears the paper's calendar entry.
     */
    DAOOpResult RemovePresenterFromSchedule(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
            int paperId = tempdata.InstanceId;
            RemovePresenterFromSchedule(paperId, true, eventId);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("RemovePresenterFromSchedule", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        result.setMessage("Presenter removed from your schedule", eventId);
        return result;
    }

    /**
     * Collects user, object type, instance and notes by property id, then upserts them. The exists
     * check gets a new instance holding only the first three; a miss inserts a fresh id with all
     * four values, and a hit updates the found id with the notes.
     */
    DAOOpResult SaveSessionNotes(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        String userId = null, objectType = null, instanceId = null, notes = null;
        try {
            DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
            DAOPropertyData propData;
            for (int i = 0; i < tempdata.DataList.size(); i++) {
                propData = (DAOPropertyData) tempdata.DataList.elementAt(i);
                if (propData.Id == 1200025002)
                    userId = propData.Value;
                else if (propData.Id == 1200025003)
                    objectType = propData.Value;
                else if (propData.Id == 1200025004)
                    instanceId = propData.Value;
                else if (propData.Id == 1200025005)
                    notes = propData.Value;
            }
            DAOInstanceData idata;
            Vector params = new Vector();
            params.addElement(userId);
            params.addElement(objectType);
            params.addElement(instanceId);
            DAOInstanceData notesData = new DAOInstanceData();
            notesData.DataList = new Vector();
            notesData.DataList.add(new DAOPropertyData(1200025002, null, userId));
            notesData.DataList.add(new DAOPropertyData(1200025003, null, objectType));
            notesData.DataList.add(new DAOPropertyData(1200025004, null, instanceId));
            idata = FilterRequestLocal.RunFilter(FID_MC_NOTES_EXIST_INSTANCE_LOCAL, notesData, eventId);
            String retval = FilterRequestLocal.GetReturnValue(idata);
            String cid;
            Vector args = new Vector();
            if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0) {
                cid = Integer.toString(Utilities.getNumericId(eventId));
                args.addElement(cid);
                args.addElement(userId);
                args.addElement(objectType);
                args.addElement(instanceId);
                args.addElement(notes);
                idata = FilterRequestLocal.RunFilter(FID_MC_ADD_NOTES_LOCAL, args, eventId);
            } else {
                cid = retval;
                args.addElement(cid);
                args.addElement(notes);
                idata = FilterRequestLocal.RunFilter(FID_MC_UPDATE_NOTES_LOCAL, args, eventId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("SaveSessionNotes", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        result.setMessage("Saved Successfully", eventId);
        return result;
    }

    /**
     * Looks up an exhibitor booth from the entered name. When found, the vendor id is stored under
     * 2001801 through getTheLM, and a virtual lead is added for it with the value 64. When no
     * exhibitor is found, the shared errorObject gets -1 after result.Error was copied, so only
     * the Response built in Run carries that code.
     */
    DAOOpResult EOCLookup(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        DAOInstanceData idata = null;
        if (!IsLookupdataValid()) {
            result.setMessage("Please enter a valid name", eventId);
            return result;
        }

        try {
            // The booth check runs only when the filter may run offline and is local; otherwise
            // idata stays null when it reaches GetReturnValue.
            if (Application.AllowOffline(Integer.toString(FID_VENDOR_BOOTH_EXISTS)) && Application.getTheOfflineHelper().IsLocal(FID_VENDOR_BOOTH_EXISTS))
                idata = FilterRequestLocal.RunFilter(FID_VENDOR_BOOTH_EXISTS, (DAOInstanceData) pmList[0], eventId);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("EOCLookup", e.getMessage());
            result.setMessage("Exhibitor record check failed", eventId);
            return result;
        }

        String retval = FilterRequestLocal.GetReturnValue(idata);
        boolean vendorexists = false;
        String vendorid = "0";
        if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0) {
            vendorexists = false;
        } else {
            vendorexists = true;
            vendorid = retval;
        }
        if (vendorexists) {
            try {
                Application.getTheLM().setData(2001801, vendorid);
                Vector params = new Vector();
                params.addElement(vendorid);
                params.addElement(Integer.toString(64));
                idata = FilterRequestLocal.RunFilter(FID_MC_ADD_VIRTUAL_LEAD, params, eventId);
            } catch (Exception e) {
                e.printStackTrace();
                Trace.WriteInfo("EOCLookup", e.getMessage());
                // A failing virtual-lead insert returns the result without any message set.
                return result;
            }
            result.setMessage("", eventId);
        } else {
            result.setMessage("No exhibitor found", eventId);
            errorObject._ErrorCode = -1;
        }
        return result;
    }

    /**
     * Same upsert as AddExhibitorToSchedule, run against the attendee schedule filters; the
     * message calls the entry a contact.
     */
    private DAOOpResult AddAttendeeToSchedule(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_ATTENDEEEXISTSINSCHEDULE, (DAOInstanceData) pmList[0], eventId);
            String retval = FilterRequestLocal.GetReturnValue(idata);
            Vector args = new Vector();
            if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0) {
                String associd = Integer.toString(Utilities.getNumericId(eventId));
                args.addElement(associd);
                DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
                args.addElement(Integer.toString(tempdata.InstanceId));
                idata = FilterRequestLocal.RunFilter(FID_MCLIENT_ADDATTENDEESCHEDULELOCAL, args, eventId);
            } else {
                String associd = retval;
                args.addElement(associd);
                idata = FilterRequestLocal.RunFilter(FID_MCLIENT_UPDATEATTENDEESCHEDULE, args, eventId);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("AddAttendeeToSchedule", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        result.setMessage("Added to your Contacts", eventId);
        return result;
    }

    DAOOpResult RemoveAttendeeFromSchedule(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVEATTENDEEFROMSCHEDULELOCAL, (DAOInstanceData) pmList[0], eventId);
            String retval = FilterRequestLocal.GetReturnValue(idata);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("RemoveAttendeeFromSchedule", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        result.setMessage("Removed from your Contacts", eventId);
        return result;
    }

    /**
     * Turns calendar sync on or off from the PROPID_ATTENDEE_CALENDAR_SYNC_ENABLED value; the last
     * matching property wins, and a missing or non-numeric value throws into the catch. Only 1
     * enables; any other number, such as 0 or 2, disables.
     */
    DAOOpResult SaveCalendarSyncOptions(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
            String newValue = null;
            int index = -1;
            for (int i = 0; i < tempdata.DataList.size(); i++) {
                DAOPropertyData propData = (DAOPropertyData) tempdata.DataList.elementAt(i);
                if (PROPID_ATTENDEE_CALENDAR_SYNC_ENABLED == propData.Id) {
                    newValue = propData.Value;
                }
            }
            int enable = Integer.parseInt(newValue);
            String userid = Integer.toString(Application.getUserId(eventId));
            Vector args = new Vector();
            args.addElement(userid);
            if (enable == 1) {
                // Enabling stores the flag first, then loads the schedule and pushes every row to
                // the calendar.
                DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_UPDATE_CALENDAR_SYNC_ENABLE, args, eventId);
                DAOInstanceData syncData = FilterRequestLocal.RunFilter(FID_MC_SCHEDULE_FOR_SYNC, args, eventId);
                if (syncData.RecordList != null && syncData.RecordList.size() > 0) {
                    DAOInstanceData syncDataList = (DAOInstanceData) syncData.RecordList.elementAt(0);
                    // The event type column is located once, in the first row, and that index is
                    // used for every row, so all rows must share one column layout. If no column
                    // matches, index stays -1 and elementAt throws into the catch after the flag
                    // has already been stored.
                    for (int i = 0; i < syncDataList.DataList.size(); i++) {
                        DAOPropertyData propdata = (DAOPropertyData) syncDataList.DataList.elementAt(i);
                        if (PROPID_ATTENDEE_SCHEDULE_EVENTTYPE == propdata.Id) {
                            index = i;
                            break;
                        }
                    }

                    if (syncData.RecordList != null && syncData.RecordList.size() > 0) {
                        for (int i = 0; i < syncData.RecordList.size(); i++) {
                            DAOInstanceData data1 = (DAOInstanceData) syncData.RecordList.elementAt(i);
                            DAOPropertyData propdata = (DAOPropertyData) data1.DataList.elementAt(index);
                            int eventType = Integer.parseInt(propdata.Value);
                            // Rows of types 23003, 10058 and 12000044 are pushed with their own
                            // type, and rows of any other type are skipped.
                            if (23003 == eventType) {
                                ADDEventManager.addEventDataToCalendar(23003, data1, eventId);
                            } else if (10058 == eventType) {
                                ADDEventManager.addEventDataToCalendar(10058, data1, eventId);
                            } else if (12000044 == eventType) {
                                ADDEventManager.addEventDataToCalendar(12000044, data1, eventId);
                            }
                        }
                    }
                    result.setMessage("Calendar sync enabled", eventId);
                    return result;
                } else {
                    result.setMessage("Calendar sync enabled", eventId);
                    return result;
                }
            } else {
                // Disabling stores the cleared flag only; entries already on the calendar are not
                // touched here.
                DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_UPDATE_CALENDAR_SYNC_DISABLE, args, eventId);
                result.setMessage("Calendar sync disabled", eventId);
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("SaveCalendarSyncOptions", e.getMessage());
            result.setMessage("An error occured.", eventId);
        }
        return result;
    }

    /**
     * Inserts an audit row from five String parameters, held in pmList in the order action id,
     * parameter, audit data, object type, object instance. A null parameter or audit data becomes
     * an empty string, while object type and instance are passed as given. Every exception is
     * swallowed, and Run returns a null result for this action.
     */
    void auditAction() {
        try {
            String actionId = (String) pmList[0];
            String param = (String) pmList[1];
            String auditData = (String) pmList[2];
            String objectType = (String) pmList[3];
            String objectInstance = (String) pmList[4];
            int Id = Utilities.getNumericId(eventId);
            if (param == null)
                param = "";
            if (auditData == null)
                auditData = "";
            String ctx = Integer.toString(Application.getUserId(eventId));
            Vector args = new Vector();
            // The argument order differs from the order in pmList: the audit data goes after the
            // object pair, and the user id comes last.
            args.addElement(String.valueOf(Id));
            args.addElement(actionId);
            args.addElement(param);
            args.addElement(objectType);
            args.addElement(objectInstance);
            args.addElement(auditData);
            args.addElement(ctx);
            FilterRequestLocal.RunFilter(FID_MC_INSERT_AUDIT, args, eventId);
        } catch (Exception e) {
        }

    }

    /**
     * Asks the server to enable lead tracking for the signed-in user by running a filter remotely,
     * with the user id as its single condition value at ordinal 1. A reply of 1 or 2 runs the
     * local mirror filter, and EventData echoes the code. A reply of 0, a transport error or any
     * exception gives EventData "0" and a message about the licence limit. A null or other reply
     * leaves both unset.
     */
    DAOOpResult EnableLeadTrackingForLoggedInUser() {
        DAOOpResult result = new DAOOpResult();
        String retval = null;
        Vector args = new Vector();
        try {
            String ctx = Integer.toString(Application.getUserId(eventId));

            DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
            runInfo.FilterId = FID_ENABLE_LEADS_TRACKING_FROM_MC;
            int _ordinal = 1;
            runInfo.ConditionValues = new Vector();

            DAOFilterConditionValue cValue = new DAOFilterConditionValue();
            cValue.Ordinal = _ordinal;
            cValue.Value = ctx;

            runInfo.ConditionValues.addElement(cValue);

            // args holds the same user id for the local mirror filter that runs after a positive
            // reply.
            args.addElement(ctx);
            // The request runs synchronously, so this call waits for the server's reply before
            // going on.
            Response response = CommMgr.executeSynchronous(true, new Cookie("EZREADER_RUN_FILTER", eventId), "EZREADER_RUN_FILTER", new Object[]{runInfo});
            ErrorObject error = response.getError();

            if (error.getErrorCode() == 0) {
                DAOInstanceData idata = (DAOInstanceData) response.getRetObject();
                if (result.Error == 0 && idata != null && idata.RecordList != null && idata.RecordList.size() > 0) {
                    retval = FilterRequestLocal.GetReturnValue(idata);
                }
                //1 - leads tracking enabled successfully for logged in user; 2 -leads tracking already enabled for user ; 0 - limit exceeded
                if (retval != null && (retval.compareTo("1") == 0 || retval.compareTo("2") == 0)) {
                    FilterRequestLocal.RunFilter(FID_ENABLE_LEADS_TRACKING_FROM_MC_LOCAL, args, eventId);
                    result.EventData = retval;
                } else if (retval != null && (retval.compareTo("") != 0) && retval.compareTo("0") == 0) {
                    result.EventData = retval;
                    result.setMessage("Sorry! We could not set you up as a leads user, most likely the maximum number of LEADS licenses purchased for your booth have all been used. Please contact your exhibitor/booth's primary contact to change or re-assign leads users or to purchase additional licenses. If you think you still have licenses or have any additional questions, email us at support@vendor.example and provide the event name, booth number and a phone number where we can reach you. TIP: Tap on the menu on the top right, Select Sync App Data, Sync Now, OK and see if that resolves the issue before you contact us.", eventId);
                }
            } else {
                result.EventData = "0";
                result.setMessage("Sorry! We could not set you up as a leads user, most likely the maximum number of LEADS licenses purchased for your booth have all been used. Please contact your exhibitor/booth's primary contact to change or re-assign leads users or to purchase additional licenses. If you think you still have licenses or have any additional questions, email us at support@vendor.example and provide the event name, booth number and a phone number where we can reach you. TIP: Tap on the menu on the top right, Select Sync App Data, Sync Now, OK and see if that resolves the issue before you contact us.", eventId);
            }
        } catch (Exception e) {
            result.EventData = "0";
            result.setMessage("Sorry! We could not set you up as a leads user, most likely the maximum number of LEADS licenses purchased for your booth have all been used. Please contact your exhibitor/booth's primary contact to change or re-assign leads users or to purchase additional licenses. If you think you still have licenses or have any additional questions, email us at support@vendor.example and provide the event name, booth number and a phone number where we can reach you. TIP: Tap on the menu on the top right, Select Sync App Data, Sync Now, OK and see if that resolves the issue before you contact us.", eventId);
        }

        return result;
    }

    /**
     * Archives the message instance in pmList[0]; success is reported whenever the filter runs
     * without throwing.
     */
    DAOOpResult archiveAttendeeMessage(ErrorObject errorObject) {
        DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_ARCHIVE_ATTENDEE_MSG, (DAOInstanceData) pmList[0], eventId);
            String retval = FilterRequestLocal.GetReturnValue(idata);
        } catch (Exception e) {
            e.printStackTrace();
            Trace.WriteInfo("archiveAttendeeMessage", e.getMessage());
            result.setMessage("An error occured.", eventId);
            return result;
        }
        result.setMessage("Message is archived", eventId);
        return result;
    }

    /**
     * Queues a logout confirmation on the app and returns at once with an empty message, before
     * the user answers. The answer arrives in the callback, which closes the dialog either way.
     * Only an answer of 0 runs the internal cleanupandlogoutuser command and then calls Init on
     * StoreMgr.getAdMgr for this event. If fetching the container or the confirmation throws, the
     * result comes back with no message.
     */
    public DAOOpResult LogoutOrSwitchUser(ErrorObject errorObject) {
        final DAOOpResult result = new DAOOpResult();
        result.Error = errorObject._ErrorCode;
        try {
            // container and confirmation are fetched before queuing, so the runnable and its
            // callback use the layout that is active at this moment.
            final IDevContainer container = Application.getTheLM().getActiveLayout().getContainer();
            final IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
            Application.getTheApp().Enqueue(new Runnable() {
                public void run() {
                    confirmation.show("You will now be logged out. All data created on your device will be erased. Select Continue to logout.", 7, new ICallBack() {
                        public void Call(CallContext callContext, Object data) {
                            Integer ret = (Integer) data;
                            // endDialog runs before the answer is checked, so any answer closes
                            // the dialog.
                            container.endDialog(4);
                            if (0 == ret.intValue()) {
                                try {
                                    // The cleanup runs through CommMgr as an internal command
                                    // named like Run's cleanupandlogoutuser case; a failure there
                                    // is printed and the Init call below is skipped.
                                    CommMgr.executeInternalCL(true, new Cookie("", eventId),
                                            null, "cleanupandlogoutuser", null, null, null, false, null);
                                    StoreMgr.getAdMgr(eventId).Init(eventId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, container);
                }
            });
        } catch (Exception e) {
            return result;
        }
        result.setMessage("", eventId);
        return result;
    }

    /**
     * Schedulers are cancelled before the database scripts run, and the screens are reset last,
     * after the data is gone.
     */
    void CleanUpAndLogoutUser() {
        Application.cancelSchedulers();
        //clean up the scripts for the current event.
        cleanupDatabase();
        clearStackAndLoadLoginScreen();
    }

    /**
     * Runs the cleanup scripts held in this event's global config, separated by "@#"; for "DELETE
     * FROM A@#DELETE FROM B" two statements run in that order. A failing statement stops the rest
     * and skips resetCredentials, and its exception is only printed.
     */
    void cleanupDatabase() {
        String s = StoreMgr.getGlobalConfig(eventId).GetMCCleanUpScripts();
        String sqlArray[];
        try {
            sqlArray = Utilities.split_Str(s, "@#");
            for (int i = 0; i < sqlArray.length; i++) {
                StoreMgr.getDevStore(eventId).execRawSql(sqlArray[i], null, null);
            }

            // Credentials for this event are reset only after every script has run.
            Login.resetCredentials(eventId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There are three reset modes. A standalone app returns to its home screen. With master login
     * skipped, the same event is selected again. Otherwise every screen is closed, the event store
     * is reset and the first screen is loaded. Every exception is printed and swallowed.
     */
    public void clearStackAndLoadLoginScreen() {
        try {
            if (Application.getTheApp().GetDeviceFactory().GetUtil().getIsStandaloneEventApp()) {
                // The sync runtime and the cached data and layouts are cleared before the stack is
                // touched.
                Application.getTheVM().getSyncROT().resetObjSyncRuntime();
                Application.getTheLM().clearDataAndLayoutsHashTable();
                boolean appAnonymousLogin = Application.getTheApp().GetDeviceFactory().GetUtil().getAppAnonymousLogin();
                Object homeScreen = Application.getTheApp().getCurrentScreen();
                // The stack is reverted only when another screen is current; the screen read here
                // is read again in the wait loop below.
                if (!(homeScreen instanceof ADDHomeScreenActivity))
                    Application.getTheLM().manageStackForRevertToHome();
                if (!appAnonymousLogin) {
                    // wait until the home screen becomes the current screen
                    while (true) {
                        // The loop re-reads the current screen with no pause and no limit, so this
                        // thread stays here until the revert has made the home screen current.
                        if (homeScreen instanceof ADDHomeScreenActivity)
                            break;
                        else
                            homeScreen = Application.getTheApp().getCurrentScreen();
                    }
                }
                // With anonymous login, init2 runs without waiting for the home screen, and the
                // home screen is not ended afterwards.
                Application.init2();
                if (!appAnonymousLogin) {
                    // The home layout id is reset to 0 before the home screen is ended.
                    Application.getTheLM().setHomeLayoutId(0);
                    Application.getTheApp().End(homeScreen);

                }
            } else if (Application.getSkipMasterLogin()) {
                // Setting 1004 is cleared in the master event and setting 6 zeroed in this event,
                // the same two writes as in the full reset below.
                Application.configMgr.setValue(1004, "-1", Application.getMasterEventId());
                Application.configMgr.setValue(6, Integer.toString(0), eventId);

                // The stack revert and the runtime reset are skipped when the active layout's type
                // is 1; the event is selected again in either case.
                if (Application.getTheLM().getActiveLayout().getDAOLayout().LayoutType != 1) {
                    Application.getTheLM().manageStackForRevertToEventHome();
                    Application.getTheVM().getSyncROT().resetObjSyncRuntime();
                    Application.getTheLM().clearDataAndLayoutsHashTable();
                }

                Application.selectEvent(eventId);

            } else {
                // No event is current after this; the event store is reset only after the screens
                // are closed and the runtime cleared.
                Application.currentEventId = -1;
                Application.configMgr.setValue(1004, "-1", Application.getMasterEventId());
                Application.configMgr.setValue(6, Integer.toString(0), eventId);
                Application.getTheLM().manageStackForClose(null);
                Application.getTheVM().getSyncROT().resetObjSyncRuntime();
                Application.getTheLM().clearDataAndLayoutsHashTable();
                // The store of this event is reset before the master event's scripts run, so both
                // are cleaned before init2.
                StoreMgr.ResetEventStore(eventId);
                // Logging out inside an event signs the user out of the master event too.
                if (eventId != Application.getMasterEventId())
                    new ActionRequestLocal("cleanupandlogoutuser", null, null, null, Application.getMasterEventId()).cleanupDatabase();
                // init2 runs last, after this event, and for a non-master event the master event
                // as well, have been cleaned.
                Application.init2();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the lowercased method name and shares one errorObject, starting at code 0,
     * with the handler it calls, which may change it as EOCLookup does. auditaction,
     * cleanupandlogoutuser and any unknown name leave result null, and the Response then carries
     * code 0 unless a handler changed it. Exceptions that a handler does not catch propagate to
     * Run's caller.
     */
    @Override
    public Response Run() {

        Response resp = null;
        ErrorObject errorObject = new ErrorObject(0, "");
        DAOOpResult result = null;
        if (methodName.compareTo("eoclead") == 0)
            result = EOCLead(errorObject);
        else if (methodName.compareTo("trackleadfromname") == 0)
            result = trackLeadFromName(errorObject);
        else if (methodName.compareTo("trackleadfromname2") == 0)
            result = trackLeadFromName2(errorObject);
        else if (methodName.compareTo("trackleadfromattendee") == 0)
            result = trackLeadFromAttendee(errorObject);
        else if (methodName.compareTo("enablesync") == 0)
            result = EnableSync(errorObject);
        else if (methodName.compareTo("disablesync") == 0)
            result = DisableSync(errorObject);
        else if (methodName.compareTo("saveleads") == 0)
            result = SaveLeads(errorObject);
        else if (methodName.compareTo("emailleads") == 0)
            result = EmailLeads(errorObject);
        else if (methodName.compareTo("saveleadslocal") == 0)
            result = SaveLeadsLocal(errorObject);
        else if (methodName.compareTo("eoclookup") == 0)
            result = EOCLookup(errorObject);
        else if (methodName.compareTo("addtoschedule") == 0)
            result = AddToSchedule(errorObject);
        else if (methodName.compareTo("removefromschedule") == 0)
            result = RemoveFromSchedule(errorObject);
        else if (methodName.compareTo("addexhibitortoschedule") == 0)
            result = AddExhibitorToSchedule(errorObject);
        else if (methodName.compareTo("removeexhibitorfromschedule") == 0)
            result = RemoveExhibitorFromSchedule(errorObject);
        else if (methodName.compareTo("addattendeetoschedule") == 0)
            result = AddAttendeeToSchedule(errorObject);
        else if (methodName.compareTo("removeattendeefromschedule") == 0)
            result = RemoveAttendeeFromSchedule(errorObject);
        else if (methodName.compareTo("addpresentertoschedule") == 0)
            result = AddPresenterToSchedule(errorObject);
        else if (methodName.compareTo("removepresenterfromschedule") == 0)
            result = RemovePresenterFromSchedule(errorObject);
        else if (methodName.compareTo("addpresentertofav") == 0)
            result = AddPresenterToFav(errorObject);
        else if (methodName.compareTo("removepresenterfromfav") == 0)
            result = RemovePresenterFromFav(errorObject);
        else if (methodName.compareTo("savemyschedulenotes") == 0)
            result = SaveMyScheduleNotes(errorObject);
        else if (methodName.compareTo("savemypapernotes") == 0)
            result = SaveMyPaperNotes(errorObject);
        else if (methodName.compareTo("savenotes") == 0)
            result = SaveNotes(errorObject);
        else if (methodName.compareTo("addtodotoschedule") == 0)
            result = AddToDoToSchedule(errorObject);
        else if (methodName.compareTo("removetodofromschedule") == 0)
            result = RemoveToDoFromSchedule(errorObject);
        else if (methodName.compareTo("auditaction") == 0)
            auditAction();
        else if (methodName.compareTo("savecalendarsyncoptions") == 0)
            result = SaveCalendarSyncOptions(errorObject);
        else if (methodName.compareTo("savenewitem") == 0)
            result = SaveNewItem(errorObject);
        else if (methodName.compareTo("archiveattendeemessage") == 0)
            result = archiveAttendeeMessage(errorObject);
        else if (methodName.compareTo("logoutorswitchuser") == 0)
            result = LogoutOrSwitchUser(errorObject);
        else if (methodName.compareTo("cleanupandlogoutuser") == 0)
            CleanUpAndLogoutUser();
        else if (methodName.compareTo("updateattendee") == 0)
            result = updateAttendee(errorObject);
        else if (methodName.compareTo("shqrcode") == 0)
            result = SHQRCode(errorObject);
        else if (methodName.compareTo("savesessionnotes") == 0)
            result = SaveSessionNotes(errorObject);
        else if (methodName.compareTo("enableleadtrackingforloggedinuser") == 0)
            result = EnableLeadTrackingForLoggedInUser();

        resp = new Response(errorObject, result);
        return resp;

    }
}
