// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): how a token was obtained.
package com.facebook;

/**
 * The app passes no source (null) when it builds a token, so no value is named here.
 */
public enum AccessTokenSource
{
}
