/*
 * Builds the user requests: login, profile read, profile update and the attendee's registration
 * answers. Each one takes the user from local storage (ORMUser or DatabaseHandler). Where it
 * overrides getHeaders, it sends the headers Utils.getHeaders builds for that user. On success it
 * writes the parsed result back through ORMUser or ORMRegistration before passing it to the
 * listener. Login and registration treat a body that contains a "status" key as a failure even
 * when the HTTP call succeeded. Every path calls responseListener directly, so callers must pass a
 * non-null listener.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonRequestContext;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMRegistration;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Registration;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserService extends BaseService {
    public UserService() {
    }

    /**
     * Returns null, and builds nothing, when no user id is stored or when the user has no attendee
     * id for this event; isPublic picks the public questionnaire address over the private one.
     */
    public static CustomStringRequestContext getMyRegistrationRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId, final boolean isPublic){

        DatabaseHandler db=new DatabaseHandler(mContext);
        String userId=ORMUser.getInstance(mContext).getUserId(mContext);
        final User user=ORMUser.getInstance(mContext).getUser();

        HashMap<String,String> params=new HashMap<String,String>();
        // user_id is added even when empty, but the params reach a request only when one is built
        // below.
        params.put("user_id", userId);
        if(!userId.equals("")){

            final String myAttendeeId=ORMAttendee.getInstance(mContext).getAttendeeId(userId, mEventId);

            if(myAttendeeId!=null && !myAttendeeId.equals("")){
                String urlPrivate = String.format("https://events.example/api/v1/events/%s/attendees/%s/private_registration_questionarie", mEventId, myAttendeeId);
                String urlPublic= String.format("https://events.example/api/v1/events/%s/attendees/%s/public_registration_questionarie", mEventId, myAttendeeId);
                String url=urlPrivate;
                if(isPublic)url=urlPublic;

                CustomStringRequestContext request = new CustomStringRequestContext(mContext, Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any body with a "status" key is treated as an error and reported
                        // with the error_on_login string.
                        if(!response.contains("\"status\":")) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<Registration>>() {
                            }.getType();
                            ArrayList<Registration> ques = gson.fromJson(response.toString(), listType);
                            DatabaseHandler databaseHandler = new DatabaseHandler(mContext);
                            // The answers are stored under the attendee id, not the user id,
                            // because the questionnaire belongs to the attendee record for this
                            // event.
                            ORMRegistration.getInstance(mContext).insertRegistrationList(ques, myAttendeeId);

                            // The parsed list goes to the listener with code 23 after it has been
                            // stored.
                            responseListener.onResponse(ques, 23);
                        }else{
                            responseListener.onError(mContext.getString(R.string.error_on_login));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        responseListener.onError(error.toString());
                    }
                }){
                    @Override
                    public Map<String, String> getHeaders() {
                        // The headers are built from the user read when the request was made, not
                        // from storage at send time.
                        return Utils.getHeaders(user, mContext);
                    }
                };

                request.setParams(params);
                return request;
            }
        }
        return  null;
    }


    /**
     * Builds the PUT that updates the profile: each argument goes into the JSON body under its
     * snake_case key. If building the body throws, the listener gets "params error" and the method
     * continues with the keys already added.
     */
    public static CustomJsonRequestContext getPutUpdateUserRequest(final Context mContext, final VolleyResponseListener responseListener,final String firstName,final String lastName,final String company,final String role,final String phone,final String site_url,final String long_bio,final String facebook_url,final String twitter_user,final String linkedin_url,final String googleplus_url,final String motto,final Double latitud,final Double longitud,final String userId,final String attendeeId ){

        DatabaseHandler db=new DatabaseHandler(mContext);
        String url;
        JSONObject jsonObject = new JSONObject();
        try{
            // Android's JSONObject.put drops the key when the value is null, so null fields are
            // left out of the body; a NaN or infinite latitud or longitud throws and takes the
            // "params error" path.
            jsonObject.put("first_name",firstName);
            jsonObject.put("last_name",lastName);
            jsonObject.put("long_bio",long_bio);
            jsonObject.put("company",company);

            jsonObject.put("facebook_url",facebook_url);
            jsonObject.put("googleplus_url",googleplus_url);
            jsonObject.put("latitude",latitud);
            jsonObject.put("longitude",longitud);
            jsonObject.put("linkedin_url",linkedin_url);
            jsonObject.put("motto",motto);
            jsonObject.put("phone",phone);
            jsonObject.put("site_url",site_url);
            jsonObject.put("user_id",userId);
            jsonObject.put("twitter_user",twitter_user);
            jsonObject.put("role",role);
            jsonObject.put("attendee_id",attendeeId);

        }catch(Exception ex){
            responseListener.onError("params error");
        }
        String currentUserId = "";
        HashMap<String, String> params = new HashMap<>();
        final User user = db.getUser();
        // The token must be present too, even though only the id is sent. When the check fails,
        // the listener gets "USER ERROR" but the method does not return: the request is still
        // built and returned, with currentUserId empty.
        if (user != null && user.getId() != null && user.getUser_token() != null) {
            currentUserId=user.getId();
            params.put("user_id", user.getId());
        }else{
            responseListener.onError("USER ERROR");
        }

        url= "https://events.example/api/v1/users/"+currentUserId+"/update_profile";
        CustomJsonRequestContext jsObjRequest = new CustomJsonRequestContext(mContext, Request.Method.PUT, url, jsonObject, responseListener, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {


                    UserInfo userInfo = new Gson().fromJson(String.valueOf(response), UserInfo.class);
                    DatabaseHandler databaseHandler = new DatabaseHandler(mContext);
                    // The stored user is replaced with the server's copy before the listener gets
                    // it with code 18, the same code login uses.
                    ORMUser.getInstance(mContext).updateUser(userInfo.getUser());

                    responseListener.onResponse(userInfo.getUser(), 18);


                } catch (Exception e) {
                    Utils.printMessage(e.toString());
                    responseListener.onError(e.toString());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.printMessage(error.toString());
                responseListener.onError(error.toString());
            }
        }){

            @Override
            public Map<String, String> getHeaders() {
                return Utils.getHeaders(user, mContext);
            }

        };
        jsObjRequest.setParams(params);
        // HIGH priority lets Volley take this request ahead of normal-priority requests in the
        // same queue.
        jsObjRequest.setPriority(Request.Priority.HIGH);
        return jsObjRequest;
    }

    /**
     * Builds the login POST, whose form fields come from getParams. eventId is not sent; it is
     * only passed to insertUser together with the returned user.
     */
    public static CustomStringRequestContext getRequest(final Context mContext, final VolleyResponseListener responseListener,final String user, final String password,final String eventId, final String appId){

        CustomStringRequestContext postRequest = new CustomStringRequestContext(mContext, Request.Method.POST,  "https://events.example/api/v1/users/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A body with a "status" key is treated as a failed login.
                        if(!response.contains("\"status\":")) {
                            try {
                                UserInfo userInfo = new Gson().fromJson(String.valueOf(response), UserInfo.class);
                                DatabaseHandler databaseHandler = new DatabaseHandler(mContext);

                                // The token arrives next to the user in UserInfo, so it is copied
                                // onto the User before storing. The profile requests here build a
                                // request only when getUser_token() is non-null.
                                userInfo.getUser().setUser_token(userInfo.getUser_token());
                                ORMUser.getInstance(mContext).insertUser(userInfo.getUser(), eventId);
                                responseListener.onResponse(userInfo.getUser(), 18);


                            } catch (Exception e) {
                                Utils.printMessage(e.getMessage());
                                //Handle a malformed json response
                                responseListener.onError(mContext.getString(R.string.error_on_login));
                            }
                        }else{
                            responseListener.onError(mContext.getString(R.string.error_on_login));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures pass the Volley error text, while rejected logins use
                        // the error_on_login string, so the listener gets different messages for
                        // the two cases.
                        responseListener.onError(error.toString());
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap<String,String>();
                // These three values are read when Volley sends the request, so the strings passed
                // in are the ones sent.
                params.put("user", user);
                params.put("password", password);
                params.put("app_id", appId);

                return params;
            }

        };

        return  postRequest;
    }

    /**
     * Builds a GET for the stored user's profile with no body. It uses the same user check as the
     * profile update: on failure the listener gets "USER ERROR" and the address ends in "users/"
     * with no id. On success the stored user is updated and passed on with code 38.
     */
    public static CustomJsonRequestContext getUserInfoRequest(final Context mContext, final VolleyResponseListener responseListener){

        DatabaseHandler db=new DatabaseHandler(mContext);
        String userId="";
        HashMap<String,String> params=new HashMap<String,String>();
        final User user=db.getUser();
        String url="";
        if(user!=null && user.getId() !=null && user.getUser_token()!=null){

            userId=user.getId();
            params.put("user_id",user.getId());

        }else{
            responseListener.onError("USER ERROR");
        }

        url= "https://events.example/api/v1/users/"+userId;
        CustomJsonRequestContext jsObjRequest = new CustomJsonRequestContext(mContext, Request.Method.GET, url, null, responseListener, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    UserInfo userInfo=new Gson().fromJson(String.valueOf(response), UserInfo.class);
                    DatabaseHandler databaseHandler = new DatabaseHandler(mContext);
                    ORMUser.getInstance(mContext).updateUser(userInfo.getUser());
                    // Code 38 is used here instead of the 18 used for login and update, so the
                    // listener can tell a profile read from those.
                    responseListener.onResponse(userInfo.getUser(), 38);


                } catch (Exception e) {
                    Utils.printMessage(e.toString());
                    responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.printMessage(error.toString());
                responseListener.onError(error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return Utils.getHeaders(user, mContext);
            }

        };
        jsObjRequest.setParams(params);
        jsObjRequest.setPriority(Request.Priority.HIGH);
        return jsObjRequest;
    }

}
