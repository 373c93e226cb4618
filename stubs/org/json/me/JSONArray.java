/*
 * Stand-in for the J2ME JSON library (org.json.me) that the app was written against; no registry
 * serves it. A wrapper over Android's org.json.JSONArray with the J2ME members the code calls.
 */
package org.json.me;

/**
 * Keeps its values in Android's org.json array and converts them through JSONObject's wrap and
 * unwrap on every read and write, so nested objects and arrays come back as this package's types.
 */
public class JSONArray
{
	final org.json.JSONArray inner;

	public JSONArray()
	{
		inner = new org.json.JSONArray();
	}

	public JSONArray(String source) throws JSONException
	{
		try
		{
			inner = new org.json.JSONArray(source);
		}
		catch (Exception e)
		{
			throw new JSONException(e);
		}
	}

	JSONArray(org.json.JSONArray inner)
	{
		this.inner = inner;
	}

	public int length()
	{
		return inner.length();
	}

	public Object opt(int index)
	{
		return JSONObject.wrap(inner.opt(index));
	}

	public Object get(int index) throws JSONException
	{
		Object v = opt(index);
		if (v == null)
			throw new JSONException("JSONArray[" + index + "] not found.");
		return v;
	}

	public String getString(int index) throws JSONException
	{
		return get(index).toString();
	}

	public int getInt(int index) throws JSONException
	{
		Object v = get(index);
		try
		{
			return v instanceof Number ? ((Number) v).intValue() : (int) Double.parseDouble(v.toString());
		}
		catch (NumberFormatException e)
		{
			throw new JSONException("JSONArray[" + index + "] is not a number.");
		}
	}

	public int optInt(int index)
	{
		try
		{
			return getInt(index);
		}
		catch (JSONException e)
		{
			return 0;
		}
	}

	public String optString(int index)
	{
		Object v = opt(index);
		return v != null ? v.toString() : "";
	}

	public JSONObject getJSONObject(int index) throws JSONException
	{
		Object v = get(index);
		if (v instanceof JSONObject)
			return (JSONObject) v;
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	public JSONObject optJSONObject(int index)
	{
		Object v = opt(index);
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	public JSONArray optJSONArray(int index)
	{
		Object v = opt(index);
		return v instanceof JSONArray ? (JSONArray) v : null;
	}

	public JSONArray put(Object value)
	{
		inner.put(JSONObject.unwrap(value));
		return this;
	}

	public JSONArray put(int value)
	{
		inner.put(value);
		return this;
	}

	public String toString()
	{
		return inner.toString();
	}
}
