package com.jalnono.feed;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.ecfirebase.R;

/**
 * A post's image over the whole screen. Started by the feed adapter with the image url under
 * "feedImage" and the event under "eventId"; it is kept out of the back stack, so back and the
 * menu icon return to the wall.
 */
public class FullImageActivity extends BaseActivity implements IMenuIconActionBar {

    private String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getString("feedImage") == null) {
            finish();
            return;
        }
        eventId = extras.getString("eventId");

        setActionBarStyle(eventId, this);
        Utils.setStatusBarCustomColor(this, eventId);
        setMenuIcon(getSupportActionBar(), this, eventId);
        setTitle("feeds", eventId);

        ImageView image = (ImageView) findViewById(R.id.full_image);
        Glide.with(this).load(extras.getString("feedImage")).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                .into(image);
    }

    @Override
    public void onMenuClicked() {
        finish();
    }
}
