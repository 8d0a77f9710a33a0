/*
 * Fetches an event's sessions, stores them through DatabaseHandler.insertSessionList, stamps the
 * "C_SESSIONS" cache entry for that event, and hands the list to the listener. getCachedRequest
 * puts the ORMCache check in front of getRequest. Unlike the rooms request, this one sends the
 * stored user's id as a user_id param and builds its headers from that user.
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
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SessionsService extends BaseService {

    /**
     * Same freshness gate as the rooms request, keyed by "C_SESSIONS" and this event. Returns null
     * when no refresh is due. The timestamp is written once the sessions are stored.
     */
    public static CustomJsonArrayRequestContext getCachedRequest(final Context context, final VolleyResponseListener responseListener, final String eventId){
        // True means a fetch is due for this table name and event id pair.
        boolean refreshEvent = ORMCache.getInstance(context).doRefreshTable("C_SESSIONS",eventId);

        if(refreshEvent){
            CustomJsonArrayRequestContext sessionRequest = getRequest(context,responseListener,eventId);

            return sessionRequest;
        }

        return null;
    }

    public static CustomJsonArrayRequestContext getRequest(final Context context, final VolleyResponseListener responseListener, final String eventId){
        HashMap<String,String> parameters = new HashMap<>();
        String url = "https://api.congress.example/api/v1/events/" + eventId + "/sessions";
        final User user = ORMUser.getInstance(context).getUser();

        // With no stored user, user.getId() throws and the catch swallows it, so the request is
        // built without user_id; the null user is then also passed to getHeaders.
        try {
            parameters.put("user_id", user.getId());
        }catch (Exception e){
        }
        final long timeOut = new Date().getTime();

        // A null body is passed because this is a plain GET.
        CustomJsonArrayRequestContext request = new CustomJsonArrayRequestContext(context, Request.Method.GET, url, null, responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                try{
                    Gson gson = new Gson();
                    java.lang.reflect.Type typeOfT = new TypeToken<List<Session>>() {}.getType();
                    // Gson builds an ArrayList when asked for a List type, so the assignment to
                    // ArrayList holds.
                    ArrayList<Session> sessions = gson.fromJson(response.toString(), typeOfT);


                    DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);
                    mDatabaseHandler.insertSessionList(sessions, eventId);
                    // The stamp is written only after the insert returns; an insert failure skips
                    // it and reaches the listener as onError.
                    ORMCache.getInstance(context).inserTimestampActual("C_SESSIONS",eventId);

                    if(null != responseListener) {
                        responseListener.onResponse(sessions, 13);
                        return;
                    }

                }catch (Exception e){
                    Utils.printMessage(e.toString());
                    if(null != responseListener)
                        responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(null != responseListener)
                    responseListener.onError(error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders(){
                // Uses the user captured at build time, which may be null.
                return Utils.getHeaders(user,context);
            }
        };

        request.setParams(parameters);
        // HIGH priority makes Volley dispatch this ahead of waiting requests of lower priority.
        request.setPriority(Request.Priority.HIGH);
        return request;
    }
}
