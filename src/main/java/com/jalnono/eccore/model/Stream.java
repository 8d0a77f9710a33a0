package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A stream (track) of the agenda, parsed by Gson and stored in streamTable. The DB columns
 * translationof, eventid and sorder hold translation_of, event_id and order.
 */
public class Stream implements Serializable {

    String id;
    String name;
    String color;
    String languaje;
    String translation_of;
    String event_id;
    String order;

    public Stream() {
    }

    /**
     * Arguments follow the streamTable column order.
     */
    public Stream(String id, String name, String color, String languaje, String translation_of, String event_id, String order) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.languaje = languaje;
        this.translation_of = translation_of;
        this.event_id = event_id;
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getLanguaje() {
        return languaje;
    }

    public String getTranslation_of() {
        return translation_of;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getOrder() {
        return order;
    }
}
