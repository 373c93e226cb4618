// Stand-in for Google Play services Maps (not served by any registry): the map's touch settings.
package com.google.android.gms.maps;

/**
 * The stand-in map is a list of text, so there is nothing to pan or zoom.
 */
public final class UiSettings
{
	UiSettings()
	{
	}

	public void setAllGesturesEnabled(boolean enabled)
	{
	}
}
