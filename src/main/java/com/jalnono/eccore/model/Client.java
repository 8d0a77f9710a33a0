package com.jalnono.eccore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The app configuration returned by the apps endpoint (Gson): the per-event configs, the
 * client-wide style and the app-level flags.
 */
public class Client implements Serializable {

    ArrayList<EventConfig> eventsConfig;
    EventStyle style;
    boolean privateApp;
    boolean hasCategories;

    public Client() {
    }

    /**
     * The same mutable list on every call (ORMConfig appends the default entry to it); empty,
     * never null.
     */
    public ArrayList<EventConfig> getEventsConfig() {
        if (eventsConfig == null) {
            eventsConfig = new ArrayList<EventConfig>();
        }
        return eventsConfig;
    }

    public EventStyle getStyle() {
        return style;
    }

    public boolean isPrivateApp() {
        return privateApp;
    }

    public boolean isHasCategories() {
        return hasCategories;
    }
}
