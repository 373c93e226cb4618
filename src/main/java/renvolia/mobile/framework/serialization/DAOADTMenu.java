/*
 * Parses a menu and its items from JSON. The M key fills a DAOLayoutMenu, and the IT items are
 * kept both as the menuItems array and in the Items table, keyed by item Id.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import java.util.Hashtable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTMenu implements IWebResponseParam {
    public DAOLayoutMenu Menu;
    public Hashtable Items;
    public DAOLayoutMenuItem[] menuItems;
    /**
     * Items is created here, so it is never null, even when the JSON has no IT array.
     */
    public DAOADTMenu(){
        Items = new Hashtable();
    }

    public void fromJSON(JSONObject json) throws JSONException {

        Menu = new DAOLayoutMenu();
        Menu.fromJSON(json.getJSONObject("M"));
        menuItems =  (DAOLayoutMenuItem[]) json.optArray("IT", "DAOLayoutMenuItem");
        if (menuItems != null) {
            for (DAOLayoutMenuItem daoLayoutMenuItem : menuItems) {
                // Keys are decimal strings, so Id 7 is stored under "7". A duplicate Id replaces
                // the earlier entry in Items, while menuItems keeps both.
                Items.put(Integer.toString(daoLayoutMenuItem.Id), daoLayoutMenuItem);
            }
        }
    }
}
