package com.jalnono.eccore.interfaces;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.jalnono.eccore.model.Ponent;

/**
 * Navigation contract; every method reports its outcome to the caller as a boolean.
 */
public interface IRouting {

    public boolean openScheduleFragment(FragmentManager _FragmentManager, String eventId) ;
    public boolean openPonentsFragment(FragmentManager _FragmentManager, String eventId, boolean showToggleFilters);
    public boolean openPonentsDetailActivity(Context ctx, Ponent aPonent, boolean isCustomTabOpen);
    public boolean openCategoryEventsFragment(FragmentManager _FragmentManager);
    public boolean openEventsFragment(FragmentManager _FragmentManager) ;
    public boolean openFavsFragment(FragmentManager _FragmentManager, String eventId) ;
    public boolean openMyScheduleFragment(FragmentManager _FragmentManager, String eventId);
    public boolean openAttendeesFragment(FragmentManager _FragmentManager,String eventId, boolean showToggleFilters, int position);
    public boolean openMyProfileFragment(FragmentManager _FragmentManager,String eventId);
    /**
     * Unlike the others, this takes the calling activity rather than a fragment manager.
     */
    public boolean openMainMyProfileFragment(FragmentActivity _caller, String eventId);


}
