/*
 * Wraps one photo_url filled by Gson; the getter keeps values containing http, prefixes the events
 * host to other values and returns the host alone when null.
 */
package com.jalnono.eccore.model;

import com.google.gson.annotations.SerializedName;

public class photoUrl {
    @SerializedName("photo_url")
    String photo_url;

    public photoUrl(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getPhoto_url() {
        if(photo_url == null){
            return "https://events.example";
        }else{
            if(photo_url.contains("http")){
                return photo_url;
            }else{
                return "https://events.example" + photo_url;
            }
        }
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

}
