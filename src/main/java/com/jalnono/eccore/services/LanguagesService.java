package com.jalnono.eccore.services;

import android.content.Context;

import com.a.a.p;
import com.a.a.u;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMLanguages;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Languages;
import com.google.gson.c.a_2;
import com.google.gson.f_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the other services, this class does not extend BaseService.
 */
public class LanguagesService   {


    /**
     * Returns null when doRefreshTable reports no refresh is due for this event's languages.
     */
    public static CustomStringRequestContext getCachedRequest(final Context mContext, final VolleyResponseListener responseListener,final String eventId){

        if (ORMCache.getInstance(mContext).doRefreshTable("C_LANGUAGES",eventId)) {
            CustomStringRequestContext parserRequestContext = LanguagesService.getLanguageRequest(mContext,responseListener,eventId);
            // The timestamp is recorded when the request is built, before it is sent or answered.
            ORMCache.getInstance(mContext).inserTimestampActual("C_LANGUAGES",eventId);
            return parserRequestContext;
        }
        return null;
    }


    /**
     * Success stores the languages under the event id and never calls the listener. Only parse or
     * network errors reach it.
     */
    public static CustomStringRequestContext getLanguageRequest(final Context mContext, final VolleyResponseListener responseListener,final String eventId) {

        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
        String url = String.format("https://app-api.example/api/v1/events/%s/languages", eventId);

        final CustomStringRequestContext parserRequestContext = new CustomStringRequestContext(mContext, 0, url, new p.b_2<String>() {
            @Override
            public void onResponse(String response) {
                try {


                    f_2 gson = new f_2();
                    Type listType = new a_2<List<Languages>>() {}.getType();

                    ArrayList<Languages> mLanguagesList = gson.fromJson(response.toString(), listType);

                    ORMLanguages.getInstance(mContext).insertLanguages(mLanguagesList,eventId);


                } catch (Exception e) {
                    if (responseListener!=null){
                        responseListener.onError(e.toString());
                    }
                }
            }
        }, new p.a_2() {
            @Override
            public void onErrorResponse(u error) {

                if (responseListener!=null){
                    responseListener.onError(error.toString());
                }
            }
        });
        return parserRequestContext;
    }






}
