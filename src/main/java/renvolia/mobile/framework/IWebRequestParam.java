/*
 * Request parameter that serializes itself into an org.json.me JSONObject.
 */
package renvolia.mobile.framework;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public interface IWebRequestParam
{
	JSONObject toJSON() throws JSONException;
}
