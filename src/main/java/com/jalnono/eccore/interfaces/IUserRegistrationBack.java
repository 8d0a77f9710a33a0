package com.jalnono.eccore.interfaces;

import android.content.Context;

import java.io.Serializable;

public interface IUserRegistrationBack extends Serializable {
    /**
     * Asks the implementer to take the user to login or registration.
     */
    public void onUserRegistrationRequest(Context context);

    public void onUserRegistrationRequestWithEventId(Context context, String eventId);
}
