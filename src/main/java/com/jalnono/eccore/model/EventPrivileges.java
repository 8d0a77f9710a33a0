package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * Which buttons an event shows (favourites, rating, notes, LinkedIn), stored as 1/0 in
 * privilegesTable.
 */
public class EventPrivileges implements Serializable {

    boolean favs;
    boolean rate;
    boolean note;
    boolean linkedin;
    String eventId;

    public EventPrivileges() {
    }

    /**
     * ORMPrivileges passes privilegesTable columns favs, rate, note, linkedin, then eventId.
     */
    public EventPrivileges(boolean favs, boolean rate, boolean note, boolean linkedin, String eventId) {
        this.favs = favs;
        this.rate = rate;
        this.note = note;
        this.linkedin = linkedin;
        this.eventId = eventId;
    }

    public boolean getFavs() {
        return favs;
    }

    public boolean getRate() {
        return rate;
    }

    public boolean getNote() {
        return note;
    }

    public boolean getLinkedin() {
        return linkedin;
    }
}
