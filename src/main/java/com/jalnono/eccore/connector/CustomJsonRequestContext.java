/*
 * Builds a Volley JSON-object request that keeps the caller's method and body, and getUrl returns
 * the stored URL unchanged. The language fragment and the parameters are added to that stored URL
 * only by setParams, so setParams (even with null) must run before the request is queued or the
 * language is never included.
 */
package com.jalnono.eccore.connector;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.interfaces.VolleyResponseListener;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CustomJsonRequestContext extends JsonObjectRequest {

    private String mUrl;
    private Context mContext;
    private Request.Priority mPriority;

    public CustomJsonRequestContext(Context context, int methodRequestType , String requestUrl, JSONObject requestBody, VolleyResponseListener volleyResponse, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        super(methodRequestType, requestUrl, requestBody, responseListener, errorListener);
        mUrl = requestUrl;
        mContext = context;
    }

    public static String getLanguage(Context context){
        return Utils.getLanguage(context);
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        return Utils.getHeaders(null, mContext);
    }

    public void setPriority(Request.Priority priority){
        mPriority = priority;
    };

    @Override
    public String getUrl() {
        return mUrl;
    }


    public void setParams(Map<String, String> parameters){
        mUrl+="?"+getLanguage(mContext);
        if(parameters!=null) {
            Iterator it = parameters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry) it.next();
                mUrl += "&" + pair.getKey() + "=" + pair.getValue() + "&";
            }
        }
    };
}
