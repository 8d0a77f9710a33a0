package com.jalnono.eccore.model;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * A post of the event feed, mapped by Firebase from feeds/{eventId}/{postKey}. timeStamp is in
 * seconds, likes holds the ids of the users who liked it, and comments are keyed by their push
 * id. A post whose isHidden flag is not false is not shown. The node reference and the list
 * position are set locally and are neither written to Firebase nor serialized.
 */
public class FeedMessage implements Serializable {

    private String title;
    private String message;
    private String userId;
    private long timeStamp;
    private ArrayList<String> likes;
    private Map<String, FeedComments> comments;
    private Boolean isHidden;
    private FeedImage image;
    private transient int position;
    private transient DatabaseReference commentReference;

    /**
     * Needed by Firebase to map snapshots.
     */
    public FeedMessage() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public ArrayList<String> getLikes() {
        return likes;
    }

    public void setLikes(ArrayList<String> likes) {
        this.likes = likes;
    }

    public Map<String, FeedComments> getComments() {
        return comments;
    }

    public void setComments(Map<String, FeedComments> comments) {
        this.comments = comments;
    }

    /**
     * The Firebase isHidden flag; null when the post does not have it.
     */
    public Boolean isisHidden() {
        return isHidden;
    }

    public void setIsHidden(Boolean isHidden) {
        this.isHidden = isHidden;
    }

    public FeedImage getImage() {
        return image;
    }

    public void setImage(FeedImage image) {
        this.image = image;
    }

    @Exclude
    public void setPosition(int position) {
        this.position = position;
    }

    @Exclude
    public DatabaseReference getCommentReference() {
        return commentReference;
    }

    @Exclude
    public void setCommentReference(DatabaseReference commentReference) {
        this.commentReference = commentReference;
    }

    /**
     * The picture attached to a post: its URL and its size in pixels.
     */
    public static class FeedImage implements Serializable {

        private String url;
        private int width;
        private int height;

        /**
         * Needed by Firebase to map snapshots.
         */
        public FeedImage() {
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
