/*
 * Response parameter that fills its own fields from a JSONObject.
 */
package renvolia.mobile.framework;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public interface IWebResponseParam
{
	void fromJSON(JSONObject json) throws JSONException;
}
