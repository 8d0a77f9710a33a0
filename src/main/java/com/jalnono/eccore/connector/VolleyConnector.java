/*
 * Process-wide holder of one Volley RequestQueue and one ImageLoader. getInstance builds the
 * single instance on its first call and keeps that first context in a static field; the queue is
 * built from its application context over a HurlStack that passes each URL through
 * BackendUrlRewriter. Requests enter through addToRequestQueue, and cancelPendingRequests cancels
 * all of them.
 */
package com.jalnono.eccore.connector;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.jalnono.eccore.Utils;

public class VolleyConnector {

    private static VolleyConnector mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private static Context mCtx;

    private VolleyConnector(Context context) {
        mCtx = context;
        // The queue is built before the ImageLoader because the loader takes it as its request
        // source; the loader receives whatever getRequestQueue returned, null included.
        mRequestQueue = getRequestQueue();


        mImageLoader = new ImageLoader(mRequestQueue,
                new ImageLoader.ImageCache() {
                    // This LruCache counts entries rather than bytes, so at most 20 bitmaps are
                    // kept under the keys the ImageLoader passes in, evicting the least recently
                    // used first.
                    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });

    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; later calls ignore
     * their context argument.
     */
    public static synchronized VolleyConnector getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyConnector(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if(req!=null) {
            getRequestQueue().add(req);
        }
    }

    public void cancelPendingRequests() {
        if(mRequestQueue != null) {
            // The filter accepts every request, so all pending requests in the queue are cancelled
            // regardless of tag.
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> n) {
                    return true;
                }
            });
        }
    }

    /**
     * The first call builds the queue and empties its cache; later calls return the same queue. If
     * building throws, the message is logged and null is returned.
     */
    public RequestQueue getRequestQueue() {
        try {
            if (mRequestQueue == null) {
                mRequestQueue = new Volley().newRequestQueue(mCtx.getApplicationContext(), new HurlStack(new BackendUrlRewriter()));
                mRequestQueue.getCache().clear();
            }
        } catch (Exception e) {
            Utils.printMessage(e.getMessage());
        }
        return mRequestQueue;
    }

}
