/*
 * Class with no members beyond a public no-argument constructor.
 */
package renvolia.mobile.framework;

public class ObjectTypes
{
	public ObjectTypes()
	{
	}
}
