package com.jalnono.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.database.ORMBanner;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.manager.FirebaseManager;
import com.jalnono.eccore.model.Banner;
import com.jalnono.eccore.model.Client;
import com.jalnono.eccore.model.Token;
import com.jalnono.main.fragment.RoutingManager;

/**
 * A stored full-screen banner, shown at start for its preview time; then the app goes on where the
 * splash would have gone (SplashActivity.onFullBannerShownOK): modes 1 and 3 route by the user's
 * status, mode 2 runs the token handling again and routes once the app configuration is in.
 */
public class BannerFullActivity extends BaseActivity implements VolleyResponseListener {

    public static final String EXTRA_BANNER_ID = "bannerId";
    public static final String EXTRA_EVENT_ID = "eventId";
    public static final String EXTRA_MODE = "mode";

    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_full);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle extras = getIntent().getExtras();
        String bannerId = extras != null ? extras.getString(EXTRA_BANNER_ID) : null;
        mMode = extras != null ? extras.getInt(EXTRA_MODE) : 1;

        Banner banner = ORMBanner.getInstance(this).getBannerById(bannerId);
        long preview = 0;
        if (banner != null) {
            Utils.loadColoredBanner(getApplicationContext(), (ImageView) findViewById(R.id.banner_full_image), banner.getImagePath());
            preview = banner.getTimePreviewLong();
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                goOn();
            }
        }, preview);
    }

    /**
     * Where the splash would have gone after the banner.
     */
    private void goOn() {
        switch (mMode) {
            case 2:
                MainApplication.getCurrent().manageToken(this, false, this);
                break;
            default:
                RoutingManager.getInstance().RouteByStatus(this, getApplicationContext());
                break;
        }
    }

    /**
     * As the splash: the app configuration (or, offline, code 31) routes by status; a new token
     * asks for the configuration.
     */
    @Override
    public void onResponse(Object response, int requestType) {
        if (requestType == 31 || response instanceof Client) {
            FirebaseManager.getInstance().SignAnonymouslyWithOutUser();
            Utils.setUserStatus(getBaseContext());
            RoutingManager.getInstance().RouteByStatus(this, getApplicationContext());
        } else if (response instanceof Token) {
            MainApplication.getCurrent().manageToken(this, false, this);
        }
    }

    /**
     * As the splash: no connection shows its alert, any other error leaves the app.
     */
    @Override
    public void onError(String error) {
        if (error.contains("java.net.UnknownHostException") || error.equals("EXIT")) {
            showUserAlert(getString(R.string.error_no_connection), this);
        } else {
            RoutingManager.getInstance().exit(this);
        }
    }
}
