/*
 * Acts as a launch step before the splash screen. It initializes Firebase and, on the first start
 * only, sets an install flag in private preferences and reports the first open to analytics. It
 * then forwards the launch intent's extras to SplashActivity and finishes itself. A result for
 * request 222 restarts the splash screen the same way.
 */
package com.jalnono.eventapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalnono.eccore.manager.FirebaseAnalyticsManager;
import com.jalnono.main.SplashActivity;
import com.google.firebase.FirebaseApp;

public class MainEventappActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 222 relaunches SplashActivity. Every other result only
        // goes on to the superclass.
        if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(MainEventappActivity.this, SplashActivity.class);
                finish();
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("*******  MainEventappActivity  ******* ");
        FirebaseApp.initializeApp(this);

        // This preferences file is named "" and is separate from the default preferences that
        // Preferences uses. The key "installled" must stay exactly as written, or existing
        // installs would count as new.
        SharedPreferences settings = getSharedPreferences("", MODE_PRIVATE);
        boolean firstStart = settings.getBoolean("installled", false);
        if (!firstStart) {
            //new Install
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("installled", true);
            // commit writes synchronously, so the flag is saved before the analytics call and the
            // hand-off that follow.
            editor.commit();

            FirebaseAnalyticsManager.getInstance(getApplicationContext()).updateFirebaseOpenOrInstall(false);

        }

        Intent i = new Intent(MainEventappActivity.this, SplashActivity.class);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            i.putExtras(b);
        }
        // finish only schedules this activity's end, so startActivity still runs and this activity
        // is not kept on the back stack.
        finish();
        startActivity(i);
    }
}
