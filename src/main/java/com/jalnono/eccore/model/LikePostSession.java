package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A session id in the favourites sync body (pending additions or removals).
 */
public class LikePostSession implements Serializable {

    String session_id;

    public LikePostSession(String session_id) {
        this.session_id = session_id;
    }

    public String getSession_id() {
        return session_id;
    }
}
