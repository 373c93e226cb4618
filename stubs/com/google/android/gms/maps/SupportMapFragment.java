// Stand-in for Google Play services Maps (not served by any registry): the fragment that holds the map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Its view is a TextView that lists what the map would show.
 */
public class SupportMapFragment extends Fragment
{
	private GoogleMap map;
	private TextView mapView;

	public GoogleMap getMap()
	{
		if (map == null)
		{
			map = new GoogleMap(this);
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mapView = new TextView(inflater.getContext());
		int padding = (int) (8 * inflater.getContext().getResources().getDisplayMetrics().density);
		mapView.setPadding(padding, padding, padding, padding);
		showMap();
		return mapView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mapView = null;
	}

	void showMap()
	{
		if (mapView != null)
		{
			mapView.setText(getMap().describe());
		}
	}
}
