/*
 * Shows a page's Graph API feed as a list that pages in more posts, and sends a logged-in user to
 * a posting screen. onCreate reads the page, event and fallback token from the intent, wires the
 * login callback, buttons, list and footer, then fetches the first page when the device is
 * connected. Every feed response, first or later, lands in onCompleted. onCompleted parses the
 * posts into FeedItem objects appended to the shared feedItems list, keeps the response in
 * graphResponse so getNextResultSet can page on from it, and stores the next link that onScroll
 * checks. flag_loading is set before a page request and cleared at the top of onCompleted, which
 * keeps the scroll and footer triggers from starting overlapping loads. Login changes and onResume
 * go through updateUI, which swaps the login and post layouts to match the current token.
 */
package renvolia.mobile.app.socialmedia.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.socialmedia.SocialUtil;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IDevUtil;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.ProfilePictureView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for every feed request and as the scroll listener of its own list, so
 * paging state lives in this one object.
 */
public class FeedActivity extends Activity implements GraphRequest.Callback, AbsListView.OnScrollListener {
    /**
     * Requested whenever a login is started from here; hasPublishPermission checks the same
     * literal string.
     */
    private static final String PERMISSION = "publish_actions";
    /**
     * Request codes for PostActivity, also sent as its REQUEST_CODE extra; a RESULT_OK for status
     * or image refreshes the feed.
     */
    final int POST_STATUS = 1;
    final int POST_IMAGE = 2;
    final int POST_LINK = 3;
    /**
     * A result code equal to this, whatever the request code, makes onActivityResult start the
     * login flow again.
     */
    final int LOGIN_ERROR = -100;

    private Button btnPostMessage, btnPostPhoto, btnLogin, btnRetry;
    private LinearLayout lytFBLogin, lytFBPostLogin;
    private boolean canPresentShareDialog, canPresentShareDialogWithPhotos;
    /**
     * -1 when the intent has no EVENT_ID extra; used for the header and forwarded to PostActivity.
     */
    private int EVENT_ID;
    /**
     * PAGE_ID forms the feed path; APP_ID, USER_ID and ACCESS_TOKEN build a fallback token only
     * when the SDK has no current one.
     */
    private String PAGE_ID, USER_ID, APP_ID, ACCESS_TOKEN;

    private CallbackManager callbackManager;
    private ProfilePictureView profilePictureView;

    private ProgressDialog pDialog;
    private FeedListAdapter listAdapter;
    private ListView listView;
    private List<FeedItem> feedItems;
    private ProgressBar pbListFooter;
    /**
     * Last successful feed response, the base for the next-page request; refreshFeed resets it to
     * null.
     */
    GraphResponse graphResponse;
    private Button btnListFooter;
    private LinearLayout btnRetryParent, rootfm, headerfm, lytfm, listFooter;

    public FeedActivity() {
        USER_ID = ADDConstants.CustomR.string.fb_user_id();
        APP_ID = ADDConstants.CustomR.string.fb_app_id();
    }

    private void initUI()
    {
        setContentView(ADDConstants.CustomR.layout.fb_feed_layout());
        // Relies on the layout's root being a LinearLayout whose child 0 is the header and child 1
        // the title bar; other layouts fail these casts.
        rootfm = (LinearLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        headerfm = (LinearLayout) rootfm.getChildAt(0);
        lytfm = (LinearLayout) rootfm.getChildAt(1);
        lytfm.setBackgroundColor(ADDConstants.COLOR.LYTHDR_BGCOLOR);

        SocialUtil.SetHeader(this, headerfm, EVENT_ID);
        SocialUtil.setLytTitle(this, lytfm, "Facebook");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EVENT_ID = this.getIntent().getIntExtra("EVENT_ID", -1);
        PAGE_ID = this.getIntent().getStringExtra("PAGE_ID");
        ACCESS_TOKEN = this.getIntent().getStringExtra("ACCESS_TOKEN");

        // The SDK must be initialized before the CallbackManager, LoginManager and AccessToken
        // calls that follow.
        FacebookSdk.sdkInitialize(getApplicationContext());

        //create callback manager to handle login responses
        callbackManager = CallbackManager.Factory.create();
        //register callback to handle login responses
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                updateUI();
            }

            @Override
            public void onCancel() {
                updateUI();
            }

            @Override
            public void onError(FacebookException exception) {
                // Only authorization failures show the alert; other errors just refresh the UI.
                if (exception instanceof FacebookAuthorizationException) {
                    showAlert();
                }
                updateUI();
            }

            private void showAlert() {
                new AlertDialog.Builder(FeedActivity.this)
                        .setTitle("Error")
                        .setMessage("Permission not granted")
                        .setPositiveButton("Ok", null)
                        .show();
            }
        });

        // Must run before the findViewById lookups below, because it sets the content view they
        // search.
        initUI();

        btnLogin = (Button) findViewById(ADDConstants.CustomR.id.fbBtnLogin());
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initiateFBLogin();
            }
        });

        lytFBLogin = (LinearLayout) findViewById(ADDConstants.CustomR.id.fb_lyt_login());
        lytFBPostLogin = (LinearLayout) findViewById(ADDConstants.CustomR.id.fb_lyt_post_login());

        // Same visibility rule as updateUI, applied early so the first frame is correct before
        // onResume runs.
        if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
            lytFBLogin.setVisibility(View.GONE);
            lytFBPostLogin.setVisibility(View.VISIBLE);
        } else {
            lytFBLogin.setVisibility(View.VISIBLE);
            lytFBPostLogin.setVisibility(View.GONE);
        }

        listView = (ListView) findViewById(ADDConstants.CustomR.id.fbFeedList());
        profilePictureView = (ProfilePictureView) findViewById(ADDConstants.CustomR.id.fbProfilePic());

        btnPostMessage = (Button) findViewById(ADDConstants.CustomR.id.fbBtnPostMessage());
        btnPostMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onClickPostStatusUpdate();
            }
        });

        btnPostPhoto = (Button) findViewById(ADDConstants.CustomR.id.fbBtnPostPhoto());
        btnPostPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onClickPostPhoto();
            }
        });

        btnRetry = (Button) findViewById(ADDConstants.CustomR.id.btnRetry());
        btnRetry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With posts already shown, retry pages on from the last good response; with none,
                // it starts over from the first page.
                updateUI();
                if (feedItems != null && feedItems.size() > 0) {
                    getNextResultSet(graphResponse);
                } else {
                    //clear list of existing feed items
                    refreshFeed();
                }
            }
        });

        // The retry button's parent is shown and hidden as a unit by onCompleted.
        btnRetryParent = (LinearLayout) btnRetry.getParent();

        // These feed updateUI, which enables the post buttons when either a token exists or the
        // share dialog can be shown.
        canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
        canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);

        feedItems = new ArrayList<FeedItem>();
        listAdapter = new FeedListAdapter(this, feedItems);

        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the progress bar and button below are taken by index, so the
        // footer layout must keep that order.
        listFooter = (LinearLayout) inflater.inflate(ADDConstants.CustomR.layout.list_footer(), null);

        pbListFooter = (ProgressBar) listFooter.getChildAt(0);
        btnListFooter = (Button) listFooter.getChildAt(1);
        // The footer button retries the page that failed, from the last good response.
        btnListFooter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!flag_loading) {
                    flag_loading = true;
                    btnListFooter.setVisibility(View.GONE);
                    pbListFooter.setVisibility(View.VISIBLE);
                    getNextResultSet(graphResponse);
                }
            }
        });
        listView.addFooterView(listFooter);

        //check network connection
        IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
        // When offline, no request is made and the dialog closes the activity on Ok.
        if(!cs.isConnected()) {
            new AlertDialog.Builder(FeedActivity.this)
                    .setTitle("")
                    .setMessage("Unable to connect to the server. Please try again when there is network coverage")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            // The flag is still false in a fresh activity, so the first page load always starts
            // here.
            if (!flag_loading) {
                flag_loading = true;
                getFirstResultSet();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * UI related functions
     */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the callback manager is what makes the LoginManager callback run after the
        // login screen returns.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Only a successful post reloads the feed; a cancelled one leaves the current list and
        // paging as they are.
        if ((requestCode == POST_STATUS || requestCode == POST_IMAGE) && resultCode == RESULT_OK) {
            //user posted a status or photo from app
            refreshFeed();
        } else if (resultCode == LOGIN_ERROR) {
            initiateFBLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the header and title for the new configuration, using the same views kept from
        // initUI.
        SocialUtil.SetHeader(this, headerfm, EVENT_ID);
        SocialUtil.setLytTitle(this, lytfm, "Facebook");
    }

    public void initiateFBLogin() {
        // Posts made with the granted permission are visible to friends.
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.FRIENDS);
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
    }

    /**
     * Feed related functions
     */
    public void refreshFeed()
    {
        // Clears posts and the saved response before refetching, so stale rows vanish and retries
        // no longer page from the old feed.
        feedItems.clear();
        listAdapter.notifyDataSetChanged();
        graphResponse = null;
        getFirstResultSet();
    }

    String nextPageLink = "";
    String previousPageLink = "";
    private boolean flag_loading = false;

    public void getFirstResultSet() {
        // Set here as well, so a refresh marks a load in progress even when the caller did not.
        flag_loading = true;
        showProgress("Loading..");

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Falls back to a token built from the intent's token and the constant app and user ids,
        // passing null for the remaining arguments.
        if (accessToken == null) {
            accessToken = new AccessToken(ACCESS_TOKEN, APP_ID, USER_ID, null, null, null, null, null);
        }

        // The request's callback is this activity, so the reply arrives in onCompleted.
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "/" + PAGE_ID + "/feed/", this);
        Bundle parameters = new Bundle();
        // likes and comments with limit(0).summary(true) return only their summary counts;
        // from{picture} nests the author image under picture.data.url, which onCompleted reads.
        parameters.putString("fields", "id,created_time,type,message,name,caption,link,picture,full_picture,likes.limit(0).summary(true),comments.limit(0).summary(true),from{id,name,picture},shares");
        // Twenty-five posts per page; a further page comes from the response's paging data.
        parameters.putString("limit", "25");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void getNextResultSet(GraphResponse response) {
        // The SDK builds the follow-on request from the response's paging cursor; it returns null
        // when there is no next page, and then nothing is sent.
        GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        if (nextRequest != null) {
            // The callback is set again so the next page also reaches onCompleted.
            nextRequest.setCallback(this);
            nextRequest.executeAsync();
        }
    }

    @Override
    public void onCompleted(GraphResponse response) {
        // Only a response that arrives while loading dismisses the dialog and hides the retry
        // panel.
        if (flag_loading) {
            flag_loading = false;
            hideProgress();
            if (btnRetryParent.getVisibility() == View.VISIBLE) {
                btnRetryParent.setVisibility(View.GONE);
            }
        }

        FacebookRequestError error = response.getError();
        if (error != null) {
            String errorMsg;
            // Picks the most user-facing text available: user message, then recovery message, then
            // raw message, then a fixed fallback.
            if (error.getErrorUserMessage() != null) {
                errorMsg = error.getErrorUserMessage();
            } else if (error.getErrorRecoveryMessage() != null) {
                errorMsg = error.getErrorRecoveryMessage();
            } else if (error.getErrorMessage() != null){
                errorMsg = error.getErrorMessage();
            } else {
                errorMsg = "Unknown error. Please try again.";
            }

            // With no posts yet, the error gets a dialog and the retry panel; otherwise a toast,
            // and the footer button retries just the next page.
            if (feedItems == null || feedItems.size() == 0) {
                new AlertDialog.Builder(FeedActivity.this)
                .setTitle("Error")
                .setMessage(errorMsg)
                .setPositiveButton("Ok", null)
                .show();

                btnRetryParent.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                pbListFooter.setVisibility(View.GONE);
                btnListFooter.setVisibility(View.VISIBLE);
            }
        } else {
            // Saved only on success, so both retry buttons resume from the last page that loaded.
            graphResponse = response;

            try
            {
                JSONObject jsonObj = response.getJSONObject();

                // A missing data array throws to the outer catch: no posts are added and the
                // footer stays as it was.
                JSONArray jsonPosts = jsonObj.getJSONArray("data");

                for (int index = 0; index < jsonPosts.length(); index++)
                {
                    try
                    {
                        // Each post has its own try, so a post lacking from or from.picture.data
                        // is skipped while the rest of the page still loads.
                        JSONObject jsonPost = jsonPosts.getJSONObject(index);

                        String id = jsonPost.optString("id");
                        String created_time = jsonPost.optString("created_time");

                        String message = jsonPost.optString("message");
                        String link = jsonPost.optString("link");
                        String full_picture = jsonPost.optString("full_picture");

                        JSONObject jsonFrom = jsonPost.getJSONObject("from");

                        String from_name = jsonFrom.optString("name");
                        String from_picture = jsonFrom.getJSONObject("picture").getJSONObject("data").optString("url");

                        String type = jsonPost.optString("type");

                        // Type rules: a status drops its image, a link's text becomes name and
                        // caption on two lines, a photo drops its link, a video shows its smaller
                        // picture.
                        if (type.equalsIgnoreCase("status")) {
                            full_picture = "";
                        }

                        if (type.equalsIgnoreCase("link")) {
                            // optString yields an empty string for a missing key, so a link post
                            // with name "News" and no caption becomes "News\n".
                            message = jsonPost.optString("name") + "\n" + jsonPost.optString("caption");
                        }

                        if (type.equalsIgnoreCase("photo")) {
                            link = "";
                        }

                        if (type.equalsIgnoreCase("video")) {
                            full_picture = jsonPost.optString("picture");
                        }

                        // like, comment and share
                        String like_count = null, can_like = null, has_liked = null;
                        try
                        {
                            JSONObject jsonLikes = jsonPost.getJSONObject("likes");
                            like_count = jsonLikes.getJSONObject("summary").optString("total_count");
                            can_like = jsonLikes.getJSONObject("summary").optString("can_like");
                            has_liked = jsonLikes.getJSONObject("summary").optString("has_liked");
                        }
                        catch (JSONException e)
                        {
                            like_count = "0";
                            can_like = "false";
                            has_liked = "false";
                        }

                        String comment_count = null, can_comment = null;
                        try
                        {
                            JSONObject jsonComments = jsonPost.getJSONObject("comments");
                            comment_count = jsonComments.getJSONObject("summary").optString("total_count");
                            can_comment = jsonComments.getJSONObject("summary").optString("can_comment");
                        }
                        catch (JSONException e)
                        {
                            comment_count = "0";
                            can_comment = "false";
                        }

                        // A post without shares gets "0"; one with shares but no count gets the
                        // empty string from optString.
                        String share_count = "";
                        try
                        {
                            JSONObject jsonShares = jsonPost.getJSONObject("shares");
                            share_count = jsonShares.optString("count");
                        }
                        catch (JSONException e)
                        {
                            share_count = "0";
                        }

                        FeedItem item = new FeedItem(id, created_time, from_name, from_picture, message, link, full_picture, like_count, can_like, has_liked, comment_count, can_comment, share_count);

                        feedItems.add(item);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // One notify after the whole page is appended, instead of one per post.
                listAdapter.notifyDataSetChanged();

                try
                {
                    JSONObject jsonPaging = jsonObj.getJSONObject("paging");
                    nextPageLink = jsonPaging.optString("next");
                    previousPageLink = jsonPaging.optString("previous");

                    // With a next link, the footer shows the spinner for the load that scrolling
                    // starts; without one, both footer views end hidden.
                    if (nextPageLink != null && nextPageLink.length() > 0) {
                        btnListFooter.setVisibility(View.GONE);
                        pbListFooter.setVisibility(View.VISIBLE);
                    } else {
                        pbListFooter.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    // Without paging data, both footer views are hidden; nextPageLink keeps its
                    // previous value.
                    btnListFooter.setVisibility(View.GONE);
                    pbListFooter.setVisibility(View.GONE);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (nextPageLink != null && nextPageLink.length() > 0) {
            // Fires when the last row, the footer included, is on screen: 25 posts plus the footer
            // give 26 rows, and first visible 18 plus 8 visible equals 26.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                if (!flag_loading) {
                    flag_loading = true;
                    getNextResultSet(graphResponse);
                }
            }
        }
    }

    // update UI method to respond to login and logout events
    private void updateUI() {
        // Login state is judged only by whether the SDK holds a current token.
        boolean enableButtons = (com.facebook.AccessToken.getCurrentAccessToken() != null);

        if (enableButtons) {
            lytFBLogin.setVisibility(View.GONE);
            lytFBPostLogin.setVisibility(View.VISIBLE);
        } else {
            lytFBLogin.setVisibility(View.VISIBLE);
            lytFBPostLogin.setVisibility(View.GONE);
        }

        btnPostMessage.setEnabled(enableButtons || canPresentShareDialog);
        btnPostPhoto.setEnabled(enableButtons || canPresentShareDialogWithPhotos);

        Profile profile = Profile.getCurrentProfile();
        // The picture is cleared when logged out or when the profile has not loaded yet after
        // login.
        if (enableButtons && profile != null) {
            profilePictureView.setProfileId(profile.getId());
        } else {
            profilePictureView.setProfileId(null);
        }
    }

    // only use the publish permission when user is ready to post the status for the first time
    private void onClickPostStatusUpdate() {
        if (!hasPublishPermission()) {
            // Without the permission this starts a login asking for it; the post screen does not
            // open, and the user must tap again after granting.
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
        } else {
            final Intent intent = new Intent(this, PostActivity.class);

            // The profile loads after the login, so it can still be null here; then no picture shows.
            Profile profile = Profile.getCurrentProfile();
            intent.putExtra("PROFILE_ID", profile != null ? profile.getId() : null);
            intent.putExtra("EVENT_ID", EVENT_ID);
            intent.putExtra("PAGE_ID", PAGE_ID);
            // Passes the same code given to startActivityForResult as an extra.
            intent.putExtra("REQUEST_CODE", POST_STATUS);

            startActivityForResult(intent, POST_STATUS);
        }
    }

    // only use the publish permission when user is ready to post the status for the first time
    private void onClickPostPhoto() {
        // Same flow as the status button, but with POST_IMAGE as the request code and extra.
        if (!hasPublishPermission()) {
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
        } else {
            final Intent intent = new Intent(this, PostActivity.class);

            Profile profile = Profile.getCurrentProfile();
            intent.putExtra("PROFILE_ID", profile != null ? profile.getId() : null);
            intent.putExtra("EVENT_ID", EVENT_ID);
            intent.putExtra("PAGE_ID", PAGE_ID);
            intent.putExtra("REQUEST_CODE", POST_IMAGE);

            startActivityForResult(intent, POST_IMAGE);
        }
    }

    // check to see whether the current user has the publish permission
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Checks only the SDK's current token, so the fallback token built in getFirstResultSet
        // never counts as permission to post.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    private void showProgress(String message) {
        // Each call makes a new dialog and replaces the reference, so hideProgress dismisses only
        // the latest one.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void hideProgress() {
        // pDialog is null until showProgress has run once.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
}
