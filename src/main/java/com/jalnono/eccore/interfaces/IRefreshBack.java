/*
 * Serializable callback with one no-argument method that requests a refresh.
 */
package com.jalnono.eccore.interfaces;

import java.io.Serializable;

public interface IRefreshBack extends Serializable {
    public void onRefreshRequest();
}
