package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A comment on a feed post, mapped by Firebase from feeds/{eventId}/{postKey}/comments.
 * timeStamp is in seconds.
 */
public class FeedComments implements Serializable {

    private String message;
    private String userId;
    private Long timeStamp;

    /**
     * Needed by Firebase to map snapshots.
     */
    public FeedComments() {
    }

    public FeedComments(String message, String userId, long timeStamp) {
        this.message = message;
        this.userId = userId;
        this.timeStamp = timeStamp;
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

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
