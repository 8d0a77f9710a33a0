package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A group chat the attendee belongs to, parsed by Gson and stored in chatGrupalTable.
 */
public class ChatGroup implements Serializable {

    String id;
    String name;
    String imageUrl;
    String eventId;
    String attendeeId;

    public ChatGroup() {
    }

    /**
     * Arguments follow the chatGrupalTable column order.
     */
    public ChatGroup(String id, String name, String imageUrl, String eventId, String attendeeId) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.eventId = eventId;
        this.attendeeId = attendeeId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
