// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): an access token.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken
{
	/** Set only by a successful login, which cannot happen here, or by a test. */
	private static AccessToken currentAccessToken;

	private final Set<String> permissions;

	/**
	 * Keeps the granted permissions; the other values have no use without the service.
	 */
	public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
			Collection<String> declinedPermissions, AccessTokenSource accessTokenSource, Date expirationTime,
			Date lastRefreshTime)
	{
		this.permissions = Collections.unmodifiableSet(permissions == null ? new HashSet<String>() : new HashSet<String>(permissions));
	}

	/**
	 * The token of the signed-in user, or null. Sign-in is not available, so this stays null
	 * unless a test sets one.
	 */
	public static synchronized AccessToken getCurrentAccessToken()
	{
		return currentAccessToken;
	}

	/** Not called by the app; lets a test put the stand-in in the signed-in state. */
	public static synchronized void setCurrentAccessToken(AccessToken accessToken)
	{
		currentAccessToken = accessToken;
	}

	public Set<String> getPermissions()
	{
		return permissions;
	}
}
