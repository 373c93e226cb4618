/*
 * Lets the user take a photo with the camera or pick one from the gallery, shows it in an image
 * view sized by the Width and Height extras, and uploads it as a JPEG. onCreate reads the
 * launching intent's extras and wires the buttons, and onClick starts camera, picker or upload
 * work. Camera and picker results come back through onActivityResult, which swaps the visible
 * buttons and shows the chosen image. Upload encodes the image, hands the bytes to CommMgr with
 * this activity as the callback, and Notify then stores the image under the returned URL and
 * passes that URL with propId to the active layout's first composite, or gives the buttons back on
 * failure. The bitmap field is shared by the crop result, the upload step and Notify; when it is
 * null, both read the image back from the view.
 */
package renvolia.mobile.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageRequest;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.LayoutCell;

import com.tordetec.BEEASHRAE.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ADDUploadImage extends Activity implements INotify,OnClickListener{
	
	ImageView imgview;
	Uri mImageCaptureUri;
	/**
	 * Set only by a crop result and cleared right after each upload encodes it, so an image taken
	 * or picked otherwise lives only in imgview.
	 */
	Bitmap bitmap;
	Context ctx;
	INotify notify;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_GALLERY = 2;
	private static final int CROP_PIC=3;
	int eventId=-1;
	View takePhotoButton;
	View uploadButton;
	View selectFileButton;
	View selectAgainButton;
	View cancelbutton;
	String propId="";
	/**
	 * Target size in pixels from the intent. It sizes the view, the crop output and both
	 * sample-size calculations, and decodeImage divides by it, so it must not be zero.
	 */
	int imageH=-1;
	int imageW=-1;
	String fileName="";
	String fileType="";
	/**
	 * The file the camera is told to write into, created by getImageUri and read by decodeImage.
	 */
	private File filePhoto = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx=this;
		notify=this;
		Bundle extras = getIntent().getExtras();
        // The intent must carry extras; a missing int key reads as 0.
        eventId=extras.getInt("eventId");
        imageH=extras.getInt("Height");
        imageW=extras.getInt("Width");
        propId=extras.getString("propId");
        fileType=extras.getString("fileType");
        Window window = getWindow();        
        boolean useTitle = false;
        // A custom title can only be requested before setContentView and only on a top-level
        // window, which is why the container is checked and this runs first.
        if(window.getContainer()==null)
        {
            useTitle = window.requestFeature(Window.FEATURE_CUSTOM_TITLE);
        }
        setContentView(R.layout.upload_image);
        // The title layout is set only when the feature request succeeded.
        if (useTitle) {
            window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.upload_window_title);
        }
        renderUI();
	}
	
	 protected void renderUI()
	 {
		 takePhotoButton = findViewById(R.id.btn_take_camera);
		 takePhotoButton.setOnClickListener(this);
		 uploadButton = findViewById(R.id.btn_upload_photo);
		 uploadButton.setOnClickListener(this);
		 // Upload and select-again stay hidden until onActivityResult reports a chosen image.
		 uploadButton.setVisibility(View.GONE);
		 selectFileButton = findViewById(R.id.btn_select_file);
		 selectFileButton.setOnClickListener(this);
		 selectAgainButton = findViewById(R.id.btn_select_again);
		 selectAgainButton.setOnClickListener(this);
		 selectAgainButton.setVisibility(View.GONE);
		 cancelbutton=findViewById(R.id.btn_cancel);
		 cancelbutton.setOnClickListener(this);
		 imgview=(ImageView) findViewById(R.id.profilePhoto);
		 // The view takes exactly imageW by imageH pixels, and CENTER_CROP fills it without
		 // distortion.
		 LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(imageW,imageH);
		 param.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		 imgview.setLayoutParams(param);
		 imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Any successful result, whatever its request code, switches the screen to the upload
			// and select-again buttons.
			if(resultCode==RESULT_OK)
			{
				takePhotoButton.setVisibility(View.GONE);
				selectFileButton.setVisibility(View.GONE);
				uploadButton.setVisibility(View.VISIBLE);
				selectAgainButton.setVisibility(View.VISIBLE);
				
			}
		switch (requestCode) {
			case PICK_FROM_CAMERA: 
				if(requestCode==PICK_FROM_CAMERA && resultCode==RESULT_OK){
					Bitmap yourSelectedImage=null;
					// If the result has extras, the "data" bitmap is used; otherwise the full
					// photo is decoded from filePhoto.
					if(data!= null && data.getExtras()!=null)
					{
						Bundle extras = data.getExtras();
	            		yourSelectedImage = extras.getParcelable("data");
	            		
	            	}else{
	            		yourSelectedImage=decodeImage();
	            		
	            	}
					// Only the view gets this image, so the upload later reads it back from the
					// view.
					imgview.setImageBitmap(yourSelectedImage);
					imgview.invalidate();
				}
				break;
			case PICK_FROM_GALLERY:
				if(requestCode==PICK_FROM_GALLERY && resultCode==RESULT_OK)
				{
	            		Bitmap bitmap=null;
	            	// The picker's result intent is assumed non-null here.
	            	Bundle extras2 = data.getExtras();
	            	if (extras2 != null) {
	            		bitmap = extras2.getParcelable("data");
	            	}else{
	            		
		            	// The content URI is resolved to a file path through the MediaStore DATA
		            	// column so the file can be decoded with a sample size.
		            	Uri selectedImage = data.getData();
		            	String[] filePath = { MediaStore.Images.Media.DATA };

		            	CursorLoader cursorLoader = new CursorLoader(
		                        this, 
		                        selectedImage, filePath, null, null, null);        
		            	Cursor c = cursorLoader.loadInBackground();

		            	int column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		            	c.moveToFirst();
		            	String imagePath = c.getString(column_index);
		            	c.close();

		            	BitmapFactory.Options opts = new BitmapFactory.Options();
		            	opts.inJustDecodeBounds = true;
		            	BitmapFactory.decodeFile(imagePath, opts);
		            	int widthTmp = opts.outWidth, heightTmp = opts.outHeight;
		            	int scale = 1;
		            	// Doubles the sample size while halving again still leaves both sides at
		            	// or above the target. For 4000x3000 and a 500x400 target: scale 2 gives
		            	// 1000x750, halving that gives 500x375, which is under 400, so scale stays
		            	// 4 and decodes about 1000x750.
		            	while (true) {
			            	  if (widthTmp /scale / 2 < imageW  || heightTmp/scale /2 < imageH ) {
			            	    break;
			            	  }
			            	  scale *= 2;
			            	}
		            	opts.inSampleSize = scale;
		            	opts.inJustDecodeBounds = false;
		            	bitmap= BitmapFactory.decodeFile(imagePath, opts);
	            	}
	            	imgview.setImageBitmap(bitmap);
	            	imgview.invalidate();
	            }
				break;
			case CROP_PIC: 
				// Unlike the other cases, the crop result also goes into the bitmap field, so
				// upload encodes it directly instead of reading the view.
				if(requestCode==CROP_PIC && resultCode==RESULT_OK){
					Bitmap b=null;
	            	Bundle extras = data.getExtras();
	            	if (extras != null) {
	            		 b = extras.getParcelable("data");
	            	}
	            	bitmap=b;
	            	imgview.setImageBitmap(b);
					imgview.invalidate();
	            }
				break; 
			}
	}
	
	/**
	 * Creates an empty JPEG file with a timestamp prefix in the public Pictures directory, records
	 * it in filePhoto and returns its file URI. On any exception it returns null and filePhoto
	 * keeps its earlier value.
	 */
	private Uri getImageUri()
	{
		Uri imageUri = null;
		try
		{
			// Determine Uri of camera image to save.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String currentDateAndTime = sdf.format(new Date());
			File storageDir = Environment.getExternalStoragePublicDirectory(
			        Environment.DIRECTORY_PICTURES
			    );
			File image = File.createTempFile(currentDateAndTime,".jpg",storageDir);
			filePhoto = image;
			imageUri = Uri.fromFile(image);
		} 
		catch (Exception e) 
		{
		}

		return imageUri;
	}
	
	@Override
	public void Notify(ExecutionContext ctx, Response resp) 
	{
		ErrorObject error = resp.getError();
		// Error code 0 is success, and the return object is then the uploaded image's URL.
		if (error.getErrorCode() == 0)
		{
			final String imageURL=(String) resp.getRetObject();
			if(imageURL!=null && imageURL.length()>0){
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				// The field was cleared after encoding in onClick, so this normally re-reads the
				// view's drawing cache.
				if(bitmap==null)
					bitmap = getBitmapFromView(imgview);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
				byte[] ba = bao.toByteArray();
				ImageRequest.storeFileOnDisc(ba, imageURL);
				// The screen is finished first; the posted runnable then hands the URL and propId
				// to the composite in the first cell of the active layout.
				finish();
				ADDApp.getMainHandler().post(new Runnable(){
					@Override
					public void run(){
						Composite lastComp = ((LayoutCell)Application.getTheLM().getActiveLayout().getLayoutCells().elementAt(0)).getComposite();
						lastComp.notifyUpload(imageURL, propId);
				
					}
				});
				return;
			}
		}
		// A failed upload gives the buttons back, so the user can try again.
		findViewById(R.id.prograssUploadFileC).setVisibility(View.GONE);
		takePhotoButton.setClickable(true);
		uploadButton.setClickable(true);
		selectFileButton.setClickable(true);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.btn_take_camera)
		{
			try
			{
	        	// Runtime camera permission exists only from API 23. Request code 2 ties the
	        	// answer to onRequestPermissionsResult, which starts the camera once it is
	        	// granted.
	        	if (Build.VERSION.SDK_INT >= 23) {//For Runtime Permission for android 6 and above
	        		if (ContextCompat.checkSelfPermission(ADDUploadImage.this,
							Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CAMERA},2);
					}
					else {
						runCamera();
					}
				}
				else{
					runCamera();
				}
			}
			catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		else if(v.getId()==R.id.btn_select_again)
		{
				uploadButton.setVisibility(View.GONE);
				selectAgainButton.setVisibility(View.GONE);
				takePhotoButton.setVisibility(View.VISIBLE);
				selectFileButton.setVisibility(View.VISIBLE);
			// Shows the default picture again, but any earlier crop result in the bitmap field is
			// kept.
			imgview.setImageDrawable(getResources().getDrawable(R.drawable.default_profile));
			imgview.invalidate();
		}
		else if(v.getId()==R.id.btn_upload_photo){
			
			View vProgress=findViewById(R.id.prograssUploadFileC);
			// Buttons stay unclickable until Notify reports a failure.
			takePhotoButton.setClickable(false);
			uploadButton.setClickable(false);
			selectFileButton.setClickable(false);
			
			Cookie cookie=new Cookie("", null, null, eventId);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			if(bitmap==null)
			{
				bitmap = getBitmapFromView(imgview);
				// The progress view is shown only in this branch, where the image is read from the
				// view.
				vProgress.setVisibility(View.VISIBLE);
			}
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
			
			byte[] ba = bao.toByteArray();
			try {
				// Cleared so that a later upload reads whatever the view then shows.
				bitmap=null;
				UUID uuid = UUID.randomUUID();
				String randomUUIDString = uuid.toString();
				// A random UUID name keeps each upload distinct. The server's answer arrives
				// asynchronously in Notify.
				fileName=randomUUIDString+"_ProfilePic";
					
				CommMgr.executeForUploadFile(true, cookie, "CU_UPLOAD_FILE2",notify, fileName, ".jpg", ba);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		else if(v.getId()==R.id.btn_select_file)
		{
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			// These extras ask the picker to crop to imageW by imageH and return the bitmap in
			// "data". A picker that ignores them returns only a URI, which onActivityResult then
			// decodes itself.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 0);
			intent.putExtra("aspectY", 0);
			intent.putExtra("outputX", imageW);
			intent.putExtra("outputY", imageH);
			
			try {
	            intent.putExtra("return-data", true);
	            startActivityForResult(Intent.createChooser(intent,
	                    "Complete action using"), PICK_FROM_GALLERY);
	        } catch (ActivityNotFoundException e) {
	        }
		}
		else if(v.getId()==R.id.btn_cancel)
		{
			finish();
		}
		
	}
	
	private Bitmap getBitmapFromView(ImageView view)
    {
		// The drawing cache holds the view's rendered pixels at view size, so it is already
		// centre-cropped to imageW by imageH.
		view.buildDrawingCache();
		Bitmap imageSelected = view.getDrawingCache();
		return imageSelected;
    }
	
	
	private Bitmap decodeImage() {
		Bitmap bitmap=null;
		if (filePhoto == null)
			return bitmap;
		
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
    	bmOptions.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(filePhoto.getAbsolutePath(), bmOptions);
    	int photoW = bmOptions.outWidth;
    	int photoH = bmOptions.outHeight;
    	// Integer ratio of photo to target on the tighter side: 4000x3000 against 500x400 gives
    	// min(8, 7) = 7. A photo smaller than the target gives 0, which the decoder treats as 1.
    	int scaleFactor = Math.min(photoW / imageW, photoH / imageH);
    	bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
    	bmOptions.inPurgeable = true;
    	bitmap = BitmapFactory.decodeFile(filePhoto.getAbsolutePath(), bmOptions);
		
    	return bitmap;
	}
	
	/**
	 * Opens the camera app's CropImage activity on mImageCaptureUri and asks for an imageW by
	 * imageH bitmap in "data", which arrives as CROP_PIC. If that activity is missing, nothing
	 * happens.
	 */
	private void performCrop(Uri picUri) {
		  try {
		        //call the standard crop action intent (the user device may not support it)
		        Intent cropIntent = new Intent("com.android.camera.action.CROP");
		        cropIntent.setClassName("com.android.camera", "com.android.camera.CropImage");
		        cropIntent.setData(mImageCaptureUri);         
		        cropIntent.putExtra("crop", "true");
		        //set crop properties
		        cropIntent.putExtra("aspectX", 0);
		        cropIntent.putExtra("aspectY", 0);
		        //indicate output X and Y
		        cropIntent.putExtra("outputX", imageW);
		        cropIntent.putExtra("outputY", imageH);
		        //retrieve data on return
		        cropIntent.putExtra("return-data", true);
		        
		        //start the activity - we handle returning in onActivityResult
		        startActivityForResult(cropIntent, CROP_PIC);

		    }
		    //respond to users whose devices do not support the crop action
		    catch(ActivityNotFoundException anfe){
		    }
	}
	
	
	public void runCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Above Lollipop the camera writes the full image to a new temp file, so the result may
	    // carry no extras and decodeImage reads filePhoto. Otherwise no output is set and a
	    // thumbnail comes back in "data".
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
	    	intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 0);
			intent.putExtra("aspectY", 0);
			intent.putExtra("outputX", imageW);
			intent.putExtra("outputY", imageH);
			intent.putExtra("return-data", true);
	    }

	    startActivityForResult(intent,PICK_FROM_CAMERA);
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Matches the request code used for the camera permission in onClick.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					runCamera();

				}  else {
					Toast.makeText(this, "This app requires permission to access the Camera for this function. Please grant access by navigating to Settings>App>Permissions.", Toast.LENGTH_LONG).show();
				}
				return;
			}
		}
	}
}
