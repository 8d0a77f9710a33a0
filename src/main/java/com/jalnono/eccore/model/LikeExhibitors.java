package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A favourite exhibitor, kept in exhibitorLikeTable. Exhibitors are served as speakers, so the
 * id key is the speaker one.
 */
public class LikeExhibitors implements Serializable {

    String event_speaker_id;

    public LikeExhibitors(String event_speaker_id) {
        this.event_speaker_id = event_speaker_id;
    }

    public String getEventSpeakerId() {
        return event_speaker_id;
    }
}
