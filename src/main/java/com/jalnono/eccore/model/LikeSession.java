package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A favourite session, kept in sessionLikeTable.
 */
public class LikeSession implements Serializable {

    String event_session_id;

    public LikeSession(String event_session_id) {
        this.event_session_id = event_session_id;
    }

    public String getEventSessionId() {
        return event_session_id;
    }
}
