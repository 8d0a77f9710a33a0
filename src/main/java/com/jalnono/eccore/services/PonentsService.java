/*
 * Builds GET requests for an event's speaker data: the speakers of a session, the sessions of a
 * speaker, and the full speaker list. Each request parses the JSON array with Gson and stores the
 * result through DatabaseHandler before passing the list to the listener. Parse or storage errors
 * and network errors go to onError. The first two builders need a non-null listener, while
 * getShortRequest accepts null, and the caller queues the returned request.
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
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.model.SessionPonent;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PonentsService extends BaseService {
    /**
     * Event "4" and session "11" request ".../events/4/sessions/11/speakers", and the rows are
     * saved under both ids.
     */
    public static CustomJsonArrayRequestContext getPonentsOfSession(final Context context, final VolleyResponseListener responseListener, final String mEventId, final String mSessionId) {

        // Created at build time and captured by the listener, which uses it for the insert.
        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);


        String url = String.format("https://app.example/api/v1/events/%s/sessions/%s/speakers", mEventId, mSessionId);

        CustomJsonArrayRequestContext customJsonArrayRequest = new CustomJsonArrayRequestContext(context, Request.Method.GET, url, null,
                responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // process ponents list
                try {
                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<Ponent>>() {}.getType();

                    // The TypeToken lets Gson build Ponent objects rather than generic maps.
                    ArrayList<Ponent> ponents = gson.fromJson(response.toString(), listType);

                    // inserted into database
                    mDatabaseHandler.insertPonentsSessionsList(ponents, mEventId, mSessionId);
                    // Called only after the insert returns, so a storage exception goes to onError
                    // instead.
                    responseListener.onResponse(ponents, 1);
                } catch (Exception e) {
                    Utils.printMessage(e.toString());
                    responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures reach the listener as Volley's error text.
                responseListener.onError(error.toString());
            }
        });
        // HIGH priority puts this ahead of normal-priority requests waiting in the same Volley
        // queue.
        customJsonArrayRequest.setPriority( Request.Priority.HIGH );
        return customJsonArrayRequest;

    }


    /**
     * Also sends auth headers for the stored user, unlike the session-speakers request.
     */
    public static CustomJsonArrayRequestContext getSessionOfPonentsRequest(final Context context, final VolleyResponseListener responseListener, final String mEventId, final String mSpeakerId) {

        DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);

        String url = String.format("https://app.example/api/v1/events/%s/speakers/%s/sessions", mEventId, mSpeakerId);

        HashMap<String, String> tags = new HashMap<>();
        final User mUser = ORMUser.getInstance(context).getUser();
        // If no user is stored, getId throws, the exception is ignored and tags stays empty. The
        // request is still built, and getHeaders then receives a null user.
        try {
            tags.put("user_id", mUser.getId());

        } catch (Exception mExc) {

        }


        CustomJsonArrayRequestContext customJsonArrayRequest = new CustomJsonArrayRequestContext(context, Request.Method.GET, url, null,
                responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // process sessions list
                try {
                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<SessionPonent>>() {
                    }.getType();

                    ArrayList<SessionPonent> sessionPonents = gson.fromJson(response.toString(), listType);

                    DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);
                    // Saved under the event and speaker ids, mirroring the session-speakers
                    // insert, which uses the event and session ids.
                    mDatabaseHandler.insertPonentsSessionList(sessionPonents, mEventId, mSpeakerId);

                    responseListener.onResponse(sessionPonents, 1);
                } catch (Exception e) {
                    Utils.printMessage(e.toString());
                    responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                responseListener.onError(error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // mUser is captured at build time and may be null when no user was stored.
                return Utils.getHeaders(mUser, context);
            }
        };

        customJsonArrayRequest.setParams(tags);
        customJsonArrayRequest.setPriority( Request.Priority.HIGH );
        return customJsonArrayRequest;

    }

    /**
     * The endpoint is built from mEventId alone, so event "4" gives ".../events/4/speakers", and
     * the type=speaker tag is attached through setParams.
     */
    public static CustomJsonArrayRequestContext getShortRequest(final Context mContext, final VolleyResponseListener responseListener, String url, final String mEventName, String mEventSlug, final String mEventId, boolean isHost) {

        String url_local = "https://app.example/api/v1/events/%s/speakers";

        String urlString = String.format(url_local, mEventId);

        HashMap<String, String> tags = new HashMap<>();

        tags.put("type", "speaker");

        CustomJsonArrayRequestContext customJsonArrayRequest = new CustomJsonArrayRequestContext(mContext, Request.Method.GET, urlString, null,
                responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // process ponents list
                try {
                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<Ponent>>() {
                    }.getType();

                    ArrayList<Ponent> speakers = gson.fromJson(response.toString(), listType);

                    // The insert below passes true and only the event id, with no session or
                    // speaker id, unlike the two inserts above.
                    DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
                    // inserted into database
                    mDatabaseHandler.insertPonentsList(speakers, true, mEventId);

                    // A null listener is allowed on this path, so the request can be queued purely
                    // to refresh the stored speakers.
                    if (responseListener != null) {
                        responseListener.onResponse(speakers, 1);
                    }
                } catch (Exception e) {
                    Utils.printMessage(e.toString());
                    if (responseListener != null) {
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
        customJsonArrayRequest.setPriority( Request.Priority.HIGH );
        return customJsonArrayRequest;
    }
}
