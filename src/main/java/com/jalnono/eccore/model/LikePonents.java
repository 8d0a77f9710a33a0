package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A favourite speaker, kept in speakerLikeTable and sent in the favourites sync.
 */
public class LikePonents implements Serializable {

    String event_speaker_id;
    String user_id;

    public LikePonents(String event_speaker_id) {
        this.event_speaker_id = event_speaker_id;
    }

    public LikePonents(String event_speaker_id, String user_id) {
        this.event_speaker_id = event_speaker_id;
        this.user_id = user_id;
    }

    public String getEventSpeakerId() {
        return event_speaker_id;
    }
}
