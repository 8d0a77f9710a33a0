/*
 * Shows the signed-in user's profile inside the main layout. onCreate reads the optional eventId
 * extra, styles the action bar for that event, hides the banner views and has RoutingManager load
 * the profile fragment. Pressing back saves the menu state and reopens the main activity on its
 * menu before this activity finishes.
 */
package com.jalnono.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.myprofile.MyProfileFragment;
import com.jalnono.myprofile.MyProfileTabFragment;

/**
 * Used to show the Profile Fragment of current logged user
 */
public class MainProfileActivity extends BaseActivity implements MyProfileFragment.OnFragmentInteractionListener,MyProfileTabFragment.OnFragmentInteractionListener {

    private String eventId;
    private RelativeLayout bannerLayout;
    private LinearLayout bannerMarginLayout;
    private ImageView bannerImage;
    @Override
    public void onBackPressed() {
        // The menu state is saved before routing, so the main activity opens on its menu.
        saveState(StaticResources.STATE_MENU);
        RoutingManager.getInstance().openMainActivityAndMenu(this, StaticResources.STATE_MENU);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSharedPreferences("", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // eventId stays null when the intent has no extras, and the null is passed as-is to
            // setActionBarStyle and to the fragment.
            eventId = extras.getString("eventId");
        }
        setActionBarStyle(eventId, this);
        hideBanner();
        RoutingManager.getInstance().openMyProfileFragment(getSupportFragmentManager(), eventId);
    }

    /**
     * The layout may lack these views, so each one is hidden only when it is found.
     */
    private void hideBanner(){
        bannerImage = (ImageView) findViewById(R.id.content_banner);
        bannerLayout = (RelativeLayout)findViewById(R.id.view_banner);
        bannerMarginLayout = (LinearLayout)findViewById(com.jalnono.ecfirebase.R.id.margin_layout);
        if(bannerImage!=null) bannerImage.setVisibility(View.GONE);
        if(bannerLayout!=null) bannerLayout.setVisibility(View.GONE);

    }

}
