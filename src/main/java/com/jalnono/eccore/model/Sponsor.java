package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A sponsor of an event, parsed by Gson and stored in sponsorTable (whose id column is named ig
 * and whose priorityType column holds type). A Sponsor built with isSection true is only a
 * category header row of the sponsor lists, carrying the category name as its title.
 */
public class Sponsor implements Serializable {

    private static final String HOST = "https://events.example";

    String id;
    String eventId;
    String title;
    String image;
    String link;
    String facebook_url;
    String youtube_url;
    String instagram_url;
    String twitter_url;
    String linkedin_url;
    String priority;
    String categoryId;
    String type;
    String description;
    boolean isSection;

    public Sponsor() {
    }

    /**
     * Arguments follow the sponsorTable column order.
     */
    public Sponsor(String id, String eventId, String title, String image, String link, String facebook_url, String youtube_url, String instagram_url, String twitter_url, String linkedin_url, String priority, String categoryId, String type, String description) {
        this.id = id;
        this.eventId = eventId;
        this.title = title;
        this.image = image;
        this.link = link;
        this.facebook_url = facebook_url;
        this.youtube_url = youtube_url;
        this.instagram_url = instagram_url;
        this.twitter_url = twitter_url;
        this.linkedin_url = linkedin_url;
        this.priority = priority;
        this.categoryId = categoryId;
        this.type = type;
        this.description = description;
    }

    /**
     * A header row for the sponsor lists.
     */
    public Sponsor(String title, boolean isSection) {
        this.title = title;
        this.isSection = isSection;
    }

    public String getId() {
        return id;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * Returns "" instead of null; the list adapters compare it with equals.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    /**
     * Null or empty yields the site root, which the adapters treat as "no image". Values
     * containing "http" are returned as they are, and others get the site root prefixed.
     */
    public String getImage() {
        if (image == null || image.equals("")) {
            return HOST;
        }
        return image.contains("http") ? image : HOST + image;
    }

    public String getLink() {
        return link;
    }

    public String getFacebook_url() {
        return facebook_url;
    }

    public String getYoutube_url() {
        return youtube_url;
    }

    public String getInstagram_url() {
        return instagram_url;
    }

    public String getTwitter_url() {
        return twitter_url;
    }

    public String getLinkedin_url() {
        return linkedin_url;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * Returns "" instead of null; the list adapter compares it with equals.
     */
    public String getCategoryId() {
        return categoryId == null ? "" : categoryId;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSection() {
        return isSection;
    }
}
