/*
 * Sends and fetches a user's leads for an event. getPostRequest builds a POST that records one
 * lead, made of attendee, rate and note, for the stored user. When no user with an id and a token
 * is stored, it shows a registration alert through BaseService instead and returns null. The POST
 * reply is parsed as a lead list and stored, and the listener gets back the note. getRequest
 * builds a high-priority GET for the user's lead list, stores it in ORMleads for the event, and
 * passes it on; both report with request type 29.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.database.ORMleads;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Lead;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeadsService extends BaseService{






    /**
     * Returns null, building no request, when the user is missing or lacks an id or a token; the
     * alert is shown only if back is non-null. For a user with id 42 and event E, the URL is
     * .../events/E/leads/42.
     */
    public static CustomStringRequestContext getPostRequest(final Context  context, final VolleyResponseListener responseListener, final String eventId, final String attendeeId, final String note, final String rate,final IUserRegistrationBack back) {

        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);
        HashMap<String, String> params = new HashMap<String, String>();
        CustomStringRequestContext volleyRequest;
        // This method reads the user through DatabaseHandler, while getRequest reads it through
        // ORMUser.
        User user=mDatabaseHandler.getUser();
        if (user!=null){
            // The outer null check leaves two else branches below: no user at all, and a user
            // missing an id or a token; both show the same alert.
            if (user!=null && user.getId()!=null && user.getUser_token()!=null){

                String  userid=user.getId();
                String url= String.format("https://app-api.example/api/v1/events/%s/leads/%s", eventId, userid);
                // user_id goes in the map passed to setParams; the getParams override below builds
                // its own map with the lead fields.
                params.put("user_id", userid);

                volleyRequest = new CustomStringRequestContext(context, Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new com.google.gson.reflect.TypeToken<List<Lead>>() {
                            }.getType();
                            // The response is parsed as the user's full lead list and stored for
                            // this event. A parse failure here reaches the listener as onError.
                            ArrayList<Lead> mLeadArray= gson.fromJson(response.toString(), listType);

                            // Leads are stored for the event before the listener is called.
                            ORMleads.getInstance(context).insertLeadsList(mLeadArray, eventId);

                            if (responseListener!=null){
                                // The listener gets the note string that was sent, not the parsed
                                // lead list.
                                responseListener.onResponse(note, 29);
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
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls getParams when it builds the POST body, and the user is
                        // read again at that point. If the user is no longer complete, the body is
                        // sent empty and the listener also gets "USER ERROR".
                        Map<String, String> params = new HashMap<String, String>();

                        User user=mDatabaseHandler.getUser();
                        if (user!=null && user.getId()!=null && user.getUser_token()!=null){
                            params.put("attendee_id", attendeeId);
                            params.put("rate", rate);
                            params.put("note", note);
                        }else{
                            if (responseListener!=null) {
                                responseListener.onError("USER ERROR");
                            }
                        }

                        return params;

                    }

                    @Override
                    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                        // Headers use the user read when the request was built, not the one
                        // re-read in getParams.
                        return Utils.getHeaders(user, context);
                    }

                };
                volleyRequest.setParams(params);
                return volleyRequest;

            }else{

                if (back!=null){
                    showAlertUserLogged(context.getString(R.string.user_registration_required),back,context);
                }

                return null;
            }
        }else{
            if (back!=null){
                showAlertUserLogged(context.getString(R.string.user_registration_required),back,context);
            }
            return null;
        }
    }










    /**
     * responseListener must not be null: it is called without a check on the missing-user path, in
     * the catch and on network error.
     */
    public static CustomJsonArrayRequestContext getRequest(final Context context, final String eventId,final VolleyResponseListener responseListener) {
        JSONObject jsonRequest = new JSONObject();
        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);

        String userid="";
        User mUser = ORMUser.getInstance(context).getUser();
        // Without a complete user, onError fires at once but the method goes on. userid stays
        // empty, giving a URL ending in /leads/, and a request is still returned.
        if (mUser!=null && mUser.getId()!=null && mUser.getUser_token()!=null){
            userid=mUser.getId();
        }else{
            responseListener.onError("USER ERROR");
        }


        String url= String.format("https://app-api.example/api/v1/events/%s/leads/%s", eventId, userid);

        final DatabaseHandler mDb = new DatabaseHandler(context);

        HashMap<String, String> params = new HashMap<String, String>();
        // Only a non-null user is required here, so a user without a token still adds user_id,
        // holding whatever getId returns.
        if (mUser != null) {
            params.put("user_id", mUser.getId());
        }
        CustomJsonArrayRequestContext parserRequestContext = new CustomJsonArrayRequestContext(context, Request.Method.GET, url, jsonRequest, responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson gson = new Gson();
                    Type listType = new com.google.gson.reflect.TypeToken<List<Lead>>() {
                    }.getType();
                    ArrayList<Lead> mLeadArray= gson.fromJson(response.toString(), listType);

                    // The fetched leads are stored for the event before the listener sees them.
                    ORMleads.getInstance(context).insertLeadsList(mLeadArray, eventId);

                    if (responseListener!=null){
                        responseListener.onResponse(mLeadArray, 29);
                    }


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
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built from the user read at the start of this method.
                return Utils.getHeaders(mUser, context);
            }
        };
        parserRequestContext.setParams(params);
        // HIGH priority lets Volley dispatch this ahead of normal-priority requests in the same
        // queue.
        parserRequestContext.setPriority(Request.Priority.HIGH);
        return parserRequestContext;
    }



}
