/*
 * Runs a repeating timer that picks a random small banner for the current event and broadcasts the
 * banner id together with the event id. Each start clears any pending work and schedules the first
 * pick after 100 ms. Each pick then reposts itself after that banner's preview time, so the cycle
 * continues until the service is destroyed or started again. The handler remembers the last banner
 * id shown, which lets the loop avoid showing the same banner twice in a row when more than one
 * exists.
 */
package com.jalnono.eccore.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalnono.eccore.custom.CustomBannerHandler;
import com.jalnono.eccore.database.ORMBanner;
import com.jalnono.eccore.database.ORMInfo;
import com.jalnono.eccore.model.Banner;

/**
 * manages the service that sends intents to refresh the banner
 */
public class BannerIntentService extends Service {
    int counter = 0;
    final CustomBannerHandler handler = new CustomBannerHandler();
    /**
     * Created once in onCreate and reused by sendMessage, which overwrites the two extras before
     * each broadcast.
     */
    Intent intent;
    String eventId = "";

    public BannerIntentService() {
    }

    /**
     * broadcasts the intent
     * @param bannerId banner id
     */
    private void sendMessage(String bannerId){
        intent.putExtra("eventId",eventId);
        intent.putExtra("banner",bannerId);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        intent = new Intent("com.jalnono.banner");
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {

        handler.removeCallbacks(null);
        // Passing null removes every pending callback and message, so a second start never leaves
        // two loops posting at once.
        handler.removeCallbacksAndMessages(null);
        //start handler for banner time preview
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The current event is read again on every tick, so a change of event takes effect
                // from the next pick.
                eventId = ORMInfo.getInstance(getBaseContext()).getEventActual();
                Banner aBanner =  ORMBanner.getInstance(getBaseContext()).getRandomBanner(eventId,"small");
                int smallBannerCount = ORMBanner.getInstance(getBaseContext()).getCountBannerWithType(eventId,"small");
                // With only one small banner the redraw loop could never differ from the last id,
                // so the loop runs only when two or more banners exist.
                if (smallBannerCount > 1 ){
                    while(handler.getId().equals(aBanner.getId())){
                        aBanner =  ORMBanner.getInstance(getBaseContext()).getRandomBanner(eventId,"small");
                    }
                }
                if (aBanner != null){
                    sendMessage(aBanner.getId());
                    handler.setId(aBanner.getId());
                    //repeat the intent after a banner preview time
                    handler.postDelayed(this, aBanner.getTimePreviewLong());
                }
            }
        }, 100);
    }
}
