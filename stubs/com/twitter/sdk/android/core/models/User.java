package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for Twitter Kit's user model (not served here): the author of a tweet, by display name
 * and handle, under the API's JSON keys.
 */
public class User {

    @SerializedName("name")
    public final String name;

    @SerializedName("screen_name")
    public final String screenName;

    public User(String name, String screenName) {
        this.name = name;
        this.screenName = screenName;
    }
}
