package renvolia.mobile.framework.serialization;

/**
 * Record data ("RD"): one record, read and written as a DAOInstanceData.
 */
public class DAORD extends DAOInstanceData
{
	public DAORD()
	{
	}
}
