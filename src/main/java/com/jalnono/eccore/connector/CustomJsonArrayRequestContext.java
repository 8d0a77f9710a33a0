/*
 * Builds a Volley JSON-array request that is always sent as GET with no body, whatever method and
 * body the caller passes. The query string is assembled on each getUrl call from the fragment
 * returned by Utils.getLanguage plus any map given to setParams, so parameters set any time before
 * Volley reads the URL take effect. Headers come from Utils.getHeaders, and the priority is NORMAL
 * until setPriority is called.
 */
package com.jalnono.eccore.connector;

import android.content.Context;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.interfaces.VolleyResponseListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomJsonArrayRequestContext extends JsonArrayRequest{
    private String mUrl;
    private Context mContext;
    /**
     * Starts empty, so without a setParams call the URL ends right after the language fragment;
     * setParams may replace the map with null, which getUrl also accepts.
     */
    private Map<String, String> mParams = new HashMap<>();
    private Request.Priority mPriority;
    @SuppressWarnings("unused")
    private boolean slowConncection = false;

    public CustomJsonArrayRequestContext(Context context, int methodRequestType , String requestUrl, JSONObject requestBody, VolleyResponseListener volleyResponse, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener){
        // Always sent as GET (method 0), whatever type is passed in
        super(Request.Method.GET, requestUrl, null, responseListener, errorListener);
        mContext = context;
        mUrl = requestUrl;
    }

    public static String getLanguage(Context context){
        return Utils.getLanguage(context);
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError{
        return Utils.getHeaders(null, mContext);
    }

    @Override
    public Request.Priority getPriority() {
        // An unset priority falls back to NORMAL rather than returning null to the queue.
        if(mPriority == null){
            return Request.Priority.NORMAL;
        }
        return mPriority;
    }

    public void setPriority(Request.Priority priority){
        this.mPriority = priority;
    }


    @Override
    public RetryPolicy getRetryPolicy() {
        return super.getRetryPolicy();
    }

    @Override
    public String getUrl() {
        String params = "";
        if(mParams!=null) {
            Iterator it = mParams.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry) it.next();
                params+="&"+pair.getKey()+"="+pair.getValue();
            }
        }
        return mUrl+"?"+getLanguage(mContext)+params;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    public void setParams(Map<String, String> parameters){
        mParams = parameters;
    };
}
