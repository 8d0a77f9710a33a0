/*
 * Holds one attendee as 22 strings, with no parsing or validation. The no-argument constructor
 * leaves every field null so they can be filled reflectively; the long constructor assigns each
 * parameter to the same-named field. Plain getters return stored values unchanged, null included.
 * The display helpers at the end trim and map null to "", and both name orders go through
 * joinNames, so a missing or blank part is skipped the same way.
 */
package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * An attendee of an event, parsed by Gson from the attendees endpoint and stored in
 * attendeesTable. Field names are the JSON keys; the DB column public_profile holds
 * public_account and longbio holds long_bio.
 */
public class Attendee implements Serializable {

    /**
     * Every field, dates and flags included, is a String, so values such as confirmed or updated
     * are kept exactly as received.
     */
    String eventId;
    String guest_of;
    String ticket_id;
    String first_name;
    String last_name;
    String role;
    String company;
    String photo_url;
    String email;
    String user_id;
    String id;
    String confirmed;
    String updated;
    String qr_code;
    String category_id;
    String motto;
    String long_bio;
    String public_account;
    String linkedin_url;
    String twitter_user;
    String facebook_url;
    String googleplus_url;

    /**
     * Leaves all fields null until something fills them.
     */
    public Attendee() {
    }

    /**
     * Arguments follow the attendeesTable column order, as ORMAttendee reads them.
     */
    public Attendee(String eventId, String guest_of, String ticket_id, String first_name, String last_name, String role, String company, String photo_url, String email, String user_id, String id, String confirmed, String updated, String qr_code, String category_id, String motto, String long_bio, String public_account, String linkedin_url, String twitter_user, String facebook_url, String googleplus_url) {
        // Every parameter is a String, so a call with arguments in the wrong order still compiles
        // and silently stores values in the wrong fields.
        this.eventId = eventId;
        this.guest_of = guest_of;
        this.ticket_id = ticket_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.role = role;
        this.company = company;
        this.photo_url = photo_url;
        this.email = email;
        this.user_id = user_id;
        this.id = id;
        this.confirmed = confirmed;
        this.updated = updated;
        this.qr_code = qr_code;
        this.category_id = category_id;
        this.motto = motto;
        this.long_bio = long_bio;
        this.public_account = public_account;
        this.linkedin_url = linkedin_url;
        this.twitter_user = twitter_user;
        this.facebook_url = facebook_url;
        this.googleplus_url = googleplus_url;
    }

    public String getGuest_of() {
        return guest_of;
    }

    public String getTicket_id() {
        return ticket_id;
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

    public String getPhoto_url() {
        return photo_url;
    }

    public String getEmail() {
        return email;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getId() {
        return id;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public String getUpdated() {
        return updated;
    }

    public String getQr_code() {
        return qr_code;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getMotto() {
        return motto;
    }

    public String getLong_bio() {
        return long_bio;
    }

    public String getPublic_account() {
        return public_account;
    }

    /**
     * The social getters have names that differ from their fields; this one returns linkedin_url.
     */
    public String getLinkedin() {
        return linkedin_url;
    }

    public String getAttendeeTwitter() {
        return twitter_user;
    }

    public String getAttendeeFacebook() {
        return facebook_url;
    }

    public String getAttendeeGoogleplus() {
        return googleplus_url;
    }

    /**
     * "First Last", skipping a missing part; "" when both are missing. Never null.
     */
    public String getFullName() {
        return joinNames(first_name, last_name);
    }

    /**
     * "Last First", skipping a missing part; "" when both are missing. Never null.
     */
    public String getFullNameLastNameFirst() {
        return joinNames(last_name, first_name);
    }

    /**
     * The company, or "" when there is none.
     */
    public String getCompanyString() {
        // Only leading and trailing whitespace is removed, so a company of "  " yields "".
        return company == null ? "" : company.trim();
    }

    /**
     * The role, or "" when there is none.
     */
    public String getRoleString() {
        return role == null ? "" : role.trim();
    }

    /**
     * Trims both parts and treats null as "". It returns the non-empty part alone, or both joined
     * by one space. For example, " Ana " and null give "Ana"; "Ana" and "Ruiz" give "Ana Ruiz", or
     * "Ruiz Ana" when called in last-name-first order.
     */
    private static String joinNames(String first, String second) {
        String a = first == null ? "" : first.trim();
        String b = second == null ? "" : second.trim();
        // The check runs after trimming, so a whitespace-only name counts as missing and adds no
        // stray space.
        if (a.equals("")) {
            return b;
        }
        if (b.equals("")) {
            return a;
        }
        // Only the outer whitespace of each part is trimmed; spaces inside a part, as in "De la
        // Cruz", are kept.
        return a + " " + b;
    }
}
