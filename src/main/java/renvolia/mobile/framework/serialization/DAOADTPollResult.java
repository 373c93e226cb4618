package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * How many answers one option of a poll question has received.
 */
public class DAOADTPollResult implements IWebResponseParam
{
	public int QuestionId;
	public int OptionId;
	public int Count;

	public DAOADTPollResult()
	{
	}

	public void fromJSON(JSONObject json) throws JSONException
	{
		QuestionId = json.getInt("Q");
		OptionId = json.getInt("O");
		Count = json.optInt("C");
	}
}
