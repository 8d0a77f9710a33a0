/*
 * Fetches the day list of one event as a JSON array, stores it through DatabaseHandler, and
 * records a refresh timestamp in ORMCache under the key C_DAYS for that event. getCachedRequest
 * asks ORMCache whether that table is due for refresh and, only then, delegates to getRequest;
 * otherwise it returns null. On success the listener, if one is given, gets the parsed list with
 * request type 19. Parse, storage and network failures reach onError.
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
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Days;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaysService extends BaseService {

    /**
     * Returns null when the stored days are still current, so the caller must check before adding
     * the result to a queue.
     */
    public static CustomJsonArrayRequestContext getCachedRequest(final Context mContext, final VolleyResponseListener responseListener,final String eventId){

             if (ORMCache.getInstance(mContext).doRefreshTable("C_DAYS",eventId)) {

                 // The timestamp is recorded once the days are stored, so a failed request is
                 // asked for again.
                 CustomJsonArrayRequestContext parserRequestContext = DaysService.getRequest(mContext, responseListener,eventId);
                 return parserRequestContext;
            }
        return null;
    }



    /**
     * The listener may be null; each callback below checks it before use.
     */
    public static CustomJsonArrayRequestContext getRequest(final Context mContext, final VolleyResponseListener responseListener,final String eventId) {

        JSONObject jsonRequest = new JSONObject();
        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
        String url = "https://app-api.example/api/v1/events/" + eventId + "/days";


        // An empty JSONObject is passed as the body of this GET request.
        CustomJsonArrayRequestContext parserRequestContext = new CustomJsonArrayRequestContext(mContext, Request.Method.GET, url, jsonRequest, responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Days>>() {

                    }.getType();
                    // The anonymous TypeToken keeps the List<Days> element type for Gson; an empty
                    // JSON array gives an empty list.
                    ArrayList<Days> days = gson.fromJson(response.toString(), listType);
                    DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
                    mDatabaseHandler.insertDaysList(days,eventId);
                    // Storage and the timestamp both finish before the listener is called, so a
                    // listener reading the database sees the new days.
                    ORMCache.getInstance(mContext).inserTimestampActual("C_DAYS",eventId);

                    if (responseListener!=null){
                        responseListener.onResponse(days, 19);
                    }

                } catch (Exception e) {
                    Utils.printMessage(e.toString());
                    if (responseListener!=null){
                        responseListener.onError(e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            if (responseListener!=null){
                responseListener.onError(error.toString());
            }
        }
    });
        // HIGH priority lets Volley dispatch this ahead of normal-priority requests waiting in the
        // same queue.
        parserRequestContext.setPriority(Request.Priority.HIGH);
        return parserRequestContext;

}

}
