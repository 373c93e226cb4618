package renvolia.mobile.framework.common;

/**
 * One cell of a list row or one id/label pair: Id is the field's UId ("-1" for the instance id),
 * Value its text.
 */
public class FieldValue
{
	public String Id;
	public String Value;

	public FieldValue(String Id, String Value)
	{
		this.Id = Id;
		this.Value = Value;
	}
}
