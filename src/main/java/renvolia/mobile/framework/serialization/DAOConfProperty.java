package renvolia.mobile.framework.serialization;

/**
 * An event's setting for one property (object 12000132): its alias, the label shown for it and
 * whether the event uses it.
 */
public class DAOConfProperty
{
	public int PropertyId;
	public String Alias;
	public String Label;
	public boolean Selected;

	public DAOConfProperty()
	{
	}

	public DAOConfProperty(int propertyId, String alias, String label, boolean selected)
	{
		PropertyId = propertyId;
		Alias = alias;
		Label = label;
		Selected = selected;
	}

	public boolean isSelected()
	{
		return Selected;
	}

	public String getLabel()
	{
		return Label;
	}
}
