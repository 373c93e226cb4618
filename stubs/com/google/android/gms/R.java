// Stand-in for Google Play services Maps (not served by any registry): the library's resource ids, here the app's own.
package com.google.android.gms;

public final class R
{
	public static final class id
	{
		public static final int map = com.tordetec.BEEASHRAE.R.id.map;
	}
}
