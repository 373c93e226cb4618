package renvolia.mobile.framework;

/**
 * What a request gives back: its ErrorObject and the object it returns.
 */
public class Response
{
	public ErrorObject _Error;
	public Object _Ret;

	public Response(ErrorObject error, Object ret)
	{
		_Error = error;
		_Ret = ret;
	}

	public ErrorObject getError()
	{
		return _Error;
	}

	public Object getRetObject()
	{
		return _Ret;
	}
}
