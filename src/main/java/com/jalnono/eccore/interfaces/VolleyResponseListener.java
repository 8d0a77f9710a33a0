package com.jalnono.eccore.interfaces;

import java.io.Serializable;

public interface VolleyResponseListener extends Serializable {
    /**
     * The parsed result of a request and the code of the request that produced it.
     */
    public void onResponse(Object response, int requestType);

    public void onError(String message);
}
