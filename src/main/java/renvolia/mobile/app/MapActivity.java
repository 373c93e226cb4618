/*
 * Shows a map with one red marker at the LAT and LNT extras, titled by TITLE with ADD as its
 * snippet, zoomed in close with its info window open. All map setup sits in one try block, so any
 * failure stops the remaining steps without closing the screen. The lifecycle overrides only
 * delegate to the superclass.
 */
package renvolia.mobile.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tordetec.BEEASHRAE.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapActivity extends FragmentActivity {
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        Double lat=0.0;
	        Double lng=0.0;
	        String title="";
	        String src="";
	        String act="";
	        String dest="";
	        String add="";
	        
	        Bundle extras = getIntent().getExtras();
	        // Longitude comes from the "LNT" key. A missing double reads as 0.0, which puts the
	        // marker at 0,0.
	        lat = extras.getDouble("LAT");
	        lng = extras.getDouble("LNT");
	        title = extras.getString("TITLE");
	        src = extras.getString("SOURCE");
	        act = extras.getString("ACTION");
	        dest = extras.getString("DEST");
	        add = extras.getString("ADD");
	        
	        // Any failure here is swallowed, so later steps are skipped. Without location
	        // permission, setMyLocationEnabled throws; the map then shows no my-location layer.
	        try {
	            setContentView(R.layout.activity_main);
				SupportMapFragment fm=(SupportMapFragment) getSupportFragmentManager().
							findFragmentById(com.google.android.gms.R.id.map);
				
	        		
					GoogleMap googleMap = fm.getMap();
					LatLng latLng = new LatLng(lat,lng);
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng)
					         .title(title).snippet(add).icon(BitmapDescriptorFactory
					        .defaultMarker(BitmapDescriptorFactory.HUE_RED)));

					// Opens the marker's info window at once, so the title and address show
					// without a tap.
					marker.showInfoWindow();
					googleMap.getUiSettings().setAllGesturesEnabled(true);
					try {
						googleMap.setMyLocationEnabled(true);
					} catch (SecurityException e) {
					}
					
					// Zoom level 18 is a close street view, centred on the marker.
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 18);
					googleMap.moveCamera(cu);
	        	} catch (Exception e) {
	            }
	    }
		
		/**
		 * Each of these overrides only calls the superclass and adds no behaviour.
		 */
		@Override
		public void onBackPressed() {
			super.onBackPressed();
		}

		@Override
		protected void onPause() {
			super.onPause();
		}

		@Override
		public void onStop() {
			super.onStop();
		}
		
		@Override
		protected void onDestroy() {
			
			super.onDestroy();
		}
}
