package renvolia.mobile.framework;

/**
 * A request under way: its cookie and whom to notify.
 */
public class ExecutionContext
{
	private Cookie _cookie;
	private INotify _notify;

	public ExecutionContext(Cookie cookie, INotify notify)
	{
		_cookie = cookie;
		_notify = notify;
	}

	public Cookie getCookie()
	{
		return _cookie;
	}

	public INotify getNotify()
	{
		return _notify;
	}
}
