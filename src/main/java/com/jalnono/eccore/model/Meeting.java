package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A confirmed one-to-one meeting of the user, parsed by Gson from the onetoone endpoint.
 * ORMSchedule stores it as a session (sessionTable) and its other party as a member
 * (memberTable); day is the date looked up in dayTable.
 */
public class Meeting implements Serializable {

    String id;
    String day;
    String opening;
    String closing;
    String title;
    String description;
    String room;
    String first_name;
    String last_name;
    String user_id;
    String company;
    String role;
    String photo_url;

    public Meeting() {
    }

    public String getId() {
        return id;
    }

    public String getDay() {
        return day;
    }

    public String getOpening() {
        return opening;
    }

    public String getClosing() {
        return closing;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getRoom() {
        return room;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getCompany() {
        return company;
    }

    public String getRole() {
        return role;
    }

    public String getPhoto_url() {
        return photo_url;
    }
}
