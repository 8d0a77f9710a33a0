/*
 * Builds a Volley GET request that fetches an event's maps as a JSON array, parses it with Gson
 * into Maps objects, stores them through ORMmaps and then hands the list to the listener. Parse or
 * storage failures and network errors both reach the listener's onError. The caller must queue the
 * returned request for anything to happen.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMmaps;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsService {
    public static CustomJsonArrayRequestContext getRequest(final Context context, final VolleyResponseListener responseListener, String id) {
        // prepare the Request
        JSONObject json = new JSONObject();

        DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);

        // The id goes into the path as given, so an id of "42" requests ".../events/42/maps".
        String url = String.format("https://app.example/api/v1/events/%s/maps", id);

        CustomJsonArrayRequestContext customJsonArrayRequest  = new CustomJsonArrayRequestContext(context, Request.Method.GET, url, json,
                responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // process maps list
                try {

                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<Maps>>() {}.getType();

                    // The TypeToken keeps the generic element type; with a plain List.class Gson
                    // would build untyped maps instead of Maps objects.
                    ArrayList<Maps> lista = gson.fromJson(response.toString(), listType);
                    ORMmaps.getInstance(context).insertMapsList(lista);
                    // inserted into database
                    responseListener.onResponse(lista, 8);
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
        });
        // HIGH priority lets Volley dispatch this ahead of normal-priority requests waiting in the
        // same queue.
        customJsonArrayRequest.setPriority( Request.Priority.HIGH );
        return customJsonArrayRequest;


    }
}
