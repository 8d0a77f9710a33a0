/*
 * Tracks whether the app is in the foreground from two kinds of system callback. An activity
 * resume marks it foreground, and a UI-hidden memory trim marks it background. It only hears both
 * when it is registered as activity lifecycle callbacks and also as component callbacks.
 */
package com.jalnono.main;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Tells the app when it comes to the foreground (an activity resumes while the app was in the
 * background) and when it leaves it (its UI is hidden).
 */
public class AppLifeCycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public interface AppLifeCycleCallback {
        void onAppForeground();

        void onAppBackground();
    }

    private final AppLifeCycleCallback callback;
    /**
     * Starts true, so the first resumed activity reports the app coming to the foreground; later
     * resumes stay silent until the UI is hidden again.
     */
    private boolean inBackground = true;

    public AppLifeCycleHandler(AppLifeCycleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (inBackground) {
            inBackground = false;
            callback.onAppForeground();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Only the UI-hidden level counts; other trim levels leave the state alone.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            inBackground = true;
            callback.onAppBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
