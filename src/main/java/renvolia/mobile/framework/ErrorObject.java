package renvolia.mobile.framework;

/**
 * The outcome of a request: 0 for success, otherwise a code and a message.
 */
public class ErrorObject
{
	public int _ErrorCode;
	public String _ErrorMsg;

	public ErrorObject(int code, String msg)
	{
		_ErrorCode = code;
		_ErrorMsg = msg;
	}

	public int getErrorCode()
	{
		return _ErrorCode;
	}

	public String getErrorMsg()
	{
		return _ErrorMsg;
	}
}
