/*
 * Builds a high-priority GET request for an event's exhibitors. The JSON array reply is parsed
 * into Exhibitor objects, stored in ORMExhibitor for the event, and reported with request type 7.
 * When BrandingResources reports no exhibitor area, the request goes to the event's speakers
 * endpoint with type=exhibitor instead. Failures reach the listener, if one is given, as onError.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.database.ORMExhibitor;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.ecstaticresources.BrandingResources;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ExhibitorService extends BaseService {



    /**
     * The id argument is the event id, used both in the path and as the storage key.
     */
    public static CustomJsonArrayRequestContext getShortRequest(final Context mContext, final VolleyResponseListener responseListener, String searchQuery, String orderBy, String cat, String id,final boolean isOffline) {

        HashMap<String, String> params = new HashMap<>();
        // The exhibitors path is used when the exhibitor area exists; the branch below replaces it
        // otherwise.
        String url=String.format("https://app-api.example/api/v1//events/%s/exhibitors", id);

        if (!BrandingResources.HAS_EXHIBITOR_AREA){
            // Without an exhibitor area, exhibitors are listed as speakers of type "exhibitor"
            url=String.format("https://app-api.example/api/v1/events/%s/speakers", id);
            params.put("type", "exhibitor");

        }

        // Copied to a final local so the response callback can capture it.
        final String eventId=id;

        // The body is null; any query data travels through the params map set below.
        CustomJsonArrayRequestContext parserRequestContext = new CustomJsonArrayRequestContext(mContext, Request.Method.GET, url, null, responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Exhibitor>>() {
                    }.getType();
                    ArrayList<Exhibitor> mExhibitorList = gson.fromJson(response.toString(), listType);
                    // Exhibitors are stored before the listener is called, so it can read them
                    // back from the database.
                    ORMExhibitor.getInstance(mContext).insertExhibitorList(mExhibitorList,true,eventId);
                    if (responseListener != null) {
                        responseListener.onResponse(mExhibitorList, 7);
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
        // The map holds type=exhibitor only in the speakers case and is empty otherwise.
        parserRequestContext.setParams(params);
        parserRequestContext.setPriority(Request.Priority.HIGH);
        return parserRequestContext;
    }






}
