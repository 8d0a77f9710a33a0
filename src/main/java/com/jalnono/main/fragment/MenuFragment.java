/*
 * Shows an event's main menu and routes each menu tap to its screen. The menu is rebuilt in
 * menulayout from the locally stored Menu. Online, a tap asks ORMUser for the user's standing in
 * the event, passing a numeric code and this fragment as callback, and onRefreshRequest maps that
 * code back to a screen; offline, onClick checks the stored user and attendee rows itself.
 * onResume rebuilds the menu, queues the menu, meetings, survey and language requests, and adds
 * Firebase listeners on the event's feed and organizer messages that refresh the menu. onPause
 * removes those listeners and the two broadcast receivers, so the two calls must stay paired.
 */
package com.jalnono.main.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Translation;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.MenuItemImageView;
import com.jalnono.eccore.customviews.MenuRowLayout;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMInfo;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMSchedule;
import com.jalnono.eccore.database.ORMStatus;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.database.ORMtabs;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IRefreshFirebaseBack;
import com.jalnono.eccore.interfaces.IRefreshIsUserAttendeeBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.BannerManager;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.manager.FirebaseAnalyticsManager;
import com.jalnono.eccore.manager.FirebaseManager;
import com.jalnono.eccore.manager.FirebaseMessagingManager;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.ChatMessage;
import com.jalnono.eccore.model.FeedMessage;
import com.jalnono.eccore.model.Menu;
import com.jalnono.eccore.model.Tabs;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.LanguagesService;
import com.jalnono.eccore.services.MeetingsService;
import com.jalnono.eccore.services.MenuService;
import com.jalnono.eccore.services.SurveysService;
import com.jalnono.eccore.utilities.Preferences;
import com.jalnono.main.MainApplication;
import com.jalnono.main.R;
import com.jalnono.main.SplashActivity;
import com.jalnono.tabs.TabsActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements View.OnClickListener,
        IRefreshBack,
        IRefreshFirebaseBack, IRefreshIsUserAttendeeBack,
        IUserRegistrationBack,
        VolleyResponseListener,
        VolleyResponseListenerLike{


    public static final String TAG = "MenuFragment";
    LayoutInflater mInflater;
    /**
     * Current event id. onClick, onCreate, onCreateView, onResume and refreshMenuForBeacons each
     * overwrite it from MainApplication or ORMInfo, and the Firebase paths, preference keys and
     * requests use whatever value it holds at that moment.
     */
    private String eventId = "";
    /**
     * Logged-in user, read once in onCreate. Online taps pass it to statusOfUserForThisEvent, and
     * refreshMenu and onResume queue user-specific work only when it is non-null. The offline
     * branches of onClick read a fresh stored user instead of this one.
     */
    private User user;
    private int status;
    /**
     * The scroll view, back and more images, header and main view are found in onCreateView and
     * handed to every Menu.getMenuLayout call, so each rebuilt menu drives the same views.
     */
    private ScrollView scrollview;
    private ImageView imageViewMore;
    private ImageView imageBack;
    /**
     * Read in onCreate for the current user and event and passed to every menu layout build; it
     * stays false when no user is logged in.
     */
    private boolean isPublicProfile;
    /**
     * Built by the my-profile tap. onRefreshRequestIsNotUser dismisses it when non-null, so the
     * dialog it dismisses may come from an earlier tap.
     */
    ProgressDialog mProgressDialog;
    /**
     * Copied from the forcerefresh argument in onCreate. When true, onCreate opens the full banner
     * and refreshMenu may show the first-launch no-connection dialog.
     */
    private boolean forceRefreshMenu;

    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final String mimeType = "multipart/form-data;boundary=" + boundary;
    /**
     * Last beacon-nearby value seen by refreshForBeaconsBroadcastReceiver; the menu is rebuilt
     * only when a broadcast changes it.
     */
    private boolean hasBeaconNearby = false;
    /**
     * Action the chat receiver is registered for in onResume; each such broadcast rebuilds the
     * menu.
     */
    IntentFilter filter = new IntentFilter("com.jalnono.newmessagenotread");

    MenuFragment mMenuFragment;

    ImageView menuHeader;

    private TextView btnLangA;

    private TextView btnLangB;

    /**
     * Spinner shown while a language change refetches the menu, and hidden again on either
     * response.
     */
    ProgressBar pbChangeLanguage;

    RelativeLayout mainview;

    MenuRowLayout menulayout;

    /**
     * Set to this fragment in onCreateView and handed to showUserAlertForLogin as the
     * IUserRegistrationBack; this fragment's onUserRegistrationRequest opens the login screen.
     */
    IUserRegistrationBack mListenerBack;

    /**
     * The Firebase listeners onResume adds, and where; onPause removes them.
     */
    private Query feedQuery;
    private ValueEventListener feedListener;
    /**
     * Organizer messages node of the current event. Both organizer listeners hang on this one
     * reference, so onPause removes each from it.
     */
    private DatabaseReference organizerReference;
    private ValueEventListener organizerListener;
    private ValueEventListener organizerTimeListener;


    /**
     * Guards the items that need a tag_web value. A null or empty value shows the no-data alert
     * and returns false, and each caller then returns without contacting the server or opening a
     * screen. Any other string passes, even one made only of spaces.
     */
    private boolean checkForMalformedMenuItem(String url){
        if(url == null || url.equals("")){
            Utils.showAlert(getActivity().getString(R.string.no_data_available), getActivity());
            return false;
        }else{
            return true;
        }
    }

    /**
     * Stores the forcerefresh flag in the arguments, where onCreate reads it back; a fragment
     * built without arguments keeps the flag false.
     */
    public static MenuFragment newInstance(boolean forceRefresh) {
        MenuFragment fragment = new MenuFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("forcerefresh", forceRefresh);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Queues MenuService's cached menu request for the held eventId with this fragment as
     * listener; onResponse rebuilds the rows when the result is a Menu. When getCachedRequest
     * returns null nothing is queued. The request and the queue are obtained from the fragment's
     * activity, not from the passed context.
     */
    public void forceRefreshMenu(Context mContext){
        CustomStringRequestContext scr = MenuService.getCachedRequest(getActivity(), MenuFragment.this, eventId);
        if(scr!=null) {
            VolleyConnector.getInstance(getActivity()).getRequestQueue().add(scr);
        }
    }

    long speakersClickTime;

    /**
     * Routes a menu tap by view id. Every routed view must hold a Boolean under tag_private,
     * because the cast unboxes it and a missing tag throws before any branch runs. Most branches
     * log an analytics event. When online they then call statusOfUserForThisEvent with a type code
     * that onRefreshRequest maps to the screen; offline they decide locally from the stored user
     * and attendee rows.
     */
    @Override
    public void onClick(View v) {
        long click_time = System.currentTimeMillis();
        // The event id and status are re-read on every tap, so a menu built for an earlier event
        // routes to the event now current in MainApplication.
        eventId = MainApplication.getCurrent().getEventId();
        status = MainApplication.getCurrent().status;

        // globalStatus defaults to -1 when it was never stored. Only the login branch reads it,
        // and -1 matches none of that branch's cases.
        int globalStatus = getActivity().getSharedPreferences("",Context.MODE_PRIVATE).getInt("globalstatus", -1);
        boolean tag_private = (boolean) v.getTag(R.id.tag_private);
        long l_secondes = System.currentTimeMillis()/1000;
        // Leads always count as private: online they pass true, and offline they need a stored
        // user who is an attendee of this event. With no stored user the no-connection alert is
        // shown, since nothing local can be checked. A null from isUserAttendee counts as not an
        // attendee because of Boolean.TRUE.equals.
        if(v.getId()==R.id.btn_menu_leads) {
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_LEADS);
            if (Utils.isOnline(v.getContext())) {
                // Code 9 is the code onRefreshRequest maps to the leads screen when status is
                // true.
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, true, eventId, getActivity(), this, 9, "");
            } else {
                User user = ORMUser.getInstance(getActivity()).getUser();
                if (user != null) {
                    String userId = user.getId();
                    if (Boolean.TRUE.equals(ORMAttendee.getInstance(getActivity()).isUserAttendee(userId, eventId))) {
                        RoutingManager.getInstance().openMainMyLeadsFragment(getActivity(), eventId);
                        return;
                    } else {
                        Utils.showAlert(v.getContext().getString(R.string.user_attendance_required), v.getContext());
                        return;
                    }
                } else {
                    Utils.showAlert(v.getContext().getString(R.string.error_no_connection), v.getContext());
                    return;
                }
            }
        }
        else if(v.getId()==R.id.btn_menu_attendees){
            // Attendees honour the item's privacy tag. Offline, a public item opens directly. A
            // private item needs a stored attendee, and with no stored user the
            // registration-required alert is shown.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_ATTENDEES);
            if (Utils.isOnline(v.getContext())) {
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, tag_private, eventId, getActivity(), this, 0, "");
            }else{
                if(tag_private == false) {
                    RoutingManager.getInstance().openAttendeesFragment(getActivity().getSupportFragmentManager(), eventId, false, 0);
                    return;
                }else{
                    User user = ORMUser.getInstance(getActivity()).getUser();
                    if(user!=null){
                        String userId = user.getId();
                        if (Boolean.TRUE.equals(ORMAttendee.getInstance(getActivity()).isUserAttendee(userId, eventId))) {
                            RoutingManager.getInstance().openAttendeesFragment(getActivity().getSupportFragmentManager(), eventId, false ,0);
                            return;
                        } else {
                            Utils.showAlert(v.getContext().getString(R.string.user_attendance_required), v.getContext());
                            return;
                        }
                    }else{
                        Utils.showAlert(v.getContext().getString(R.string.user_registration_required), v.getContext());
                        return;
                    }
                }
            }
        }
        else if(v.getId()==R.id.btn_menu_ponents){
            // Speakers offline open only when the item is public. Unlike attendees, a private item
            // shows the registration alert without checking the stored attendee row. The tap time
            // is kept in speakersClickTime.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_SPEAKERS);
            speakersClickTime = System.currentTimeMillis();
            if (Utils.isOnline(v.getContext())) {
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, tag_private, eventId, getActivity(), this, 14, "");
            }else{
                if(tag_private == false) {
                    RoutingManager.getInstance().openPonentsFragment(getActivity().getSupportFragmentManager(), eventId, false);
                    return;
                }else{
                    Utils.showAlert(v.getContext().getString(R.string.user_registration_required), v.getContext());
                    return;
                }
            }
        }
        else if(v.getId()==R.id.btn_menu_exhibitors){
            // Exhibitors and sponsors follow the speakers rule: online they run the status check
            // with codes 15 and 16, and offline public items open while private ones alert.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_EXHIBITORS);
            if (Utils.isOnline(v.getContext())) {
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, tag_private, eventId, getActivity(), this, 15, "");
            }else{
                if(tag_private == false) {
                    RoutingManager.getInstance().openExhibitorsFragment(getActivity().getSupportFragmentManager(), eventId, "", null);
                    return;
                }else{
                    Utils.showAlert(v.getContext().getString(R.string.user_registration_required), v.getContext());
                    return;
                }
            }
        }
        else if(v.getId()==R.id.btn_menu_sponsors){
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_SPONSORS);
            if (Utils.isOnline(v.getContext())) {
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, tag_private, eventId, getActivity(), this, 16, "");
            }else{
                if(tag_private == false) {
                    RoutingManager.getInstance().openSponsorFragment(getActivity().getSupportFragmentManager(), eventId, false);
                    return;
                }else{
                    Utils.showAlert(v.getContext().getString(R.string.user_registration_required), v.getContext());
                    return;
                }
            }
        }
        else if(v.getId()==R.id.btn_menu_qr){
            // QR always counts as private. Online it passes true with code 5, and offline it needs
            // a stored attendee of this event.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_QR);
            if (Utils.isOnline(v.getContext())) {
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, true, eventId, getContext(), this, 5, "");
            }else{
                User user = ORMUser.getInstance(getActivity()).getUser();
                if(user!=null){
                    String userId = user.getId();
                    if (Boolean.TRUE.equals(ORMAttendee.getInstance(getActivity()).isUserAttendee(userId, eventId))) {
                        RoutingManager.getInstance().openQRFragment(getActivity().getSupportFragmentManager(), eventId);
                        return;
                    } else {
                        Utils.showAlert(v.getContext().getString(R.string.user_attendance_required), v.getContext());
                        return;
                    }
                }else{
                    Utils.showAlert(v.getContext().getString(R.string.error_no_connection), v.getContext());
                    return;
                }
            }
        }
        else if(v.getId()==R.id.btn_menu_postsurvey){
            // The post-session survey is offered only when the event config flag is exactly 1. Any
            // other value shows no-data before the connection is even checked.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_PS);
            if(ORMConfig.getInstance(getContext()).getSurveyPostSession(eventId)!=1){
                Utils.showAlert(getContext().getString(R.string.no_data_available), getContext());
                return;
            }
            // Online, the survey is gated by the stored user and attendee rows rather than by the
            // server status call; offline it is always refused.
            if (Utils.isOnline(v.getContext())) {
                User user = ORMUser.getInstance(getActivity()).getUser();
                if(user!=null){
                    String userId = user.getId();
                    if (Boolean.TRUE.equals(ORMAttendee.getInstance(getActivity()).isUserAttendee(userId, eventId))) {
                        RoutingManager.getInstance().openSurveyActivity(getActivity(),
                                eventId, SurveysService.getPostEventSurveysWeb(getContext(), eventId, getDatabaseHandler(getContext()).getUser().getId()), 2);
                        return;
                    } else {
                        Utils.showAlert(v.getContext().getString(R.string.user_attendance_required), v.getContext());
                        return;
                    }
                }else{
                    Utils.showAlert(v.getContext().getString(R.string.user_attendance_required), v.getContext());
                    return;
                }
            } else {
                Utils.showAlert(v.getContext().getString(R.string.error_no_connection), v.getContext());
                return;
            }
        }
        else if(v.getId()==R.id.btn_menu_twitter){
            // Twitter records no analytics event. Its tag_web value travels as the extra argument,
            // and onRefreshRequest opens code 10 whatever the status result.
            String otherId = (String)v.getTag(com.jalnono.eccore.R.id.tag_web);
           if (Utils.isOnline(v.getContext())) {
               ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, tag_private, eventId, getActivity(), this, 10, otherId);
            }else {
               Utils.showAlert(getContext().getString(R.string.error_no_connection), getContext());
               return;
           }
        }
        else if(v.getId()==R.id.btn_menu_schedule){
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_AGENDA);
            if (Utils.isOnline(getContext())) {
                // Code 18 opens the schedule in onRefreshRequest without looking at the status
                // flag.
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, tag_private, eventId, getActivity(), this, 18, "");
            }else{
                // Offline the agenda needs stored sessions; the item's privacy then decides.
                if(ORMSchedule.getInstance(getContext()).getSessionsCount()<=0){
                    Utils.showAlert(getContext().getString(R.string.error_no_connection), getContext());
                    return;
                }
                if(tag_private == false) {
                    RoutingManager.getInstance().openScheduleFragment(getActivity().getSupportFragmentManager(), eventId);
                    return;
                }else{
                    Utils.showAlert(v.getContext().getString(R.string.user_registration_required), v.getContext());
                    return;
                }
            }
        }
        else if(v.getId()==R.id.btn_menu_myschedule){
            // My schedule, like QR and leads, always counts as private; offline it needs a stored
            // attendee of this event.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_MYAGENDA);
            if (Utils.isOnline(v.getContext())) {
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, true, eventId, getContext(), this, 6, "");
            }else{
                User user = ORMUser.getInstance(getActivity()).getUser();
                if(user!=null){
                    String userId = user.getId();
                    if (Boolean.TRUE.equals(ORMAttendee.getInstance(getActivity()).isUserAttendee(userId, eventId))) {
                        RoutingManager.getInstance().openMyScheduleFragment(getActivity().getSupportFragmentManager(), eventId);
                        return;
                    } else {
                        Utils.showAlert(v.getContext().getString(R.string.user_attendance_required), v.getContext());
                        return;
                    }
                }else{
                    Utils.showAlert(v.getContext().getString(R.string.error_no_connection), v.getContext());
                    return;
                }
            }
        }
        else if(v.getId()==R.id.btn_menu_myprofile){
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_MYPROFILE);
            // A progress dialog is prepared for this item, and onRefreshRequestIsNotUser dismisses
            // it when the status check refuses. It is cancelable, so Back also closes it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setContentView(R.layout.custom_progress_dialog);
            mProgressDialog.setCancelable(true);
            if (Utils.isOnline(v.getContext())) {
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, true, eventId, getContext(), this, 1, "");
            }else{
                // Offline, the dialog is dismissed at once, before the local checks run.
                mProgressDialog.dismiss();
                User user = ORMUser.getInstance(getActivity()).getUser();
                if(user!=null){
                    String userId = user.getId();
                    if (Boolean.TRUE.equals(ORMAttendee.getInstance(getActivity()).isUserAttendee(userId, eventId))) {
                        RoutingManager.getInstance().openMainMyProfileFragment(getActivity(), eventId);
                        return;
                    } else {
                        Utils.showAlert(v.getContext().getString(R.string.user_attendance_required), v.getContext());
                        return;
                    }
                }else{
                    Utils.showAlert(v.getContext().getString(R.string.error_no_connection), v.getContext());
                    return;
                }
            }
        }
        else if(v.getId()==R.id.btn_menu_events){
            // Events need neither a connection nor a user. The hasCategories flag, false when
            // absent, picks the category list over the plain event list.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_EVENTS);
            if(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("hasCategories", false)==true){
                RoutingManager.getInstance().openCategoryEventsFragment(getActivity().getSupportFragmentManager(), getActivity());
            }else{
                RoutingManager.getInstance().openEventsFragment(getActivity().getSupportFragmentManager(), "", getActivity());
            }
        }
        else if(v.getId()==R.id.btn_menu_myfavorites){
            // Favorites follow the QR rule: online they count as private and use code 2, and
            // offline they require a stored attendee.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_MYFAVS);
            if (Utils.isOnline(v.getContext())) {
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, true, eventId, getContext(), this, 2, "");
            }else{
                if(ORMUser.getInstance(getActivity()).getUser()!=null){
                    String userId = ORMUser.getInstance(getActivity()).getUser().getId();
                    if (Boolean.TRUE.equals(ORMAttendee.getInstance(getActivity()).isUserAttendee(userId, eventId))) {
                        RoutingManager.getInstance().openFavsFragment(getActivity().getSupportFragmentManager(), eventId);
                        return;
                    } else {
                        Utils.showAlert(v.getContext().getString(R.string.user_attendance_required), v.getContext());
                        return;
                    }
                }else {
                    Utils.showAlert(v.getContext().getString(R.string.error_no_connection), v.getContext());
                    return;
                }
            }
        }
        else if(v.getId()==R.id.btn_menu_maps){
            // Maps pass the item's tag online with code 17. Offline they are always refused, so no
            // local check is done.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_FLOOR_MAP);
            if (Utils.isOnline(v.getContext())) {
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, tag_private, eventId, getContext(), this, 17, "");
            }else{
                Utils.showAlert(v.getContext().getString(R.string.error_no_connection), v.getContext());
                return;
            }
        }
        else if(v.getId()==R.id.btn_menu_qa){
            // Q&A and web items both use code 11 and carry the tag_web value as extra data, which
            // onRefreshRequest opens in the web fragment. An empty value is refused by
            // checkForMalformedMenuItem before the connection is checked.
            String otherId = (String)v.getTag(com.jalnono.eccore.R.id.tag_web);
            if (checkForMalformedMenuItem(otherId)) {
                if (Utils.isOnline(v.getContext())) {
                    ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, tag_private, eventId, getContext(), this, 11, otherId);
                } else {
                    Utils.showAlert(v.getContext().getString(R.string.error_no_connection), v.getContext());
                    return;
                }
            } else {
                return;
            }
        }
        else if(v.getId()==R.id.btn_menu_extweb){
            // External web uses code 12, so onRefreshRequest opens the tag value with an
            // ACTION_VIEW intent handled outside this app; offline it is refused.
            String otherId = (String)v.getTag(com.jalnono.eccore.R.id.tag_web);
            if (checkForMalformedMenuItem(otherId)) {
                if (Utils.isOnline(v.getContext())) {
                    ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, tag_private, eventId, getContext(), this, 12, otherId);
                }else{
                    Utils.showAlert(v.getContext().getString(R.string.error_no_connection), v.getContext());
                    return;
                }
            } else {
                return;
            }
        }
        else if(v.getId()==R.id.btn_menu_game){
            // Game taps do nothing, not even analytics.
            return;
        }
        else if(v.getId()==R.id.btn_menu_feed){
            // The feed follows the private rule with code 4. Offline, the feed activity opens
            // without a return, which changes nothing because no code follows the branch chain.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_FEED);
            if (Utils.isOnline(v.getContext())) {
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, true, eventId, getContext(), this, 4, "");
            }else{
                User loggedUser = ORMUser.getInstance(getActivity()).getUser();
                if(loggedUser!=null){
                    String userId = loggedUser.getId();
                    if (Boolean.TRUE.equals(ORMAttendee.getInstance(getActivity()).isUserAttendee(userId, eventId))) {
                        RoutingManager.getInstance().openMainFeedActivity(getActivity(), eventId);
                    } else {
                        Utils.showAlert(v.getContext().getString(R.string.user_attendance_required), v.getContext());
                        return;
                    }
                }else {
                    Utils.showAlert(v.getContext().getString(R.string.error_no_connection), v.getContext());
                    return;
                }
            }

        }
        else if(v.getId()==R.id.btn_menu_chat){
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_CHAT);
            if (Utils.isOnline(v.getContext())) {
                // Chat passes false as the private flag with code 3. Offline, a stored attendee
                // opens the chat list from the application context. With no stored user, the
                // decision goes to offlineStatusOfUserForThisEvent with the same code instead of
                // an alert.
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, false, eventId, getContext(), this, 3, "");
            }else{
                User loggedUser = ORMUser.getInstance(getActivity()).getUser();
                if(loggedUser!=null){
                    String userId = loggedUser.getId();
                    if (Boolean.TRUE.equals(ORMAttendee.getInstance(getActivity()).isUserAttendee(userId, eventId))) {
                        RoutingManager.getInstance().openListChatActivity(getActivity().getApplicationContext(), eventId);
                    } else {
                        Utils.showAlert(v.getContext().getString(R.string.user_attendance_required), v.getContext());
                        return;
                    }
                }else {
                    ORMUser.getInstance(getContext()).offlineStatusOfUserForThisEvent(eventId, getContext(), this, 3, "");
                    return;
                }
            }
        }
        else if(v.getId()==R.id.btn_menu_tabs){
            // Tabs need a non-empty tag_web id. Online, code 13 makes onRefreshRequest look up the
            // tab and open TabsActivity. Offline, a public item does that lookup here, and a
            // private one shows the registration alert.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_TAB);
            String other_id = (String)v.getTag(com.jalnono.eccore.R.id.tag_web);
            if (checkForMalformedMenuItem(other_id)) {
                if (Utils.isOnline(v.getContext())) {
                    ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, tag_private, eventId, getContext(), this, 13, other_id);
                } else {
                    if (tag_private == false) {
                        // The tab is read from local storage by event and id and passed to
                        // TabsActivity under the sss extra.
                        Tabs tab = ORMtabs.getInstance(getContext()).getTabListByIdByEventId(eventId, other_id);
                        Intent intent = new Intent(getContext(), TabsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // With NO_HISTORY the tabs screen is not kept in the activity stack once
                        // the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.putExtra("eventId", eventId);
                        intent.putExtra("sss", tab);
                        getContext().startActivity(intent);
                        return;
                    } else {
                        Utils.showAlert(v.getContext().getString(R.string.user_registration_required), v.getContext());
                        return;
                    }
                }
            } else {
                return;
            }
        }
        else if(v.getId()==R.id.btn_menu_onetwoone){
            // One-to-one always counts as private and is refused offline. Its tag_web value goes
            // to onRefreshRequest, which passes it to the one-to-one screen for code 7.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_ONETOONE);
            String other_id = (String)v.getTag(com.jalnono.eccore.R.id.tag_web);
            if (Utils.isOnline(v.getContext())) {
                ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, true, eventId, getContext(), this, 7, other_id);
            }else{
                Utils.showAlert(v.getContext().getString(R.string.error_no_connection), v.getContext());
                return;
            }
        }
        else if(v.getId()==R.id.btn_menu_web){
            // Web items share code 11 with Q&A online. Offline, unlike Q&A, a stored attendee may
            // open the web fragment directly.
            String other_id = (String)v.getTag(com.jalnono.eccore.R.id.tag_web);
            if (checkForMalformedMenuItem(other_id)) {
                if (Utils.isOnline(v.getContext())) {
                    ORMUser.getInstance(getContext()).statusOfUserForThisEvent(user, tag_private, eventId, getContext(), this, 11, other_id);
                } else {
                    User user = ORMUser.getInstance(getActivity()).getUser();
                    if (user != null) {
                        String userId = user.getId();
                        if (Boolean.TRUE.equals(ORMAttendee.getInstance(getActivity()).isUserAttendee(userId, eventId))) {
                            RoutingManager.getInstance().openWebFragment(getActivity().getSupportFragmentManager(), eventId, other_id);
                            return;
                        } else {
                            Utils.showAlert(v.getContext().getString(R.string.user_attendance_required), v.getContext());
                            return;
                        }
                    } else {
                        Utils.showAlert(v.getContext().getString(R.string.error_no_connection), v.getContext());
                        return;
                    }
                }
            } else {
                return;
            }
        }
        else if(v.getId()==R.id.btn_menu_login){
            // The login item toggles: with a stored user it logs out, and without one it opens the
            // login screen.
            setFirebaseAnalitycs(eventId, FirebaseAnalyticsManager.getInstance(getContext()).MENU_LOGIN);
            if(getDatabaseHandler(getContext()).getUser() != null){
                // The menu state is saved before logging out. The steps then run in order:
                // unsubscribe from every event topic, call dologout, sign out of Firebase and sign
                // back in anonymously.
                saveState(StaticResources.STATE_MENU);

                FirebaseMessagingManager.getInstance().unSubscribreToAllEvents(getActivity());
                getDatabaseHandler(getContext()).dologout(getActivity(), MainApplication.getCurrent().isMultievent(), eventId);
                FirebaseManager.getInstance().signOut();
                FirebaseManager.getInstance().SignAnonymouslyWithOutUser();
                LinearLayout ll = (LinearLayout)v;
                MenuItemImageView loginImg = (MenuItemImageView) ll.findViewById(com.jalnono.eccore.R.id.menu_btn);
                // after logout, the next screen depends on the stored global status
                if(globalStatus == 1) {
                    // Stored statuses 1 and 0 clear the event and open login, and 4 and 3 clear it
                    // and open the event list. 5 and 6 open login while keeping the event, and 8
                    // and 9 only requeue the menu request. The default -1, or any other value,
                    // leaves the screen as it is after logout.
                    MainApplication.getCurrent().clearEvent();
                    RoutingManager.getInstance().openMainActivityAndLogin(getActivity(), 1);
                }else if(globalStatus == 4){
                    MainApplication.getCurrent().clearEvent();
                    RoutingManager.getInstance().openMainActivityAndEvents(getActivity());
                }else if(globalStatus == 0){
                    MainApplication.getCurrent().clearEvent();
                    RoutingManager.getInstance().openMainActivityAndLogin(getActivity(), 1);
                }else if(globalStatus == 3){
                    MainApplication.getCurrent().clearEvent();
                    RoutingManager.getInstance().openMainActivityAndEvents(getActivity());
                }else if(globalStatus == 5 || globalStatus == 6){
                    RoutingManager.getInstance().openMainActivityAndLogin(getActivity(), 1);
                }else if(globalStatus == 8 || globalStatus == 9){
                    forceRefreshMenu(getContext());
                }
                return;
            }else {
                // Without a stored user the item opens the login screen for the held event.
                RoutingManager.getInstance().openLoginFragment(getActivity().getSupportFragmentManager(), eventId);
                return;
            }
        }
    }

    /**
     * Reads the forcerefresh argument before super.onCreate and shows the full banner when it is
     * set, then marks the user status in MainApplication. With a logged-in user it loads the
     * current event, the public-profile flag and the attendee record. Topic subscriptions happen
     * only when both the attendee id and the record exist; otherwise the method returns early and
     * nothing is subscribed here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        forceRefreshMenu = false;
        if(getArguments()!=null){
            forceRefreshMenu = getArguments().getBoolean("forcerefresh");
        }
        if(forceRefreshMenu){
            BannerManager.getInstance(getActivity()).openFullBanner(getActivity().getFragmentManager());
        }

        MainApplication.getCurrent().setUserStatus();

        super.onCreate(savedInstanceState);
        // user stays null when nobody is logged in, and onResume and refreshMenu then skip the
        // favourites, meetings and surveys work.
        user = ORMUser.getInstance(getContext()).getUser();
        if(user!=null){
            eventId = ORMInfo.getInstance(getActivity()).getEventActual();
            isPublicProfile = ORMAttendee.getInstance(getContext()).isPublicProfile(user.getId(), eventId);

            String attendeeId = ORMAttendee.getInstance(getActivity()).getAttendeeId(user.getId(), eventId);

            if (attendeeId == null) return;

            Attendee attendee = ORMAttendee.getInstance(getActivity()).getAttendeeInfoFromAttendeeId(attendeeId, eventId);

            if (attendee == null) return;

            // Four topics are subscribed, each name built by FirebaseMessagingManager from these
            // ids: the user's own, the ticket, the attendee and the category.
            FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getUserTopic(user.getId()), getActivity());
            FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getTicketTopic(eventId, attendee.getTicket_id()), getActivity());
            FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getAttendeeTopic(eventId, attendee.getId()), getActivity());
            FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getDelegateTopic(eventId, attendee.getCategory_id()), getActivity());
        }

    }

    /**
     * Inflates the menu layout and keeps the views that every later menu build reuses. eventId is
     * taken from MainApplication here and re-read from ORMInfo in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        mainview = (RelativeLayout)view.findViewById(R.id.mainmenuview);
        scrollview = (ScrollView)view.findViewById(R.id.mainscroll);
        imageBack = (ImageView)view.findViewById(R.id.imageback);
        imageViewMore = (ImageView)view.findViewById(R.id.viewmore);
        menuHeader = (ImageView)view.findViewById(R.id.menuheader);
        menulayout = (MenuRowLayout) view.findViewById(R.id.main);
        eventId = MainApplication.getCurrent().getEventId();
        btnLangA = (TextView) view.findViewById(R.id.btn_arab);
        btnLangB = (TextView) view.findViewById(R.id.btn_english);
        pbChangeLanguage = (ProgressBar) view.findViewById(R.id.change_language);
        LinearLayout switchLangLayout = (LinearLayout) view.findViewById(R.id.switch_language);

        if(!"".equals("")) {
            switchLangLayout.setVisibility(View.VISIBLE);
        } else {
            switchLangLayout.setVisibility(View.GONE);
        }

        // Analytics for the menu screen itself is logged with an empty item name.
        setFirebaseAnalitycs(eventId, "");
        mMenuFragment = this;
        mListenerBack = this;
        // Tints the language spinner with a fixed colour, multiplied into its indeterminate
        // drawable.
        pbChangeLanguage.getIndeterminateDrawable().setColorFilter(Color.parseColor("#da0080"), PorterDuff.Mode.MULTIPLY);
        refreshLanguageButtons();
        btnLangA.setText("");
        btnLangB.setText("");
        // Both language buttons run the same steps, and nothing happens when the stored language
        // is empty. Otherwise the spinner shows and the event's C_MENU_ value is reset to 0. The
        // language preference is written with commit, so it is on disk before the request. The
        // menu is then fetched from the event config's menu URL.
        btnLangB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // toUpperCase only affects the emptiness test here; the stored value is not
                // changed by it.
                String language = getContext().getSharedPreferences("", Context.MODE_PRIVATE).getString("language", "").toUpperCase();

                if(!language.equals("")) {
                    pbChangeLanguage.setVisibility(View.VISIBLE);
                    Preferences.put("C_MENU_" + eventId, 0L, v.getContext());
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("", Context.MODE_PRIVATE).edit();
                    editor.putString("language", "");
                    editor.commit();
                    // getConfigFromEvent must return a config for this event, since getMenuurl is
                    // called on it while the request is built.
                    VolleyConnector.getInstance(getContext()).getRequestQueue().add(MenuService.getRequest(getContext(), new VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            pbChangeLanguage.setVisibility(View.GONE);
                            if (getContext() != null) {
                                SharedPreferences.Editor editor = getContext().getApplicationContext().getSharedPreferences("", Context.MODE_PRIVATE).edit();
                                editor.putString("language", "");
                                editor.commit();
                                showAlertMessage(getString(R.string.error_no_connection), getContext());
                            }
                        }

                        @Override
                        public void onResponse(Object response, int requestcode) {
                            Translation.setLanguage(getContext(), "");
                            Preferences.put("C_SESSIONS_" + eventId, 0L, v.getContext());
                            Preferences.put("C_TABS_" + eventId, 0L, v.getContext());
                            Preferences.put("C_ROOMS_" + eventId, 0L, v.getContext());
                            Preferences.put("C_DAYS_" + eventId, 0L, v.getContext());
                            Preferences.put("C_SURVEYS_" + eventId, 0L, v.getContext());
                            Preferences.put("C_SPON_" + eventId, 0L, v.getContext());
                            Preferences.put("C_SPON_CAT_" + eventId, 0L, v.getContext());
                            Preferences.put("C_GRUPALCHAT_" + eventId, 0L, v.getContext());
                            Preferences.put("C_ATTENDEES_" + eventId, 0L, v.getContext());
                            pbChangeLanguage.setVisibility(View.GONE);
                            refreshLanguageButtons();
                            RoutingManager.getInstance().openMainActivityAndMenu(v.getContext(), StaticResources.STATE_MENU);
                        }
                    }, ORMConfig.getInstance(getContext()).getConfigFromEvent(eventId).getMenuurl(), eventId));
                }
            }
        });
        // Same flow as the other language button; a change to one handler must be mirrored in the
        // other.
        btnLangA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String language = getContext().getSharedPreferences("", Context.MODE_PRIVATE).getString("language", "").toUpperCase();

                if(!language.equals("")) {
                    pbChangeLanguage.setVisibility(View.VISIBLE);
                    Preferences.put("C_MENU_" + eventId, 0L, v.getContext());
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("", Context.MODE_PRIVATE).edit();
                    editor.putString("language", "");
                    editor.commit();
                    VolleyConnector.getInstance(getContext()).getRequestQueue().add(MenuService.getRequest(getContext(), new VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            pbChangeLanguage.setVisibility(View.GONE);
                            if (getContext() != null) {
                                SharedPreferences.Editor editor = getContext().getApplicationContext().getSharedPreferences("", Context.MODE_PRIVATE).edit();
                                editor.putString("language", "");
                                editor.commit();
                                showAlertMessage(getString(R.string.error_no_connection), getContext());
                            }
                        }

                        @Override
                        public void onResponse(Object response, int requestcode) {
                            Translation.setLanguage(getContext(), "");
                            Preferences.put("C_SESSIONS_" + eventId, 0L, v.getContext());
                            Preferences.put("C_TABS_" + eventId, 0L, v.getContext());
                            Preferences.put("C_ROOMS_" + eventId, 0L, v.getContext());
                            Preferences.put("C_DAYS_" + eventId, 0L, v.getContext());
                            Preferences.put("C_SURVEYS_" + eventId, 0L, v.getContext());
                            Preferences.put("C_SPON_" + eventId, 0L, v.getContext());
                            Preferences.put("C_SPON_CAT_" + eventId, 0L, v.getContext());
                            Preferences.put("C_GRUPALCHAT_" + eventId, 0L, v.getContext());
                            Preferences.put("C_ATTENDEES_" + eventId, 0L, v.getContext());
                            pbChangeLanguage.setVisibility(View.GONE);
                            refreshLanguageButtons();
                            RoutingManager.getInstance().openMainActivityAndMenu(v.getContext(), StaticResources.STATE_MENU);
                        }
                    }, ORMConfig.getInstance(getContext()).getConfigFromEvent(eventId).getMenuurl(), eventId));
                }
            }
        });
        mMenuFragment = this;
        mListenerBack = this;
        refreshLanguageButtons();
        return view;
    }

    public void refreshLanguageButtons() {
    }

    /**
     * Rebuilds the menu with the receiving context on each new-message broadcast. It is registered
     * in onResume with filter and removed in onPause.
     */
    private BroadcastReceiver chatBroadcastReceiver = new BroadcastReceiver() { @Override public void onReceive(final Context context, final Intent intent) { refreshMenu(context); } };
    /**
     * Rebuilds from local data only when the nearby flag flips. Starting from false, a broadcast
     * with true stores true and rebuilds, a second true returns early, and a later false rebuilds
     * again. An intent without the extra reads as false.
     */
    private BroadcastReceiver refreshForBeaconsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Bundle extras = intent.getExtras();

            if (extras == null || extras == null) return;

            boolean hasBeaconNearbyNew = extras.getBoolean("isBeaconNearby");
            if (hasBeaconNearbyNew == hasBeaconNearby) return;

            hasBeaconNearby = hasBeaconNearbyNew;

            MenuFragment.this.refreshMenuForBeacons(context);
        }
    };

    /**
     * Undoes what onResume added, so it relies on onResume having run, since the feed query and
     * the organizer reference are null before that. Both receivers must still be registered, or
     * unregisterReceiver throws.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(chatBroadcastReceiver);
        getActivity().unregisterReceiver(refreshForBeaconsBroadcastReceiver);
        // The Firebase listeners too; onResume adds them again.
        feedQuery.removeEventListener(feedListener);
        organizerReference.removeEventListener(organizerListener);
        organizerReference.removeEventListener(organizerTimeListener);
        super.onPause();
    }

    /**
     * A Volley failure from the requests this fragment listens to only hides the progress
     * indicator.
     */
    @Override
    public void onError(String message) {
        dismissProgress();
    }

    @Override
    public void onRefreshErrorRequest() {}

    /**
     * This plain refresh callback, also called by the feed listener, rebuilds the menu with the
     * fragment's context; a null context makes refreshMenu do nothing.
     */
    @Override
    public void onRefreshRequest() {
        refreshMenu(getContext());
    }

    /**
     * Answers statusOfUserForThisEvent with the code the tap sent. Gated codes open their screen
     * only when status is true. Codes 10, 18, 12, 13 and 11 open regardless of status, and codes
     * not listed do nothing.
     */
    @Override
    public void onRefreshRequest(boolean status, int type, Object mData) {
        if(type==0){
            if(status == true) {
                RoutingManager.getInstance().openAttendeesFragment(getActivity().getSupportFragmentManager(), eventId, false ,0);
                return;
            }
        }
        else if(type==9){
            if(status == true) {
                RoutingManager.getInstance().openMainMyLeadsFragment(getActivity(), eventId);
                return;
            }
        }
        else if(type==3){
            if(status == true) {
                RoutingManager.getInstance().openListChatActivity(getActivity().getApplicationContext(), eventId);
                return;
            }
        }
        else if(type==4){
            if(status == true) {
                RoutingManager.getInstance().openMainFeedActivity(getActivity(), eventId);
                return;
            }
        }
        else if(type==2){
            if(status == true) {
                RoutingManager.getInstance().openFavsFragment(getActivity().getSupportFragmentManager(), eventId);
                return;
            }
        }
        else if(type==14){
            long click_time = System.currentTimeMillis();
            if(status == true) {
                RoutingManager.getInstance().openPonentsFragment(getActivity().getSupportFragmentManager(), eventId, false);
                return;
            }
        }
        else if(type==16){
            if(status == true) {
                RoutingManager.getInstance().openSponsorFragment(getActivity().getSupportFragmentManager(), eventId, false);
                return;
            }
        }
        else if(type==15){
            if(status == true) {
                RoutingManager.getInstance().openExhibitorsFragment(getActivity().getSupportFragmentManager(), eventId, "", null);
                return;
            }
        }
        else if(type==6){
            if(status == true) {
                RoutingManager.getInstance().openMyScheduleFragment(getActivity().getSupportFragmentManager(), eventId);
                return;
            }
        }
        else if(type==1){
            if(status == true) {
                RoutingManager.getInstance().openMainMyProfileFragment(getActivity(), eventId);
                return;
            }
        }
        else if(type==5){
            if(status == true) {
                RoutingManager.getInstance().openQRFragment(getActivity().getSupportFragmentManager(), eventId);
                return;
            }
        }
        else if(type==17){
            if(status == true) {
                RoutingManager.getInstance().openMapsFragment(getActivity().getSupportFragmentManager(), eventId);
                return;
            }
        }
        else if(type==7){
            if(status == true) {
                RoutingManager.getInstance().openOneTwoOneFragment(getActivity().getSupportFragmentManager(), eventId, (String)mData);
                return;
            }
        }
        else if(type==10){
            RoutingManager.getInstance().openTwitterActivity(getActivity(), eventId, (String)mData);
            return;
        }
        else if(type==18){
            RoutingManager.getInstance().openScheduleFragment(getActivity().getSupportFragmentManager(), eventId);
            return;
        }
        else if(type==12){
            // mData carries the tag_web value from the tap, parsed as a Uri and opened with
            // ACTION_VIEW.
            String url = (String) mData;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getActivity().startActivity(intent);
            return;
        }
        else if(type==13){
            // The tab id came from tag_web, and the tab is looked up in local storage when the
            // callback arrives.
            String other_id = (String) mData;
            Tabs tab = ORMtabs.getInstance(getContext()).getTabListByIdByEventId(eventId, other_id);
            Intent intent = new Intent(getContext(), TabsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("eventId", eventId);
            intent.putExtra("sss", tab);
            getContext().startActivity(intent);
            return;
        }
        else if(type==11){
            RoutingManager.getInstance().openWebFragment(getActivity().getSupportFragmentManager(), eventId, (String) mData);
            return;
        }
        else if(type==12){
            String url = (String) mData;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            return;
        }
        else {
            return;
        }
        // Reached only by gated codes whose status was false. For example, type 0 with false skips
        // the attendees screen, lands here, dismisses any progress dialog and shows the
        // not-attendee alert.
        onRefreshRequestIsNotUser(1, getActivity());
    }

    /**
     * Dismisses the profile progress dialog if one exists. Type 0 then shows the login prompt with
     * this fragment as registration listener, type 1 shows the not-attendee alert, and other types
     * only dismiss.
     */
    @Override
    public void onRefreshRequestIsNotUser(int type, Context context) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (type == 0) {
            showUserAlertForLogin(mListenerBack, getActivity());
            return;
        }
        if (type == 1) {
            showAlertNotAttendee(getActivity());
        }
    }

    /**
     * Receives the results of the menu requests queued by refreshMenu and forceRefreshMenu. A Menu
     * result replaces every row in menulayout with a fresh layout built from it; other result
     * types leave the menu unchanged.
     */
    @Override
    public void onResponse(Object result, int requestcode) {
        if(result instanceof ArrayList){
            ArrayList items = (ArrayList) result;
            if (items.size() > 0) {
                items.get(0);
            }
        }
        if(result instanceof Menu){
            Menu menu = (Menu)result;
            final String url = ORMConfig.getInstance(getContext()).getMenuUrl(eventId);
            // removeAllViews before addView keeps exactly one menu layout in the container;
            // without it each response would stack another copy.
            menulayout.removeAllViews();
            menulayout.addView(menu.getMenuLayout(getActivity(), this, scrollview, eventId, imageBack, imageViewMore, menuHeader, mainview, isPublicProfile));
        }
    }

    /**
     * The three-argument response only hides the progress indicator.
     */
    @Override
    public void onResponse(Object result, int requestcode, String msg) {
        dismissProgress();
    }

    /**
     * Rebuilds the menu with the eventId held so far, then re-reads the current event so the
     * Firebase paths and preference keys below use it. It adds the feed listener and the two
     * organizer listeners and saves the menu state. Both receivers are registered after
     * super.onResume, and onPause removes all of these.
     */
    @Override
    public void onResume() {
        refreshMenu(getActivity());
        eventId = ORMInfo.getInstance(getActivity()).getEventActual();

        final String category = "feeds";


        // Last feed timestamp stored for this event, or 0 when there is none.
        final long lastTimeStamp = Preferences.getLong("timeStamp" + eventId, 0L, getContext());

        // startAt(lastTimeStamp + 1) matches only feed entries newer than the stored timestamp. A
        // stored 1000 matches from 1001 on, and the default 0 matches from 1.
        // addValueEventListener fires again on every later change until onPause removes it.
        feedQuery = FirebaseManager.getInstance().getFirebaseReference().child(category).child(eventId).orderByChild("timeStamp")
            .startAt(lastTimeStamp + 1L);
        feedListener = feedQuery
            .addValueEventListener(new ValueEventListener() {
                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) { }
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    List<FeedMessage> nonHiddenList = new ArrayList<>();
                    Boolean firebaseIsNotEmpty = false;
                    // any newer post the wall shows (hidden flag exactly false) is news
                    for (com.google.firebase.database.DataSnapshot keyNode : dataSnapshot.getChildren()) {
                        FeedMessage fm = keyNode.getValue(FeedMessage.class);
                        firebaseIsNotEmpty |= Boolean.FALSE.equals(fm.isisHidden());
                    }

                    // Both outcomes store the feed status and refresh the menu. For example, a
                    // snapshot with one hidden and one visible newer post stores true, while an
                    // empty snapshot or one with only hidden posts stores false.
                    if(Boolean.TRUE.equals(firebaseIsNotEmpty)) {
                        // A null context (the fragment no longer attached) stops the callback
                        // before the database write.
                        if (getContext() == null) return;
                        ORMStatus.getInstance(getContext()).insertFeedStatus(eventId, "true");
                        onRefreshRequest();
                    } else {
                        if (getContext() == null) return;
                        ORMStatus.getInstance(getContext()).insertFeedStatus(eventId, "false");
                        onRefreshRequest();
                    }
                }
            });

        long lastTimeStampChat = Preferences.getLong("timeStampChat" + eventId, 0L, getContext());

        // Both organizer listeners watch this same node and run on every change under it until
        // onPause removes them.
        organizerReference = FirebaseManager.getInstance().getFirebaseReference().child("messages").child(eventId).child("organizer");
        organizerListener = organizerReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                List<ChatMessage> messages = new ArrayList<>();

                for(com.google.firebase.database.DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    ChatMessage cm = new ChatMessage(Utils.checkObjectForNull(snapshot.child("user").getValue()), Utils.checkObjectForNull(snapshot.child("message").getValue()), Utils.getLongFromObject(snapshot.child("timeStamp").getValue()), Boolean.parseBoolean(Utils.checkForNull(String.valueOf(snapshot.child("read").getValue()))), Utils.checkObjectForNull(snapshot.child("topic").getValue()), Utils.checkObjectForNull(snapshot.child("topic_id").getValue()));

                    if (cm.addMessageToAdapter(null)) {
                        long timeStampRef = Utils.getLongFromObject(snapshot.child("timeStamp").getValue());
                        messages.add(cm);
                    }
                }

            }
        });
        // Finds the timestamp of the last child, in snapshot order, that addMessageToAdapter
        // accepts, and compares it with the stored chat timestamp. For example, a stored 500 and a
        // last accepted child at 800 set the flag and refresh the menu. If no child is accepted
        // the value stays 0, which never exceeds a stored value of 0 or more.
        organizerTimeListener = organizerReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                List<ChatMessage> messages = new ArrayList<>();
                long timeStampLastRef = 0L;
                for(com.google.firebase.database.DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    // Only the timestamp and topic fields are read, and user and message are left
                    // empty, because only the timestamp is used after the check.
                    ChatMessage cm = new ChatMessage("", "", Utils.getLongFromObject(snapshot.child("timeStamp").getValue()), false, Utils.checkObjectForNull(snapshot.child("topic").getValue()), Utils.checkObjectForNull(snapshot.child("topic_id").getValue()));
                    if (cm.addMessageToAdapter(null)) {
                        timeStampLastRef = Utils.getLongFromObject(snapshot.child("timeStamp").getValue());
                        messages.add(cm);
                    }
                }
                // The application context is used, so the flag is read and written whether or
                // not the fragment is attached. refreshMenu does nothing with a null activity.
                if(MainApplication.getCurrent().getApplicationContext() != null){
                    long last_time_chat = Preferences.getLong("timeStampChat" + eventId, 0L, MainApplication.getCurrent().getApplicationContext());
                    if(last_time_chat < timeStampLastRef) {
                        Preferences.put("false" + eventId, true, MainApplication.getCurrent().getApplicationContext());
                        refreshMenu(getActivity());
                    }

                }
            }
        });

        // saveState runs before super.onResume, and the receivers register after it.
        saveState(StaticResources.STATE_MENU);
        super.onResume();

        getActivity().registerReceiver(chatBroadcastReceiver, filter);
        getActivity().registerReceiver(refreshForBeaconsBroadcastReceiver, new IntentFilter("com.jalnono.refreshforbeacons"));
        // Favourites sync only for a logged-in user. Any exception is printed and caught, so a
        // failed sync does not abort onResume.
        if(user != null) {
            try {
                FavoriteManager.getInstance(getContext()).getAllSincroFavs(getContext(), eventId);
            } catch (Exception e) {
                Utils.printMessage(e.getMessage());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Opens the login screen for the held eventId; the passed context is not used.
     */
    @Override
    public void onUserRegistrationRequest(Context context) {
        RoutingManager.getInstance().openLoginFragment(getActivity().getSupportFragmentManager(), eventId);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {

    }

    /**
     * Does nothing for a null context. Otherwise it subscribes to the event's public topic on
     * every call. It then either shows the blocking first-launch dialog or rebuilds the menu from
     * local data and, when online, queues the refresh requests. Rebuilding first shows the stored
     * menu at once, and the queued menu request may replace it through onResponse.
     */
    public void refreshMenu(Context context){
        if(context!=null) {
            String url = ORMConfig.getInstance(context).getMenuUrl(eventId);
            FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getPublicEventTopic(eventId), getActivity());
            mMenuFragment = MenuFragment.this;
            // The dialog appears only when no menu URL is stored, the device is offline and the
            // fragment was created with forcerefresh, so all three must hold. It cannot be
            // cancelled, and OK starts SplashActivity.
            if (url == null && !Utils.isOnline(context) && forceRefreshMenu) {
                new android.support.v7.app.AlertDialog.Builder(context)
                        .setTitle(getResources().getString(com.jalnono.ecstaticresources.R.string.app_name_title))
                        .setMessage(getContext().getResources().getString(R.string.error_no_connection_first_time))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(getContext(), SplashActivity.class);
                                getActivity().startActivity(intent);
                                dialog.dismiss();
                            }
                        }).create().show();

            } else {
                // getMenu must return a Menu for the event, since getMenuLayout is called on it
                // directly.
                Menu menu = ORMMenu.getInstance(getContext()).getMenu(eventId);
                menulayout.removeAllViews();
                menulayout.addView(menu.getMenuLayout(getActivity(), this, scrollview, eventId, imageBack, imageViewMore, menuHeader, mainview, isPublicProfile));

                if (Utils.isOnline(context)) {
                    // The cached menu request is queued with this fragment as listener, so its
                    // Menu reaches onResponse. The meetings and surveys calls pass null listeners,
                    // so their results do not come back to this fragment.
                    CustomStringRequestContext scr = MenuService.getCachedRequest(getActivity(), MenuFragment.this, eventId);
                    if (scr != null) {
                        VolleyConnector.getInstance(getActivity()).getRequestQueue().add(scr);
                    }
                    if (user != null) {
                        CustomJsonArrayRequestContext scrr = MeetingsService.getCachedRequest(getActivity(), null, eventId, user);
                        if (scrr != null) {
                            VolleyConnector.getInstance(getContext()).getRequestQueue().add(scrr);
                        }
                        // The survey flags the menu and the detail screens read.
                        SurveysService.getCachedEventHasSurveys(getActivity(), null, eventId);
                    }
                    // The event's languages, which Translation picks the app language from.
                    VolleyConnector.getInstance(getContext()).addToRequestQueue(LanguagesService.getCachedRequest(getActivity(), null, eventId));
                }
            }
        }
    }

    /**
     * Rebuilds from the stored menu of the event now current in ORMInfo, without network and with
     * the same views; the beacon receiver calls it. The context must be non-null, since ORMInfo is
     * obtained from it.
     */
    public void refreshMenuForBeacons(Context context){
        eventId = ORMInfo.getInstance(context).getEventActual();
        Menu menu = ORMMenu.getInstance(getContext()).getMenu(eventId);
        menulayout.removeAllViews();
        menulayout.addView(menu.getMenuLayout(getActivity(), this, scrollview, eventId, imageBack, imageViewMore, menuHeader, mainview, isPublicProfile));

    }
}
