/*
 * Decides whether the small-banner rotation runs for the current event and lays out the hosting
 * views to match. getInstance stores the caller's context and a new DatabaseHandler in static
 * fields, so every later call uses whichever context was passed last. Both startService variants
 * behave the same way at their core. They hide the banner views when the current event is missing
 * or has no config. They start BannerIntentService and show the banner when the event has at least
 * one small banner, and hide it otherwise. stopService stops that same service.
 */
package com.jalnono.eccore.manager;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMBanner;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMInfo;

/**
 * banner manager
 */
public class BannerManager {
    /**
     * Shared by every method below and replaced on each getInstance call, so call getInstance with
     * a live context before using the instance.
     */
    private static Context mContext;
    private static DatabaseHandler mDatabase;
    private static BannerManager ourInstance = new BannerManager();
    /**
     *
     * @param ctx
     * @return banner mananager instance
     */
    public static BannerManager getInstance(Context ctx) {
        mDatabase = new DatabaseHandler(ctx);
        mContext = ctx;
        return ourInstance;
    }

    public void openFullBanner(FragmentManager fragmentManager){
    }

    /**
     * Does nothing at all unless all three views are given and authType is not 1. When small
     * banners exist, the scroll view gets a WRAP_CONTENT height and a bottom margin of 50 dp,
     * which leaves room for the banner strip.
     */
    public void startService(int authType, RelativeLayout lyBanner, LinearLayout flBanner, ScrollView scrollView) {
        // authType 1: user is not an attendee
        if (lyBanner != null &&  flBanner != null && scrollView != null && authType != 1 ){
            String eventId =  ORMInfo.getInstance(mContext).getEventActual();
            // With no current event (none stored or empty) or no config for it, no banner can
            // apply. The scroll view's layout is left as it is here.
            if (eventId == null || eventId.equals("") || ORMConfig.getInstance(mContext).getConfigFromEvent(eventId) == null){
                //hide all banner layouts
                if (flBanner != null) flBanner.setVisibility(View.GONE);
                lyBanner.setVisibility(View.GONE);
                return;
            }
            //has banner?
            ORMConfig.getInstance(mContext).getConfigFromEvent(eventId).getHasBanners();
            // Only banners of type small are counted, which is the same type the service draws
            // from, so a zero count means there is nothing to rotate.
            int smallBannerCount = ORMBanner.getInstance(mContext).getCountBannerWithType(eventId,"small");
            if( smallBannerCount > 0){
                Intent intent = new Intent(mContext, BannerIntentService.class);
                mContext.startService(intent);

                lyBanner.setVisibility(View.VISIBLE);
                //shrink scrollView to fit the banner
                if (scrollView != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    final float scale = mContext.getResources().getDisplayMetrics().density;
                    // Converts dp to pixels: at density 2.0 the margin is 100 px, and at 1.5 it is
                    // 75 px.
                    int margin = (int) (scale * 50);
                    params.setMargins(0, 0, 0, margin);
                    scrollView.setLayoutParams(params);
                }
                return;
            }
            //if not, make the flBanner invisible
            if (flBanner != null)
                flBanner.setVisibility(View.GONE);
            lyBanner.setVisibility(View.GONE);
        }

    }


    /**
     * This variant needs only lyBanner, and flBanner and scrollView may be null. Unlike the other
     * variant it ignores the auth type and also shows flBanner. On every hide path it resets the
     * scroll view to MATCH_PARENT with no bottom margin, which removes a previously applied 50 dp
     * margin.
     */
    public void startService(RelativeLayout lyBanner, LinearLayout flBanner, ScrollView scrollView) {
        if (lyBanner != null ){
            String eventId =  ORMInfo.getInstance(mContext).getEventActual();
            if (eventId == null || eventId.equals("") || ORMConfig.getInstance(mContext).getConfigFromEvent(eventId) == null){
                //hide all banner layouts
                if (flBanner != null) flBanner.setVisibility(View.GONE);
                lyBanner.setVisibility(View.GONE);
                if (scrollView != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    final float scale = mContext.getResources().getDisplayMetrics().density;
                    // scale * 0 is always 0, so the bottom margin is cleared whatever the screen
                    // density.
                    int margin = (int) (scale * 0);
                    params.setMargins(0, 0, 0, margin);
                    scrollView.setLayoutParams(params);
                }
                return;
            }
            //has banner?
            ORMConfig.getInstance(mContext).getConfigFromEvent(eventId).getHasBanners();
            int smallBannerCount = ORMBanner.getInstance(mContext).getCountBannerWithType(eventId,"small");
            if( smallBannerCount > 0){
                Intent intent = new Intent(mContext, BannerIntentService.class);
                // If the service is already running, starting it again reaches onStart, which
                // clears the rotation timer and starts it over.
                mContext.startService(intent);

                lyBanner.setVisibility(View.VISIBLE);
                if (flBanner != null) flBanner.setVisibility(View.VISIBLE);
                //shrink scrollView to fit the banner
                if (scrollView != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    final float scale = mContext.getResources().getDisplayMetrics().density;
                    int margin = (int) (scale * 50);
                    params.setMargins(0, 0, 0, margin);
                    scrollView.setLayoutParams(params);
                }
                return;
            }
            //if not, make the flBanner invisible
            if (flBanner != null)
                flBanner.setVisibility(View.GONE);
            lyBanner.setVisibility(View.GONE);
            if (scrollView != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                final float scale = mContext.getResources().getDisplayMetrics().density;
                int margin = (int) (scale * 0);
                params.setMargins(0, 0, 0, margin);
                scrollView.setLayoutParams(params);
            }

        }

    }
    /**
     * Uses the context stored by the last getInstance call, and the service's onDestroy then drops
     * its pending callbacks.
     */
    public void stopService() {
            Intent intent = new Intent(mContext, BannerIntentService.class);
            mContext.stopService(intent);
    }
}
