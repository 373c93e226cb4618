// Stand-in for Google Play services Maps (not served by any registry): the picture of a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
	private final float hue;

	BitmapDescriptor(float hue)
	{
		this.hue = hue;
	}
}
