package com.jalnono.eccore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An exhibitor of an event, parsed by Gson (served as a speaker of type exhibitor unless the app
 * has an exhibitor area) and stored in exhibitorTable. The name is the first_name key.
 */
public class Exhibitor implements Serializable {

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
    String order;
    String numsession;
    String description;
    String rate;
    String twitter;
    String linkedin;
    String youtube;
    String instagram;
    String stand;
    String link;
    ArrayList<String> categories;

    public Exhibitor() {
    }

    /**
     * Arguments follow the exhibitorTable column order.
     */
    public Exhibitor(String first_name, String last_name, String role, String company, String photo_url, String email, String id, String type, String event_id, String languaje, String translation_of, String order, String numsession, String description, String rate, String twitter, String linkedin, String youtube, String instagram, String stand, String link) {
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
        this.twitter = twitter;
        this.linkedin = linkedin;
        this.youtube = youtube;
        this.instagram = instagram;
        this.stand = stand;
        this.link = link;
    }

    /**
     * Returns "" instead of null; the list adapter compares it with equals.
     */
    public String getName() {
        return first_name == null ? "" : first_name;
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

    public String getPhoto_url() {
        return photo_url;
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

    public String getOrder() {
        return order;
    }

    public String getDescription() {
        return description;
    }

    public String getRate() {
        return rate;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getInstagram() {
        return instagram;
    }

    /**
     * Returns "" instead of null; the list adapter compares it with equals.
     */
    public String getStand() {
        return stand == null ? "" : stand;
    }

    public String getLink() {
        return link;
    }

    /**
     * The category ids of the exhibitor; an empty list, never null.
     */
    public ArrayList<String> getCategories() {
        if (categories == null) {
            categories = new ArrayList<String>();
        }
        return categories;
    }

    /**
     * The company, or "" when there is none.
     */
    public String getCompanyString() {
        return company == null ? "" : company.trim();
    }

    /**
     * The role, or "" when there is none.
     */
    public String getRoleString() {
        return role == null ? "" : role.trim();
    }
}
