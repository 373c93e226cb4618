/*
 * Reads an identifier, an Integer array and an SQL text from the JSON keys ID, PM and SQL, and
 * does nothing beyond fromJSON.
 */
package renvolia.mobile.framework.common;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class FilterConditionQuery implements IWebResponseParam {
    public String Id;
    public Integer[] pmList;
    public String sql;

    public void fromJSON(JSONObject json) throws JSONException {

        Id = json.getString2("ID");
        pmList = (Integer[]) json.optArray("PM", "Integer");
        sql = json.getString2("SQL");

    }

}
