/*
 * Routes to a screen chosen from the starting intent and hosts the fragments the router opens.
 * showScreen runs once on a fresh start and again for each new intent delivered to the running
 * activity. It saves any passed state, checks a named screen before the state codes, and falls
 * back to the menu. While the activity is resumed it runs the banner rotation and listens for its
 * broadcasts, and onPause undoes both.
 */
package com.jalnono.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.database.ORMBanner;
import com.jalnono.eccore.manager.BannerManager;
import com.jalnono.eccore.model.Banner;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.myschedule.fragment.MyScheduleFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The container of the app's screens: it shows the menu, login, the events or the exhibitors as
 * the intent that started it asks (the menu's state may name the screen to come back to: the
 * agenda, My agenda or My favourites), hosts the screens the routing opens in its content frame, and
 * rotates the event's banners below them. It is the host My favourites asks for (the My agenda
 * listener).
 */
public class MainActivity extends BaseActivity implements MyScheduleFragment.OnFragmentInteractionListener {

    /**
     * Keys of the extras showScreen reads. EXTRA_SCREEN takes one of the SCREEN_ values below; any
     * other value falls through to the state checks.
     */
    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_FORCE_REFRESH = "forcerefresh";
    public static final String EXTRA_FILTER_IDS = "filterIds";
    public static final String EXTRA_FILTER = "filter";
    public static final String SCREEN_MENU = "menu";
    public static final String SCREEN_LOGIN = "login";
    public static final String SCREEN_EVENTS = "events";
    public static final String SCREEN_EXHIBITORS = "exhibitors";
    /** The state the detail screens opened from My agenda come back with. */
    private static final int STATE_MYSCHEDULE_BACK = 16;

    private RelativeLayout bannerLayout;
    private LinearLayout bannerMarginLayout;
    private ImageView bannerImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bannerLayout = (RelativeLayout) findViewById(R.id.view_banner);
        bannerMarginLayout = (LinearLayout) findViewById(com.jalnono.ecfirebase.R.id.margin_layout);
        bannerImage = (ImageView) findViewById(R.id.content_banner);
        // After a recreation the fragment manager restores the screens it held, so routing again
        // would open a second copy.
        if (savedInstanceState == null) {
            showScreen(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the first one.
        setIntent(intent);
        showScreen(intent);
    }

    private void showScreen(Intent intent) {
        String screen = intent.getStringExtra(EXTRA_SCREEN);
        String eventId = MainApplication.getCurrent().getEventId();
        // The state is saved before routing whenever the extra is present, even when a named
        // screen wins below.
        if (intent.hasExtra(EXTRA_STATE)) {
            saveState(intent.getIntExtra(EXTRA_STATE, 0));
        }
        // A named screen takes precedence over the state codes. With no screen extra, a state of
        // the agenda, My agenda's return value or My favourites opens that screen; anything else
        // opens the menu.
        if (SCREEN_LOGIN.equals(screen)) {
            RoutingManager.getInstance().openLoginFragment(getSupportFragmentManager(), eventId);
        } else if (SCREEN_EVENTS.equals(screen)) {
            // Events open grouped by category when the stored hasCategories flag is true;
            // otherwise the plain event list opens.
            if (getSharedPreferences("", MODE_PRIVATE).getBoolean("hasCategories", false)) {
                RoutingManager.getInstance().openCategoryEventsFragment(getSupportFragmentManager(), this);
            } else {
                RoutingManager.getInstance().openEventsFragment(getSupportFragmentManager(), "", this);
            }
        } else if (SCREEN_EXHIBITORS.equals(screen)) {
            // Either filter extra may be absent and then comes through as null, which the
            // exhibitors list takes as no filter.
            RoutingManager.getInstance().openExhibitorsFragment(getSupportFragmentManager(), eventId,
                    intent.getStringExtra(EXTRA_FILTER_IDS),
                    (HashMap<String, ArrayList<String>>) intent.getSerializableExtra(EXTRA_FILTER));
        } else if (intent.getIntExtra(EXTRA_STATE, 0) == StaticResources.STATE_AGENDA) {
            RoutingManager.getInstance().openScheduleFragment(getSupportFragmentManager(), eventId);
        } else if (intent.getIntExtra(EXTRA_STATE, 0) == STATE_MYSCHEDULE_BACK) {
            RoutingManager.getInstance().openMyScheduleFragment(getSupportFragmentManager(), eventId);
        } else if (intent.getIntExtra(EXTRA_STATE, 0) == StaticResources.STATE_MYFAVS_ESHIBITORS) {
            RoutingManager.getInstance().openFavsFragment(getSupportFragmentManager(), eventId);
        } else {
            // A refresh is only forced when the intent asks for it.
            RoutingManager.getInstance().openMenuFragment(getSupportFragmentManager(), intent.getBooleanExtra(EXTRA_FORCE_REFRESH, false));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner service starts and the receiver registers on every resume, and onPause undoes
        // both, so broadcasts only reach a resumed activity; unregistering a receiver that was
        // never registered would throw.
        BannerManager.getInstance(this).startService(bannerLayout, bannerMarginLayout, null);
        registerReceiver(bannerReceiver, new IntentFilter("com.jalnono.banner"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(bannerReceiver);
        BannerManager.getInstance(this).stopService();
        super.onPause();
    }

    /**
     * Shows the banner the rotation service names; an unknown one hides the strip.
     */
    private BroadcastReceiver bannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The banner id arrives in the "banner" extra and is looked up in the local store.
            Banner banner = ORMBanner.getInstance(context).getBannerById(intent.getStringExtra("banner"));
            if (banner != null) {
                Utils.loadColoredBanner(getApplicationContext(), bannerImage, banner.getImagePath());
            } else {
                bannerLayout.setVisibility(View.GONE);
            }
        }
    };
}
