package com.jalnono.eccore.interfaces;

import com.a.a.u;

/**
 * Adds an error callback on top of the inherited response listener.
 */
public interface VolleyResponseAttendeeListener extends VolleyResponseListener {
    void onError(u error);
}
