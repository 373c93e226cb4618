/*
 * Holds the outcome of an operation returned as JSON: an error code, an ID, a message,
 * per-property errors and event data. The message is private. getMessage returns it, and
 * setMessage replaces it with the result of passing the value through GetCompositeString on the
 * object Application.getTheEL returns for the event id.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOOpResult implements IWebResponseParam {
    public int Error;
    private String Msg;
    public int ID;
    public Object Data;
    /**
     * EventData starts as an empty string, and fromJSON overwrites it with whatever optString2
     * returns for EventData.
     */
    public String EventData = "";

    public DAOADTPropError[] PropError;

    public DAOOpResult() {
    }

    public void fromJSON(JSONObject json) throws JSONException {
        Error = json.getInt("Error");
        ID = json.getInt("ID");
        Msg = json.getString2("Msg");
        PropError = (DAOADTPropError[]) json.optArray("PropError", "DAOADTPropError");
        EventData = json.optString2("EventData");
    }

    public String getMessage() {
        return Msg;
    }

    public void setMessage(String value, int eventId) {
        Msg = Application.getTheEL(eventId).GetCompositeString(value);
    }
}
