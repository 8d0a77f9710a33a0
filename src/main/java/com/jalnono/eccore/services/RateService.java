/*
 * Builds Volley requests that read and write the user's rating for a speaker or a session on
 * per-user rate paths. The two GET builders parse the reply into RateInfo and hand the rate string
 * to the listener, and the speaker GET also writes it into the local store through
 * DatabaseHandler.updatePonentRate. The two PUT builders send a JSON body holding only "rate", run
 * at high priority and only log their outcome. The speaker PUT caches the returned rate; the
 * session PUT does not. Each builder adds a user_id param when a user is stored and takes its
 * headers from Utils.getHeaders with that user.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.connector.CustomJsonRequestContext;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RateService {

    /**
     * Gson target for rate replies, matched by the keys "rate" and "speakerId"; a reply lacking a
     * key leaves that field null.
     */
    private class RateInfo implements Serializable{

        @SerializedName("rate")
        String rate;

        @SerializedName("speakerId")
        String speakerId;

        public String getRate() {
            return this.rate;
        }

        public String getSpeakerId(){
            return this.speakerId;
        }
    }

    public static CustomStringRequestContext getPonentRateRequest(final Context context, final VolleyResponseListener responseListener,
                                                                  final String userId, final String speakerId){
        // Both ids go straight into the path: userId "7" and speakerId "3" give a path ending
        // users/7/rate_speaker/3.
        String url  = String.format("https://api.congress.example/api/v1/users/%s/rate_speaker/%s",userId,speakerId);
        final User user = ORMUser.getInstance(context).getUser();

        HashMap<String,String> parameters = new HashMap<>();
        // user_id is added only when the user has both an id and a token; otherwise the map stays
        // empty and the request is still built.
        if(null != user && null != user.getId() && null != user.getUser_token())
            parameters.put("user_id", user.getId());

        CustomStringRequestContext request = new CustomStringRequestContext(context,
                Request.Method.GET, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final Gson gson = new Gson();
                // The reply is read as one RateInfo object; the speaker id used for the cache
                // update comes from the reply, not from the speakerId argument.
                final RateInfo rateInfo = gson.fromJson(String.valueOf(response), RateInfo.class);

                final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);
                mDatabaseHandler.updatePonentRate(rateInfo.getRate(), rateInfo.getSpeakerId());
                // The local store is updated before the listener hears the rate, so a listener
                // that reads the store sees the new value.
                responseListener.onResponse(rateInfo.getRate(),11);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(null!= responseListener)
                    responseListener.onError(error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers use the user read when the request was built.
                return Utils.getHeaders(user,context);
            }
        };

        request.setParams(parameters);
        return request;
    }

    public static CustomJsonRequestContext getPutUpdatePonentRateRequest(final Context context, final String rate,
                                                                         final String idSpeaker, final String userId){

        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);
        // The body is a JSON object with the single key "rate", holding the rate string as given.
        JSONObject params = new JSONObject();
        try {
            params.put("rate", rate);
        }catch (Exception e){

        }

        String url  = String.format("https://api.congress.example/api/v1/users/%s/rate_speaker/%s",userId,idSpeaker);
        final User user = ORMUser.getInstance(context).getUser();

        HashMap<String,String> parameters = new HashMap<>();
        // Same id-and-token condition as the speaker GET.
        if(null != user && null != user.getId() && null != user.getUser_token())
            parameters.put("user_id", user.getId());

        CustomJsonRequestContext request = new CustomJsonRequestContext(context,
                Request.Method.PUT,url,params,null,  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Parsing and caching sit inside try, so a malformed reply only ends in a log
                // line; this builder takes no listener, so callers learn nothing of the outcome.
                try{
                    final Gson gson = new Gson();
                    final RateInfo rateInfo = gson.fromJson(String.valueOf(response), RateInfo.class);

                    final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);
                    mDatabaseHandler.updatePonentRate(rateInfo.getRate(), rateInfo.getSpeakerId());

                }catch (Exception e){
                    Utils.printMessage(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.printMessage(error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utils.getHeaders(user,context);
            }

        };

        request.setParams(parameters);
        // HIGH priority makes Volley dispatch this ahead of waiting requests of lower priority.
        request.setPriority(Request.Priority.HIGH);
        return request;
    }

    public static CustomJsonRequestContext getPutUpdateSessionRateRequest(final Context context, final String rate,
                                                                         final String idSession, final String userId){

        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);
        JSONObject params = new JSONObject();
        try {
            params.put("rate", rate);
        }catch (Exception e){

        }

        // Same path shape as the speaker rating, with rate_session and the session id.
        String url  = String.format("https://api.congress.example/api/v1/users/%s/rate_session/%s",userId,idSession);
        final HashMap<String,String> parameters = new HashMap<>();
        final User user = ORMUser.getInstance(context).getUser();

        // Only a null user is checked here, so a stored user without an id puts user_id with a
        // null value, which HashMap accepts.
        if(null != user)
            parameters.put("user_id", user.getId());

        CustomJsonRequestContext request = new CustomJsonRequestContext(context,
                Request.Method.PUT,url,params,null,  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try{
                    final Gson gson = new Gson();
                    // The parsed value is not used further; a malformed reply only ends in a log
                    // line.
                    final RateInfo rateInfo = gson.fromJson(String.valueOf(response), RateInfo.class);
                    //rate is not added to cache

                }catch (Exception e){
                    Utils.printMessage(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.printMessage(error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders(){

                Map<String, String> params = new HashMap<>();

                // Headers come from Utils.getHeaders with the user read at build time.
                params = Utils.getHeaders(user,context);
                return params;
            }
        };

        request.setParams(parameters);
        request.setPriority(Request.Priority.HIGH);

        return request;
    }

    public static CustomStringRequestContext getSessionRateRequest(final Context context, final VolleyResponseListener responseListener,
                                                                  final String userId, final String idSession){
        // Reads back the session rating from the same path the session PUT writes to.
        String url  = String.format("https://api.congress.example/api/v1/users/%s/rate_session/%s",userId,idSession);
        final HashMap<String,String> parameters = new HashMap<>();
        final User user = ORMUser.getInstance(context).getUser();

        if(null != user)
            parameters.put("user_id", user.getId());

        CustomStringRequestContext request = new CustomStringRequestContext(context,
                Request.Method.GET, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                final Gson gson = new Gson();
                // The reply's rate goes straight to the listener; unlike the speaker GET, nothing
                // is stored locally.
                final RateInfo rateInfo = gson.fromJson(String.valueOf(response), RateInfo.class);
                responseListener.onResponse(rateInfo.getRate(),11);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseListener.onError(error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders(){

                Map<String, String> params = new HashMap<>();

                params = Utils.getHeaders(user,context);
                return params;
            }
        };


        request.setParams(parameters);

        return request;
    }
}
