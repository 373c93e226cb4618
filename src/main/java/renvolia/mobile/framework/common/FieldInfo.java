package renvolia.mobile.framework.common;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;

/**
 * Describes one column of a list: Id is the field's UId (the same key the row FieldValues use),
 * Name its label with event label tokens resolved, Type its data type. Enum fields (type 5) carry
 * their options.
 */
public class FieldInfo
{
	public String Id;
	public String Name;
	public int Type;
	EnumOption[] _options;

	public FieldInfo(DAOADTGroupProperty gp, EnumOption[] options, int eventId)
	{
		Id = gp.getUId();
		Type = gp.Type;
		_options = options;
		String name = gp.Name;
		if (name == null)
			name = "";
		try
		{
			name = Application.getTheEL(eventId).GetCompositeString(name);
		}
		catch (Exception e)
		{
		}
		Name = name;
	}

	/**
	 * The Name of the option whose Value equals value; value itself when there is no such option.
	 */
	public String getDisplayStringForEnum(String value)
	{
		if (_options == null || value == null)
			return value;
		for (int i = 0; i < _options.length; i++)
		{
			if (_options[i] != null && value.equals(_options[i].Value))
				return _options[i].Name;
		}
		return value;
	}
}
