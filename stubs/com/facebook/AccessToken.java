// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): an access token.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken
{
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

	/** The token of the signed-in user: sign-in is not available here, so there is none. */
	public static AccessToken getCurrentAccessToken()
	{
		return null;
	}

	public Set<String> getPermissions()
	{
		return permissions;
	}
}
