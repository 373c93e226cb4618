/*
 * Receives a finished request's response for a Composite and routes it by the cookie's method
 * name. A data-sync custom action syncs objects for the layout's event and then calls
 * onSyncNotify, a register login goes to handleRegister, "SYNC_BEFORE_CUSTOMACTION" runs the
 * stored action id, and anything else reaches OnActionNotify. After every branch, the dev
 * composite's list item is refreshed when the composite shows a list action.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.serialization.DAOAction;

class ActionNotify implements INotify
{
	Composite _composite;
	/**
	 * Action id fixed at construction and used only by the last two branches.
	 */
	int _actionId;
	IDevComposite _devComposite;
	
	public ActionNotify(Composite c, int actionId, IDevComposite devComposite)
	{
		_composite = c;
		_actionId = actionId;
		_devComposite = devComposite;
		
			
	}
	
	public void Notify(ExecutionContext ctx, Response resp)
	{
		
		Cookie c = ctx.getCookie();
		
		if (c.getMethod().equals("DATASYNC_CUSTOMACTION"))
		{
			DAOAction dAction = (DAOAction)c.getContext2();
			
			Application.getTheVM().processObjectSync(resp, _composite.GetLayout().getEventId());
			
			_composite.onSyncNotify(dAction);
		}
		else if (c.getMethod().equals("EZREADER_REGISTER_LOGIN"))
		{
			_composite.handleRegister(resp, c);
		}
		else
		{
			if (c.getMethod().equals("SYNC_BEFORE_CUSTOMACTION"))
				_composite.notifyActionInternal(_actionId);
			else
				_composite.OnActionNotify(_actionId, ctx, resp);
		}
		
		if (_composite.showListAction()) {
			_devComposite.refreshListItem();
		}
	}

}
