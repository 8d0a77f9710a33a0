/*
 * Builds a GET request for the files attached to one resource of an event, choosing the endpoint
 * from resourceType. The reply is parsed into a Files list, stored in ORMMedia keyed by resource
 * id, resource type and event, and reported with request type 25. The stored user supplies user_id
 * as a parameter when its id and token are both set. The same user object feeds the headers built
 * by Utils.getHeaders.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.ORMMedia;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Files;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilesService extends BaseService {

    /**
     * resourceType selects the path segment: 0 sponsors, 1 speakers, 2 sessions, 3 exhibitors. For
     * example, type 2 with event E and resource R gives .../events/E/sessions/R/files.
     */
    public static CustomStringRequestContext getRequest(final Context context, final VolleyResponseListener responseListener, final String eventId, final String resourceId, final int resourceType) {

        // A resourceType outside 0 to 3 leaves this empty string as the URL, and the request is
        // still built with it.
        String url = "";
        if (resourceType ==0){
            url= String.format("https://app-api.example/api/v1/events/%s/sponsors/%s/files", eventId, resourceId);

        } else if (resourceType ==1){
            url= String.format("https://app-api.example/api/v1/events/%s/speakers/%s/files", eventId, resourceId);

        } else if (resourceType ==2){
            url= String.format("https://app-api.example/api/v1/events/%s/sessions/%s/files", eventId, resourceId);

        } else if (resourceType==3){
            url= String.format("https://app-api.example/api/v1/events/%s/exhibitors/%s/files", eventId, resourceId);

        }


        // Never reassigned, so the getHeaders override below can capture it.
        User mUser = ORMUser.getInstance(context).getUser();
        final HashMap<String, String> params = new HashMap<String, String>();
        if (mUser != null && mUser.getId() != null && mUser.getUser_token() != null) {
            params.put("user_id", mUser.getId());
        }

        CustomStringRequestContext mVolleyRequest = new CustomStringRequestContext(context, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    Type listType = new com.google.gson.reflect.TypeToken<List<Files>>() {
                    }.getType();
                    ArrayList<Files> list = gson.fromJson(response.toString(), listType);
                    // The list is stored before the listener is told, passing the same
                    // resourceType that chose the URL.
                    ORMMedia.getInstance(context).insertMediaList(list, resourceId, resourceType, eventId);
                    // A listener is required here and in the catch below; only the network error
                    // path checks for null.
                    responseListener.onResponse(list, 25);

                } catch (Exception e) {
                    responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseListener!=null){
                    responseListener.onError(error.toString());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // Headers use the user read when the request was built.
                return Utils.getHeaders(mUser, context);
            }

        };
        mVolleyRequest.setParams(params);
        return mVolleyRequest;
    }
}
