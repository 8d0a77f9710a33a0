package com.twitter.sdk.android.tweetui;

/**
 * Stand-in for Twitter Kit's tweet UI module (not served here).
 */
public class TweetUi {

    private static final TweetUi INSTANCE = new TweetUi();

    public static TweetUi getInstance() {
        return INSTANCE;
    }
}
