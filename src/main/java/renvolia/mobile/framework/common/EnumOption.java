package renvolia.mobile.framework.common;

/**
 * One choice of an enum constraint: the stored Value and the Name shown for it.
 */
public class EnumOption
{
	public String Value;
	public String Name;

	public EnumOption(String value, String name)
	{
		Value = value;
		Name = name;
	}
}
