package com.jalnono.eccore.interfaces;

import java.io.Serializable;

public interface IRefreshFilterEventBack extends Serializable {
    /**
     * The time filter chosen for the events list: "ALL", "PAST" or "INCOMING".
     */
    public void onRefreshRequest(String filter);
}
