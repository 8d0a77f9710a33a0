package com.jalnono.main;

import android.os.Bundle;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.main.fragment.RoutingManager;

/**
 * The LinkedIn step after login. LinkedIn sign-in is an outside sign-in service, so this stand-in
 * step signs in nobody and goes straight on where the mode leads: "1" (logged in without an
 * event) routes by the user's status, "2" and "4" (logged in for an event) open that event's menu.
 */
public class LinkedInActivity extends BaseActivity {

    public static final String EXTRA_EVENT_ID = "eventId";
    public static final String EXTRA_MODE = "mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mode = getIntent().getStringExtra(EXTRA_MODE);
        if ("1".equals(mode)) {
            RoutingManager.getInstance().RouteByStatus(this, getApplicationContext());
        } else {
            RoutingManager.getInstance().openMainActivityAndMenu(this, StaticResources.STATE_MENU);
            finish();
        }
    }
}
