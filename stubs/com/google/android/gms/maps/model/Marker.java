// Stand-in for Google Play services Maps (not served by any registry): a marker placed on the map.
package com.google.android.gms.maps.model;

/**
 * onChange is run when the info window opens, so the stand-in map can list the title and snippet.
 */
public final class Marker
{
	private final MarkerOptions options;
	private final Runnable onChange;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, Runnable onChange)
	{
		this.options = options;
		this.onChange = onChange;
	}

	public void showInfoWindow()
	{
		infoWindowShown = true;
		if (onChange != null)
		{
			onChange.run();
		}
	}

	/** Where the marker is and, once its info window is open, its title and snippet. */
	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder("Marker at ").append(options.getPosition());
		if (infoWindowShown)
		{
			if (options.getTitle() != null)
			{
				text.append('\n').append(options.getTitle());
			}
			if (options.getSnippet() != null)
			{
				text.append('\n').append(options.getSnippet());
			}
		}
		return text.toString();
	}
}
