package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * An advertising banner of an event, parsed by Gson and stored in bannerTable. The banner
 * rotation waits getTimePreviewLong() milliseconds before showing the next one.
 */
public class Banner implements Serializable {

    /**
     * Used when timePreview is missing or not a positive number, so the rotation never spins.
     */
    private static final long DEFAULT_TIME_PREVIEW = 5000L;

    String imagePath;
    String timePreview;
    String timeRotation;
    String type;
    String id;
    String eventId;

    public Banner() {
    }

    /**
     * ORMBanner passes bannerTable columns 0-3, then column 5 (id) and column 4 (eventId).
     */
    public Banner(String imagePath, String timePreview, String timeRotation, String type, String id, String eventId) {
        this.imagePath = imagePath;
        this.timePreview = timePreview;
        this.timeRotation = timeRotation;
        this.type = type;
        this.id = id;
        this.eventId = eventId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getTimePreview() {
        return timePreview;
    }

    public String getTimeRotation() {
        return timeRotation;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * timePreview as a number of milliseconds, or 5000 when it is missing, not a number or not
     * positive.
     */
    public long getTimePreviewLong() {
        try {
            long value = Long.parseLong(timePreview.trim());
            return value > 0 ? value : DEFAULT_TIME_PREVIEW;
        } catch (RuntimeException e) {
            return DEFAULT_TIME_PREVIEW;
        }
    }
}
