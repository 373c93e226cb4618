package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * An action as placed on a composite. CompositeId is set by the owning DAOComposite.
 * ConditionKey is never null ("" when none is sent).
 */
public class DAOCompositeAction implements IWebResponseParam
{
	public int ActionId;
	public int CompositeId;
	public String ConditionKey = "";
	public int Context;
	public int DisplayLocation;
	public String Name;
	public int Position;
	public int Style;
	public int Validate;

	public DAOCompositeAction()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		ActionId = json.getInt("A");
		ConditionKey = json.optString2("CK", "");
		Context = json.optInt("CX");
		DisplayLocation = json.optInt("DL");
		Name = json.optString2("N");
		Position = json.optInt("P");
		Style = json.optInt("S");
		Validate = json.optInt("VA");
	}
}
