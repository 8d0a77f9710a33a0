package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A chat conversation stored in chatTable: its id, both parties, its last message and its type
 * ("", "dialog", "group" or "organizer"). The organizer takes part as user "0000".
 */
public class ChatRoom implements Serializable {

    private static final String ORGANIZER_ID = "0000";

    String id;
    String sender;
    String receiver;
    ChatMessage lastMessage;
    String type;

    public ChatRoom() {
    }

    public ChatRoom(String id, String sender, String receiver, ChatMessage lastMessage, String type) {
        this.id = id;
        this.sender = sender;
        this.receiver = receiver;
        this.lastMessage = lastMessage;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public String getType() {
        return type;
    }

    /**
     * True when the organizer ("0000") is the sender or the receiver.
     */
    public boolean isOrganizerRoom() {
        return ORGANIZER_ID.equals(sender) || ORGANIZER_ID.equals(receiver);
    }
}
