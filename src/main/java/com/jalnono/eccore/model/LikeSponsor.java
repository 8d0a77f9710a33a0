package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A favourite sponsor, kept in sponsorLikeTable and sent in the favourites sync.
 */
public class LikeSponsor implements Serializable {

    String sponsor_id;
    String user_id;

    public LikeSponsor(String sponsor_id) {
        this.sponsor_id = sponsor_id;
    }

    public LikeSponsor(String sponsor_id, String user_id) {
        this.sponsor_id = sponsor_id;
        this.user_id = user_id;
    }

    public String getSponsorId() {
        return sponsor_id;
    }
}
