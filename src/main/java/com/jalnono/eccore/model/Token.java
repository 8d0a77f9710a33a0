package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * Gson body of the OAuth token reply; only access_token is kept (tokenTable).
 */
public class Token implements Serializable {

    String access_token;

    public Token() {
    }

    public String getAccess_token() {
        return access_token;
    }
}
