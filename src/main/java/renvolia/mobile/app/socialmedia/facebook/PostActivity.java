/*
 * Posts a status or a photo to a page through the Graph API. onCreate reads the extras and sets up
 * the buttons. In photo mode, the camera and gallery results arrive in onActivityResult and are
 * stored in picture; gallery pictures are first scaled down by decodePicture. submitPost checks
 * the token, builds the Graph request and runs it asynchronously. onCompleted then closes the
 * activity on success, or shows the error and leaves the activity open so the user can try again.
 */
package renvolia.mobile.app.socialmedia.facebook;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Trace;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.widget.ProfilePictureView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Writes a status (REQUEST_CODE 1) or a photo with a caption (REQUEST_CODE 2) to the page named by
 * PAGE_ID. Returns RESULT_OK once the Graph request succeeds, LOGIN_ERROR when there is no token
 * with the publish permission (FeedActivity then starts the login again), and RESULT_CANCELED
 * when the user backs out. A failed request shows its error and stays open.
 */
public class PostActivity extends Activity implements GraphRequest.Callback {
    private static final String TAG = "PostActivity";
    /**
     * The permission that submitPost looks for among the current token's permissions.
     */
    private static final String PERMISSION = "publish_actions";
    /**
     * Values of the REQUEST_CODE extra; any value other than POST_IMAGE behaves like a status
     * post.
     */
    final int POST_STATUS = 1;
    final int POST_IMAGE = 2;
    /**
     * The result code returned when no usable token is found.
     */
    final int LOGIN_ERROR = -100;

    /**
     * Request codes for the camera, the gallery and the camera permission request; each must
     * differ from the others.
     */
    private static final int PICK_FROM_CAMERA = 11;
    private static final int PICK_FROM_GALLERY = 12;
    private static final int CAMERA_PERMISSION = 13;
    /** Pictures are scaled down to at most this many pixels on their longer side. */
    private static final int MAX_PICTURE_SIZE = 1280;

    /**
     * REQUEST_CODE is read from the extras and defaults to POST_STATUS.
     */
    private int EVENT_ID, REQUEST_CODE;
    private String PROFILE_ID, PAGE_ID;

    private EditText fbPostText;
    private ImageView fbPostImage;
    private Button btnCapture, btnGallery, btnSubmitPost;
    /**
     * The last picture chosen; it is null until one arrives and is required for a photo post.
     */
    private Bitmap picture;
    /**
     * Kept so that onCompleted and onDestroy can dismiss it.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PROFILE_ID = getIntent().getStringExtra("PROFILE_ID");
        EVENT_ID = getIntent().getIntExtra("EVENT_ID", -1);
        PAGE_ID = getIntent().getStringExtra("PAGE_ID");
        REQUEST_CODE = getIntent().getIntExtra("REQUEST_CODE", POST_STATUS);

        setContentView(ADDConstants.CustomR.layout.fb_post_item());
        setTitle(REQUEST_CODE == POST_IMAGE ? "Post photo" : "Post status");

        ProfilePictureView profilePictureView = (ProfilePictureView) findViewById(ADDConstants.CustomR.id.fbProfilePic2());
        profilePictureView.setProfileId(PROFILE_ID);

        fbPostText = (EditText) findViewById(ADDConstants.CustomR.id.fbPostText());
        fbPostImage = (ImageView) findViewById(ADDConstants.CustomR.id.fbPostImage());
        btnCapture = (Button) findViewById(ADDConstants.CustomR.id.fbBtnCapture());
        btnGallery = (Button) findViewById(ADDConstants.CustomR.id.fbBtnGallery());
        btnSubmitPost = (Button) findViewById(ADDConstants.CustomR.id.fbBtnSubmitPost());

        // The capture and gallery buttons get listeners only in photo mode; in status mode they
        // and the preview are hidden.
        if (REQUEST_CODE == POST_IMAGE) {
            btnCapture.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    takePicture();
                }
            });
            btnGallery.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICK_FROM_GALLERY);
                }
            });
        } else {
            fbPostImage.setVisibility(View.GONE);
            btnCapture.setVisibility(View.GONE);
            btnGallery.setVisibility(View.GONE);
        }

        btnSubmitPost.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitPost();
            }
        });
    }

    private void takePicture() {
        // If the camera is not granted, the permission is requested and this method stops;
        // onRequestPermissionsResult calls it again once the permission is granted.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERA_PERMISSION);
            return;
        }
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_FROM_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION) {
            // An empty result array, as for an interrupted request, is handled like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                Toast.makeText(this, "The camera cannot be used without permission.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or results without data are ignored, and any earlier picture is kept.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap chosen = null;
        if (requestCode == PICK_FROM_CAMERA && data.getExtras() != null) {
            // Without EXTRA_OUTPUT the camera returns a small picture in the "data" extra.
            chosen = data.getExtras().getParcelable("data");
        } else if (requestCode == PICK_FROM_GALLERY && data.getData() != null) {
            chosen = decodePicture(data.getData());
        }
        // A failed read keeps the earlier picture. The toast is shown only for this activity's own
        // picture request codes.
        if (chosen != null) {
            picture = chosen;
            fbPostImage.setImageBitmap(picture);
        } else if (requestCode == PICK_FROM_CAMERA || requestCode == PICK_FROM_GALLERY) {
            Toast.makeText(this, "The picture could not be read.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the picture twice: once for its size, then sampled down by a power of two so that
     * neither side is much over MAX_PICTURE_SIZE. Null when it cannot be read.
     */
    private Bitmap decodePicture(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= MAX_PICTURE_SIZE) {
                opts.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, opts);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            RenvoliaException.InnerException(e);
            return null;
        }
    }

    private void submitPost() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a token that has publish_actions, the activity closes with LOGIN_ERROR and
        // nothing is sent; the typed text is discarded.
        if (accessToken == null || !accessToken.getPermissions().contains(PERMISSION)) {
            setResult(LOGIN_ERROR);
            finish();
            return;
        }

        // Text that is only whitespace counts as empty.
        String text = fbPostText.getText().toString().trim();
        Bundle parameters = new Bundle();
        String graphPath;
        if (REQUEST_CODE == POST_IMAGE) {
            if (picture == null) {
                Toast.makeText(this, "Please take or choose a photo first.", Toast.LENGTH_SHORT).show();
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The picture is sent as JPEG at quality 90.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            parameters.putByteArray("source", bytes.toByteArray());
            // The caption is optional; a photo with no text is still posted.
            if (text.length() > 0) {
                parameters.putString("caption", text);
            }
            // For example, a PAGE_ID of "123" gives "/123/photos" here and "/123/feed" for a
            // status.
            graphPath = "/" + PAGE_ID + "/photos";
        } else {
            if (text.length() == 0) {
                Toast.makeText(this, "Please write something to post.", Toast.LENGTH_SHORT).show();
                return;
            }
            parameters.putString("message", text);
            graphPath = "/" + PAGE_ID + "/feed";
        }

        Trace.WriteInfo(TAG, "posting to " + graphPath + " for event " + EVENT_ID);
        // The buttons are disabled and the dialog cannot be cancelled, so a second tap cannot send
        // a second request while the first is still running.
        setButtonsEnabled(false);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Posting..");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        // This activity is the callback, so the result arrives in onCompleted.
        new GraphRequest(accessToken, graphPath, parameters, HttpMethod.POST, this).executeAsync();
    }

    @Override
    public void onCompleted(GraphResponse response) {
        // Both outcomes close the dialog and enable the buttons again, so after an error the user
        // can retry.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        setButtonsEnabled(true);

        FacebookRequestError error = response.getError();
        if (error == null) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        String errorMsg;
        // The user message comes first, then the recovery message, then the raw error message,
        // then a fixed text.
        if (error.getErrorUserMessage() != null) {
            errorMsg = error.getErrorUserMessage();
        } else if (error.getErrorRecoveryMessage() != null) {
            errorMsg = error.getErrorRecoveryMessage();
        } else if (error.getErrorMessage() != null) {
            errorMsg = error.getErrorMessage();
        } else {
            errorMsg = "Unknown error. Please try again.";
        }
        Trace.WriteError(TAG, "post failed: " + error.getErrorMessage());
        new AlertDialog.Builder(PostActivity.this)
                .setTitle("Error")
                .setMessage(errorMsg)
                .setPositiveButton("Ok", null)
                .show();
    }

    /**
     * In status mode the capture and gallery buttons are hidden but are still enabled and disabled
     * here.
     */
    private void setButtonsEnabled(boolean enabled) {
        btnCapture.setEnabled(enabled);
        btnGallery.setEnabled(enabled);
        btnSubmitPost.setEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog left open by a request that had not finished when the activity was
        // destroyed.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        super.onDestroy();
    }
}
