package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * Gson body of the share_url reply: {"url": "..."}.
 */
public class shareUrl implements Serializable {

    String url;

    public shareUrl() {
    }

    public String getUrl() {
        return url;
    }
}
