package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A poll as kept in the Poll table's Json column: its questions, each with its options.
 */
public class DAOADTPoll implements IWebResponseParam
{
	public int Id;
	public String Name;
	public DAOADTPollQuestion[] Questions;

	public DAOADTPoll()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		Id = json.optInt("I");
		Name = json.optString2("N");
		Questions = (DAOADTPollQuestion[]) json.optArray("Q", "DAOADTPollQuestion");
		if (Questions == null)
			Questions = new DAOADTPollQuestion[0];
	}
}
