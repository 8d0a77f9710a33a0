/*
 * Declares the navigation entry points for the schedule, ponent, event, favourite, attendee and
 * profile screens, and each one returns a boolean. Eight of the ten take a support
 * FragmentManager, and seven also take the event id that the opened screen is scoped to.
 */
package com.jalnono.eccore.interfaces;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.jalnono.eccore.model.Ponent;

public interface IRouting {

    public boolean openScheduleFragment(FragmentManager fragmentManager, String eventId) ;
    public boolean openPonentsFragment(FragmentManager fragmentManager, String eventId, boolean showToggleFilters);
    /**
     * This is the only entry point that takes a plain Context, and it receives the Ponent object
     * itself rather than an event id.
     */
    public boolean openPonentsDetailActivity(Context ctx, Ponent aPonent, boolean isCustomTabOpen);
    public boolean openCategoryEventsFragment(FragmentManager fragmentManager);
    public boolean openEventsFragment(FragmentManager fragmentManager) ;
    public boolean openFavsFragment(FragmentManager fragmentManager, String eventId) ;
    public boolean openMyScheduleFragment(FragmentManager fragmentManager, String eventId);
    /**
     * Besides the filter toggle flag, this one also receives a position.
     */
    public boolean openAttendeesFragment(FragmentManager fragmentManager,String eventId, boolean showToggleFilters, int position);
    public boolean openMyProfileFragment(FragmentManager fragmentManager,String eventId);
    /**
     * Unlike the others, this takes the calling activity rather than a fragment manager.
     */
    public boolean openMainMyProfileFragment(FragmentActivity caller, String eventId);


}
