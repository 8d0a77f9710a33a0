/*
 * The only constructor sets all four fields, and the getters return them as stored with no checks,
 * so null or empty values pass through. The fields are package-private, so other classes in this
 * package can change them.
 */
package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A cached share link of a resource, stored in shareTable under primKey ("type_id").
 */
public class Share implements Serializable {

    String primKey;
    String url;
    String resourceId;
    String resourceType;

    public Share(String primKey, String url, String resourceId, String resourceType) {
        this.primKey = primKey;
        this.url = url;
        this.resourceId = resourceId;
        this.resourceType = resourceType;
    }

    public String getPrimKey() {
        return primKey;
    }

    public String getUrl() {
        return url;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }
}
