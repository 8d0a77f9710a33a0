package com.jalnono.main;

import android.app.Activity;
import android.content.Intent;

import com.jalnono.eventapp.MainEventappActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app from its launcher against the backend stand-in,
 * prints what the screen it ends on shows and saves its screenshot under target/screens/. Not a
 * test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("Backend stand-in at " + host.getBackend().getBaseUrl());
        Activity screen = host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : host.texts()) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + host.screenshot("start").getAbsolutePath());
    }
}
