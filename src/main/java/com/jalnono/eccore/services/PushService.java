/*
 * Builds an authenticated POST that asks the backend to push a notification about an event to a
 * topic. It checks the event and the stored user first and returns null when either is unusable,
 * so callers must skip queuing on null; when a callback is given, a missing user also triggers the
 * registration alert from showAlertUserLogged. The body params are assembled when Volley asks for
 * them, rereading the user from DatabaseHandler at that moment. Headers come from Utils.getHeaders
 * with the user read at build time.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Event;
import com.jalnono.eccore.model.User;

import java.util.HashMap;
import java.util.Map;

public class PushService extends BaseService {

    public static CustomStringRequestContext getPostRequest(final Context context, final VolleyResponseListener responseListener,
                                                            final String userTopic, final String notification,
                                                            final IUserRegistrationBack back,
                                                            final Event event){

        final String url = "https://api.congress.example/api/v1/push";
        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);

        // A null event returns before the user is read, so no registration alert is shown in that
        // case.
        if (null == event)
            return null;

        final User user = ORMUser.getInstance(context).getUser();

        // The user needs both an id and a token; if either is missing the method returns null, and
        // it does so silently when back is null.
        if(null == user ||  null == user.getId() ||  null == user.getUser_token()){
            if(null != back)
                showAlertUserLogged(context.getString(R.string.user_registration_required),back,context);
            return null;
        }

        String userId = user.getId();
        String eventId = event.getId();


        // This map carries user_id and event_id through setParams, apart from the map built in
        // getParams below.
        HashMap<String,String> parameters = new HashMap<>();
        if(null != user) {
            parameters.put("user_id", user.getId());
            parameters.put("event_id",event.getId());
        }

        CustomStringRequestContext request = new CustomStringRequestContext(context,
                Request.Method.POST, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener hears only about network failures; a successful reply is not passed
                // on.
                if(null!= responseListener)
                    responseListener.onError(error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // Reread from DatabaseHandler when the body is built, not from ORMUser. A user
                // removed between building and sending gets "USER ERROR" to the listener and an
                // empty map.
                User user = mDatabaseHandler.getUser();
                String eventId  = event.getId();

                if(null == user || null == user.getId()  ||  null == user.getUser_token()){
                    if(null!= responseListener)
                        responseListener.onError("USER ERROR");
                    return params;
                }

                //SET PARAMS
                params.put("to",userTopic);
                // The same notification text is sent under both "notification" and "data", "to"
                // carries the topic, and owner_id comes from the event.
                params.put("notification",notification);
                params.put("owner_id",event.getOwner_id());
                params.put("event_id", eventId);
                params.put("data", notification);

                return  params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers use the user captured when the request was built, not the one reread in
                // getParams.
                return Utils.getHeaders(user,context);
            }
        };
        request.setParams(parameters);

        return request;
    }


}
