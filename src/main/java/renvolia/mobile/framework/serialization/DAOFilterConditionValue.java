/*
 * Carries the ordinal and value of a filter condition going out in a request. toJSON writes them
 * under the keys "Ordinal" and "Value", and clone builds a new instance holding the same two
 * fields.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import java.io.Serializable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOFilterConditionValue extends WebRequestParam implements Serializable {
    public int Ordinal;
    public String Value;

    public JSONObject toJSON() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("Ordinal", this.Ordinal);
        data.put("Value", this.Value);
        return data;
    }

    /**
     * The copy shares the same Value string, and since Java strings are immutable, changing one
     * object's field never affects the other.
     */
    public DAOFilterConditionValue clone(){
        DAOFilterConditionValue copy = new DAOFilterConditionValue();
        copy.Ordinal = Ordinal;
        copy.Value = Value;

        return copy;
    }
}
