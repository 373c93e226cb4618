package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.RenvoliaException;

/**
 * Runs a composite action once the user confirms it: the dialog answers 0 for OK or Continue and
 * 1 for Cancel.
 */
public class ActionConfirmationCallBack implements ICallBack
{
	Composite _composite;
	int _actionId;
	Object _param;
	int _mode;

	public ActionConfirmationCallBack(Composite composite, int actionId, Object param, int mode)
	{
		_composite = composite;
		_actionId = actionId;
		_param = param;
		_mode = mode;
	}

	public void Call(CallContext callContext, Object data)
	{
		int ret = (data instanceof Integer) ? ((Integer) data).intValue() : 1;
		try
		{
			if (_composite.get_container() != null)
				_composite.get_container().endDialog(_mode);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		if (ret == 0)
			_composite.notifyAction(_actionId, _param);
	}
}
