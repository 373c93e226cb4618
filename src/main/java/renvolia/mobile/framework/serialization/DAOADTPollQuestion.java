/*
 * One poll question with its options; "I" is required, and when optArray gives null for "O" an
 * empty array is put in its place, so Options can be looped over without a null check.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTPollQuestion implements IWebResponseParam
{
	public int Id;
	public String Text;
	public DAOADTPollOption[] Options;

	public DAOADTPollQuestion()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Id = json.getInt("I");
		Text = json.optString2("T");
		Options = (DAOADTPollOption[]) json.optArray("O", "DAOADTPollOption");
		if (Options == null)
			Options = new DAOADTPollOption[0];
	}
}
