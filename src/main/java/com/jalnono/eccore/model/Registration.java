package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * One question of an attendee's registration form with the answer given, parsed by Gson and
 * stored in registrationTable.
 */
public class Registration implements Serializable {

    String id;
    String question;
    String type;
    String language;
    String response;
    String attendeId;

    public Registration() {
    }

    /**
     * Arguments follow the registrationTable column order.
     */
    public Registration(String id, String question, String type, String language, String response, String attendeId) {
        this.id = id;
        this.question = question;
        this.type = type;
        this.language = language;
        this.response = response;
        this.attendeId = attendeId;
    }

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }

    public String getResponse() {
        return response;
    }
}
