/*
 * Carries a request's identity from caller to notifier: the method, two caller contexts, event and
 * user ids, and keyed extras. Every public constructor funnels into the private five-argument one,
 * filling missing contexts with null and a missing user id with 0.
 */
package renvolia.mobile.framework;

import java.util.Hashtable;

/**
 * Travels with a request and comes back with its answer: the method, two caller contexts, the
 * event and user ids, and named extras.
 */
public class Cookie
{
	private String _method;
	private String _context1;
	private Object _context2;
	private int _eventId;
	private int _userId;
	/**
	 * A Hashtable holds no null values, which is why addExtra removes on null.
	 */
	private Hashtable _extras = new Hashtable();

	public Cookie(String method, int eventId)
	{
		this(method, null, null, eventId, 0);
	}

	public Cookie(String method, String context1, int eventId)
	{
		this(method, context1, null, eventId, 0);
	}

	public Cookie(String method, int eventId, int userId)
	{
		this(method, null, null, eventId, userId);
	}

	public Cookie(String method, String context1, int eventId, int userId)
	{
		this(method, context1, null, eventId, userId);
	}

	public Cookie(String method, String context1, Object context2, int eventId)
	{
		this(method, context1, context2, eventId, 0);
	}

	public Cookie(Cookie cookie, int eventId)
	{
		this(cookie._method, cookie._context1, cookie._context2, eventId, cookie._userId);
		// Copies the entries into this cookie's own table, so later extras on either cookie stay
		// separate; the values themselves are shared.
		_extras.putAll(cookie._extras);
	}

	private Cookie(String method, String context1, Object context2, int eventId, int userId)
	{
		_method = method;
		_context1 = context1;
		_context2 = context2;
		_eventId = eventId;
		_userId = userId;
	}

	public String getMethod()
	{
		return _method;
	}

	public String getContext1()
	{
		return _context1;
	}

	public Object getContext2()
	{
		return _context2;
	}

	public int getEventId()
	{
		return _eventId;
	}

	public int getUserId()
	{
		return _userId;
	}

	/**
	 * A null value removes key rather than storing it; a null key makes Hashtable throw
	 * NullPointerException.
	 */
	public void addExtra(String key, Object value)
	{
		if (value == null)
			_extras.remove(key);
		else
			_extras.put(key, value);
	}

	public Object getExtra(String key)
	{
		return _extras.get(key);
	}
}
