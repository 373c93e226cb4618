package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The fields of a composite or filter, in column order, with their constraints and, for a login
 * form, what each field is for.
 */
public class DAOADTGroup implements IWebResponseParam
{
	public int ObjectType;
	public DAOADTGroupProperty[] Fields;
	public DAOConstraint[] Constraints;
	public DAOLoginSchemeMapping[] LoginSchemeMapping;

	public DAOADTGroup()
	{
	}

	public static DAOADTGroup groupWithFields(DAOADTGroupProperty[] fields)
	{
		DAOADTGroup group = new DAOADTGroup();
		group.Fields = fields;
		return group;
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		ObjectType = json.optInt("OT");
		Fields = (DAOADTGroupProperty[]) json.optArray("F", "DAOADTGroupProperty");
		if (Fields == null)
			Fields = new DAOADTGroupProperty[0];
		Constraints = (DAOConstraint[]) json.optArray("CN", "DAOConstraint");
		LoginSchemeMapping = (DAOLoginSchemeMapping[]) json.optArray("LS", "DAOLoginSchemeMapping");
	}
}
