// Stand-in for the Facebook Android SDK (sign-in and social service, not available here): the answer to a Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
	public enum PagingDirection
	{
		NEXT,
		PREVIOUS
	}

	private final GraphRequest request;
	private final JSONObject jsonObject;
	private final FacebookRequestError error;

	GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error)
	{
		this.request = request;
		this.jsonObject = jsonObject;
		this.error = error;
	}

	/** Null when the request succeeded. */
	public FacebookRequestError getError()
	{
		return error;
	}

	/** The answer's JSON body; null when the request failed. */
	public JSONObject getJSONObject()
	{
		return jsonObject;
	}

	/**
	 * A request for the page named by the answer's paging link in that direction, or null when
	 * the answer has no such link.
	 */
	public GraphRequest getRequestForPagedResults(PagingDirection direction)
	{
		JSONObject paging = jsonObject == null ? null : jsonObject.optJSONObject("paging");
		String link = paging == null ? "" : paging.optString(direction == PagingDirection.NEXT ? "next" : "previous");
		if (link.length() == 0)
		{
			return null;
		}
		return new GraphRequest(request.getAccessToken(), link, null, HttpMethod.GET, null);
	}
}
