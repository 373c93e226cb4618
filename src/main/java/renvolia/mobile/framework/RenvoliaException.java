package renvolia.mobile.framework;

/**
 * The framework's checked exception, carrying an error code beside its message.
 */
public class RenvoliaException extends Exception
{
	private int _code;

	public RenvoliaException(int code, String msg)
	{
		super(msg);
		_code = code;
	}

	public int getCode()
	{
		return _code;
	}

	/**
	 * Logs an exception that a catch block swallows.
	 */
	public static void InnerException(Throwable e)
	{
		if (e != null)
			Trace.WriteError("Exception", e.toString());
	}
}
