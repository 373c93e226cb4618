/*
 * Holds the app's user-facing messages, image file names, storage key names and barcode scanner
 * strings as public static fields grouped into nested classes; it has no methods or behaviour.
 * Most fields are static final String literals, which Java copies into every class that reads
 * them, so after changing one every reader must be recompiled. The top-level fields and three in
 * Misc are not final and can be reassigned while the app runs. Misc.PUSH_NOTIF_KEY is the only
 * value built from another field, and several Message texts carry <STRID_...> markers of the kind
 * EventLabelMgr.GetCompositeString replaces.
 */
package renvolia.mobile.framework;

public class ConstantString
{
    /**
     * This and the other top-level fields down to STR_HTML_TAG are not final, so any code may
     * overwrite them and readers see the current value. Misc.PUSH_NOTIF_KEY copies this value only
     * once, so a reassignment made after Misc is first used does not reach that key.
     */
    public static String STR_URL="https://app.vendor.example/bee/web";
    public static String STR_SENDERID_PN = "YOUR_PUSH_SENDER_ID";
    public static String STR_DEFAULT_ADCLICKURL = "";
    public static String STR_DEFAULT_HDRCLICKURL = "";
    public static String STR_APP_TITLE ="";
    /**
     * Carries an images/ folder prefix, unlike the bare file names in Images, so the two kinds of
     * name are not interchangeable.
     */
    public static String IMG_CAM_DISABLED ="images/camdisabled.jpg";
    /**
     * Android package name of the ZXing Barcode Scanner app, the same app whose intent keys and
     * values appear in CameraCode.
     */
    public static String STR_ZXING_PACKAGE = "com.google.zxing.client.android";
    /**
     * Holds a non-ASCII character, so the source must be compiled with the encoding it was saved
     * in; otherwise the compiled delimiter is a different character.
     */
    public static String STR_URL_DELIMETER="±";
    /**
     * Ends in an open url= query parameter, so whatever is appended becomes that parameter's
     * value; an & inside the appended text would start a new parameter instead.
     */
    public static String STR_GOOGLE_DOCS_VIEW_URL="http://docs.google.com/gview?embedded=true&url=";
    /**
     * The two characters that begin any HTML closing tag, as at the start of </p>.
     */
    public static String STR_HTML_TAG="</";


    /**
     * Static nested class of button captions. Its CANCEL and Message.CANCEL are separate constants
     * with the same text, so editing one leaves the other unchanged.
     */
    public static class ConfirmationString
    {
        public static final String CONTINUE = "Continue";
        public static final String OK = "OK";
        public static final String CANCEL = "Cancel";
    }


    /**
     * Declared as an inner, non-static class, yet every member is a compile-time constant, so each
     * one is read as ConstantString.Message.NAME without any instance of either class.
     */
    public class Message
    {

        public static final String RESETSUCCESSFUL = "Reset Successful";
        /**
         * Ends in a colon with no trailing space, so appending a value directly gives text such as
         * "Now your URL is :x".
         */
        public static final String URLSETSUCCESSFUL = "Now your URL is :";
        public static final String CANCEL = "Cancel";
        /**
         * The two literals are joined at compile time, and the second starts with a space so the
         * sentences do not run together.
         */
        public static final String SYNC_CONFIRMATION = "You have chosen to synchronize your device with the latest information on the server." +
                " This may take several moments, do you want to continue?";
        public static final String DISCARDCHANGES = "Discard";
        public static final String LOGOUT_CONFIRMATION = "You will now be logged out. All data created on your device will be erased. Select Continue to logout.";
        /**
         * Joined from five literals. Each piece ends with a space or the next one begins with one,
         * so words stay separated after joining.
         */
        public final static String MESSAGE_LEAD_NO_PENDING_LICENCE="Sorry! We could not set you up as a leads user, most likely the maximum number of LEADS licenses purchased for your booth have " +
                "all been used. Please contact your exhibitor/booth's primary contact to change or re-assign leads users or to purchase " +
                "additional licenses. If you think you still have licenses or have any additional questions, email us at support@vendor.example and " +
                "provide the event name, booth number and a phone number where we can reach you." +
                " TIP: Tap on the menu on the top right, Select Sync App Data, Sync Now, OK and see if that resolves the issue before you contact us.";
        public static final String NO_CONNECTION = "Unable to connect to the server. Please try again when there is network coverage";
        public static final String LAYOUT_LOAD_FAILED = "Could not load the screen.";
        public static final String STR_SESSION_TICKETED_MSG = "Attendee does not have a valid ticket for this session";
        public static final String MESSAGE_ARCHIVE_MSG = "Message is archived";
        public static final String STR_NORECORDSFOUND = "No exhibitor found";
        public static final String STR_ERROR_STOPCREATION= "Stop scan failed";
        public static final String STR_STOP_INSEQUENCE= "You cannot complete this stop until all previous stops are completed";
        public static final String STR_ERROR_STOPCHECK= "Stop record check failed";
        public static final String STR_ERROR_AGENDACHECK= "Agenda record check failed";
        public static final String STR_ERROR_STOPATTENDEECHECK= "Attendee record check failed";
        /**
         * Same text as STR_ERROR_STOPATTENDEECHECK, but the two are independent constants that can
         * diverge.
         */
        public static final String STR_ERROR_LEADATTENDEECHECK= "Attendee record check failed";
        public static final String STR_ERROR_LEADCHECK= "Lead record check failed";
        public static final String STR_ERROR_EXHIBITORBOOTHCHECK= "Exhibitor record check failed";
        public static final String STR_ERROR_LEADCREATION= "Lead creation failed";
        public static final String STR_ERROR_INVALIDMASTER= "Invalid master layout";
        public static final String STR_INSTANCEDATAINVALID= "Invalid instance data";
        public static final String STR_ERROR_NO_INTERNET= "Please check your internet connection and try again.";
        public static final String STR_OFFLINE_MODE= "Please disable offline mode and try again";
        public static final String STR_MAPSDLG_TITLE = "Map Options";
        /**
         * The embedded \n puts each option's explanation on its own line.
         */
        public static final String STR_MAPS_EXPLANATION = "Select 'Direction' to get driving directions.\nSelect 'Location' to view the point of interest on the map.";
        public static final String STR_SETTINGSDLG_TITLE = "Synchronization Options";
        /**
         * Holds two \n breaks, giving three lines, one for each option described.
         */
        public static final String STR_SETTINGS_EXPLANATION = "Select 'Sync Now' to synchronize server data with your device.\nIf you choose to 'Work Offline', your device will never connect to the server.\nIf you choose to 'Disable periodic sync', you will have to manually synchronize data using 'Sync Now'.";
        public static final String SYNC_REQUIRED = "Please click on refresh icon to synchronize your device";
        public static final String STR_WORKING_OFFLINE= "You are now working offline";
        public static final String STR_WORKING_CONNECTED= "You are now working connected";
        public static final String STR_LOADING= "Loading...";
        public static final String STR_NO_MORE_DATA= "No more data.";
        public static final String STR_SAVED= "Saved";
        public static final String STR_UPLOADED= "Uploaded";
        public static final String STR_LOAD_DATA_FAILED= "Failed to load data.";
        public static final String STR_SAVE_FAILED= "Save failed.";
        public static final String STR_WAIT= "please wait...";
        public static final String STR_FILESAVED= "File saved in Renvolia folder";
        public static final String STR_FEEDBACK_ERROR= "Your feedback couldn't be submitted now. Please try again later.";
        public static final String STR_NO_INFO= "No information available";
        public static final String STR_THANK_FOR_FEEDBACK= "Thank you for your feedback.";
        public static final String STR_CONFIRM_DISCARD= "This action will ignore all the changes made. Do you want to continue?";
        public static final String STR_INVALID_QRCODE= "Unable to retrieve information. Please check the code you are scanning.";
        public static final String STR_NO_ROW_SELECTED="Please select at least one record.";
        public static final String STR_IMAGE_LOAD_FAILED="Could not get the bytecodes for the image";
        /**
         * Ends with no space or punctuation, so a caller that appends an action must add both
         * itself; appending " delete?" gives "Are you sure you want to delete?".
         */
        public static final String STR_CONFIRMATION="Are you sure you want to";
        public static final String STR_FORMATPROPERTYFAILURE="Format failure";
        public static final String STR_PROPERTYSIZEFAILURE="Exceeds the length";
        public static final String STR_PATTERNPROPERTYFAILURE="Pattern failure";
        public static final String STR_MANDATORYPROPERTYFAILURE="Mandatory field";
        public static final String STR_UNIQUEPROPERTYFAILURE="Unique field";
        public static final String STR_OUTOFRANGEPROPERTYFAILURE="Out of range";
        public static final String STR_OUTOFENUMPROPERTYFAILURE="Invalid selection";
        public static final String STR_PASSWORDMISMATCHFAILURE="Passwords do not match";
        public static final String STR_NEWPASSWORDVALUEFAILURE="New password should be different from old password";
        /**
         * The 500 here is plain text; no length field in this class feeds it, so the number must
         * be edited by hand if the accepted length changes.
         */
        public static final String STR_COMMENT_LENGTH_ERROR= "Comment should not exceed 500 character";
        public static final String STR_INSTANCE_SAVED= "Saved successfully.";
        public static final String STR_INSTANCE_CREATED= "Item created successfully.";
        public static final String STR_GENERALERROR= "An error occured.";
        public static final String STR_LOGIN_FAILED= "Login failed";
        public static final String STR_NODATA= "No data to save";
        public static final String STR_AUTOSYNCENABLED = "Periodic sync enabled";
        public static final String STR_AUTOSYNCDISABLED = "Periodic sync disabled";
        public static final String STR_CHANGE_PASSWORD_SUCCESS = "Password changed successfully";
        public static final String STR_CHANGE_PASSWORD_FAILED = "Failed to change password";
        public static final String STR_BARCODE_SCAN_ERROR="Error encountered during the scan. Please check the code you are scanning or install the Barcode Scanner Application or use the Lookup Exhibitor function.";
        /**
         * Begins with a line break, so when it is appended to another message it starts on a new
         * line.
         */
        public static final String STR_RELAUNCH_APPLICATION="\nPlease open the application again.";
        /**
         * Ends with a colon, leaving room for a list of field names to follow.
         */
        public static final String STR_REQUIRED_FIELDS="Following fields are required:";
        public static final String STR_CHOOSE_RESPONSE="Please select a response before you proceed.";
        public static final String STR_LIVEPOLL_VOTED="You have already responded to this question. Thank you for your vote!";
        public static final String STR_NOMESSAGECOMPOSED="No data to send";
        public static final String STR_MESSAGECOMPOSED="Email composed";
        public static final String STR_MORE="Show more...";
        public static final String DOWNLOADING_CONTENT="Downloading, please do not abort. This may take a few moments";
        public static final String UPDATING_CONTENT="Updating application content";
        /**
         * Ends with a space, so a location can be appended directly; appending "Downloads" gives
         * "File Downloaded to Downloads".
         */
        public static final String FILE_DOWNLOADED="File Downloaded to ";
        public static final String SDCARD_NEEDED_FOR_DB="Could not open Database. Please check if SDCard is present. Exiting application...";
        public static final String SDCARD_TRY_AGAIN="Please insert the SDCard and try again.";
        public static final String MESSAGE_FAILED_TO_DOWNLOAD_DB="There was an error getting the latest data due to network connectivity. We recommend you re-load the app again. If problem persists, please contact support@vendor.example.\n\nYou can continue to use the app without the latest data.";
        public static final String MESSAGE_FLOORPLAN_DOWNLOAD="The map is being downloaded for first time use, please try again after a few moments. Thank you.";
        /**
         * Same text as MESSAGE_CAMERA_PERMISSION_DESCRIPTION, but the two are separate constants
         * and editing one leaves the other as it is.
         */
        public static final String MESSAGE_CAMERA_PERMISSION_NOT_GRANTED="This app requires permission to access the Camera for this function. Please grant access by navigating to Settings>App>Permissions.";
        public static final String MESSAGE_CAMERA_PERMISSION_DESCRIPTION="This app requires permission to access the Camera for this function. Please grant access by navigating to Settings>App>Permissions.";
        public static final String MESSAGE_DEVICE_NOT_AUTHORIZED_FOR_PURCHASE= "Your device is not authorized to make purchases";
        public static final String MESSAGE_THANKYOU_FOR_PURCHASE= "Thank you for your purchase. You may now select 'View the Dogs' to view your pet.";

        public static final String MESSAGE_CAL_SYNC_ENABLED="Calendar sync enabled";
        public static final String MESSAGE_CAL_SYNC_DISABLED="Calendar sync disabled";
        public static final String STR_SYNC_CONFIRMATION_AT_LAUNCH="Some data in the server is not synchronized with your device. This may take a few moments. You can choose to synchronize later by tapping on the icon on the top right.";

        public static final String MESSAGE_APP_LAUNCH_PERMISSION_NOT_GRANTED="This permission is required for the app to function. Please restart the app and select Allow to use the app.";
        public static final String MESSAGE_PRESENTER_FAV_NOTES_SAVED="Notes saved successfully.";
        public static final String MESSAGE_PRESENTER_ADDED_TO_FAV="Presenter added to your favorites";
        public static final String MESSAGE_PRESENTER_REMOVED_FROM_FAV="Presenter removed from your favorites";
        public static final String MESSAGE_PRESENTER_ADDED_TO_SCHEDULE="Presenter added to your schedule";
        public static final String MESSAGE_PRESENTER_REMOVED_FROM_SCHEDULE="Presenter removed from your schedule";
        /**
         * Format pattern with seven %s slots: five before the marker text, one between the marker
         * and the first ***, and one between the two *** pairs. String.format with arguments a to
         * g gives "abcde---Do not modify anything below---f***g***". Fewer than seven arguments
         * throw MissingFormatArgumentException, and extra ones are ignored.
         */
        public static final String CALENDAR_OBJECTINFO = "%s%s%s%s%s---Do not modify anything below---%s***%s***";

        public final static String ADDTOSCHEDULE = "Event added to your schedule";
        public final static String REMOVEFROMSCHEDULE = "Event removed from your schedule";
        public final static String ADDATTENDEETOSCHEDULE = "Added to your Contacts";
        public final static String REMOVEATTENDEEFROMSCHEDULE = "Removed from your Contacts";

        /**
         * GetCompositeString splits this on < and > into "Item added to your " and
         * "STRID_OBJ_TODO_NAME" and looks the second part up under the key
         * -1:-1:STRID_OBJ_TODO_NAME. If no label is loaded for that key, the name itself is kept
         * without brackets, giving "Item added to your STRID_OBJ_TODO_NAME".
         */
        public final static String ADDTODOTOSCHEDULE = "Item added to your <STRID_OBJ_TODO_NAME>";
        public final static String REMOVETODOFROMSCHEDULE = "Item removed from your <STRID_OBJ_TODO_NAME>";

        /**
         * Holds two markers, and each is resolved separately: splitting yields "",
         * "STRID_OBJ_EXHIBITOR_NAME", " added to your " and "STRID_OBJ_TODO_NAME". The leading
         * empty part comes from the opening <, and no part is produced after the final >.
         */
        public final static String ADDEXHIBITORTOSCHEDULE= "<STRID_OBJ_EXHIBITOR_NAME> added to your <STRID_OBJ_TODO_NAME>";
        public final static String REMOVEEXHIBITORFROMSCHEDULE = "<STRID_OBJ_EXHIBITOR_NAME> removed from your <STRID_OBJ_TODO_NAME>";

        public final static String SAVEDISCARDCHANGES = "Changes made";
        /**
         * SAVENOTES and SAVEMYSCHEDULENOTES hold the same text as two separate constants.
         */
        public final static String SAVENOTES = "Saved Successfully";
        public final static String SAVEMYSCHEDULENOTES = "Saved Successfully";

        public final static String SAVEBEFOREACTION = "Please click save before performing this action.";
        public final static String CREATEBEFOREACTION = "Please create the instance before performing this action.";
        /**
         * The embedded \n moves the explanation onto a second line.
         */
        public final static String IDCOLUMNMISSING = "Unable to perform this action.\nYou have not selected any row OR the selected row does not have an ID associated with it.";
        public final static String INVALIDDATA = "Data is not valid";
        public final static String INVALIDUSER = "Invalid user";
        public final static String INVALIDLEADID = "Please enter a valid Registration ID";
        public final static String INVALIDLOOKUP = "Please enter a valid name";
        public final static String INVALIDSTOPID = "Invalid stop";
        public final static String INVALIDBOOTHNUMBER = "Please enter a valid Booth number";
        public final static String INVALIDLOGINDETAILS = "Sorry, unrecognized username or password.";
        public final static String PROPERTYERROR = "Following Field(s) are invalid";

        public final static String MESSAGE_ERROR_LEAD_INVALID_ATTENDEE="Invalid Attendee";
        public final static String MESSAGE_ERROR_LEAD_INVALID_NAME="Please enter a valid Name";
        public static final String MESSAGE_SWITCH_EVENT_TITLE ="A new event is active";
        public static final String MESSAGE_SWITCH_EVENT_MESSAGE ="Do you want to see the list of active events?";
   }

    /**
     * Names of separate stores. All six values differ, so no two stores share a name.
     */
    public static class StoreKey
    {
        public static final String Advt = "advtstore";
        public static final String VersionInfo = "versionstore";
        public static final String Layout = "layoutstore";
        public static final String Image = "imagestore";
        public static final String FilterResult = "filterresstore";
        public static final String Credential = "credentialstore";
    }

    /**
     * Each value equals its field's own name; UserName, for example, holds "UserName".
     */
    public static class StoreItemKey
    {
        public static final String LoginStatus = "LoginStatus";
        public static final String Password ="Password";
        public static final String UserName = "UserName";
    }

    /**
     * Mixes final and non-final fields. The final literals are inlined into callers, while
     * PUSH_NOTIF_KEY and the three non-final fields are read from Misc at run time.
     */
    public static class Misc
    {
    	public static final String USER_DEF_KEY_LOGIN_SKIPPED_LAYOUTS = "LoginSkippedLayouts";
        public static final String TO_BE_DOWNLOADED = "To be downloaded";

        /**
         * Computed once, when Misc is first initialized, as the value STR_URL holds at that moment
         * followed by "_PNKey". Because it depends on a run-time field, it is not a compile-time
         * constant and is not inlined.
         */
        public static final String PUSH_NOTIF_KEY=ConstantString.STR_URL + "_PNKey";

        /**
         * PN_EVS, PN_REGID and Reset_PN_COUNT are not final despite their fixed-looking values, so
         * any code can reassign them.
         */
        public static String PN_EVS = "evsdict";
        public static String PN_REGID = "PNRegId";
        public static String Reset_PN_COUNT="ResetPNCount";

        /**
         * The # characters belong to the value, so any search or replace for this token must
         * include them.
         */
        public static String AUTHOR_SURVEY_KEY="#Presenter Name#";
    }

    /**
     * Inner class of action captions. STR_ACTION_CANCEL has the same text as
     * ConfirmationString.CANCEL and Message.CANCEL but is a separate constant.
     */
    public class PredefAction
    {
        public static final String STR_ACTION_NEW ="New";
        public static final String STR_ACTION_OPEN ="Open";
        public static final String STR_ACTION_SAVE ="Save";
        public static final String STR_ACTION_DELETE ="Delete";
        public static final String STR_ACTION_CANCEL ="Cancel";
        public static final String STR_ACTION_SKIPLOGIN ="Skip login";
        public static final String STR_ACTION_LOGIN ="Sign In";
        public static final String STR_ACTION_CHANGEPWD ="Change Password";
        public static final String STR_ACTION_RESETPWD ="Reset Password";


    }

    /**
     * Holds two prefixes and five scanner strings. EMAILDELIM ends with a colon and EXHIBITORDELIM
     * ends with "l=", so in both cases a value follows directly after the prefix.
     */
    public static class CameraCode
    {
        public static final String EMAILDELIM="EMAIL:";
        public static final String EXHIBITORDELIM="ResolveExhibitor.aspx?l=";
        /**
         * SCAN_RESULT and SCAN_RESULT_FORMAT are result key names, SCAN_MODE is a request key
         * name, and QR_CODE and QR_CODE_MODE are values, in the form used by the scanner app named
         * in STR_ZXING_PACKAGE.
         */
        public static final String SCANRESULT = "SCAN_RESULT";
        public static final String SCANRESULTFORMAT= "SCAN_RESULT_FORMAT";
        public static final String QRCODE= "QR_CODE";
        public static final String SCANMODE= "SCAN_MODE";
        public static final String QRCODEMODE= "QR_CODE_MODE";

    }

    /**
     * Bare file names with no folder prefix, mixing .png, .jpg and upper-case .PNG. The extension
     * case must match the stored file exactly wherever the file system is case-sensitive.
     */
    public class Images
    {
        public  static final String SCAN="scan.png";
        public  static final String AGENDA="agenda.png";
        public  static final String MYMEETING="mymeeting.png";
        public  static final String MYSTUFFS="mystuffs.png";
        public  static final String NOTIFY_IMAGE="notification.png";
        public  static final String HEADER_IMAGE="header.png";
        public  static final String BULLET="bullet.png";
        public  static final String SYNC_IMAGE="update.png";
        public  static final String HOME_IMAGE="addhome.png";
        public  static final String SIDE_MENU_DARK_IMAGE="sidemenudark.png";
        public  static final String SYNC_DARK_IMAGE="updatedark.png";
        public  static final String HOME_DARK_IMAGE="addhomedark.png";
        public  static final String SYNC_IN_PROGRESS="syncing.png";
        public  static final String INFO="info.png";
        public  static final String SEARCH="search.png";
        /**
         * Same file as SEARCH, so both constants refer to one image.
         */
        public  static final String SEARCH_ICON="search.png";
        public  static final String ADVANCED_SEARCH="searchdark.png";
        public  static final String MSCAN="mscan.png";
        public  static final String WHITE="white.png";
        public  static final String ANNOUNCEMENTS="announcements.png";
        public  static final String ANNOUNCEMENTS1="announcements1.jpg";
        public  static final String ATTENDEES="attendees.png";
        public  static final String EXHIBITS="exhibits.png";
        public  static final String EXHIBITORS="exhibitors.png";
        public  static final String RESSHOWCASE="resshowcase.png";
        public  static final String MAP="map.png";
        public  static final String GENERAL="general.png";
        public  static final String LEADS ="leads.png";
        public  static final String APPT="appointments.png";
        public  static final String APPTFORME="apptsforme.png";
        public  static final String CANCELLEDAPPTS="cancelledappts.png";
        public  static final String REJECTEDAPPTS="rejectedappts.png";
        public  static final String SCHEDULEDAPPTS="scheduledappts.png";
        public  static final String APPTBYME="apptsbyme.png";
        public  static final String RENVOLIA_SPLASH="splash.png";
        public  static final String DEFAULT_AD="sponsor.png";
        public  static final String DEFAULT_AD2="samplesponsor2.png";
        public  static final String RENVOLIA_LOGO="bravuralogo.png";
        public  static final String RENVOLIA_USER="user1.jpg";
        public  static final String MESSAGES="messages.jpg";
        public  static final String SURVEY="survey.png";
        public  static final String SCHEDULE="schedule.png";
        public  static final String POLLS="polls.png";
        public  static final String POLL="poll.png";
        public  static final String TWITTER="twitter.png";
        public  static final String MESSAGE="message.png";
        public  static final String welcome_image="welcome_image.png";
        public static final String menuitem_background_unselected="list_selector_background_disabled.png";
        /**
         * Upper-case .PNG, unlike most names here; a lookup of app_icon.png would not find this
         * file on a case-sensitive file system.
         */
        public static final String APP_ICON="app_icon.PNG";
        public static final String APP_ICON_TRANSPARENT="app_icon_transparent.PNG";
        public static final String PROFILE = "profile.png";
        public static final String MENU1 = "menu1.png";
        public static final String MENU1_1 = "menu1_1.png";
        public static final String MENU1_2 = "menu1_2.png";
        public static final String MENU1_3 = "menu1_3.png";
        public static final String MENU2 = "menu2.png";
        public static final String MENU3 = "menu3.png";
        public static final String MENU4 = "menu4.png";
        public static final String MENU5 = "menu5.png";
        public static final String MENU6 = "menu6.png";
        public static final String MENU6_1 = "menu6_1.png";
        public static final String MENU6_2 = "menu6_2.png";
        public static final String MENU6_3 = "menu6_3.png";
        public static final String MENU6_4 = "menu6_4.png";
        public static final String MENU1_4 = "menu1_4.png";
        public static final String PROGRAM = "program.png";
    }
}
