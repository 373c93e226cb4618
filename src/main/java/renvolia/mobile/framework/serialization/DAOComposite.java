package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOComposite implements IWebResponseParam {

    public DAOCompositeAction[] CompositeActions; // A collection of available actions.		
    public DAOCompositeData[] CompositeData;  // Composite data at first level. 	
    public String Width;
    public String Height;  // Composite width can be in percentage or fixed size.  
    public int CompositeType; // The composite type such as Table or Form
    public int DataSource;
    public int Id;              // Composite Id
    public int LoadFilterId;   // If provided, loads the data Filterd with specific record. 
    public String Name;            // Name of the composite 
    public int[] SubComposites;    // List of child object. Only available with Collection variation. 
    public int PredefinedActions;    // The predefined actions of the composite. Such as Add, Update Delete etc 
    public int Style;                // Meta information. 
    public int Type;                // Meta information. 

    public void fromJSON(JSONObject json) throws JSONException {

        // getInt throws JSONException when a key is missing, so I, CT, D, LF, PA, S and T are
        // required.
        Id = json.getInt("I");
        CompositeType = json.getInt("CT");
        DataSource = json.getInt("D");
        // Height is never read from JSON and is always "0" after parsing.
        Height = "0";
        LoadFilterId = json.getInt("LF");
        Name = json.getString2("N");
        PredefinedActions = json.getInt("PA");
        Style = json.getInt("S");
        Type = json.getInt("T");
        Width = json.getString2("W");

        // Composites of type 1 take their actions from "CAL", and all other types take them from
        // "CA". Only one of the two lists is ever used.
        if (CompositeType == 1) {
            CompositeActions = (DAOCompositeAction[]) json.optArray("CAL", "DAOCompositeAction");
        } else {
            CompositeActions = (DAOCompositeAction[]) json.optArray("CA", "DAOCompositeAction");
        }
        // Each action is stamped with its owning composite's Id. This must come after Id is read,
        // or every action would get 0.
        if (CompositeActions != null) {
            for (int i = 0; i < CompositeActions.length; i++) {
                CompositeActions[i].CompositeId = this.Id;
            }
        }
        CompositeData = (DAOCompositeData[]) json.optArray("CD", "DAOCompositeData");
        SubComposites = json.optIntArray("SC");
    }
}
