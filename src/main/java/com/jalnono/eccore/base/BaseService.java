package com.jalnono.eccore.base;

import android.content.Context;

import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;

/**
 * What every service shares: the alerts shown when a request needs a logged-in attendee, the
 * language of a request and a timing log.
 */
public class BaseService {

    public static void showAlertUserLogged(String message, IUserRegistrationBack listener, Context context) {
        Utils.showAlertUserLogged(message, listener, context);
    }

    public static void showAlertNotAttendee(Context context) {
        Utils.showAlert(context.getString(R.string.not_attendee), context);
    }

    /**
     * The language query fragment of a request about the given event.
     */
    public static String getLanguage(Context context, String eventId) {
        return Utils.getLanguage(context);
    }

    /**
     * Logs how long the request with the given code took.
     */
    public static void howLong(Class<?> caller, int requestCode, long start, long end) {
        Utils.printMessageLog(caller.getSimpleName(), "request " + requestCode + " took " + (end - start) + " ms");
    }
}
