package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A venue map image of an event, parsed by Gson and stored in mapsTable.
 */
public class Maps implements Serializable {

    String id;
    String image;
    String event_id;

    public Maps() {
    }

    /**
     * Arguments follow the mapsTable column order.
     */
    public Maps(String id, String image, String event_id) {
        this.id = id;
        this.image = image;
        this.event_id = event_id;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getEvent_id() {
        return event_id;
    }
}
