// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): an access token.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken
{
	private static AccessToken current;

	/** The token text that GraphRequest sends as access_token. */
	final String token;
	private final Set<String> permissions;

	/**
	 * Keeps the token and the granted permissions; the other values are not used by the stand-in.
	 */
	public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
			Collection<String> declinedPermissions, AccessTokenSource accessTokenSource, Date expirationTime,
			Date lastRefreshTime)
	{
		this.token = accessToken;
		this.permissions = Collections.unmodifiableSet(permissions == null ? new HashSet<String>() : new HashSet<String>(permissions));
	}

	/** The token of the signed-in user (set by LoginManager's sign-in), or null before a sign-in. */
	public static AccessToken getCurrentAccessToken()
	{
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken)
	{
		current = accessToken;
	}

	public Set<String> getPermissions()
	{
		return permissions;
	}
}
