package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMCharGrupal;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.ChatGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Service que retorna al final un listado de la clase "ChatGroup"
 */
public class ChatService extends BaseService {


    /**
     *
     * @param mContext application context
     * @param responseListener returned listener
     * @param mEventId event id
     * @return if exists a new response return the new response, null otherwise
     */
    public static CustomStringRequestContext getCachedRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId, final String mAttendeeId) {
        // Returns null while C_GRUPALCHAT is fresh. The timestamp is written once the chats are
        // stored, so a failed request is asked for again.
        CustomStringRequestContext request = null;
        if(ORMCache.getInstance(mContext).doRefreshTable("C_GRUPALCHAT", mEventId)){
            request = getRequest(mContext, responseListener, mEventId, mAttendeeId);
        }
        return request;
    }


    /**
     * This method is the responsible to make a request to get Group Chats
     * @param context current context
     * @param responseListener listener
     * @param mEventId current event id
     * @return request
     */
    public static CustomStringRequestContext getRequest(final Context context, final VolleyResponseListener responseListener, final String mEventId, final String mAttendeeId) {
        CustomStringRequestContext request = null;
        // The group chats of the attendee in the event; both ids also key the stored chats.
        String url = String.format("https://events.example/api/v1/events/%s/attendees/%s/chat_groups", mEventId, mAttendeeId);
        request = new CustomStringRequestContext(
                context, Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<List<ChatGroup>>(){}.getType();
                            ArrayList<ChatGroup> chatsList = gson.fromJson(response.toString(), type);
                            ORMCharGrupal.getInstance(context).insertChatsGroupList(chatsList, mEventId, mAttendeeId);
                            ORMCache.getInstance(context).inserTimestampActual("C_GRUPALCHAT", mEventId);
                            // When Gson yields null, for example for an empty body, the listener
                            // gets neither a response nor an error.
                            if(responseListener != null && chatsList != null){
                                responseListener.onResponse(chatsList, 35);
                            }
                        }catch(Exception e){
                            // Parse or storage failures go to the listener as the exception text
                            // and are not logged here.
                            if(responseListener != null){
                                responseListener.onError(e.toString());
                            }
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(responseListener != null){
                            responseListener.onError(error.toString());
                        }
                    }

                }
        );
        return request;
    }
}
