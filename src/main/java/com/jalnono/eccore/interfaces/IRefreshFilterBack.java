package com.jalnono.eccore.interfaces;

import com.jalnono.eccore.model.SponsorCategory;
import com.jalnono.eccore.model.Stream;

import java.io.Serializable;

public interface IRefreshFilterBack extends Serializable {
    /**
     * The sponsor category chosen in the filter, or null for all.
     */
    public void onRefreshRequest(SponsorCategory category);

    /**
     * The stream chosen in the filter, or null for all.
     */
    public void onRefreshRequest(Stream stream);
}
