/*
 * Describes one action read from JSON: its id, name, type, mode, service URL, service and method
 * names with parameters, icons, event id, confirmation settings and property list. fromJSON reads
 * every key and then calls correctActionNames, which swaps the top icon for a dedicated one on
 * certain action ids. IconTop must therefore be read before that call.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOAction implements IWebResponseParam {

    public int DefaultActionAudit;
    public int Id;
    public String Name;
    public int Type;
    public boolean IsPreDefined;
    public int Mode;
    public String ServiceUrl;
    public String ServiceName;
    public String MethodName;
    public String Params;
    public String Icon;
    public String IconTop;
    public int EventId;
    public int Confirmation;
    public int Options;
    public String ConfirmMessage;
    public String Description;
    public int ExternalComponentId;
    public DAOActionProperty[] Properties;

    public DAOAction() {

    }

    /**
     * Keys read with get calls must be present or a JSONException is raised. IC, ICT and D use
     * getString2, and PR is optional. ExternalComponentId and ConfirmMessage are not assigned
     * here, so they keep their defaults after parsing.
     */
    public void fromJSON(JSONObject json) throws JSONException {

        Id = json.getInt("I");
        Name = json.getString("N");
        Type = json.getInt("T");
        IsPreDefined = json.getBoolean("PD");
        Mode = json.getInt("MO");
        ServiceUrl = json.getString("SU");
        ServiceName = json.getString("S");
        MethodName = json.getString("M");
        Params = json.getString("P");
        Icon = json.getString2("IC");
        EventId = json.getInt("E");
        Confirmation = json.getInt("C");
        Options = json.getInt("O");
        DefaultActionAudit = json.getInt("DA");
        Properties = (DAOActionProperty[]) json.optArray("PR", "DAOActionProperty");
        IconTop = json.getString2("ICT");
        Description = json.getString2("D");
        correctActionNames();
    }

    /**
     * Changes IconTop only when Id is one of five listed values and IconTop matches that case's
     * generic icon, ignoring case. For example, Id 12000560 with "IC_CHECK.png" becomes
     * "ic_addtodo.png", while the same Id with any other icon keeps it.
     */
    private void correctActionNames() {
        switch (Id) {
            case 12000409://survey
                if (IconTop.equalsIgnoreCase("ic_checklist.png"))
                    IconTop = "ic_survey.png";
                break;
            case 12000560: // add todo action.
                if (IconTop.equalsIgnoreCase("ic_check.png")) {
                    IconTop = "ic_addtodo.png";
                }
                break;
            case 12000561: // remove todo action.
                if (IconTop.equalsIgnoreCase("ic_cancel.png")) {
                    IconTop = "ic_removetodo.png";
                }
                break;
            case 12000828: // add contact action.
                if (IconTop.equalsIgnoreCase("ic_check.png"))
                    IconTop = "ic_addcontact.png";
                break;
            case 12000829: // remove contact action.
                if (IconTop.equalsIgnoreCase("ic_cancel.png"))
                    IconTop = "ic_removecontact.png";
                break;
        }
    }
}
