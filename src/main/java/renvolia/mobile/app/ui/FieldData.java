package renvolia.mobile.app.ui;

import android.view.View;

/**
 * One field of a row or form: its type, control and caption views, property name, current text
 * value and state flags.
 */
public class FieldData
{
	public int type;
	public View field;
	public View label;
	public String propName;
	public String data;
	public boolean editable;
	public boolean mandatory;
	public boolean dirty;
	public Object tag;

	public FieldData(int type, View field, View label, String propName, String data, boolean editable,
			boolean mandatory, boolean dirty, Object tag)
	{
		this.type = type;
		this.field = field;
		this.label = label;
		this.propName = propName;
		this.data = data;
		this.editable = editable;
		this.mandatory = mandatory;
		this.dirty = dirty;
		this.tag = tag;
	}
}
