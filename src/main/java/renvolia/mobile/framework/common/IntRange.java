package renvolia.mobile.framework.common;

/**
 * The bounds of a range constraint, both inclusive.
 */
public class IntRange
{
	public int Min;
	public int Max;

	public IntRange(int min, int max)
	{
		Min = min;
		Max = max;
	}

	public boolean contains(int value)
	{
		return value >= Min && value <= Max;
	}
}
