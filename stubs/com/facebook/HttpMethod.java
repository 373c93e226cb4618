// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): HTTP method of a Graph request.
package com.facebook;

public enum HttpMethod
{
	GET,
	POST
}
