package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * An id and a display value, used for the entries of the exhibitor filter lists.
 */
public class Dupla implements Serializable {

    String id;
    String value;

    public Dupla(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
