// Stand-in for Google Play services Maps (not served by any registry): the map, shown as a list of what would be on it.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * No map tiles can be had here. The map keeps its markers, camera and my-location setting and
 * has its fragment show them as text after every change.
 */
public final class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;

	private final SupportMapFragment fragment;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private boolean myLocationEnabled;
	private CameraUpdate camera;

	GoogleMap(SupportMapFragment fragment)
	{
		this.fragment = fragment;
	}

	/** No tiles are drawn here, so the map type changes nothing that is shown. */
	public void setMapType(int type)
	{
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options, new Runnable()
		{
			public void run()
			{
				changed();
			}
		});
		markers.add(marker);
		changed();
		return marker;
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	/**
	 * Throws SecurityException when the app holds neither location permission, as turning on the
	 * my-location layer requires one.
	 */
	public void setMyLocationEnabled(boolean enabled)
	{
		Context context = fragment.getContext();
		if (enabled && (context == null
				|| (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)))
		{
			throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
		}
		myLocationEnabled = enabled;
		changed();
	}

	public void moveCamera(CameraUpdate update)
	{
		camera = update;
		changed();
	}

	private void changed()
	{
		fragment.showMap();
	}

	/** What the map would show, one item a line. */
	String describe()
	{
		StringBuilder text = new StringBuilder("Map (no map tiles here)");
		if (camera != null)
		{
			text.append("\nCentre ").append(camera.target).append(", zoom ").append(camera.zoom);
		}
		for (Marker marker : markers)
		{
			text.append('\n').append(marker);
		}
		if (myLocationEnabled)
		{
			text.append("\nMy location: on");
		}
		return text.toString();
	}
}
