package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A constraint on field values: image Dimensions, an Enums list of allowed values, or Ranges.
 */
public class DAOConstraint implements IWebResponseParam
{
	public int Id;
	public int Type;
	public DAOConstraintDimension[] Dimensions;
	public DAOConstraintEnum[] Enums;
	public DAOConstraintRange[] Ranges;

	public DAOConstraint()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Id = json.getInt("I");
		Type = json.optInt("T");
		Dimensions = (DAOConstraintDimension[]) json.optArray("DM", "DAOConstraintDimension");
		// Each dimension is given this constraint's Id, so it can be matched to its owner on its
		// own; this needs Id to be read first.
		if (Dimensions != null)
			for (int i = 0; i < Dimensions.length; i++)
				Dimensions[i].ConstraintId = Id;
		Enums = (DAOConstraintEnum[]) json.optArray("EN", "DAOConstraintEnum");
		// Enums and Ranges get no such back-reference and are kept as returned, so either may be
		// null.
		Ranges = (DAOConstraintRange[]) json.optArray("RG", "DAOConstraintRange");
	}
}
