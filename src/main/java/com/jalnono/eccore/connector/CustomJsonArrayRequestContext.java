package com.jalnono.eccore.connector;

import android.content.Context;

import com.a.a.a.l;
import com.a.a.k;
import com.a.a.n;
import com.a.a.p;
import com.a.a.r;
import com.a.a.u;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.interfaces.VolleyResponseListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON array request whose URL gets the language and any parameters added each time it is read.
 * Its headers come from Utils.
 */
public class CustomJsonArrayRequestContext extends l{
    private String mUrl;
    private Context mContext;
    private Map<String, String> mParams = new HashMap<>();
    private n.b_2 mPriority;
    @SuppressWarnings("unused")
    private boolean slowConncection = false;

    /**
     * requestBody is never sent because null goes to the parent. methodRequestType and
     * volleyResponse are not read here.
     */
    public CustomJsonArrayRequestContext(Context context, int methodRequestType , String requestUrl, JSONObject requestBody, VolleyResponseListener volleyResponse, p.b_2<JSONArray> responseListener, p.a_2 errorListener){
        // Always sent as GET (method 0), whatever type is passed in
        super(0, requestUrl, null, responseListener, errorListener);
        mContext = context;
        mUrl = requestUrl;
    }

    public static String getLanguage(Context context){
        return Utils.getLanguage(context);
    }

    @Override
    public void deliverError(u error) {
        super.deliverError(error);
    }

    @Override
    public Map<String, String> getHeaders() throws com.a.a.a_2{
        return Utils.getHeaders(null, mContext);
    }

    /**
     * Falls back to NORMAL when setPriority was never called or was given null.
     */
    @Override
    public n.b_2 getPriority() {
        if(mPriority == null){
            return n.b_2.NORMAL;
        }
        return mPriority;
    }

    public void setPriority(n.b_2 mPriority){
        this.mPriority = mPriority;
    }


    @Override
    public r getRetryPolicy() {
        return super.getRetryPolicy();
    }

    /**
     * Rebuilt from the stored base on every call, so setParams works before or after queueing.
     * With base "u", language L and params {id=5}, the result is "u?L&id=5". Parameter order
     * follows the map's iteration order.
     */
    @Override
    public String getUrl() {
        String params = "";
        // setParams(null) is allowed and leaves only the language in the query.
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
    protected p<JSONArray> parseNetworkResponse(k response) {
        return super.parseNetworkResponse(response);
    }

    public void setParams(Map<String, String> parameters){
        mParams = parameters;
    };
}
