package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.ui.Confirmation;

/**
 * Handles the answer of an anonymous login (EZREADER_LOGIN_ANONYMOUS) the way a registration is
 * handled (Composite.handleRegister): the login data, token, user, attendee type and home layout
 * are kept for the cookie's event, ads are set up, and Application.didLogin goes on. A failure
 * shows the server's message, or "Login failed".
 */
public class LoginHandler implements INotify
{
	public LoginHandler()
	{
	}

	public void Notify(ExecutionContext ctx, Response resp)
	{
		int eventId = ctx.getCookie().getEventId();
		ErrorObject err = resp.getError();
		if (err.getErrorCode() != 0 || !(resp.getRetObject() instanceof DAOAuthResult))
		{
			Trace.WriteInfo("LoginHandler.Notify", "anonymous login failed: " + err.getErrorMsg());
			Confirmation.showStatus("Login failed");
			return;
		}

		DAOAuthResult result = (DAOAuthResult) resp.getRetObject();
		if (result.ErrorCode != 0)
		{
			Confirmation.showStatus(result.ErrorMsg);
			return;
		}

		try
		{
			Application.getTheApp().handlePNRegRequest(0, "-1", result.UserId, eventId);
		}
		catch (Exception ex)
		{
			RenvoliaException.InnerException(ex);
		}

		Application.getTheConfigMgr().setValue(5, result.Data, eventId);
		Application.setUserToken(result.Token, eventId);
		Application.setUserId(result.UserId, result.LoggedIn, eventId);
		Application.setAttendeeType("13", eventId);
		StoreMgr.getAdMgr(eventId).Init(eventId);
		Application.setHomeLayoutId(result.NextLayoutId, eventId);
		Application.didLogin(eventId);
	}
}
