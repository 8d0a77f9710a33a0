/*
 * Fetches an event's streams over HTTP, saves them in the local database and reports them to a
 * VolleyResponseListener. getCachedRequest asks ORMCache whether the "C_STREAMS" table for the
 * event needs refreshing, and only then builds the request through getRequest. On a good response
 * three steps run in order: the streams are saved, the refresh time is written, and the listener
 * is called. Parse errors, storage errors and network errors all reach the listener's onError when
 * a listener is given.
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
import com.jalnono.eccore.model.Stream;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamService extends BaseService {
    public StreamService() {
    }

    /**
     * Returns null when ORMCache says the event's streams need no refresh, so callers must check
     * for null before adding the result to a request queue.
     */
    public static CustomJsonArrayRequestContext getCachedRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId){

        if(ORMCache.getInstance(mContext).doRefreshTable("C_STREAMS", mEventId))
        {
            // The refresh time is stored once the streams are stored, so a request that fails is
            // asked for again.
            CustomJsonArrayRequestContext req=getRequest(mContext, responseListener, mEventId);
            return req;
        }

        return null;
    }

    public static CustomJsonArrayRequestContext getRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId){

        // An empty JSON body goes with the GET, because the request class takes a JSONObject.
        JSONObject jsonObject = new JSONObject();

        String url= "https://events.example/api/v1/events/"+mEventId+"/streams";

        CustomJsonArrayRequestContext jsObjRequest = new CustomJsonArrayRequestContext(mContext, Request.Method.GET, url, jsonObject, responseListener, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Stream>>() {}.getType();
                    // Gson builds an ArrayList for the List<Stream> type, so assigning the result
                    // to an ArrayList works.
                    ArrayList<Stream> streams = gson.fromJson(response.toString(), listType);

                    DatabaseHandler databaseHandler = new DatabaseHandler(mContext);
                    // Storage runs before the timestamp write, so if insertStreamList throws, no
                    // refresh time is saved and the catch below reports the error instead.
                    databaseHandler.insertStreamList(streams, mEventId);
                    ORMCache.getInstance(mContext).inserTimestampActual("C_STREAMS", mEventId);

                    if(responseListener!=null){
                        responseListener.onResponse(streams, 15);

                    }

                } catch (Exception e) {
                    Utils.printMessage(e.toString());
                    if(responseListener!=null){
                        responseListener.onError(e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(responseListener!=null){
                    responseListener.onError(error.toString());
                }
            }
        });

        // HIGH priority lets Volley take this request ahead of normal-priority requests waiting in
        // the same queue.
        jsObjRequest.setPriority(Request.Priority.HIGH);
        return  jsObjRequest;
    }


}
