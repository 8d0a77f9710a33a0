package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A favourite attendee, kept in attendeeLikeTable and sent in the favourites sync. The id is the
 * attendee's user id.
 */
public class LikeAttendees implements Serializable {

    String event_attendee_id;
    String user_id;

    public LikeAttendees(String event_attendee_id) {
        this.event_attendee_id = event_attendee_id;
    }

    public LikeAttendees(String event_attendee_id, String user_id) {
        this.event_attendee_id = event_attendee_id;
        this.user_id = user_id;
    }

    public String getEventAttendeeId() {
        return event_attendee_id;
    }
}
