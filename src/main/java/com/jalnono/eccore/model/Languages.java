package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A language offered by an event, parsed by Gson; the id is the language code.
 */
public class Languages implements Serializable {

    String id;

    public Languages() {
    }

    public String getId() {
        return id;
    }
}
