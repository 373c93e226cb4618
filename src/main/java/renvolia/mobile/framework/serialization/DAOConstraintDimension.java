/*
 * Holds an index and X and Y dimensions read from the keys IN, X and Y. fromJSON does not read
 * ConstraintId, so it stays 0 after parsing.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOConstraintDimension implements IWebResponseParam {
    public int DimX;
    public int DimY;
    public int ConstraintId;
    public int Index;

    public DAOConstraintDimension() {

    }

    public void fromJSON(JSONObject json) throws JSONException {
        Index = json.getInt("IN");
        DimX = json.getInt("X");
        DimY = json.getInt("Y");
    }
}
