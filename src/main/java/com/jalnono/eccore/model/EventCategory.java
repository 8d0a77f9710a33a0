package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A category of the events catalogue, parsed by Gson and stored in eventsCategoryTable.
 */
public class EventCategory implements Serializable {

    String id;
    String status;
    String name;

    public EventCategory() {
    }

    /**
     * Arguments follow the eventsCategoryTable column order.
     */
    public EventCategory(String id, String status, String name) {
        this.id = id;
        this.status = status;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }
}
