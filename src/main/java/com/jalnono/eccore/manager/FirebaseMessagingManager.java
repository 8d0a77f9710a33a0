package com.jalnono.eccore.manager;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jalnono.eccore.database.ORMFirebaseSuscription;

/**
 * Push topics: the user, the event, and the user's ticket, attendance and delegate category in an
 * event. Every topic subscribed is kept in the database so that logout can leave them all.
 */
public class FirebaseMessagingManager {

    private static FirebaseMessagingManager ourInstance = new FirebaseMessagingManager();

    private FirebaseMessagingManager() {
    }

    public static FirebaseMessagingManager getInstance() {
        return ourInstance;
    }

    public static String getUserTopic(String userId) {
        return "user_" + userId;
    }

    public static String getEventTopic(String eventId) {
        return "event_" + eventId;
    }

    public static String getPublicEventTopic(String eventId) {
        return "public_event_" + eventId;
    }

    public static String getTicketTopic(String eventId, String ticketId) {
        return "event_" + eventId + "_ticket_" + ticketId;
    }

    public static String getAttendeeTopic(String eventId, String attendeeId) {
        return "event_" + eventId + "_attendee_" + attendeeId;
    }

    public static String getDelegateTopic(String eventId, String categoryId) {
        return "event_" + eventId + "_delegate_" + categoryId;
    }

    public void suscribreToTopic(String topic, Context context) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        if (!ORMFirebaseSuscription.getInstance(context).isSuscribedTo(topic)) {
            ORMFirebaseSuscription.getInstance(context).insertSuscription(topic);
        }
    }

    public void unSubscribreToTopic(String topic, Context context) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        ORMFirebaseSuscription.getInstance(context).deleteSubscription(topic);
    }

    /**
     * Leaves every topic subscribed, except the public event topics, which need no login.
     */
    public void unSubscribreToAllEvents(Context context) {
        for (String topic : ORMFirebaseSuscription.getInstance(context).getSuscriptions()) {
            if (!topic.startsWith("public_event_")) {
                unSubscribreToTopic(topic, context);
            }
        }
    }
}
