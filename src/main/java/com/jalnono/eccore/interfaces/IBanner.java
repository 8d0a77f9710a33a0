/*
 * Callback receiving the position at which a full banner was shown.
 */
package com.jalnono.eccore.interfaces;

public interface IBanner {

    public void onFullBannerShownOK(int position);

}
