/*
 * Holds one filter condition read from a JSON response and, when it names an option filter,
 * rebuilds its list of choices by running that filter locally. fromJSON fills the fields from
 * short keys, and updateDynamicOptions later replaces options using optionFilterId and the given
 * event id. Both write the options field, so calling updateDynamicOptions after fromJSON
 * overwrites any options that came from the JSON.
 */
package renvolia.mobile.framework.common;

import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Represents a condition used for filtering
 *
 */
public class FilterCondition implements IWebResponseParam {

    public int ordinal;
    public int type;
    public int optionFilterId;
    public int propId;
    public int oper;
    public String name;
    public FilterConditionOption[] options;

    /**
     * ORD, TP and NM are read with get calls, so they must be present. FID, PID and OP use optInt,
     * so a missing key gives 0, and an FID of 0 turns off dynamic options.
     */
    public void fromJSON(JSONObject json) throws JSONException {
        ordinal = json.getInt("ORD");
        type = json.getInt("TP");
        optionFilterId= json.optInt("FID");
        propId = json.optInt("PID");
        oper = json.optInt("OP");
        name = json.getString2("NM");
        options = (FilterConditionOption[]) json.optArray("OPT", "FilterConditionOption");
    }

    /**
     * Does nothing unless optionFilterId is positive. Options end up null when the filter returns
     * null or no records, and hold one entry per record otherwise. For example, three rows give an
     * array of three.
     */
    public void updateDynamicOptions(int eventId) {
        if (optionFilterId > 0) {
            //since we'll potentially be "rebuilding" the options, "dump" the old list
            options = null;
            // The criteria passed to RunFilter are always null here.
            Vector filterCriteria = null;
            try {
                DAOInstanceData instanceData = FilterRequestLocal.RunFilter(optionFilterId, filterCriteria, eventId);

                if (instanceData != null) {
                    if (instanceData.RecordList != null && instanceData.RecordList.size() != 0) {
                        options = new FilterConditionOption[instanceData.RecordList.size()];
                        for (int i = 0; i < instanceData.RecordList.size(); i++) {
                            DAOInstanceData row = (DAOInstanceData) instanceData.RecordList.elementAt(i);
                            FilterConditionOption opt = new FilterConditionOption();
                            // The option index comes from the record's second column and its name
                            // from the first. A row with fewer than two columns makes elementAt
                            // throw, which the catch below turns into an empty array.
                            opt.index = ((DAOPropertyData) row.DataList.elementAt(1)).Value;
                            opt.name = ((DAOPropertyData) row.DataList.elementAt(0)).Value;
                            options[i] = opt;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure yields an empty array rather than null, so callers can tell a failed
                // run from a filter that returned nothing.
                options = new FilterConditionOption[0];
            }
        }
    }
}
