/*
 * Holds one user profile as Gson maps it from JSON, with every value kept as a String, and is
 * Serializable because all its fields are Strings. Annotated fields take their JSON keys from
 * @SerializedName, and the rest are matched by their own names or set through the constructor and
 * setters. Setters store values unchanged. Several getters turn a null into an empty string,
 * either through isNotNull or inline, so callers can read id, username, email, company, role,
 * location and qr without null checks. getPhoto_url rewrites the stored path into an absolute
 * address on the events host.
 */
package com.jalnono.eccore.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    @SerializedName("id")
    String id;
    @SerializedName("username")
    String username;
    @SerializedName("email")
    String email;
    @SerializedName("forgotten_password_time")
    String forgotten_password_time;
    @SerializedName("created_on")
    String created_on;
    @SerializedName("last_login")
    String last_login;
    @SerializedName("active")
    String active;
    @SerializedName("linkedin_id")
    String linkedin_id;
    @SerializedName("twitter_id")
    String twitter_id;
    @SerializedName("moderate")
    String moderate;
    @SerializedName("user_alias")
    String user_alias;
    @SerializedName("first_name")
    String first_name;
    @SerializedName("last_name")
    String last_name;
    @SerializedName("role")
    String role;
    @SerializedName("company")
    String company;
    @SerializedName("linkedin_url")
    String linkedin_url;
    @SerializedName("twitter_user")
    String twitter_user;
    @SerializedName("public_account")
    String public_account;
    @SerializedName("facebook_url")
    String facebook_url;
    @SerializedName("googleplus_url")
    String googleplus_url;
    @SerializedName("site_url")
    String site_url;
    @SerializedName("photo_url")
    String photo_url;
    @SerializedName("motto")
    String motto;
    @SerializedName("longitude")
    String longitude;
    @SerializedName("latitude")
    String latitude;
    @SerializedName("long_bio")
    String long_bio;
    /**
     * With no annotation, Gson uses the field name itself, qr, as the JSON key; getQr turns a
     * missing value into an empty string.
     */
    String qr;
    /**
     * The JSON key is userToken, not the snake_case field name, so a reply carrying user_token
     * leaves this field null.
     */
    @SerializedName("userToken")
    String user_token;
    @SerializedName("phone")
    String phone;

    /**
     * These three have no annotation either, so Gson matches them by field name; they can also be
     * set through the constructor and setters.
     */
    String eventLoggedIn;
    String delegateType;
    String ticketId;

    /**
     * Parameter order differs from field order: user_token comes before qr, and ticketId before
     * delegateType, so positional callers must follow this signature, not the field list. Every
     * argument is stored as given, nulls included.
     */
    public User(String id, String username, String email, String forgotten_password_time, String created_on, String last_login, String active, String linkedin_id, String twitter_id, String moderate, String user_alias, String first_name, String last_name, String role, String company, String linkedin_url, String twitter_user, String public_account, String facebook_url, String googleplus_url, String site_url, String photo_url, String motto, String longitude, String latitude, String long_bio, String user_token, String qr, String phone, String eventLoggedIn, String ticketId, String delegateType) {
        this.id = id;
        this.username = username;
        this.email = email;
        this.forgotten_password_time = forgotten_password_time;
        this.created_on = created_on;
        this.last_login = last_login;
        this.active = active;
        this.linkedin_id = linkedin_id;
        this.twitter_id = twitter_id;
        this.moderate = moderate;
        this.user_alias = user_alias;
        this.first_name = first_name;
        this.last_name = last_name;
        this.role = role;
        this.company = company;
        this.linkedin_url = linkedin_url;
        this.twitter_user = twitter_user;
        this.public_account = public_account;
        this.facebook_url = facebook_url;
        this.googleplus_url = googleplus_url;
        this.site_url = site_url;
        this.photo_url = photo_url;
        this.motto = motto;
        this.longitude = longitude;
        this.latitude = latitude;
        this.long_bio = long_bio;
        this.qr = qr;
        this.user_token = user_token;
        this.phone = phone;
        this.eventLoggedIn = eventLoggedIn;
        this.delegateType = delegateType;
        this.ticketId = ticketId;
    }

    public String getActive() {
        return active;
    }

    /**
     * Returns an empty string for a null company, the same result isNotNull would give.
     */
    public String getCompany() {
        String result = "";
        if (company != null) {
            result = company;
        }

        return result;
    }

    public String getCreated_on() {
        return created_on;
    }

    public String getDelegateType() {
        return delegateType;
    }

    /**
     * Email, id, username, last_login and forgotten_password_time go through isNotNull, so they
     * never return null, while plain getters such as getFirst_name may.
     */
    public String getEmail() {
        return isNotNull(email);
    }

    /**
     * Unlike the isNotNull getters, this one returns null when the field is null; the reassignment
     * only runs for a non-null value and stores it unchanged.
     */
    public String getEventLoggedIn() {
        if(eventLoggedIn != null){
            eventLoggedIn = isNotNull(eventLoggedIn);
        }
        return eventLoggedIn;
    }

    public String getFacebook_url() {
        return facebook_url;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getForgotten_password_time() {
        return isNotNull(forgotten_password_time);
    }

    public String getGoogleplus_url() {
        return googleplus_url;
    }

    public String getId() {
        return isNotNull(id);
    }

    public String getLast_login() {
        return isNotNull(last_login);
    }

    public String getLast_name() {
        return last_name;
    }

    /**
     * Latitude and longitude read as "" when unset, so callers get an empty string rather than
     * null.
     */
    public String getLatitude() {
        if(latitude == null){
            return "";
        }
        return latitude;
    }

    public String getLinkedin_id() {
        return linkedin_id;
    }

    public String getLinkedin_url() {
        return linkedin_url;
    }

    public String getLong_bio() {
        return long_bio;
    }

    public String getLongitude() {
        if(longitude == null){
           return "";
        }
        return longitude;
    }

    public String getModerate() {
        return moderate;
    }

    public String getMotto() {
        return motto;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto_url() {
        // A null path, or one containing /img/user2.png, yields the bare events host; otherwise
        // any value containing http anywhere is taken as already absolute.
        if(photo_url != null && !photo_url.contains("/img/user2.png")) {
            if(photo_url.contains("http")){
                return photo_url;
            }else {
                return "https://events.example" + photo_url;
            }
        }else{
            return "https://events.example";
        }
    }

    public String getPublic_account() {
        return public_account;
    }

    /**
     * Unlike the other getters, this one writes back: a null qr is replaced by "" in the field
     * itself, so later serialisation of this object sees "" rather than null.
     */
    public String getQr() {
        if(qr == null){
            qr = "";
        }
        return qr;
    }

    public String getRole() {
        return role != null ? role : "";
    }

    public String getSite_url() {
        return site_url;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getTwitter_id() {
        return twitter_id;
    }

    public String getTwitter_user() {
        return twitter_user;
    }

    public String getUser_alias() {
        return user_alias;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getUsername() {
        return isNotNull(username);
    }

    /**
     * Public null-to-empty helper used by the getters above: returns mText itself when non-null,
     * otherwise ""; it never trims or inspects the content.
     */
    public String isNotNull(String mText)
    {
        String temp = "";
        if(mText != null)
            temp = mText;
        return temp;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public void setDelegateType(String delegateType) {
        this.delegateType = delegateType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEventLoggedIn(String eventLoggedIn) {
        this.eventLoggedIn = eventLoggedIn;
    }

    public void setFacebook_url(String facebook_url) {
        this.facebook_url = facebook_url;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setForgotten_password_time(String forgotten_password_time) {
        this.forgotten_password_time = forgotten_password_time;
    }

    public void setGoogleplus_url(String googleplus_url) {
        this.googleplus_url = googleplus_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLinkedin_id(String linkedin_id) {
        this.linkedin_id = linkedin_id;
    }

    public void setLinkedin_url(String linkedin_url) {
        this.linkedin_url = linkedin_url;
    }

    public void setLong_bio(String long_bio) {
        this.long_bio = long_bio;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setModerate(String moderate) {
        this.moderate = moderate;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public void setPublic_account(String public_account) {
        this.public_account = public_account;
    }

    /**
     * Stores the value as given; a null here is converted to "" only on the next getQr call.
     */
    public void setQr(String qr) {
        this.qr = qr;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSite_url(String site_url) {
        this.site_url = site_url;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setTwitter_id(String twitter_id) {
        this.twitter_id = twitter_id;
    }

    public void setTwitter_user(String twitter_user) {
        this.twitter_user = twitter_user;
    }

    public void setUser_alias(String user_alias) {
        this.user_alias = user_alias;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
