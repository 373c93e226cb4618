/*
 * Stand-in for the J2ME JSON library (org.json.me) that the app was written against; no registry
 * serves it. It hands on to Android's org.json. JSONException is checked, as in that library.
 */
package org.json.me;

public class JSONException extends Exception
{
	public JSONException(String message)
	{
		super(message);
	}

	public JSONException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}
