/*
 * Stand-in for the J2ME JSON library (org.json.me) that the app was written against; no registry
 * serves it. A wrapper over Android's org.json.JSONObject with the J2ME members the code calls
 * (keys() as an Enumeration, checked JSONException) and the library's extra members getString2,
 * optString2, optArray and optIntArray.
 */
package org.json.me;

import java.util.Enumeration;
import java.util.Iterator;

import renvolia.mobile.framework.serialization.JSONSerializer;

public class JSONObject
{
	/** JSON null, as opt and get give it back. */
	public static final Object NULL = new Object()
	{
		public boolean equals(Object o)
		{
			return o == null || o == this;
		}

		public int hashCode()
		{
			return 0;
		}

		public String toString()
		{
			return "null";
		}
	};

	final org.json.JSONObject inner;

	public JSONObject()
	{
		inner = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException
	{
		try
		{
			inner = new org.json.JSONObject(source);
		}
		catch (Exception e)
		{
			throw new JSONException(e);
		}
	}

	JSONObject(org.json.JSONObject inner)
	{
		this.inner = inner;
	}

	/** Turns a value of Android's org.json into this package's type. */
	static Object wrap(Object v)
	{
		if (v instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) v);
		if (v instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) v);
		if (v == org.json.JSONObject.NULL)
			return NULL;
		return v;
	}

	/** Turns a value of this package into Android's org.json type. */
	static Object unwrap(Object v)
	{
		if (v instanceof JSONObject)
			return ((JSONObject) v).inner;
		if (v instanceof JSONArray)
			return ((JSONArray) v).inner;
		if (v == null || v == NULL)
			return org.json.JSONObject.NULL;
		return v;
	}

	public Object get(String key) throws JSONException
	{
		Object v = opt(key);
		if (v == null)
			throw new JSONException("JSONObject[" + quote(key) + "] not found.");
		return v;
	}

	public Object opt(String key)
	{
		return key == null ? null : wrap(inner.opt(key));
	}

	public boolean has(String key)
	{
		return inner.has(key);
	}

	public boolean isNull(String key)
	{
		return inner.isNull(key);
	}

	public int length()
	{
		return inner.length();
	}

	public Enumeration keys()
	{
		final Iterator it = inner.keys();
		return new Enumeration()
		{
			public boolean hasMoreElements()
			{
				return it.hasNext();
			}

			public Object nextElement()
			{
				return it.next();
			}
		};
	}

	public Object remove(String key)
	{
		return wrap(inner.remove(key));
	}

	public JSONObject put(String key, Object value) throws JSONException
	{
		try
		{
			if (value == null)
				inner.remove(key);
			else
				inner.put(key, unwrap(value));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
		return this;
	}

	public JSONObject put(String key, int value) throws JSONException
	{
		return put(key, Integer.valueOf(value));
	}

	public JSONObject put(String key, long value) throws JSONException
	{
		return put(key, Long.valueOf(value));
	}

	public JSONObject put(String key, double value) throws JSONException
	{
		return put(key, Double.valueOf(value));
	}

	public JSONObject put(String key, boolean value) throws JSONException
	{
		return put(key, Boolean.valueOf(value));
	}

	public String getString(String key) throws JSONException
	{
		return get(key).toString();
	}

	public int getInt(String key) throws JSONException
	{
		return (int) getDouble(key);
	}

	public long getLong(String key) throws JSONException
	{
		Object v = get(key);
		if (v instanceof Number)
			return ((Number) v).longValue();
		try
		{
			return (long) Double.parseDouble(v.toString());
		}
		catch (NumberFormatException e)
		{
			throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
		}
	}

	public double getDouble(String key) throws JSONException
	{
		Object v = get(key);
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		try
		{
			return Double.parseDouble(v.toString());
		}
		catch (NumberFormatException e)
		{
			throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
		}
	}

	public boolean getBoolean(String key) throws JSONException
	{
		Object v = get(key);
		if (v.equals(Boolean.TRUE) || "true".equalsIgnoreCase(v.toString()))
			return true;
		if (v.equals(Boolean.FALSE) || "false".equalsIgnoreCase(v.toString()))
			return false;
		throw new JSONException("JSONObject[" + quote(key) + "] is not a Boolean.");
	}

	public JSONObject getJSONObject(String key) throws JSONException
	{
		Object v = get(key);
		if (v instanceof JSONObject)
			return (JSONObject) v;
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) throws JSONException
	{
		Object v = get(key);
		if (v instanceof JSONArray)
			return (JSONArray) v;
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
	}

	public int optInt(String key)
	{
		return optInt(key, 0);
	}

	public int optInt(String key, int defaultValue)
	{
		try
		{
			return getInt(key);
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	public long optLong(String key)
	{
		try
		{
			return getLong(key);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public boolean optBoolean(String key)
	{
		try
		{
			return getBoolean(key);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public String optString(String key)
	{
		return optString(key, "");
	}

	public String optString(String key, String defaultValue)
	{
		Object v = opt(key);
		return v != null ? v.toString() : defaultValue;
	}

	public JSONObject optJSONObject(String key)
	{
		Object v = opt(key);
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	public JSONArray optJSONArray(String key)
	{
		Object v = opt(key);
		return v instanceof JSONArray ? (JSONArray) v : null;
	}

	/** Like getString, but a missing key or a JSON null gives null rather than "null". */
	public String getString2(String key) throws JSONException
	{
		return optString2(key);
	}

	/** The string at key, or null when it is missing or JSON null. */
	public String optString2(String key)
	{
		return optString2(key, null);
	}

	public String optString2(String key, String defaultValue)
	{
		Object v = opt(key);
		return v == null || v == NULL ? defaultValue : v.toString();
	}

	/** The array at key as objects of the named type, or null when there is none. */
	public Object[] optArray(String key, String type)
	{
		JSONArray arr = optJSONArray(key);
		return arr == null ? null : JSONSerializer.constructArray(arr, type);
	}

	/** The array at key as ints, or null when there is none. */
	public int[] optIntArray(String key)
	{
		JSONArray arr = optJSONArray(key);
		if (arr == null)
			return null;
		int[] a = new int[arr.length()];
		for (int i = 0; i < a.length; i++)
			a[i] = arr.optInt(i);
		return a;
	}

	public String toString()
	{
		return inner.toString();
	}

	public static String quote(String s)
	{
		return org.json.JSONObject.quote(s);
	}
}
