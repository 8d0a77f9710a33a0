/*
 * Downloads an event's additional tabs, stores them through ORMtabs and answers the listener with
 * the event's Menu, read back from ORMMenu. getCachedRequest always returns a request and does no
 * freshness check. It writes the "C_TABS" refresh time as soon as the request is built. Parse
 * errors, storage errors and network errors are all passed to onError when a listener is given.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMtabs;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Menu;
import com.jalnono.eccore.model.Tabs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TabService extends BaseService {
    public TabService() {
    }

    public static CustomStringRequestContext getCachedRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId){

        // getRequest only builds the request, so the timestamp below is written before any
        // response and stays set even if the request later fails.
        CustomStringRequestContext req=getRequest(mContext, responseListener, mEventId);
        ORMCache.getInstance(mContext).inserTimestampActual("C_TABS", mEventId);
        return req;
    }

    public static CustomStringRequestContext getRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId){

        String url;
        DatabaseHandler db=new DatabaseHandler(mContext);
        url= (String.format("https://events.example/api/v1/events/%s/additional_tabs", mEventId));
        CustomStringRequestContext getRequest = new CustomStringRequestContext(mContext, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Tabs>>(){}.getType();
                    // Gson builds an ArrayList for the List<Tabs> type, so assigning the result to
                    // an ArrayList works.
                    ArrayList<Tabs> tabs = gson.fromJson(response.toString(), listType);
                    ORMtabs.getInstance(mContext).insertTabList(tabs, mEventId);

                    // The listener gets the event's menu, not the tabs; the menu is read only
                    // after insertTabList has stored the new tabs.
                    Menu menu=ORMMenu.getInstance(mContext).getMenu(mEventId);

                    // When no menu is stored for the event, the listener is not called at all,
                    // neither onResponse nor onError.
                    if(responseListener!=null && menu!=null){
                        responseListener.onResponse(menu, 16);
                    }

                } catch (Exception e) {

                    if(responseListener!=null)responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(responseListener!=null)responseListener.onError(error.toString());
            }
        });

        return getRequest;
    }

}
