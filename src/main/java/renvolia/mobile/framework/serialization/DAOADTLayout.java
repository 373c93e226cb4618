package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A layout with its composites, one composite per visible static cell in cell order.
 * webResponse keeps the JSON text it was read from, which is what the layout store holds.
 */
public class DAOADTLayout implements IWebResponseParam
{
	public DAOLayout Layout;
	public DAOADTComposite[] Composites;
	public String webResponse;

	public DAOADTLayout()
	{
	}

	public void fromString(String src) throws JSONException
	{
		fromJSON(new JSONObject(src));
		webResponse = src;
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Layout = new DAOLayout();
		Layout.fromJSON(json.getJSONObject("L"));
		Composites = (DAOADTComposite[]) json.optArray("C", "DAOADTComposite");
		if (Composites == null)
			Composites = new DAOADTComposite[0];
		webResponse = json.toString();
	}
}
