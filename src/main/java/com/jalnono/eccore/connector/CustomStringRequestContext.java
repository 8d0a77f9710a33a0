package com.jalnono.eccore.connector;

import android.content.Context;

import com.a.a.a.g;
import com.a.a.k;
import com.a.a.m;
import com.a.a.n;
import com.a.a.p;
import com.jalnono.eccore.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Request whose response body is delivered as a String, decoded with the charset named in the
 * response headers.
 */
public class CustomStringRequestContext extends n<String> {
    private Context mContext;
    private p.b_2<String> listener;
    private int POOR_BANDWIDTH = 150;
    private int AVERAGE_BANDWIDTH = 550;
    private int GOOD_BANDWIDTH = 2000;
    private String mUrl;
    private Map<String, String> mParams;
    long ini;

    public CustomStringRequestContext(Context context, int methodRequestType , String requestUrl, p.b_2<String> responseListener, p.a_2 errorListener){
        super(methodRequestType, requestUrl, errorListener);
        mContext = context;
        listener = responseListener;
        mUrl = requestUrl;
        // Records construction time in milliseconds since the epoch.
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
    public Map<String, String> getHeaders() throws com.a.a.a_2 {
        return Utils.getHeaders(null, mContext);
    }

    /**
     * Built the same way as in the array request. With mParams null, only the language follows the
     * "?".
     */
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

    /**
     * An unsupported charset in the headers becomes an error response rather than an exception
     * thrown to the caller.
     */
    @Override
    protected p<String> parseNetworkResponse(k response) {
        try {
            return p.success(
                    new String(response.b, g.parseCharset(response.c)),
                    g.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return p.error(new m(e));
        }
    }

    public void setParams(Map<String, String> parameters){
        mParams = parameters;
    };
}
