package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A chat message queued in chatToSendTable until it can be sent.
 */
public class MessageToSend implements Serializable {

    String topic;
    String body;
    String eventId;

    /**
     * Arguments follow the chatToSendTable column order.
     */
    public MessageToSend(String topic, String body, String eventId) {
        this.topic = topic;
        this.body = body;
        this.eventId = eventId;
    }
}
