package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * Gson body of the login and profile replies: {"user": {...}, "user_token": "..."}.
 */
public class UserInfo implements Serializable {

    User user;
    String user_token;

    public UserInfo() {
    }

    public User getUser() {
        return user;
    }

    public String getUser_token() {
        return user_token;
    }
}
