package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * An additional content tab of an event (HTML content with an optional header image), parsed by
 * Gson and stored in tabsTable.
 */
public class Tabs implements Serializable {

    String id;
    String eventId;
    String name;
    String header;
    String content;

    public Tabs() {
    }

    /**
     * Arguments follow the tabsTable column order.
     */
    public Tabs(String id, String eventId, String name, String header, String content) {
        this.id = id;
        this.eventId = eventId;
        this.name = name;
        this.header = header;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getHeaderImage() {
        return header;
    }

    public String getContent() {
        return content;
    }
}
