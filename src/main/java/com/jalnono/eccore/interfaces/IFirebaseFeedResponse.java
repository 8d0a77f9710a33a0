/*
 * Callback that receives the number of feed items in a response.
 */
package com.jalnono.eccore.interfaces;

public interface IFirebaseFeedResponse {

    public void onFeedResponse(int countFeedItems);

}
