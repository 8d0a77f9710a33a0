/*
 * Holds one speaker record, filled either by Gson through the empty constructor or from a
 * ponentsTable row through the full constructor, which assigns every field one to one. Most
 * getters return their field untouched, so the result may be null. getPhoto_url, getFullName,
 * getCompanyString and getRoleString never return null, so callers can use equals on them without
 * a null check. No shown code changes a Ponent after it is built.
 */
package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A speaker of an event, parsed by Gson from the speakers endpoint and stored in ponentsTable.
 * The DB columns eventId, language and porder hold event_id, languaje and order.
 */
public class Ponent implements Serializable {

    String first_name;
    String last_name;
    String role;
    String company;
    String photo_url;
    String email;
    String id;
    String type;
    String event_id;
    String languaje;
    String translation_of;
    /**
     * order, numsession and rate stay strings as received, so a caller that sorts or counts by
     * them has to parse them and handle null or non-numeric text.
     */
    String order;
    String numsession;
    String description;
    String rate;
    String link;
    String facebook_url;
    String youtube_url;
    String instagram_url;
    String twitter_url;
    String linkedin_url;
    /**
     * Only stored and passed through the constructor; getFullName builds its result from
     * first_name and last_name, not from this field.
     */
    String fullname;

    /**
     * Gson uses this and then sets each field from the JSON key of the same name, so renaming a
     * field changes which key it reads.
     */
    public Ponent() {
    }

    /**
     * Arguments follow the ponentsTable column order.
     */
    public Ponent(String first_name, String last_name, String role, String company, String photo_url, String email, String id, String type, String event_id, String languaje, String translation_of, String order, String numsession, String description, String rate, String link, String facebook_url, String youtube_url, String instagram_url, String twitter_url, String linkedin_url, String fullname) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.role = role;
        this.company = company;
        this.photo_url = photo_url;
        this.email = email;
        this.id = id;
        this.type = type;
        this.event_id = event_id;
        this.languaje = languaje;
        this.translation_of = translation_of;
        this.order = order;
        this.numsession = numsession;
        this.description = description;
        this.rate = rate;
        this.link = link;
        this.facebook_url = facebook_url;
        this.youtube_url = youtube_url;
        this.instagram_url = instagram_url;
        this.twitter_url = twitter_url;
        this.linkedin_url = linkedin_url;
        this.fullname = fullname;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getRole() {
        return role;
    }

    public String getCompany() {
        return company;
    }

    /**
     * Returns "" instead of null; the list adapters compare it with equals.
     */
    public String getPhoto_url() {
        // When photo_url is null the caller gets "", so equals("") tests for a missing photo
        // without a null check.
        return photo_url == null ? "" : photo_url;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getLanguaje() {
        return languaje;
    }

    public String getTranslation_of() {
        return translation_of;
    }

    public String getOrder() {
        return order;
    }

    public String getDescription() {
        return description;
    }

    public String getRate() {
        return rate;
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

    /**
     * "First Last", skipping a missing part; "" when both are missing. Never null.
     */
    public String getFullName() {
        // Each part is trimmed first, so " Ana " becomes "Ana", and a part of only spaces counts
        // as missing, the same as null.
        String first = first_name == null ? "" : first_name.trim();
        String last = last_name == null ? "" : last_name.trim();
        if (first.equals("")) {
            return last;
        }
        if (last.equals("")) {
            return first;
        }
        // When both parts are present, "Ana" and "Ruiz" give "Ana Ruiz", with one space between
        // them.
        return first + " " + last;
    }

    /**
     * The company, or "" when there is none.
     */
    public String getCompanyString() {
        // The value is trimmed as well, so a company of only spaces yields "".
        return company == null ? "" : company.trim();
    }

    /**
     * The role, or "" when there is none.
     */
    public String getRoleString() {
        return role == null ? "" : role.trim();
    }
}
