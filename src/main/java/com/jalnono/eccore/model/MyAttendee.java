package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * The logged-in user's own attendance in an event: the ticket and category ids that are copied
 * into userTable (ticketId and delegateId).
 */
public class MyAttendee implements Serializable {

    String ticketId;
    String categoryId;

    public MyAttendee(String ticketId, String categoryId) {
        this.ticketId = ticketId;
        this.categoryId = categoryId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
