/*
 * Holds one beacon's identifiers and its event id as six strings, set once by the constructor and
 * read only through getters; the class has no setters.
 */
package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A beacon seen near the device, stored in beaconTable. uuidmm is "uuid_major_minor".
 */
public class Beacon implements Serializable {

    String uuid;
    String major;
    String minor;
    String id;
    String eventId;
    String uuidmm;

    /**
     * Arguments follow the beaconTable column order.
     */
    public Beacon(String uuid, String major, String minor, String id, String eventId, String uuidmm) {
        // Values are stored as given, with no null checks.
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.id = id;
        this.eventId = eventId;
        // Nothing here checks uuidmm against uuid, major and minor.
        this.uuidmm = uuidmm;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getId() {
        return id;
    }

    public String getEventId() {
        return eventId;
    }

    public String getUuidmm() {
        return uuidmm;
    }
}
