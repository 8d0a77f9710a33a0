package com.jalnono.eccore.interfaces;

import com.android.volley.VolleyError;

/**
 * Adds an error callback on top of the inherited response listener.
 */
public interface VolleyResponseAttendeeListener extends VolleyResponseListener {
    void onError(VolleyError error);
}
