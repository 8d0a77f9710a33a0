package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A lead: an attendee scanned by the user, with a rating and a note. Parsed by Gson from the
 * leads endpoint and stored in leadsTable.
 */
public class Lead implements Serializable {

    String id;
    String user_id;
    String attendee_id;
    String rate;
    String note;

    public Lead() {
    }

    /**
     * ORMleads passes leadsTable columns id, userId, attendeeId, rate and note in this order.
     */
    public Lead(String id, String user_id, String attendee_id, String rate, String note) {
        this.id = id;
        this.user_id = user_id;
        this.attendee_id = attendee_id;
        this.rate = rate;
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getAttendeeId() {
        return attendee_id;
    }

    public String getRate() {
        return rate;
    }

    /**
     * Returns "" instead of null; the leads list compares it with equals.
     */
    public String getNote() {
        return note == null ? "" : note;
    }
}
