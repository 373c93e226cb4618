package renvolia.mobile.framework.ui;

import java.util.Vector;

/**
 * Receives the condition values chosen in a filter condition list; position is the row that
 * changed, or -1 when all values are sent at once.
 */
public interface FilterConditionListDelegate
{
	void filterConditionListSelectedConditionValues(Vector values, int position);
}
