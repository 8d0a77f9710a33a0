package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * The other party of a one-to-one meeting, as memberTable holds it (its userIs column holds
 * userId).
 */
public class MeetingMember implements Serializable {

    String meetingId;
    String firstName;
    String lastName;
    String userId;
    String company;
    String role;
    String photo;

    /**
     * Arguments follow the memberTable column order.
     */
    public MeetingMember(String meetingId, String firstName, String lastName, String userId, String company, String role, String photo) {
        this.meetingId = meetingId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userId = userId;
        this.company = company;
        this.role = role;
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * "First Last", skipping a missing part; "" when both are missing. Never null.
     */
    public String getFullName() {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        if (first.equals("")) {
            return last;
        }
        if (last.equals("")) {
            return first;
        }
        return first + " " + last;
    }

    public String getRole() {
        return role;
    }

    public String getCompany() {
        return company;
    }
}
