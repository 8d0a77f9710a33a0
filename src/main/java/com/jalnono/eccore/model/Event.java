/*
 * Holds one catalogue event as nineteen plain strings with no logic of its own. Gson fills a blank
 * instance through the no-arg constructor, the table reader uses the nineteen-argument
 * constructor, and everything else only reads through getters. No field is parsed, validated or
 * defaulted here, so dates, coordinates and flags stay text and any of them may be null.
 */
package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * An event of the catalogue, parsed by Gson from the events endpoint, kept as JSON in the
 * preferences and stored in eventsTable (columns ownerId, startTime, endTime, webSite,
 * venueAddress, venueName, language and categoriId hold owner_id, start_time, end_time, web_site,
 * venue_address, venue_name, default_languaje and category_id).
 */
public class Event implements Serializable {

    /**
     * Field names are the JSON keys Gson reads, since none carries a SerializedName annotation;
     * renaming one silently drops that value from parsed events.
     */
    String id;
    String owner_id;
    String title;
    String description;
    String image;
    String start_time;
    String end_time;
    String web_site;
    String closed;
    String timezone;
    String venue_address;
    String venue_name;
    String latitude;
    String longitude;
    /**
     * Spelled languaje, as in its getter; eventsTable keeps it in the language column.
     */
    String default_languaje;
    String url;
    String isprivate;
    String category_id;
    /**
     * Unlike the other multiword fields it is camelCase, so its JSON key is twitterTag.
     */
    String twitterTag;

    public Event() {
    }

    /**
     * Arguments follow the eventsTable column order.
     */
    public Event(String id, String owner_id, String title, String description, String image, String start_time, String end_time, String web_site, String closed, String timezone, String venue_address, String venue_name, String latitude, String longitude, String default_languaje, String url, String isprivate, String category_id, String twitterTag) {
        // Every parameter is a String, so arguments passed out of column order still compile and
        // land in the wrong fields.
        this.id = id;
        this.owner_id = owner_id;
        this.title = title;
        this.description = description;
        this.image = image;
        this.start_time = start_time;
        this.end_time = end_time;
        this.web_site = web_site;
        this.closed = closed;
        this.timezone = timezone;
        this.venue_address = venue_address;
        this.venue_name = venue_name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.default_languaje = default_languaje;
        this.url = url;
        this.isprivate = isprivate;
        this.category_id = category_id;
        this.twitterTag = twitterTag;
    }

    public String getId() {
        return id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getWeb_site() {
        return web_site;
    }

    /**
     * Returned as raw text; callers decide what counts as closed.
     */
    public String getClosed() {
        return closed;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getVenue_address() {
        return venue_address;
    }

    public String getVenue_name() {
        return venue_name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDefault_languaje() {
        return default_languaje;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Raw text as well, not a boolean.
     */
    public String getIsprivate() {
        return isprivate;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getTwitterTag() {
        return twitterTag;
    }
}
