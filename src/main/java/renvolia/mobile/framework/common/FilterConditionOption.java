package renvolia.mobile.framework.common;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One choice of a filter condition: the name shown and the index sent as the condition value.
 */
public class FilterConditionOption implements IWebResponseParam {

    public String index;
    public String name;

    public void fromJSON(JSONObject json) throws JSONException {
        index = json.getString2("IX");
        name = json.optString2("NM");
    }

    public String toString() {
        return name;
    }
}
