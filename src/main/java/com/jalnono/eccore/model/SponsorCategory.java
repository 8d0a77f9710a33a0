package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A sponsor category of an event, parsed by Gson and stored in sponsorCatTable (columns id,
 * event_id, ame, translateof, where ame holds the name).
 */
public class SponsorCategory implements Serializable {

    String id;
    String event_id;
    String name;
    String translateof;

    public SponsorCategory() {
    }

    /**
     * Arguments follow the sponsorCatTable column order.
     */
    public SponsorCategory(String id, String event_id, String name, String translateof) {
        this.id = id;
        this.event_id = event_id;
        this.name = name;
        this.translateof = translateof;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
