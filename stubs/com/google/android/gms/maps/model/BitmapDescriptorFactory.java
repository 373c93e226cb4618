// Stand-in for Google Play services Maps (not served by any registry): makes marker pictures.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
	public static final float HUE_RED = 0.0f;

	private BitmapDescriptorFactory()
	{
	}

	/** The default pin, tinted with the given hue (0 to 360 degrees). */
	public static BitmapDescriptor defaultMarker(float hue)
	{
		return new BitmapDescriptor(hue);
	}
}
