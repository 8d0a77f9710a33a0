/*
 * Volley request that hands back the raw response body as a String. The URL is rebuilt on each
 * getUrl call from the constructor URL, the language fragment from Utils.getLanguage and any map
 * given to setParams, and headers come from Utils.getHeaders. Volley decodes the body in
 * parseNetworkResponse off the main thread and then passes the string to the stored listener
 * through deliverResponse.
 */
package com.jalnono.eccore.connector;

import android.content.Context;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.jalnono.eccore.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class CustomStringRequestContext extends Request<String> {
    private Context mContext;
    private Response.Listener<String> listener;
    private int POOR_BANDWIDTH = 150;
    private int AVERAGE_BANDWIDTH = 550;
    private int GOOD_BANDWIDTH = 2000;
    private String mUrl;
    private Map<String, String> mParams;
    /**
     * Construction time in milliseconds since the epoch, taken once in the constructor.
     */
    long ini;

    public CustomStringRequestContext(Context context, int methodRequestType , String requestUrl, Response.Listener<String> responseListener, Response.ErrorListener errorListener){
        super(methodRequestType, requestUrl, errorListener);
        mContext = context;
        listener = responseListener;
        mUrl = requestUrl;
        ini = new Date().getTime();
    }

    public static String getLanguage(Context context){
        return Utils.getLanguage(context);
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        return Utils.getHeaders(null, mContext);
    }

    @Override
    public String getUrl() {
        String params = "";
        // mParams stays null until setParams is called, in which case the URL ends right after the
        // language fragment; otherwise each pair is appended unencoded as "&key=value" in map
        // iteration order.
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
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to Volley's default
            // ISO-8859-1 when none is given, and the cache entry is derived from the response's
            // cache headers.
            return Response.success(
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    public void setParams(Map<String, String> parameters){
        mParams = parameters;
    };
}
