/*
 * Fetches an event's sponsors and its sponsor categories, stores each list locally under the event
 * id, and passes it to the listener. The sponsor list arrives as a string that Gson parses and
 * that is stored through DatabaseHandler. The categories arrive as a JSON array, are stored
 * through ORMsponsors, and are queued at high priority. Neither builder consults ORMCache, so each
 * call builds a fresh request. Both report parse and storage failures through onError, and both
 * check the listener for null.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMsponsors;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.SponsorCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SponsorService extends BaseService {

    public static CustomStringRequestContext getRequest(final Context context, final VolleyResponseListener responseListener,
                                                        final String eventId){
        JSONObject postParams = new JSONObject();
        // Created at build time and reused by the success callback to store the list.
        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);
        String url = String.format("https://api.congress.example/api/v1/events/%s/sponsors", eventId);

        CustomStringRequestContext request = new CustomStringRequestContext(context, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {

                    Gson gson = new Gson();
                    java.lang.reflect.Type typeOfT = new TypeToken<List<Sponsor>>() {}.getType();
                    // Gson builds an ArrayList when asked for a List type, so the assignment to
                    // ArrayList holds.
                    ArrayList<Sponsor> sponsors = gson.fromJson(response.toString(), typeOfT);

                    // The list is stored before the listener hears of it; a storage failure goes
                    // to the catch and becomes onError.
                    mDatabaseHandler.insertSponsorList(sponsors, eventId);
                    if ( null != responseListener)
                        responseListener.onResponse(sponsors, 2);

                } catch (Exception e) {
                    Utils.printMessage(e.toString());
                    if ( null != responseListener)
                        responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if ( null != responseListener)
                    responseListener.onError(error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built with a null user, so this call carries only what
                // Utils.getHeaders gives without one.
                return Utils.getHeaders(null, context);
            }
        };

        return request;
    }

    public static CustomJsonArrayRequestContext getSponsorCategoriesRequest(final Context mContext, final VolleyResponseListener responseListener,
                                                                   final String eventId){
        JSONObject postParams = new JSONObject();

        // Event "5" gives a path ending events/5/sponsors_categories.
        String url = String.format("https://api.congress.example/api/v1/events/%s/sponsors_categories", eventId);

        CustomJsonArrayRequestContext request = new CustomJsonArrayRequestContext(mContext, Request.Method.GET, url, postParams, responseListener,new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                try {

                    Gson gson = new Gson();
                    java.lang.reflect.Type typeOfT = new TypeToken<List<SponsorCategory>>() {}.getType();
                    // Gson builds an ArrayList when asked for a List type, so the assignment to
                    // ArrayList holds.
                    ArrayList<SponsorCategory> categoryList = gson.fromJson(response.toString(), typeOfT);

                    //INSERT TABLE
                    ORMsponsors.getInstance(mContext).insertSponsorCatList(categoryList,eventId);

                    // The categories reach the listener only after insertSponsorCatList returns; a
                    // failure there is reported through onError instead.
                    if ( null != responseListener) {
                        responseListener.onResponse(categoryList, 36);
                        return;
                    }

                } catch (Exception e) {
                    Utils.printMessage(e.toString());
                    if ( null != responseListener)
                        responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(null != responseListener)
                    responseListener.onError(error.toString());
            }
        });

        // HIGH priority makes Volley dispatch this ahead of waiting requests of lower priority.
        request.setPriority(Request.Priority.HIGH);
        return request;
    }

}
