/*
 * Fetches an event's rooms as a JSON array, stores them through ORMRooms, stamps the "C_ROOMS"
 * cache entry for that event, and passes the list to the listener. getCachedRequest puts
 * ORMCache's freshness check in front of getRequest, while getRequest builds a request every time
 * it is called. Parse and storage failures are logged and reported through onError, the same way
 * network errors are.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMRooms;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Room;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomService extends BaseService {

    /**
     * Returns null while the "C_ROOMS" cache for this event is still fresh, so callers must skip
     * queuing on null. The refresh timestamp is written once the rooms are stored, so a failed
     * fetch is asked for again.
     */
    public static CustomJsonArrayRequestContext getCachedRequest(final Context context, final VolleyResponseListener responseListener, final String idEvent){
        // True means a fetch is due for this table name and event id pair.
        boolean refreshEvent = ORMCache.getInstance(context).doRefreshTable("C_ROOMS",idEvent);

        if(refreshEvent){
            CustomJsonArrayRequestContext roomRequest = getRequest(context,responseListener,idEvent);

            return roomRequest;
        }

        return null;
    }

    public static CustomJsonArrayRequestContext getRequest(final Context mContext, final VolleyResponseListener responseListener, final String eventId) {
        JSONObject postParams = new JSONObject();
        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
        String url = "https://api.congress.example/api/v1/events/" + eventId + "/rooms";


        CustomJsonArrayRequestContext request = new CustomJsonArrayRequestContext(mContext, Request.Method.GET, url, postParams, responseListener,new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                try {
                    Gson gson = new Gson();
                    java.lang.reflect.Type typeOfT = new TypeToken<List<Room>>() {}.getType();
                    // Gson builds an ArrayList when asked for a List type, so the assignment to
                    // ArrayList holds.
                    ArrayList<Room> rooms = gson.fromJson(response.toString(), typeOfT);

                    //insert room list in database
                    ORMRooms.getInstance(mContext).insertRoomsList(rooms, eventId);
                    // An exception from insertRoomsList skips this stamp and lands in the catch
                    // below, where the listener gets onError instead of the list.
                    ORMCache.getInstance(mContext).inserTimestampActual("C_ROOMS", eventId);

                    if (null != responseListener) {
                        responseListener.onResponse(rooms, 12);
                        return;
                    }

                } catch (Exception e) {
                    Utils.printMessage(e.toString());

                    if (null != responseListener) {
                        responseListener.onError(e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(null != responseListener)
                        responseListener.onError(error.toString());
                }

            });
        // HIGH priority makes Volley dispatch this ahead of waiting requests of lower priority.
        request.setPriority(Request.Priority.HIGH);
        return request;
    }
}
