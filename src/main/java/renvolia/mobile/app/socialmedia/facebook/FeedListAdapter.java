/*
 * Adapts a list of FeedItem posts to ListView rows. getView inflates the fb_feed_item layout once
 * for each new row. buildRow then adds the header, text, picture and count views to that layout
 * and caches them in a RowViews holder stored as the row's tag. On each bind, getView fills the
 * texts and hides blank ones. loadPicture hides both images and asks ImageMgr for them, with this
 * adapter as the listener. Notify then shows a picture on the UI thread, but only if the view's
 * tag still holds the requested URL.
 */
package renvolia.mobile.app.socialmedia.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;

import java.util.List;

/**
 * Draws each FeedItem into an fb_feed_item row: poster picture, name and age of the post, then
 * the message, the link, the post picture and the like, comment and share counts. The row's
 * children are made here, inside the layout's LinearLayout. Pictures load through ImageMgr.
 */
public class FeedListAdapter extends BaseAdapter implements INotify {
    /**
     * Used to build views, to read the EVENT_ID extra and to post picture updates to the UI
     * thread.
     */
    private final Activity activity;
    /**
     * The caller's list is used directly, with no copy; getCount and getView read it on every
     * call.
     */
    private final List<FeedItem> feedItems;
    private final LayoutInflater inflater;
    /**
     * Taken from the EVENT_ID extra, or -1 if it is missing. It is passed in every image request
     * cookie.
     */
    private final int eventId;

    /**
     * The child views of one row, kept in the row's tag so that a recycled row is rebound without
     * being built again.
     */
    private static class RowViews {
        ImageView fromPicture;
        TextView name;
        TextView time;
        TextView message;
        TextView link;
        ImageView postPicture;
        TextView counts;
    }

    public FeedListAdapter(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
        this.inflater = LayoutInflater.from(activity);
        this.eventId = activity.getIntent().getIntExtra("EVENT_ID", -1);
    }

    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return feedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow list order and change when items are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowViews views;
        // The cast requires the root of fb_feed_item to be a LinearLayout. A recycled row must
        // carry the RowViews tag set here.
        if (row == null) {
            row = inflater.inflate(ADDConstants.CustomR.layout.fb_feed_item(), parent, false);
            views = buildRow((LinearLayout) row);
            row.setTag(views);
        } else {
            views = (RowViews) row.getTag();
        }

        FeedItem item = feedItems.get(position);

        views.name.setText(item.getName());
        views.time.setText(getAge(item.getTimeStamp()));
        // The message and the link are hidden when they are null, empty or only whitespace.
        setOptionalText(views.message, item.getMessage());
        setOptionalText(views.link, item.getLink());
        // For example, likes "12", comments null and shares "" give "12 likes  0 comments  0
        // shares".
        views.counts.setText(count(item.getLikeCount()) + " likes  " + count(item.getCommentCount()) + " comments  "
                + count(item.getShareCount()) + " shares");

        // The position goes into each request cookie. Whether a picture is shown is decided by the
        // URL tag, not by the position.
        loadPicture(views.fromPicture, item.getPicture(), position);
        loadPicture(views.postPicture, item.getFullPic(), position);
        return row;
    }

    private RowViews buildRow(LinearLayout row) {
        RowViews views = new RowViews();
        // 8 dp is the common gap above each block and between the picture and the name.
        int pad = dp(8);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        views.fromPicture = new ImageView(activity);
        views.fromPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The poster picture is a fixed 40 × 40 dp square, cropped to fill.
        header.addView(views.fromPicture, new LinearLayout.LayoutParams(dp(40), dp(40)));

        LinearLayout nameAndTime = new LinearLayout(activity);
        nameAndTime.setOrientation(LinearLayout.VERTICAL);
        nameAndTime.setPadding(pad, 0, 0, 0);
        views.name = new TextView(activity);
        views.name.setTypeface(views.name.getTypeface(), Typeface.BOLD);
        views.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameAndTime.addView(views.name);
        views.time = new TextView(activity);
        views.time.setTextColor(Color.GRAY);
        views.time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        nameAndTime.addView(views.time);
        // Width 0 with weight 1 lets the name and the time take all the width beside the picture.
        header.addView(nameAndTime, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        row.addView(header);

        views.message = new TextView(activity);
        views.message.setPadding(0, pad, 0, 0);
        row.addView(views.message);

        views.link = new TextView(activity);
        // Only web URLs in the link text become clickable.
        views.link.setAutoLinkMask(Linkify.WEB_URLS);
        views.link.setLinksClickable(true);
        row.addView(views.link);

        views.postPicture = new ImageView(activity);
        // With full width and wrap height, adjustViewBounds keeps the picture's aspect ratio.
        views.postPicture.setAdjustViewBounds(true);
        views.postPicture.setPadding(0, pad, 0, 0);
        row.addView(views.postPicture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        views.counts = new TextView(activity);
        views.counts.setTextColor(Color.GRAY);
        views.counts.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        views.counts.setPadding(0, pad, 0, 0);
        row.addView(views.counts);
        return views;
    }

    private int dp(int value) {
        // The result is truncated. For example, at density 1.5, dp(8) is 12 px and dp(40) is 60
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    private static void setOptionalText(TextView view, String text) {
        if (text == null || text.trim().length() == 0) {
            // Clearing the text also removes the text left from the item that the recycled row
            // showed before.
            view.setText("");
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    private static String count(String value) {
        // A missing count shows as "0"; any other text is shown as it is.
        return (value == null || value.length() == 0) ? "0" : value;
    }

    /**
     * The age of a post from FeedItem's time stamp (epoch milliseconds as text), e.g. "5 minutes ago";
     * "" when the time could not be read.
     */
    private static String getAge(String timeStamp) {
        if (timeStamp == null || timeStamp.length() == 0) {
            return "";
        }
        try {
            // The resolution is minutes, so the age is never given in seconds. Text that is not a
            // number is caught below.
            long time = Long.parseLong(timeStamp);
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (NumberFormatException e) {
            RenvoliaException.InnerException(e);
            return "";
        }
    }

    /**
     * The view is hidden until its picture arrives. The URL is kept as the view's tag, so a
     * picture that arrives after the row was reused for another post is dropped.
     */
    private void loadPicture(ImageView view, String url, int position) {
        // The view is cleared, hidden and retagged before any request, so a recycled row never
        // shows the previous post's picture.
        view.setImageDrawable(null);
        view.setVisibility(View.GONE);
        view.setTag(url);
        if (url == null || url.length() == 0) {
            return;
        }
        // Notify reads the ImageView back from this cookie through getContext2 and compares its
        // "URL" extra with the view's tag.
        Cookie cookie = new Cookie("GET_IMAGE", Integer.toString(position), view, eventId);
        cookie.addExtra("URL", url);
        ImageMgr.getImage(cookie, url, this);
    }

    @Override
    public void Notify(ExecutionContext ctx, final Response resp) {
        final Cookie cookie = ctx.getCookie();
        // A picture is shown only when the response has an error object with code 0 and a byte
        // array as its result. Anything else leaves the view hidden.
        if (resp == null || resp.getError() == null || resp.getError().getErrorCode() != 0 || !(resp.getRetObject() instanceof byte[])) {
            return;
        }
        // The view is changed on the UI thread, whatever thread Notify is called on.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ImageView view = (ImageView) cookie.getContext2();
                Object url = cookie.getExtra("URL");
                // When the row has since been bound to another post, its tag holds a different URL
                // and this picture is dropped.
                if (url == null || !url.equals(view.getTag())) {
                    return;
                }
                byte[] data = (byte[]) resp.getRetObject();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Bytes that cannot be decoded leave the view hidden.
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
