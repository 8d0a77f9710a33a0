/*
 * Builds a high-priority GET request for the app's configuration. When the reply arrives, it is
 * parsed into a Client with Gson and handed to ORMConfig together with the stored user. The
 * privacy, multi-event and category flags are then written to the given SharedPreferences. For an
 * app with at most two event configs whose first event is not yet in ORMevents, a second request
 * from EventsService is queued to load that event before success is reported; otherwise success is
 * reported at once. The listener receives the Client with request type 4, or an error string from
 * parsing, storage or the network.
 */
package com.jalnono.eccore.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.database.ORMevents;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Client;
import com.jalnono.eccore.model.EventConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ClientService extends BaseService {

    /**
     * Returns the request without queuing it; the caller adds it to a Volley queue. The same
     * listener is given to the request context and used by the success and error paths below.
     */
    public static CustomJsonRequestContext getNewRequest(final SharedPreferences sharedPref, final Context mContext, final VolleyResponseListener responseListener) {

        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);

        String url = "https://app-api.example/api/v1//apps/YOUR_APP_ID";

        CustomJsonRequestContext parserRequestContext = new CustomJsonRequestContext(mContext, Request.Method.GET, url, null, responseListener, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Gson gson=new Gson();
                    Client client=  gson.fromJson(String.valueOf(response),Client.class);

                    ORMConfig.getInstance(mContext).setUpApp(client,ORMUser.getInstance(mContext).getUser());
                    // More than two event configs counts as multi-event: three configs give true,
                    // two give false.
                    Boolean multiEvent=(client.getEventsConfig().size()>2);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("ISPRIVATE", client.isPrivateApp());
                    editor.putBoolean("ismultievent", multiEvent);
                    editor.putBoolean("hasCategories", client.isHasCategories());
                    // get(0) throws on an empty config list; the catch turns that into onError,
                    // and since commit comes later no flags are saved.
                    String eventid=client.getEventsConfig().get(0).getEventId();

                    // With exactly two configs, a first event whose flag is the string "true"
                    // forces ISPRIVATE to true, overriding the client-level value written above; a
                    // null flag throws into the catch.
                    if (client.getEventsConfig().size()==2){
                        if (client.getEventsConfig().get(0).getIsprivate().equals("true")){
                            editor.putBoolean("ISPRIVATE",true);
                        }
                    }


                    // commit() writes synchronously, so the flags are stored before any listener
                    // call below.
                    editor.commit();


                    // A single-event app needs its one event stored locally; if ORMevents already
                    // has it, no extra request is made.
                    if (!multiEvent){
                        //event
                        if (ORMevents.getInstance(mContext).getEventById(eventid)==null){
                            /**
                             * RECUPERAMOS LA LISTA DE EVENT AL LOGUEAR
                             */
                            VolleyConnector.getInstance(mContext).getRequestQueue().add(EventsService.getEventListByIdRequest(mContext, new VolleyResponseListener() {
                                @Override
                                public void onResponse(Object response, int requestType) {
                                    // The events reply is not used; the listener gets the Client,
                                    // so every success path reports the same object with type 4.
                                    responseListener.onResponse(client,4);
                                }

                                @Override
                                public void onError(String message) {
                                    responseListener.onError(message);
                                }
                            },client.getEventsConfig().get(0).getEventId()));

                        }else{
                            responseListener.onResponse(client,4);
                        }
                    }else{
                        responseListener.onResponse(client,4);
                    }

                } catch (Exception e) {
                    // Parse failures, ORMConfig errors and a missing first event all end here and
                    // reach the listener as onError.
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
        });

        parserRequestContext.setPriority(Request.Priority.HIGH);
        return parserRequestContext;

    }

}
