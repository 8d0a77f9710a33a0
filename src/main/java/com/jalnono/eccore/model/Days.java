package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A day of an event with its opening and closing hours, parsed by Gson and stored in dayTable.
 */
public class Days implements Serializable {

    String id;
    String opening;
    String closing;
    String event_id;
    String day;

    public Days() {
    }

    /**
     * Arguments follow the dayTable column order.
     */
    public Days(String id, String opening, String closing, String event_id, String day) {
        this.id = id;
        this.opening = opening;
        this.closing = closing;
        this.event_id = event_id;
        this.day = day;
    }

    public String getId() {
        return id;
    }

    public String getOpening() {
        return opening;
    }

    public String getClosing() {
        return closing;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getDay() {
        return day;
    }
}
