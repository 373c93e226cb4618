package renvolia.mobile.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import renvolia.mobile.app.ui.ADDCustomView;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.ConstantString.CameraCode;

/**
 * Scans a QR code with the barcode scanner app and hands the result to the custom view registered
 * in ADDMainScreen under the "id" extra: code 0 with the content and format, or 1 when no code was
 * read.
 */
public class ADDCamera extends Activity
{
	private static final int REQUEST_SCAN = 1;
	private int _id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_id = getIntent().getIntExtra("id", -1);
		if (savedInstanceState != null)
			return;
		Intent scan = new Intent(ConstantString.STR_ZXING_PACKAGE + ".SCAN");
		scan.putExtra(CameraCode.SCANMODE, CameraCode.QRCODEMODE);
		try
		{
			startActivityForResult(scan, REQUEST_SCAN);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, ConstantString.Message.STR_BARCODE_SCAN_ERROR, Toast.LENGTH_LONG).show();
			deliver(1, null, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SCAN)
			return;
		if (resultCode == RESULT_OK && data != null)
			deliver(0, data.getStringExtra(CameraCode.SCANRESULT), data.getStringExtra(CameraCode.SCANRESULTFORMAT));
		else
			deliver(1, null, null);
	}

	private void deliver(int code, String content, String format)
	{
		ADDCustomView view = (ADDCustomView) ADDMainScreen.remove(_id);
		finish();
		if (view != null)
			view.Notify(code, content, format);
	}
}
