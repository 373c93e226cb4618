package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A subscription: when the cell at PublisherOrdinal raises Event, the cell at SubscriberOrdinal of
 * this layout (LayoutId 0) or of layout LayoutId is invoked with TransformEvent and the context
 * property ContextPropId.
 */
public class DAOLayoutPubSub implements IWebResponseParam
{
	public int PublisherOrdinal;
	public int Event;
	public int SubscriberOrdinal;
	public int ContextPropId;
	public int LayoutId;
	public int TransformEvent;
	public int TransformPropId;

	public DAOLayoutPubSub()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		PublisherOrdinal = json.getInt("P");
		Event = json.getInt("E");
		SubscriberOrdinal = json.getInt("S");
		ContextPropId = json.optInt("CP");
		LayoutId = json.optInt("L");
		TransformEvent = json.optInt("T");
		TransformPropId = json.optInt("TP");
	}
}
