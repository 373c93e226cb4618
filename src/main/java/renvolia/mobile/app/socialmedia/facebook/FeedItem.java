/*
 * Holds one parsed feed post as strings for the list adapter. The creation time is turned into
 * epoch milliseconds as a decimal string when the item is built or setTimeStamp is called, and
 * becomes the empty string when parsing fails. All other values, the counts and yes/no flags
 * included, are kept as the text they were given.
 */
package renvolia.mobile.app.socialmedia.facebook;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FeedItem {
    private String id;
    private String created_time;
    private String message, link, full_picture;
    private String from_name, from_picture;
    private String like_count, can_like, has_liked, comment_count, can_comment, share_count;

    /**
     * Short form that leaves message, link, post picture and all counts and flags null.
     */
    public FeedItem(String id, String timeStamp, String name, String profilePic) {
        this.id = id;
        this.created_time = getLongTimeInString(timeStamp);
        this.from_name = name;
        this.from_picture = profilePic;
    }

    public FeedItem(String id, String timeStamp, String name, String profilePic, String message,
                    String link, String postPic, String likeCount,
                    String canLike, String hasLiked, String commentCount, String canComment, String shareCount) {
        this.id = id;
        this.created_time = getLongTimeInString(timeStamp);
        this.from_name = name;
        this.from_picture = profilePic;
        this.message = message;
        this.link = link;
        this.full_picture = postPic;
        this.like_count = likeCount;
        this.can_like = canLike;
        this.has_liked = hasLiked;
        this.comment_count = commentCount;
        this.can_comment = canComment;
        this.share_count = shareCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the converted epoch-millisecond string, not the raw time passed in.
     */
    public String getTimeStamp() {
        return created_time;
    }

    public void setTimeStamp(String timeStamp) {
        this.created_time = getLongTimeInString(timeStamp);
    }

    public String getName() {
        return from_name;
    }

    public void setName(String name) {
        this.from_name = name;
    }

    public String getPicture() {
        return from_picture;
    }

    public void setPicture(String profilePic) {
        this.from_picture = profilePic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getFullPic() {
        return full_picture;
    }

    public void setFullPic(String postPic) {
        this.full_picture = postPic;
    }

    public String getLikeCount() {
        return like_count;
    }

    public void setLikeCount(String count) {
        this.like_count = count;
    }

    public String getCanLike() {
        return can_like;
    }

    public void setCanLike(String canLike) {
        this.can_like = canLike;
    }

    public String getHasLiked() {
        return has_liked;
    }

    public void setHasLiked(String liked) {
        this.has_liked = liked;
    }

    public String getCommentCount() {
        return comment_count;
    }

    public void setCommentCount(String count) {
        this.comment_count = count;
    }

    public String getCanComment() {
        return can_comment;
    }

    public void setCanComment(String canComment) {
        this.can_comment = canComment;
    }

    public String getShareCount() {
        return share_count;
    }

    public void setShareCount(String count) {
        this.share_count = count;
    }

    /**
     * The '+' in the pattern is a literal and the four digits after it are read as milliseconds,
     * not as a zone offset; with the zone fixed to UTC, a "+0000" suffix adds 0 ms and the result
     * is the UTC instant.
     */
    public String getLongTimeInString(String fbTime) {
        String timeStamp = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date date = simpleDateFormat.parse(fbTime);
            long timeMS = date.getTime();

            // For example, an instant 1.5 seconds after the epoch becomes "1500".
            timeStamp = Long.toString(timeMS);
        } catch (Exception e) {
            e.printStackTrace();
            timeStamp = "";
        }
        return timeStamp;
    }
}
