/*
 * Parses a geo address once, in the constructor, into latitude, longitude, address and title, and
 * ShowDialog then hands those fields to whichever button is tapped. Every button dismisses the
 * dialog first. Location starts MapActivity with the four values as extras, and Direction opens
 * the browser on a maps directions address built from the coordinates alone.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants.CustomR;
import renvolia.mobile.app.MapActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;

/**
 * The map options (layout mapsdialog) for a location given as "geo:LAT,LNG?q=ADDRESS(TITLE)":
 * Location shows it in MapActivity, Direction asks the maps service for driving directions.
 */
public class ADDMapsDialog
{
	double _lat, _lng;
	String _title = "", _address = "";

	public ADDMapsDialog(String geoUri)
	{
		// Drops the first four characters, the "geo:" prefix. For example,
		// "geo:12.5,77.6?q=1%20Main%20St(Expo)" leaves "12.5,77.6?q=1%20Main%20St(Expo)", with the
		// '?' at 9.
		String s = geoUri.substring(4);
		int q = s.indexOf('?');
		String[] latLng = (q < 0 ? s : s.substring(0, q)).split(",");
		// With fewer than two comma parts or a non-numeric part, the parse throws to the caller
		// before any field but the defaults is set.
		_lat = Double.parseDouble(latLng[0].trim());
		_lng = Double.parseDouble(latLng[1].trim());
		// Decoding comes before the title search, so an encoded parenthesis counts; the example
		// gives "1 Main St(Expo)" once "q=" is stripped.
		String query = q < 0 ? "" : Uri.decode(s.substring(q + 1));
		if (query.startsWith("q="))
			query = query.substring(2);
		// Only a trailing parenthesised group is taken as the title, using the last '(' so earlier
		// parentheses stay in the address; the example gives title "Expo" and address "1 Main St".
		int open = query.lastIndexOf('(');
		if (open >= 0 && query.endsWith(")"))
		{
			_title = query.substring(open + 1, query.length() - 1);
			query = query.substring(0, open);
		}
		_address = query.trim();
	}

	public void ShowDialog(final Activity activity)
	{
		View v = LayoutInflater.from(activity).inflate(CustomR.layout.mapsdialog(), null);
		((TextView) v.findViewById(CustomR.id.MapsDialog.Explanation())).setText(ConstantString.Message.STR_MAPS_EXPLANATION);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(ConstantString.Message.STR_MAPSDLG_TITLE).setView(v).create();
		v.findViewById(CustomR.id.MapsDialog.locationButton()).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View b)
			{
				dialog.dismiss();
				Intent intent = new Intent(activity, MapActivity.class);
				intent.putExtra("LAT", _lat);
				intent.putExtra("LNT", _lng);
				intent.putExtra("TITLE", _title);
				intent.putExtra("ADD", _address);
				activity.startActivity(intent);
			}
		});
		v.findViewById(CustomR.id.MapsDialog.directionButton()).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View b)
			{
				dialog.dismiss();
				Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser("https://maps.google.com/maps?daddr=" + _lat + "," + _lng);
			}
		});
		v.findViewById(CustomR.id.MapsDialog.cancelButton()).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View b)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
