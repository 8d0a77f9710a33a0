package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.ORMBanner;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Banner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Service que retorna al final un listado de la clase "Banner"
 */
public class BannerService extends BaseService {

    /**
     *
     * @param mContext application context
     * @param responseListener returned listener
     * @param mEventId event id
     * @return if exists a new response return the new response, null otherwise
     */
    public static CustomStringRequestContext getCachedRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId) {
        // Returns null while the C_BANNERS cache is still fresh, and callers must skip a null
        // request.
        CustomStringRequestContext request = null;
        if(ORMCache.getInstance(mContext).doRefreshTable("C_BANNERS", mEventId)){
                    // The timestamp is written once the banners are stored. A request that
                    // fails is asked for again.
                    request = getRequest(mContext, responseListener, mEventId);
                }
        return request;
    }


    /**
     * This method is the responsible to make the request to get Banner list
     * @param mContext current context
     * @param responseListener listener
     * @param mEventId current event id
     * @return volley request
     */
    public static CustomStringRequestContext getRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId) {
        String url = String.format( "https://events.example/api/v1/apps/events/%s/banners", mEventId);
        // The empty subclass overrides nothing, so the default headers of
        // CustomStringRequestContext apply. No user headers are added here.
        return new CustomStringRequestContext(
                mContext, Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<List<Banner>>(){}.getType();
                            ArrayList<Banner> bannersList = gson.fromJson(response.toString(), type);
                            ORMBanner.getInstance(mContext).insertBannerList(bannersList, mEventId);
                            ORMCache.getInstance(mContext).inserTimestampActual("C_BANNERS", mEventId);
                            if(responseListener != null){
                                // Banners are reported with code 27. A missing listener is
                                // allowed, but the list is still stored.
                                responseListener.onResponse(bannersList, 27);
                            }
                        }catch(Exception e){
                            Utils.printMessage(e.toString());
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
        ) {

        };
    }


}
