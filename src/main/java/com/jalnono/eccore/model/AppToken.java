package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * The identity of this app build: package name, app id, event id prefix, platform and app type.
 */
public class AppToken implements Serializable {

    String packageName;
    String appId;
    String eventPrefix;
    String platform;
    String appType;

    public AppToken(String packageName, String appId, String eventPrefix, String platform, String appType) {
        this.packageName = packageName;
        this.appId = appId;
        this.eventPrefix = eventPrefix;
        this.platform = platform;
        this.appType = appType;
    }
}
