package com.jalnono.eccore.interfaces;

import java.io.Serializable;

public interface VolleyResponseListenerLike extends Serializable {
    /**
     * The answer to a like request, with the id of the item liked or unliked.
     */
    public void onResponse(Object response, int requestType, String itemId);

    public void onError(String message);
}
