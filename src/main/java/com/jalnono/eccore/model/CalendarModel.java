package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A device calendar: its display name and its id. Both are null when no calendar is available.
 */
public class CalendarModel implements Serializable {

    String name;
    String id;

    public CalendarModel(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
