package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A chat message as read from Firebase or from the last-message columns of chatTable.
 * timeStamp is the Firebase timeStamp value; topicId comes from the topic_id key.
 */
public class ChatMessage implements Serializable {

    String user;
    String message;
    Long timeStamp;
    boolean read;
    String topic;
    String topicId;

    public ChatMessage(String user, String message, Long timeStamp, boolean read, String topic, String topicId) {
        this.user = user;
        this.message = message;
        this.timeStamp = timeStamp;
        this.read = read;
        this.topic = topic;
        this.topicId = topicId;
    }

    public String getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public boolean isRead() {
        return read;
    }

    public String getTopic() {
        return topic;
    }

    public String getTopicId() {
        return topicId;
    }

    /**
     * Whether the message belongs in a list showing the given topic id: it needs a timestamp, and
     * a null topic id accepts every topic.
     */
    public boolean addMessageToAdapter(String topicId) {
        if (timeStamp == null) {
            return false;
        }
        return topicId == null || topicId.equals(this.topicId);
    }
}
