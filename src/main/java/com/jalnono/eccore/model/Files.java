package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A media file attached to a speaker, sponsor, session or exhibitor, parsed by Gson and stored in
 * mediaTable.
 */
public class Files implements Serializable {

    String id;
    String title;
    String url;
    String mime;

    public Files() {
    }

    public Files(String id, String title, String url, String mime) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.mime = mime;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns "" instead of null; the file adapters test it with contains.
     */
    public String getMime() {
        return mime == null ? "" : mime;
    }
}
