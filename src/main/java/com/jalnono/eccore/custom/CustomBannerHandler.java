package com.jalnono.eccore.custom;

import android.os.Handler;

/**
 * The banner rotation's handler, which remembers the id of the banner shown last ("" before the
 * first).
 */
public class CustomBannerHandler extends Handler {

    private String id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
