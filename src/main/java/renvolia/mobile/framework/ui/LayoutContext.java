package renvolia.mobile.framework.ui;

/**
 * One value passed to a layout or composite being loaded. _contextPropId names what the value is
 * (-1 the instance id or free-search text, 2101 a search key, 2106 a condition vector, 501 an
 * alternate filter, or a property id); _tranformPropId is the property a new instance is
 * prefilled with (Invoke event 5).
 */
public class LayoutContext
{
	public int _contextPropId;
	public int _tranformPropId;
	public Object _value;

	public LayoutContext(int contextPropId, int tranformPropId, Object value)
	{
		_contextPropId = contextPropId;
		_tranformPropId = tranformPropId;
		_value = value;
	}
}
