/*
 * Holds one process-wide AppToken that is built from fixed values on the first getInstance call.
 * The constructor is private, so getToken can only be reached after that call and always returns
 * the token.
 */
package com.jalnono.eccore.manager;

import com.jalnono.eccore.model.AppToken;

public class AppTokenManager {
    private static final AppTokenManager ourInstance = new AppTokenManager();
    private static AppToken mtoken;

    public static AppTokenManager getInstance() {
        if (mtoken == null){
            mtoken = new AppToken("com.example.eventapp","177","-1_" ,"android" ,"event");
        }
        return ourInstance;
    }

    private AppTokenManager() {
    }


    public AppToken getToken(){
        return mtoken;
    }
}
