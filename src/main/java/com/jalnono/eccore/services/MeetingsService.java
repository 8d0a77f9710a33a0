/*
 * Fetches a user's confirmed one-to-one meetings at an event and stores them in the local
 * schedule. The event's day map is read from the database when the request is built. On success it
 * is passed, together with the parsed meetings, to ORMSchedule, after which the database is
 * exported and the listener receives the list. Both entry points lead to the same builder, and a
 * null listener is tolerated in every callback.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMSchedule;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Meeting;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class MeetingsService extends BaseService {

    /**
     * Delegates straight to getRequest without consulting any cache timestamp, so every call
     * yields a fresh request.
     */
    public static CustomJsonArrayRequestContext getCachedRequest(final Context context, final VolleyResponseListener responseListener, String eventId, User user) {
        return getRequest(context, responseListener, eventId,  user);
    }


    public static CustomJsonArrayRequestContext getRequest(final Context mContext, final VolleyResponseListener responseListener, String eventId, User user) {

        DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
        // Read at build time and captured by the callback, so days stored between building and the
        // response are not seen by the insert.
        HashMap<String, String> daysList = mDatabaseHandler.getHashDaysbyEventId(eventId);

        String url_local = "https://app.example/api/v1/onetoone/event_user_confirmed_meetings/" +
                "%s/%s";

        // user must be non-null, since getId() is dereferenced here before any request exists;
        // event "7" and user "15" give ".../event_user_confirmed_meetings/7/15".
        String url = String.format(url_local, eventId, user.getId());


        HashMap<String, String> tags = new HashMap<>();
        // A comma-separated field list; it reaches the request only through setParams, not through
        // the URL string.
        tags.put("fields", "attendance.user_id,attendance.id,users.public_account");

        CustomJsonArrayRequestContext customJsonArrayRequest = new CustomJsonArrayRequestContext(mContext, Request.Method.GET, url, null,
                responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // process meetings list
                try {

                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<Meeting>>() {
                    }.getType();

                    ArrayList<Meeting> meetings = gson.fromJson(response.toString(), listType);


                    ORMSchedule.getInstance(mContext).insertMeetingList(meetings, eventId, daysList);

                    Utils.exportDatabase(mContext);
                    // inserted into database
                    if (responseListener!=null)
                        responseListener.onResponse(meetings, 30);

                } catch (Exception e) {
                    Utils.printMessage(e.toString());
                    if (responseListener!=null) {
                        responseListener.onError(e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseListener != null) {
                    responseListener.onError(error.toString());
                }
            }
        });
        customJsonArrayRequest.setParams(tags);
        customJsonArrayRequest.setPriority(Request.Priority.HIGH);

        return customJsonArrayRequest;

    }
}
