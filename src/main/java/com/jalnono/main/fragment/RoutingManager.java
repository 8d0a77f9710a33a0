package com.jalnono.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMInfo;
import com.jalnono.eccore.interfaces.IFirebaseBack;
import com.jalnono.eccore.interfaces.IRouting;
import com.jalnono.eccore.model.EventConfig;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.main.MainActivity;
import com.jalnono.main.MainApplication;
import com.jalnono.main.MainProfileActivity;
import com.jalnono.main.R;
import com.jalnono.myfavorites.fragment.MyFavoritesFragment;
import com.jalnono.myleads.LeadsFragment;
import com.jalnono.myprofile.MyProfileTabFragment;
import com.jalnono.oneTwoOne.OneTwoOneFragment;
import com.jalnono.ponents.fragments.PonentsFragment;
import com.jalnono.sponsors.fragments.SponsorFragment;
import com.jalnono.survey.SurveyActivity;
import com.jalnono.twitter.TwitterActivity;
import com.jalnono.web.PasswordForgottenFragment;
import com.jalnono.web.WebFragment;
import com.jalnono.events.fragment.CategoryEventsFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opens every screen of the app: fragments in MainActivity's content frame, and the activities
 * with the extras each one reads.
 */
public class RoutingManager implements IRouting {

    private static RoutingManager ourInstance = new RoutingManager();

    private RoutingManager() {
    }

    public static RoutingManager getInstance() {
        return ourInstance;
    }

    private void replace(FragmentManager fragmentManager, Fragment fragment, String backStackTag) {
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment);
        if (backStackTag != null) {
            transaction.addToBackStack(backStackTag);
        }
        transaction.commitAllowingStateLoss();
    }

    private void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // MAIN ACTIVITY

    private Intent mainActivity(Context context, String screen, int state) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_SCREEN, screen);
        intent.putExtra(MainActivity.EXTRA_STATE, state);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The first screen for the status Utils.setUserStatus stored: login for a private app without
     * a user, the events of a multi-event app while no event is chosen, else the event's menu (a
     * single event app's one event becomes the current one).
     */
    public void RouteByStatus(Context activity, Context context) {
        int status = context.getSharedPreferences("", Context.MODE_PRIVATE).getInt("globalstatus", -1);
        String eventId = MainApplication.getCurrent().getEventId();
        boolean noEvent = eventId == null || eventId.equals("") || eventId.equals("-1");
        if (noEvent && status >= 5) {
            // A single event app's event is the one its configuration holds besides the "-1" default.
            for (EventConfig config : ORMConfig.getInstance(context).getConfigList()) {
                if (!config.getEventId().equals("-1")) {
                    ORMInfo.getInstance(context).inserEventActual(config.getEventId());
                    MainApplication.getCurrent().saveEvent(config.getEventId());
                    break;
                }
            }
        }
        if (status == 0 || status == 5) {
            openMainActivityAndLogin(activity, 1);
        } else if ((status == 1 || status == 3 || status == 4) && noEvent) {
            openMainActivityAndEvents(activity);
        } else {
            openMainActivityAndMenu(activity, StaticResources.STATE_MENU);
        }
        if (activity instanceof Activity) {
            ((Activity) activity).finish();
        }
    }

    public void exit(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }

    public void openMainActivityAndMenu(Context context, int state) {
        start(context, mainActivity(context, MainActivity.SCREEN_MENU, state));
    }

    public void openMainActivityAndMenu(Context context, int state, boolean forceRefresh) {
        Intent intent = mainActivity(context, MainActivity.SCREEN_MENU, state);
        intent.putExtra(MainActivity.EXTRA_FORCE_REFRESH, forceRefresh);
        start(context, intent);
    }

    public void openMainActivityAndLogin(Context context, int state) {
        start(context, mainActivity(context, MainActivity.SCREEN_LOGIN, state));
    }

    public void openMainActivityAndEvents(Context context) {
        start(context, mainActivity(context, MainActivity.SCREEN_EVENTS, StaticResources.STATE_MENU));
    }

    public void openMainActivityAndExhibitors(Context context, String filterIds, HashMap<String, ArrayList<String>> filter) {
        Intent intent = mainActivity(context, MainActivity.SCREEN_EXHIBITORS, StaticResources.STATE_EXHIBITORS);
        intent.putExtra(MainActivity.EXTRA_FILTER_IDS, filterIds);
        intent.putExtra(MainActivity.EXTRA_FILTER, filter);
        start(context, intent);
    }

    // FRAGMENTS

    public void openMenuFragment(FragmentManager fragmentManager) {
        openMenuFragment(fragmentManager, false);
    }

    public void openMenuFragment(FragmentManager fragmentManager, boolean forceRefresh) {
        replace(fragmentManager, MenuFragment.newInstance(forceRefresh), null);
    }

    public void openLoginFragment(FragmentManager fragmentManager, String eventId) {
        replace(fragmentManager, LoginFragment.newInstance(eventId), null);
    }

    /**
     * Login on top of the screen that asked for it, which back returns to.
     */
    public void openLoginFragmentFromFavs(FragmentManager fragmentManager, String eventId, String backTag) {
        replace(fragmentManager, LoginFragment.newInstance(eventId), backTag);
    }

    public void openPasswordForgottedFragment(FragmentManager fragmentManager, String eventId, String url) {
        replace(fragmentManager, PasswordForgottenFragment.newInstance(eventId, url), null);
    }

    public void openWebFragment(FragmentManager fragmentManager, String eventId, String url) {
        replace(fragmentManager, WebFragment.newInstance(eventId, url), null);
    }

    public void openOneTwoOneFragment(FragmentManager fragmentManager, String eventId, String web) {
        replace(fragmentManager, OneTwoOneFragment.newInstance(eventId, web), null);
    }

    public boolean openCategoryEventsFragment(FragmentManager fragmentManager) {
        replace(fragmentManager, CategoryEventsFragment.newInstance(), null);
        return true;
    }

    public void openCategoryEventsFragment(FragmentManager fragmentManager, Activity activity) {
        openCategoryEventsFragment(fragmentManager);
    }

    public boolean openFavsFragment(FragmentManager fragmentManager, String eventId) {
        replace(fragmentManager, MyFavoritesFragment.newInstance(eventId), null);
        return true;
    }

    public boolean openPonentsFragment(FragmentManager fragmentManager, String eventId, boolean showToggleFilters) {
        replace(fragmentManager, PonentsFragment.newInstance(eventId), null);
        return true;
    }

    public void openSponsorFragment(FragmentManager fragmentManager, String eventId, boolean showToggleFilters) {
        replace(fragmentManager, SponsorFragment.newInstance(eventId), null);
    }

    public boolean openMyProfileFragment(FragmentManager fragmentManager, String eventId) {
        replace(fragmentManager, MyProfileTabFragment.newInstance(eventId), null);
        return true;
    }

    public void openMainMyLeadsFragment(FragmentActivity activity, String eventId) {
        replace(activity.getSupportFragmentManager(), LeadsFragment.newInstance(eventId), null);
    }

    // ACTIVITIES

    public boolean openMainMyProfileFragment(FragmentActivity activity, String eventId) {
        Intent intent = new Intent(activity, MainProfileActivity.class);
        intent.putExtra("eventId", eventId);
        start(activity, intent);
        return true;
    }

    public void openMainFeedActivity(Activity activity, String eventId) {
        Intent intent = new Intent(activity, com.jalnono.feed.MainFeedActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("s", new MenuBack());
        start(activity, intent);
    }

    public void openTwitterActivity(Activity activity, String eventId, String hashtag) {
        Intent intent = new Intent(activity, TwitterActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("object", hashtag);
        start(activity, intent);
    }

    public void openSurveyActivity(Context context, String eventId, String url, int from) {
        Intent intent = new Intent(context, SurveyActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("web", url);
        intent.putExtra("from", from);
        start(context, intent);
    }

    // EVENTS

    /**
     * The events of one category, or of all when categoryId is "".
     */
    public void openEventsFragment(FragmentManager fragmentManager, String categoryId, Activity activity) {
        replace(fragmentManager, com.jalnono.events.fragment.EventsFragment.newInstance(categoryId), null);
    }

    public boolean openEventsFragment(FragmentManager fragmentManager) {
        openEventsFragment(fragmentManager, "", null);
        return true;
    }

    // AGENDA

    /**
     * The agenda of the event: a tab per day (ScheduleFragment).
     */
    public boolean openScheduleFragment(FragmentManager fragmentManager, String eventId) {
        replace(fragmentManager, com.jalnono.schedule.fragments.ScheduleFragment.newInstance(eventId), null);
        return true;
    }

    /**
     * The user's favourite sessions and meetings by day (MyScheduleFragment).
     */
    public boolean openMyScheduleFragment(FragmentManager fragmentManager, String eventId) {
        replace(fragmentManager, com.jalnono.myschedule.fragment.MyScheduleFragment.newInstance(eventId), null);
        return true;
    }

    // SPONSORS AND EXHIBITORS

    /**
     * The exhibitors list, narrowed by the categories chosen on the exhibitor filter screen: their
     * ids ("a,b") and the same ids by filter group ("" and null: no filter).
     */
    public void openExhibitorsFragment(FragmentManager fragmentManager, String eventId, String filterIds, HashMap<String, ArrayList<String>> filter) {
        replace(fragmentManager, com.jalnono.exhibitors.fragment.ExhibitorsFragment.newInstance(eventId, filterIds, filter), null);
    }

    // MORE SCREENS

    public void openQRFragment(FragmentManager fragmentManager, String eventId) {
        replace(fragmentManager, com.jalnono.qr.QRFragment.newInstance(eventId), null);
    }

    public void openMapsFragment(FragmentManager fragmentManager, String eventId) {
        replace(fragmentManager, com.jalnono.maps.MapsFragment.newInstance(eventId), null);
    }

    /**
     * The stored banner full screen, then on where the mode leads (1 and 3: by status, 2: the
     * token handling again).
     */
    public void openBannerFullActivity(Context context, String bannerId, String eventId, int mode) {
        Intent intent = new Intent(context, com.jalnono.main.BannerFullActivity.class);
        intent.putExtra(com.jalnono.main.BannerFullActivity.EXTRA_BANNER_ID, bannerId);
        intent.putExtra(com.jalnono.main.BannerFullActivity.EXTRA_EVENT_ID, eventId);
        intent.putExtra(com.jalnono.main.BannerFullActivity.EXTRA_MODE, mode);
        start(context, intent);
    }

    /**
     * The LinkedIn step after login, then on where the mode leads ("1": by status, "2"/"4": the
     * event's menu).
     */
    public void openLinkedInActivity(Activity activity, String eventId, String mode) {
        Intent intent = new Intent(activity, com.jalnono.main.LinkedInActivity.class);
        intent.putExtra(com.jalnono.main.LinkedInActivity.EXTRA_EVENT_ID, eventId);
        intent.putExtra(com.jalnono.main.LinkedInActivity.EXTRA_MODE, mode);
        start(activity, intent);
    }

    // SPEAKERS

    /**
     * The speaker's detail, on top of the list that opened it (the speakers list, or my
     * favourites when fromFavs), which back returns to.
     */
    public boolean openPonentsDetailActivity(Context context, Ponent ponent, boolean fromFavs) {
        Intent intent = new Intent(context, com.jalnono.ponents.PonentsDetailActivity.class);
        intent.putExtra(com.jalnono.ponents.PonentsDetailActivity.EXTRA_PONENT, ponent);
        start(context, intent);
        return true;
    }

    // ATTENDEES AND FAVOURITES

    /**
     * The attendees list. showToggleFilters offers the filter buttons (name, company, role) in
     * the action bar; position is the row the list opens at.
     */
    public boolean openAttendeesFragment(FragmentManager fragmentManager, String eventId, boolean showToggleFilters, int position) {
        replace(fragmentManager, com.jalnono.attendees.fragment.AttendeesFragment.newInstance(eventId, showToggleFilters, position), null);
        return true;
    }

    // FEED AND CHAT

    /**
     * The wall's way back, which it keeps as a Serializable extra ("s"): request 1 opens the
     * event's menu.
     */
    public static class MenuBack implements IFirebaseBack {

        @Override
        public void onChatRequestBack(int requestCode, Context context, String eventId) {
            if (requestCode == 1) {
                RoutingManager.getInstance().openMainActivityAndMenu(context, StaticResources.STATE_MENU);
            }
        }
    }

    /**
     * The chats of the event: the organizer, the attendee's groups and conversations, and the
     * attendees one can write to.
     */
    public void openListChatActivity(Context context, String eventId) {
        Intent intent = new Intent(context, com.jalnono.chat.ListChatActivity.class);
        intent.putExtra("eventId", eventId);
        start(context, intent);
    }

    /**
     * One chat room. chatId is the room ("00000000" for the organizer, a group id, or the other
     * attendee's user id for a conversation), userChat who is on the other side ("0000" for the
     * organizer), from where it is opened (12: a chat push).
     */
    public void openChatActivity(Context context, String chatId, String userChat, String eventId, int from) {
        Intent intent = new Intent(context, com.jalnono.chat.ChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("userChat", userChat);
        intent.putExtra("eventId", eventId);
        intent.putExtra("from", from);
        start(context, intent);
    }
}
