package com.jalnono.eccore.interfaces;

import android.content.Context;
import android.support.v4.app.h;
import android.support.v4.app.l;

import com.jalnono.eccore.model.Ponent;

/**
 * Navigation contract; every method reports its outcome to the caller as a boolean.
 */
public interface IRouting {

    public boolean openScheduleFragment(l _FragmentManager, String eventId) ;
    public boolean openPonentsFragment(l _FragmentManager, String eventId, boolean showToggleFilters);
    public boolean openPonentsDetailActivity(Context ctx, Ponent aPonent, boolean isCustomTabOpen);
    public boolean openCategoryEventsFragment(l _FragmentManager);
    public boolean openEventsFragment(l _FragmentManager) ;
    public boolean openFavsFragment(l _FragmentManager, String eventId) ;
    public boolean openMyScheduleFragment(l _FragmentManager, String eventId);
    public boolean openAttendeesFragment(l _FragmentManager,String eventId, boolean showToggleFilters, int position);
    public boolean openMyProfileFragment(l _FragmentManager,String eventId);
    /**
     * Unlike the others, this takes the calling fragment rather than a fragment manager.
     */
    public boolean openMainMyProfileFragment(h _caller, String eventId);


}
