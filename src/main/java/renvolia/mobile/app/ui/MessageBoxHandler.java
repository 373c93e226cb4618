package renvolia.mobile.app.ui;

import android.content.DialogInterface;

import renvolia.mobile.framework.ICallBack;

/**
 * A dialog button that calls back with its result code (0 OK, 1 Cancel) as an Integer.
 */
public class MessageBoxHandler implements DialogInterface.OnClickListener
{
	private ICallBack _cb;
	private int _code;

	public MessageBoxHandler(ICallBack cb, int code)
	{
		_cb = cb;
		_code = code;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (_cb != null)
			_cb.Call(null, Integer.valueOf(_code));
	}
}
