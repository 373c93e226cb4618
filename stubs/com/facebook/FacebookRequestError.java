// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): why a Graph request failed.
package com.facebook;

public final class FacebookRequestError
{
	private final String errorMessage;
	private final String errorUserMessage;
	private final String errorRecoveryMessage;

	FacebookRequestError(String errorMessage, String errorUserMessage, String errorRecoveryMessage)
	{
		this.errorMessage = errorMessage;
		this.errorUserMessage = errorUserMessage;
		this.errorRecoveryMessage = errorRecoveryMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public String getErrorUserMessage()
	{
		return errorUserMessage;
	}

	public String getErrorRecoveryMessage()
	{
		return errorRecoveryMessage;
	}

	@Override
	public String toString()
	{
		return "FacebookRequestError: " + errorMessage;
	}
}
