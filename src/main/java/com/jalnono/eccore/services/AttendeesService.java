/*
 * Builds Volley requests against the events API for an event's attendee list, for one attendee and
 * for an attendee's registration questionnaire, and returns them for the caller to enqueue. Each
 * request reads a user (from ORMUser, or the one passed to getBasicAttRequest), sends its id as
 * the user_id param when present, and overrides getHeaders with Utils.getHeaders for that same
 * user. Success callbacks parse the body with Gson and write the results through the ORM
 * singletons before calling the listener, and Volley errors go to onError. Only the full list
 * request stamps the C_ATTENDEES cache time, and it does so after storing.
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
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMRegistration;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseAttendeeListener;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.MyAttendee;
import com.jalnono.eccore.model.Registration;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service que retorna al final un listado de la clase "Attendee"
 */
public class AttendeesService extends BaseService {


    /**
     *
     * @param mContext application context
     * @param responseListener returned listener
     * @param mEventId event id
     * @return volley request
     */
    public static CustomJsonArrayRequestContext getCachedRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId) {
        // Does not consult ORMCache first: every call builds a new full request, though
        // getAttRequest still records the C_ATTENDEES time once it succeeds.
        return getAttRequest(mContext, responseListener, mEventId);
    }


    /**
     * This method is the responsible to make the request to get Attendee list
     * @param mContext current context
     * @param responseListener listener
     * @param mEventId current event id
     * @return volley request
     */
    public static CustomJsonArrayRequestContext getAttRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId){
        // mEventId goes into the path as given; a null id is formatted as the text null.
        String url = String.format ( "https://events.example/api/v1/events/%s/attendees", mEventId);

        HashMap<String,String> params = new HashMap<>();
        // Selects, as comma-separated table.column names, which columns the API returns for each
        // attendee; getBasicAttRequest and getUserIdsRequest ask for narrower lists.
        params.put("fields", "attendance.first_name,attendance.last_name,attendance.role,attendance.company,users_data.photo_url,attendance.user_id,attendance.id,users.public_account,attendance.category_id,attendance.ticket_id,users_data.linkedin_url,users_data.twitter_user,users_data.facebook_url,users_data.googleplus_url");

        // The stored user is captured once here and reused by the success callback and by
        // getHeaders, so a user stored after this call is not seen by this request.
        final User user  = ORMUser.getInstance(mContext).getUser();
        if(user != null){
            // getId never returns null, so a stored user with no id still sends user_id as an
            // empty string; with no stored user the param is left out.
            params.put("user_id", user.getId());
        }

        CustomJsonArrayRequestContext request = new CustomJsonArrayRequestContext(
                mContext, Request.Method.GET, url, null,
                responseListener,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Gson gson = new Gson();
                            // A TypeToken is needed because List<Attendee> loses its element type
                            // at runtime; Gson then builds the ArrayList from the array text.
                            java.lang.reflect.Type type = new TypeToken<List<Attendee>>(){}.getType();
                            ArrayList<Attendee> attList = gson.fromJson(response.toString(), type);
                            // The three-argument insert gives a MyAttendee that, with the user's
                            // id, is passed to updateCategoryAndTickedInfo. If no user was stored,
                            // user.getId() there throws and the catch answers ATTNOTFOUND, after
                            // this first insert has already run.
                            MyAttendee attendee = ORMAttendee.getInstance(mContext).insertAttendeesList(attList, mEventId, user);
                            //update category and ticket info of current user
                            ORMUser.getInstance(mContext).updateCategoryAndTickedInfo(mEventId, user.getId(), mContext, attendee);
                            // The list is written a second time through the two-argument overload,
                            // and the timestamp follows only after both writes, so an exception in
                            // either leaves C_ATTENDEES unstamped.
                            ORMAttendee.getInstance(mContext).insertAttendeesList(attList, mEventId);
                            ORMCache.getInstance(mContext).inserTimestampActual("C_ATTENDEES", mEventId);
                            if(responseListener != null){
                                // The listener may be null here; the parsed list is handed on with
                                // code 0.
                                responseListener.onResponse(attList, 0);
                            }
                        }catch(Exception e){
                            // Any exception from parsing or storing ends here; the message is only
                            // printed, and the listener gets the fixed text ATTNOTFOUND instead.
                            Utils.printMessage(e.toString());
                            if(responseListener != null){
                                responseListener.onError("ATTNOTFOUND");
                            }
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(responseListener != null){
                            // Network and HTTP failures pass the VolleyError's string form.
                            responseListener.onError(error.toString());
                        }
                    }

                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are computed each time Volley asks for them, from the user captured
                // above, which may be null.
                return Utils.getHeaders(user, mContext);
            }
        };

        request.setParams(params);
        request.setPriority(Request.Priority.HIGH);
        // Tag "0" is shared with getBasicAttRequest and getUserIdsRequest, so
        // RequestQueue.cancelAll("0") cancels all three kinds together.
        request.setTag("0");

        return request;
    }

    /**
     * Requests the info of one attendee and stores its QR code on the matching user
     */
    public static CustomStringRequestContext getAttendeeInfoRequest(final Context context, final VolleyResponseListener responseListener, final String eventId, final String attendeeId) {
        JSONObject response = new JSONObject();
        DatabaseHandler db = new DatabaseHandler(context);

        String url = String.format ( "https://events.example/api/v1//events/%s/attendees/%s", eventId, attendeeId);

        HashMap<String,String> params = new HashMap<>();

        final User user  = ORMUser.getInstance(context).getUser();
        if(user != null){
            params.put("user_id", user.getId());
        }

        CustomStringRequestContext request = new CustomStringRequestContext(
                context, Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<Attendee>(){}.getType();
                        Attendee att = gson.fromJson(response, type);
                        // The QR code goes to updateUserQR with the parsed attendee's own user_id,
                        // not the id of the stored user.
                        ORMUser.getInstance(context).updateUserQR(att.getQr_code(), att.getUser_id());
                        // responseListener must be non-null and the body must parse to an
                        // Attendee; this callback has no catch, so neither case is routed to
                        // onError.
                        responseListener.onResponse(att,0);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        responseListener.onError(error.toString());
                    }

                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return Utils.getHeaders(user, context);
            }
        };
        // Unlike the list requests, no priority or tag is set, so Volley's defaults apply.
        request.setParams(params);
        return request;
    }

    /**
     * Requests the basic attendee list for the given logged-in user
     */
    public static CustomJsonArrayRequestContext getBasicAttRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId, final User logginedUser){
        String url = String.format ( "https://events.example/api/v1/events/%s/attendees", mEventId);

        HashMap<String,String> params = new HashMap<>();
        params.put("fields", "attendance.user_id,attendance.id,attendance.category_id,attendance.ticket_id,attendance.first_name,attendance.last_name,attendance.role,attendance.company,users_data.photo_url,users_data.linkedin_url");

        // Uses the caller's user instead of the stored one, for the params, the headers and the
        // callback alike.
        final User user  = logginedUser;
        if(user != null){
            params.put("user_id", user.getId());
        }

        CustomJsonArrayRequestContext request = new CustomJsonArrayRequestContext(
                mContext, Request.Method.GET, url, null,
                responseListener,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<List<Attendee>>(){}.getType();
                            ArrayList<Attendee> attList = gson.fromJson(response.toString(), type);
                            // Same store step as getAttRequest, but without the second insert, and
                            // it writes no C_ATTENDEES timestamp.
                            MyAttendee attendee = ORMAttendee.getInstance(mContext).insertAttendeesList(attList, mEventId, user);
                            ORMUser.getInstance(mContext).updateCategoryAndTickedInfo(mEventId, user.getId(), mContext, attendee);
                            // Replies with the user passed in, not the list, under code 37; a null
                            // logginedUser fails earlier at user.getId() and ends as ATTNOTFOUND.
                            responseListener.onResponse(logginedUser,37);
                        }catch(Exception e){
                            Utils.printMessage(e.toString());
                            responseListener.onError("ATTNOTFOUND");
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                            // No null check here: responseListener must be non-null for this
                            // request.
                            responseListener.onError(error.toString());
                    }

                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return Utils.getHeaders(user, mContext);
            }
        };

        request.setParams(params);
        request.setPriority(Request.Priority.HIGH);
        request.setTag("0");

        return request;
    }

    /**
     * This method is the responsible to make a request to get User Ids
     * @param context current context
     * @param responseListener listener
     * @param mEventId current event id
     * @return volley request
     */
    public static CustomJsonArrayRequestContext getUserIdsRequest(final Context context, final VolleyResponseAttendeeListener responseListener, final String mEventId) {
        DatabaseHandler db = new DatabaseHandler(context);
        String url = String.format("https://events.example/api/v1/events/%s/attendees", mEventId);

        HashMap<String,String> params = new HashMap<>();
        // The narrowest of the three column lists: ids, public_account, names and photo_url.
        params.put("fields", "attendance.user_id,attendance.id,users.public_account,attendance.first_name,attendance.last_name,users_data.photo_url");

        // This user is used only for the user_id param and the headers; the callback reads the
        // stored user again.
        final User user  = ORMUser.getInstance(context).getUser();
        if(user != null){
            params.put("user_id", user.getId());
        }

        CustomJsonArrayRequestContext request = new CustomJsonArrayRequestContext(
                context, Request.Method.GET, url, null,
                responseListener,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            boolean mIsLogged = false;
                            // Re-read when the reply arrives, so the login check uses whichever
                            // user is stored at that moment, not the one captured for params and
                            // headers.
                            final User user  = ORMUser.getInstance(context).getUser();
                            // Login is detected by a substring search on the raw JSON for an
                            // attendance whose user_id is the user's id. A missing user throws,
                            // and that reaches onError.
                            if(response.toString().contains("\"user_id\":\"" + user.getId() + "\"")){
                                //El usuario se ha logeado en el evento
                                ORMUser.getInstance(context).updateEventLogged(mEventId, user.getId(), context);
                                // The match needs the exact compact text that JSONArray.toString
                                // emits: for id 42 it looks for "user_id":"42", so a numeric
                                // user_id value 42 in the JSON would not match and mIsLogged stays
                                // false.
                                mIsLogged = true;
                            }

                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<List<Attendee>>(){}.getType();
                            ArrayList<Attendee> attendeeList = gson.fromJson(response.toString(), type);
                            DatabaseHandler db = new DatabaseHandler(context);
                            // Stored through the two-argument insert only; no MyAttendee is
                            // derived and no cache timestamp is written.
                            ORMAttendee.getInstance(context).insertAttendeesList(attendeeList, mEventId);
                            // The listener receives whether the user was found in the list, not
                            // the list itself.
                            responseListener.onResponse(mIsLogged,0);
                        }catch(Exception e){
                            Utils.printMessage(e.toString());
                            // Here the exception text is passed on, not a fixed code.
                            responseListener.onError(e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    Utils.printMessage(e.getMessage());
                }
                // The VolleyError object itself goes to the attendee listener's onError, rather
                // than its string form.
                responseListener.onError(error);
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return Utils.getHeaders(user, context);
            }
        };
        request.setPriority(Request.Priority.HIGH);
        request.setParams(params);
        request.setTag("0");
        return request;
    }

    /**
     * Requests the public registration questionnaire of an attendee; null if the attendee id is empty
     */
    public static CustomStringRequestContext getRegistrationRequest(final Context context, final VolleyResponseListener responseListener, final String eventId, final String attendeId) {
        CustomStringRequestContext request = null;
        DatabaseHandler db = new DatabaseHandler(context);
        HashMap<String,String> params = new HashMap<>();
        final User user  = ORMUser.getInstance(context).getUser();
        if(user != null){
            params.put("user_id", user.getId());
        }

        // An empty attendeId returns null with no request built; a null attendeId throws here, so
        // callers must pass at least "" and check the result before enqueueing.
        if (!attendeId.equals("")){
            String url = String.format("https://events.example/api/v1/events/%s/attendees/%s/public_registration_questionarie", eventId, attendeId);
            request = new CustomStringRequestContext(
                    context, Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A body with a "status" key is treated as an error reply. Such
                            // replies are reported as the login error string.
                            if(!response.contains("\"status\":")){
                                Gson gson = new Gson();
                                java.lang.reflect.Type type = new TypeToken<List<Registration>>(){}.getType();
                                ArrayList<Registration> regList = gson.fromJson(response.toString(), type);
                                DatabaseHandler db = new DatabaseHandler(context);
                                // Stored keyed by the attendee id alone, then passed on with code
                                // 23; no cache timestamp is written.
                                ORMRegistration.getInstance(context).insertRegistrationList(regList, attendeId);
                                responseListener.onResponse(regList, 23);
                            }else{
                                responseListener.onError(context.getString(R.string.error_on_login));
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            responseListener.onError(error.toString());
                        }

                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return Utils.getHeaders(user, context);
                }
            };
            // Params are set only on a built request; the null return path skips them.
            request.setParams(params);
        }
        return request;
    }

}
