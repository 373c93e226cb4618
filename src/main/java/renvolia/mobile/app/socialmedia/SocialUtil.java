/*
 * Builds the header strip at the top of a screen, and also makes image files. SetHeader refreshes
 * the ad manager for an event and picks an ad bitmap through getImage, which compares each image's
 * width-to-height ratio with the display width over a fixed height. If no ad bitmap is picked, it
 * uses the bundled header image, decoded once per screen orientation and kept in a shared static
 * table. The result goes in an ImageView that, when the ad has a link, opens it in a browser and
 * sends an audit call. setLytTitle instead fills the header with one bold, single-line scrolling
 * title, and createImageFile makes an empty, uniquely named JPEG file in the public Pictures
 * directory.
 */
package renvolia.mobile.app.socialmedia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.serialization.DAOAdData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

@SuppressWarnings("deprecation") 
public class SocialUtil {
	/**
	 * Decoded fallback header bitmaps, keyed by the orientation constant from the configuration;
	 * being static, each entry is shared by every call and kept for the life of the process.
	 */
	private static Hashtable<Integer , Bitmap> _headerbmp = new Hashtable<Integer, Bitmap>();

	public static void SetHeader(final Activity activity , LinearLayout mLLHeader, final int evtId) {

				
		mLLHeader.removeAllViews();
		// Target height passed to getImage, in the same units as the converted display width; a
		// width of 360 gives a target ratio of 9.
		int h  = 40;
		Bitmap bmp = null;
		String img = "header.png";
		Application.getTheAM(evtId).Refresh();
		DAOAdData pt = Application.getTheAM(evtId).GetPtAd();		
		bmp = getImage (activity ,pt ,h);

		// getImage can return null when no ad image exists or it throws; only then is the bundled
		// header used.
		if(bmp == null){				
			int orientation = activity.getResources().getConfiguration().orientation;
			if (_headerbmp.containsKey(orientation)) {
				bmp = _headerbmp.get(orientation);
			}
			else {					
				bmp = BitmapFactory.decodeResource(activity.getResources(),
						ADDUtil.getResource(img));	
				_headerbmp.put(orientation, bmp);
			}
		}

		if(bmp == null ){				
			int orientation = activity.getResources().getConfiguration().orientation;
			if (_headerbmp.containsKey(orientation)) {
				bmp = _headerbmp.get(orientation);
			}
			else {					
				bmp = BitmapFactory.decodeResource(activity.getResources(),
						ADDUtil.getResource(img));	
				_headerbmp.put(orientation, bmp);
			}
		}

		TextView tv = null;	
		tv = new TextView(activity);			
		tv.setText(ConstantString.STR_APP_TITLE);
		tv.setTextColor(Color.BLACK);

		@SuppressWarnings("deprecation")
		BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);

		// Scales the height to keep the drawable's aspect ratio at the measured width
		ImageView imgview = new ImageView(activity){
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				int width = MeasureSpec.getSize(widthMeasureSpec);		    
				// Replaces the height that super.onMeasure took from the layout params; a 400x50
				// drawable measured 800 wide gets height 100.
				int height = getDrawable().getIntrinsicHeight() * width / getDrawable().getIntrinsicWidth();
				setMeasuredDimension(width, height);
			}
		};

		imgview.setAdjustViewBounds(true);
		imgview.setImageDrawable(bmpDrawable);		
		imgview.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT ,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);			
		lpimg.bottomMargin = 0;
		lpimg.topMargin = 0;		
		lpimg.gravity = Gravity.CENTER;
		// The 40 dp height is converted to pixels through the device info object.
		lpimg.height = (((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40));
		imgview.setLayoutParams(lpimg);		

		// Declared final so the click listener can capture it; when the link is null or empty, no
		// listener is set and the image is not clickable.
		final DAOAdData addata = Application.getTheAM(evtId).GetPtAd();				
		if(addata._LinkURL != null && addata._LinkURL.length() > 0){			
			imgview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{				
						Intent i = new Intent();			
						i.setAction(Intent.ACTION_VIEW);
						i.addCategory(Intent.CATEGORY_BROWSABLE);
						i.setData(Uri.parse(addata._LinkURL));
						// Starts the browser from the activity held statically in
						// ADDScreenActivity, not from the activity passed in.
						ADDScreenActivity._currentActivity.startActivity(i);
						String event = String.valueOf(108);
						Object params[] = {event , "0" ,"" ,String.valueOf(20012) ,String.valueOf(addata._AdvertiserID)};
						String method = "auditAction";
						String devMethod = null;
						// The audit call runs only after startActivity returns; any exception from
						// either step is caught and ignored, so a failed click shows nothing.
						CommMgr.executeCL(true
								, new Cookie("ACTION" , evtId)
								, null
								, method,  null	, devMethod	, null	, false , params);
					}
					catch (Exception e) {
					}
				}
			});
		}

		// With no bitmap, the header is left empty after the earlier removeAllViews.
		if(bmp != null){
			mLLHeader.addView(imgview);		
		}
		return;
	}

	public static void setLytTitle(Activity activity , LinearLayout mLLHeader, String title){
		mLLHeader.removeAllViews();
		mLLHeader.setBackgroundColor(ADDConstants.COLOR.LYTHDR_BGCOLOR);

		TextView txtv = new TextView(activity);	
		txtv.setText(title);
		txtv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);	
		txtv.setTypeface(txtv.getTypeface(), Typeface.BOLD);
		txtv.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT ,
				LinearLayout.LayoutParams.FILL_PARENT, 1.00f);		
		txtv.setGravity(Gravity.CENTER|Gravity.BOTTOM);
		lp.gravity = Gravity.CENTER;
		txtv.setLayoutParams(lp);
		// The marquee scrolls only on a single-line view that is selected, so setLines,
		// setSelected and the MARQUEE ellipsize work together; the repeat limit makes it scroll
		// once.
		txtv.setLines(1);
		txtv.setMaxLines(1);	
		txtv.setHorizontalScrollBarEnabled(true);	    		
		txtv.setMarqueeRepeatLimit(1);	    		
		txtv.setInputType(InputType.TYPE_NULL);
		txtv.setSelected(true);		
		txtv.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		mLLHeader.addView(txtv);	
		mLLHeader.setGravity(Gravity.CENTER);
	}
	
	// Picks the first ad image whose width/height ratio reaches the display width / h ratio
	public static Bitmap getImage (Activity activity ,DAOAdData addata ,int h ){
	    
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			ADDInfo addInfo = (ADDInfo)Application.getTheApp().getDeviceInfo();
			// Display width converted from pixels so it can be compared with h.
			int displaywidthDP = addInfo.getDpiFromPxl(display.getWidth());      			
			float targetAspect = (float) displaywidthDP / h ;  

			float bmpAspect1 = 0;
			float bmpAspect2 = 0;
			float bmpAspect3 = 0;
			float bmpAspect4 = 0;
                
			Bitmap temp =  (Bitmap) addata._imgBitmap;
		    
			if(temp != null){
				bmpAspect1 = (float) temp.getWidth() / temp.getHeight();					
			}
                
			temp =  (Bitmap) addata._imgBitmap3;
			if(temp != null){
				bmpAspect3 = (float) temp.getWidth() / temp.getHeight();
			}
                
			// Empty slots are filled into the ad object itself, so later calls see them: slot 2
			// takes slot 3's image and then slot 4 takes slot 2's.
			if(addata._imgBitmap2 == null){
				addata._imgBitmap2 = addata._imgBitmap3;
			}
                
			temp =  (Bitmap) addata._imgBitmap2;				
			if(temp != null){
				bmpAspect2 = (float) temp.getWidth() / temp.getHeight();
			}
                
			if(addata._imgBitmap4 == null){
				addata._imgBitmap4 = addata._imgBitmap2;
			} 
				
			temp = (Bitmap) addata._imgBitmap4;				
			if(temp != null){
				bmpAspect4 = (float) temp.getWidth() / temp.getHeight();
			}

			// Slots are checked in the order 1, 3, 2, 4; an absent image keeps ratio 0 and never
			// passes. With a target of 9, a 720x60 image (ratio 12) is picked and a 300x100 one
			// (ratio 3) is not.
			if (bmpAspect1 >= targetAspect) {      		
				return (Bitmap) addata._imgBitmap;
			} else if (bmpAspect3 >= targetAspect) {
				return (Bitmap) addata._imgBitmap3;
			} else if (bmpAspect2 >= targetAspect) {
				return (Bitmap) addata._imgBitmap2;
			} else if (bmpAspect4 >= targetAspect) {
				return (Bitmap) addata._imgBitmap4;
			}
			else{
			// When none is wide enough, slot 4 is returned, which after the fill-in may hold slot
			// 2's or slot 3's image, or be null.
			return (Bitmap) addata._imgBitmap4;
			}
		} catch (Exception e) {
			// Failures, such as a null ad object, are passed to InnerException and the method
			// returns null.
			RenvoliaException.InnerException(e);
		}
		return null;
	}
	
	/**
	 * The name is built from the time to the second; createTempFile adds its own random part, so
	 * two calls in the same second still get different files. The file is created empty on disk,
	 * and an IOException is thrown if it cannot be created.
	 */
	public static File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File storageDir = Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES);
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );

	    return image;
	}
}
