/*
 * Fetches an event's languages as JSON, stores them with ORMLanguages, and records a C_LANGUAGES
 * refresh timestamp in ORMCache for that event. getCachedRequest returns a request from
 * getLanguageRequest only when ORMCache reports the table due for refresh, and null otherwise.
 * Parse, storage and network failures reach onError when a listener is given.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMLanguages;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Languages;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LanguagesService   {


    /**
     * Null means the stored languages are still current; callers must check before queuing.
     */
    public static CustomStringRequestContext getCachedRequest(final Context mContext, final VolleyResponseListener responseListener,final String eventId){

        if (ORMCache.getInstance(mContext).doRefreshTable("C_LANGUAGES",eventId)) {
            // The timestamp is recorded once the languages are stored, so a failed request is
            // asked for again.
            CustomStringRequestContext parserRequestContext = LanguagesService.getLanguageRequest(mContext,responseListener,eventId);
            return parserRequestContext;
        }
        return null;
    }


    /**
     * The listener may be null; both error paths check it.
     */
    public static CustomStringRequestContext getLanguageRequest(final Context mContext, final VolleyResponseListener responseListener,final String eventId) {

        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
        // The event id is formatted into the path; a request for event E goes to
        // .../events/E/languages.
        String url = String.format("https://app-api.example/api/v1/events/%s/languages", eventId);

        final CustomStringRequestContext parserRequestContext = new CustomStringRequestContext(mContext, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {


                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the List<Languages> element type for
                    // Gson.
                    Type listType = new TypeToken<List<Languages>>() {}.getType();

                    ArrayList<Languages> mLanguagesList = gson.fromJson(response.toString(), listType);

                    // Languages are written under this eventId, the same key that the cache check
                    // and timestamp use.
                    ORMLanguages.getInstance(mContext).insertLanguages(mLanguagesList,eventId);
                    ORMCache.getInstance(mContext).inserTimestampActual("C_LANGUAGES",eventId);


                } catch (Exception e) {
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
        return parserRequestContext;
    }






}
