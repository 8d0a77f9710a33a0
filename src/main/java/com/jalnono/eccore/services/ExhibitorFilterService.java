/*
 * Builds a GET request for one event's exhibitor filter categories. The reply is parsed into a
 * single ExhibitorFilter, stored in ORMExhibitor under the event id, and reported with request
 * type 39. The stored user is read once and captured by an anonymous subclass that supplies
 * headers from Utils.getHeaders and a getParams map with the user's id and token. A separate map
 * holding only user_id is passed through setParams.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.ORMExhibitor;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.ExhibitorFilter;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class ExhibitorFilterService extends BaseService{


    /**
     * Returns the request without queuing it; the event id is formatted into the path.
     */
    public static CustomStringRequestContext getRequest(final Context context, final VolleyResponseListener responseListener,String mEventId) {

        String url=String.format("https://app-api.example/api/v1//events/%s/exhibitors_categories", mEventId);


        HashMap<String, String> params = new HashMap<String, String>();
        User mUser=ORMUser.getInstance(context).getUser();

        // Final so the getHeaders and getParams overrides below can capture it.
        final User user = ORMUser.getInstance(context).getUser();


        params = new HashMap<String, String>();

        // user_id is added only when both id and token are present, the same rule getParams
        // applies.
        if (user!=null){
            if (user!=null && user.getId()!=null && user.getUser_token()!=null){
                params.put("user_id", user.getId());
            }
        }


        CustomStringRequestContext volleyRequest = new CustomStringRequestContext(context, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson parser = new Gson();
                try {

                    // Only JsonSyntaxException is caught around this block, so an exception thrown
                    // while storing the filter does not become onError.
                    ExhibitorFilter exhibitorFilter=parser.fromJson(String.valueOf(response),ExhibitorFilter.class);
                    ORMExhibitor.getInstance(context).insertExhibitorFilterList(exhibitorFilter,mEventId);

                    if (responseListener!=null) {
                        responseListener.onResponse(exhibitorFilter, 39);
                    }

                } catch (JsonSyntaxException e) {
                    responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseListener.onError(error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return Utils.getHeaders(user, context);
            }





            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Gson parser = new Gson();

                if (user!=null){
                    if (user!=null && user.getId()!=null && user.getUser_token()!=null){
                        params.put("user_id", user.getId());
                        params.put("user_token", user.getUser_token());
                    }
                }

                return params;
            }
        };
    volleyRequest.setParams(params);

        return volleyRequest;

}
}
