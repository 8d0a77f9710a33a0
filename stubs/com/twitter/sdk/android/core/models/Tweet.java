package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for Twitter Kit's tweet model (not served here): the fields of a tweet the search
 * timeline stand-in reads from its data file and its adapter shows, under the API's JSON keys.
 */
public class Tweet {

    @SerializedName("id")
    public final long id;

    @SerializedName("created_at")
    public final String createdAt;

    @SerializedName("text")
    public final String text;

    @SerializedName("user")
    public final User user;

    public Tweet(long id, String createdAt, String text, User user) {
        this.id = id;
        this.createdAt = createdAt;
        this.text = text;
        this.user = user;
    }

    public long getId() {
        return id;
    }
}
