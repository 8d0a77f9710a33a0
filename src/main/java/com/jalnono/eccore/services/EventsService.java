/*
 * Builds two GET requests for event data, each returned unqueued to the caller. The first fetches
 * the event categories and stores them in ORMevents. The second fetches the events whose ids match
 * the id_where_in parameter, adding the stored user's id and token when a user exists. It stores
 * them, then answers with the event list read back from ORMevents rather than the parsed reply.
 * Both report success with request type 6; ClientService uses the second to load a single-event
 * app's event.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.database.ORMevents;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Event;
import com.jalnono.eccore.model.EventCategory;
import com.jalnono.eccore.model.User;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventsService extends BaseService {



    /**
     * The listener must not be null: every callback here calls it without a check.
     */
    public static CustomStringRequestContext getEventCategoryListRequest(final Context mContext, final VolleyResponseListener responseListener) {

        // With no format specifiers, String.format returns the literal unchanged.
        String url = String.format("https://app-api.example/api/v1/categories_events");

        CustomStringRequestContext parserRequestContext = new CustomStringRequestContext(mContext, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson parser = new Gson();
                    Type listType = new TypeToken<List<EventCategory>>() {
                    }.getType();
                    // Malformed JSON throws from fromJson and reaches the listener as onError
                    // before anything is stored.
                    ArrayList<EventCategory> eventCategoryList = parser.fromJson(response.toString(), listType);

                    // Categories are stored before the listener hears of them, so it can read them
                    // back from ORMevents.
                    ORMevents.getInstance(mContext).insertCategoryEventsList(eventCategoryList);

                    responseListener.onResponse(eventCategoryList, 6);

                } catch (Exception e) {
                    responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseListener.onError(error.toString());
            }
        });
        return parserRequestContext;


    }


    /**
     * The event id travels as the id_where_in parameter, not in the path. Unlike the category
     * request, this one tolerates a null listener.
     */
    public static CustomStringRequestContext getEventListByIdRequest(final Context mContext, final VolleyResponseListener responseListener, String eventId) {

        String url = String.format("https://app-api.example/api/v1/events");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id_where_in",eventId);
        User mUser = ORMUser.getInstance(mContext).getUser();
        // Without a stored user, only id_where_in is sent.
        if (mUser != null) {
            params.put("user_id", mUser.getId());
            params.put("user_token", mUser.getUser_token());
        }

        CustomStringRequestContext parserRequestContext = new CustomStringRequestContext(mContext, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    Gson parser = new Gson();
                    Type listType = new TypeToken<List<Event>>() {

                    }.getType();

                    ArrayList<Event> listevents=parser.fromJson(response.toString(), listType);

                    DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
                    ORMevents.getInstance(mContext).insertEventsList(listevents);
                    // The list passed on is the one read back from ORMevents after the insert, not
                    // the parsed reply.
                    listevents= ORMevents.getInstance(mContext).getEventsList();

                    if (responseListener !=null) {
                        responseListener.onResponse(listevents, 6);
                    }

                } catch (Exception e) {
                    if (responseListener !=null){
                        responseListener.onError(e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseListener !=null){
                    responseListener.onError(error.toString());
                }
            }
        });
        parserRequestContext.setParams(params);
        return parserRequestContext;


    }




}
