/*
 * Sets up process-wide state at startup: Firebase, the local database handler, a shared Volley
 * request queue, the cached user status, lifecycle callbacks and, when AppConfig.SCAN_EBEACON is
 * set, iBeacon ranging. Other code reaches this instance through getCurrent and stores the chosen
 * event through saveEvent, while getEventId prefers the database's current event over the saved
 * one. manageToken picks between requesting a token, refreshing the client and an offline finish.
 * Ranged beacons are matched against the current event's pieces. Close pieces are stored and
 * notified once, and they are tracked in a counter map that drives the "isBeaconNearby" broadcast.
 */
package com.jalnono.main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMBeacon;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMGame;
import com.jalnono.eccore.database.ORMInfo;
import com.jalnono.eccore.database.ORMToken;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.database.ORMevents;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.manager.FirebaseAnalyticsManager;
import com.jalnono.eccore.model.Event;
import com.jalnono.eccore.services.ClientService;
import com.jalnono.eccore.services.TokenService;
import com.jalnono.eccore.utilities.Preferences;
import com.jalnono.ecstaticresources.AppConfig;
import com.jalnono.main.fragment.RoutingManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.tweetui.TweetUi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;

public class MainApplication extends MultiDexApplication implements VolleyResponseListener, AppLifeCycleHandler.AppLifeCycleCallback,BeaconConsumer, RangeNotifier, BootstrapNotifier {
    public static final String TAG = MainApplication.class.getName();

    /**
     * Null until onCreate runs, so getCurrent returns null before the application is created.
     */
    private static MainApplication mInstance;
    private DatabaseHandler mDatabaseHandler;
    private RequestQueue mRequestQueue;
    /**
     * The user's status for the event id saved in preferences; computed in onCreate and recomputed
     * by setUserStatus.
     */
    public int status;

    /**
     * Set only when SCAN_EBEACON is on, and beacon callbacks can only arrive after bind in that
     * branch.
     */
    private BeaconManager beaconManager;
    private BackgroundPowerSaver backgroundPowerSaver;
    /**
     * Layout passed to BeaconParser; its three identifier fields come back as getId1, getId2 and
     * getId3, which build the piece key during ranging.
     */
    public static String IBEACON = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    public MainApplication() {
    }

    @Override
    public void didEnterRegion(Region region) {
        Log.d(TAG, "didEnterRegion.");
    }

    @Override
    public void didExitRegion(Region region) {
        Log.d(TAG, "didExitRegion.");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so getCurrent already works for anything called during the rest of
        // onCreate.
        mInstance = this;


        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Twitter.initialize(new TwitterConfig.Builder(this)
                .twitterAuthConfig(new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET")).debug(false).build());

        // TweetUi is created on its own thread so onCreate does not wait for it.
        Thread creatingTw= new Thread(()->{TweetUi.getInstance();});
        creatingTw.start();


        // Firebase must be initialised before FirebaseDatabase.getInstance below.
        FirebaseApp.initializeApp(this);
        try {
            // Enabling persistence throws once the database instance is already in use; the
            // exception is only printed and startup continues.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        }catch (Exception e){
            Utils.printMessage(e.getMessage());
        }
        try {
            // If construction fails the field stays null.
            mDatabaseHandler = new DatabaseHandler(getApplicationContext());
        }catch (Exception e){
            Utils.printMessage(e.getMessage());
        }
        mRequestQueue = VolleyConnector.getInstance(getApplicationContext()).getRequestQueue();
        // Reads the event id saved in preferences, not getEventId, so the database's current event
        // is not consulted here.
        status = ORMUser.getInstance(this).statusOfUserForThisEvent(Preferences.getString("eventId","",this),this);
        // One handler object is registered for both activity lifecycle and component callbacks,
        // with this application as its callback.
        AppLifeCycleHandler appLifeCycleHandler = new AppLifeCycleHandler(this);
        registerActivityLifecycleCallbacks(appLifeCycleHandler);
        registerComponentCallbacks(appLifeCycleHandler);


        if(AppConfig.SCAN_EBEACON) {
            // iBeacon scanning
            backgroundPowerSaver = new BackgroundPowerSaver(this);
            beaconManager = BeaconManager.getInstanceForApplication(this);

            // The parser is added before bind so the first ranging pass can decode iBeacon frames.
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON));

            // AltBeacon periods are in milliseconds: a 40 s scan in the background and a 5 s pause
            // between foreground scans.
            beaconManager.setBackgroundScanPeriod(40000);
            beaconManager.setForegroundBetweenScanPeriod(5000);
            // Binding connects to the beacon service asynchronously; ranging starts only in
            // onBeaconServiceConnect.
            beaconManager.bind(this);
        }
    }



    public static MainApplication getCurrent() {
        return mInstance;
    }

    @Override
    public void onAppForeground() {
        FirebaseAnalyticsManager.getInstance(getApplicationContext()).updateFirebaseOpenOrInstall(true);
    }

    @Override
    public void onAppBackground() {

    }



    // Method to save event
    public void saveEvent(Event event) {
        // Stored under "eventId", the key read by getEventId's fallback and by the status lookup.
        Preferences.put("eventId", event.getId(),this);
        Preferences.putEvent(event,this);
    }

    public void saveEvent(String eventid){
        Preferences.put("eventId",eventid,this);
        // The event is looked up in the local events table by its id.
        Event event = ORMevents.getInstance(this).getEventById(eventid);
        Preferences.putEvent(event,this);
    }

    public void clearEvent(){
        // saveEvent and getEventId's fallback use Preferences; the "" store is cleared as well.
        Preferences.put("eventId","",this);
        SharedPreferences prefs = getSharedPreferences("",MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("eventId","");
        // commit writes synchronously, so the cleared id is on disk before the method returns.
        editor.commit();
    }

    /**
     * Example: if ORMInfo returns null or "", the saved preference is returned; if neither is set
     * the result is "".
     */
    public String getEventId() {
        String event_id = ORMInfo.getInstance(this).getEventActual();
        if(event_id!=null&&!event_id.equals("")) return event_id;
        return Preferences.getString("eventId", "",this);
    }

    public void manageToken(VolleyResponseListener listener, boolean showIndicator, Context context){
        boolean isOnline = Utils.isOnline(this);
        // Without a token a token is requested when online; offline the listener is told "EXIT",
        // which the splash shows as the no-connection alert.
        if (!ORMToken.getInstance(context).isToken()) {
            if(isOnline)VolleyConnector.getInstance(this).getRequestQueue().add(TokenService.getPostRequest(getApplicationContext(), listener));
            else listener.onError("EXIT");
        } else {
            // With a token and online, the Volley cache is cleared first so the client request is
            // sent fresh rather than answered from cache.
            SharedPreferences prefs = getSharedPreferences("",MODE_PRIVATE);
            if(isOnline) {
                VolleyConnector.getInstance(this).getRequestQueue().getCache().clear();
                VolleyConnector.getInstance(this).getRequestQueue().add(
                        ClientService.getNewRequest(prefs, getApplicationContext(), listener));
            }else{
                // Offline with a token, the user status is refreshed from local data before
                // choosing where to go.
                Utils.setUserStatus( getBaseContext() );
                if(ORMConfig.getInstance(context).isAppSetUp()){
                    // The listener gets a null response with method code 31; otherwise
                    // RoutingManager routes on the stored status.
                    listener.onResponse(null, 31);
                }else{
                    RoutingManager.getInstance().RouteByStatus( context,this );
                }
            }
        }

    }



    public void setUserStatus(){
        this.status = ORMUser.getInstance(this).statusOfUserForThisEvent(Preferences.getString("eventId","",this),this);
    }

    /**
     * Left empty, so any request that reports to this application as its listener has no effect
     * here.
     */
    @Override
    public void onResponse(Object response, int method) {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex support
        MultiDex.install(this);
    }

    @Override
    public void onBeaconServiceConnect() {
        Log.d(TAG, "onBeaconServiceConnect");
        // The notifier is added before ranging starts so the first results reach
        // didRangeBeaconsInRegion.
        beaconManager.addRangeNotifier(this);

        try {
            List<Identifier> listb = new ArrayList<Identifier>();
            // A single null identifier acts as a wildcard in AltBeacon, so the region matches
            // every beacon.
            listb.add(null);
            Region region = new Region("AllBeaconsRegion",listb);
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) { e.printStackTrace();    }
    }


    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        Log.d(TAG, "I have just switched from seeing/not seeing beacons: " + state);
    }

    // Per-piece counters keyed by uuid_major_minor; an entry is dropped once its counter falls below zero
    HashMap<String,Integer> filtering = new HashMap<String, Integer>();
    /**
     * Starting value for a newly tracked piece and the ceiling that seen entries cannot pass.
     */
    int MAX = 3;

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        Log.d(TAG, "didRangeBeaconsInRegion " + beacons.size() );
        boolean tmp_isBeaconNearby = false;
        // An empty pass goes to the else branch, and only non-empty passes update or drop
        // counters.
        if (beacons.size()>0) {

            String event = getEventId();
            ArrayList<com.jalnono.eccore.model.Beacon> beaconsToAdds = new ArrayList<com.jalnono.eccore.model.Beacon>();
            ArrayList<String> keystoRemove = new ArrayList<String>();
            // Keys of the pieces that belong to the current event, in the same uuid_major_minor
            // form built below.
            ArrayList<String> uuims = ORMGame.getInstance(getApplicationContext()).getPiecesFromEvent(event);
            ORMBeacon.getInstance(getApplicationContext()).getBeaconsFromEventAsString(event);

            if (getEventId() != null && !getEventId().equals("") ){
                for (Beacon beacon : beacons) {
                    Log.d(TAG, "  didRangeBeaconsInRegion ------------>" + beacon.getDistance() + " " + beacon.getId1() + "_" + beacon.getId2() + "_" + beacon.getId3() + " ");
                    String uuid_account = beacon.getId1().toString();
                    String major = beacon.getId2().toString();
                    String minor = beacon.getId3().toString();
                    String uuimm =  ""+uuid_account+"_"+major+"_"+minor+"";

                    // A piece already holding a stored code under its key is skipped by the check
                    // below.
                    String uuimCode = getSharedPreferences("",MODE_PRIVATE).getString(uuimm, "");
                    System.out.println("UUIM "+uuimm);
                    if(uuims.contains(uuimm)&&uuimCode.equals("")){
                        // getDistance is the library's estimate in metres; only pieces under 2.0
                        // are stored.
                        if (beacon.getDistance()<2.0) {
                            beaconsToAdds.add( new com.jalnono.eccore.model.Beacon(uuid_account,major,minor,"",getEventId(),uuimm));
                            // Only an untracked key triggers a notification, so repeated sightings
                            // while tracked stay silent.
                            if(filtering.get(uuimm)==null) {
                                filtering.put(uuimm,MAX);
                                sendNotification(getResources().getString(R.string.piecenearby));
                            }
                        }

                    }

                    // Runs inside the per-beacon loop, each time with the list gathered so far.
                    ORMBeacon.getInstance(getApplicationContext()).insertBeacons(beaconsToAdds, getEventId());
                }

                // Once per pass, after every ranged beacon: entries not seen in this pass lose
                // one. Starting at 3, four misses give 2, 1, 0, -1, and at -1 the entry is
                // dropped so the piece can notify again.
                for (String uui : filtering.keySet()) {
                    Integer value = filtering.get(uui);

                    boolean neary = false;

                    // An entry counts as seen when its key was collected in this pass.
                    for(com.jalnono.eccore.model.Beacon beac : beaconsToAdds){
                        if(beac.getUuidmm().equals(uui)){
                            neary = true;
                        }
                    }

                    Integer vl;
                    if(!neary){
                        vl = value - 1;
                        if(vl<0){
                            // Removal is deferred because removing keys while iterating the map
                            // throws ConcurrentModificationException; put on an existing key
                            // does not.
                            keystoRemove.add(uui);
                        }else{
                            filtering.put(uui,vl);
                        }
                    }else{

                        // A seen entry rises by one only if the result stays below MAX: from 1 it
                        // becomes 2, while at 2 or 3 the stored value is kept.
                        vl = value + 1;
                        if(vl<MAX) {
                            filtering.put(uui, vl);
                        }
                    }
                    Log.d(TAG,"Key : "+uui+" value : "+vl);
                }
                if (keystoRemove.size()>0){
                    for(String stRm : keystoRemove){
                        filtering.remove(stRm);
                    }
                }
                // True while any tracked entry survives, even one not seen in this pass.
                tmp_isBeaconNearby = filtering.size()>0;

                Intent br = new Intent("com.jalnono.refreshforbeacons");
                br.putExtra("isBeaconNearby", tmp_isBeaconNearby);
                sendBroadcast(br);

            }
        }else{
            // An empty pass deletes the event's stored beacons and broadcasts false, but leaves
            // the counters untouched until the next non-empty pass.
            ORMBeacon.getInstance(getApplicationContext()).deleteBeacons(getEventId());
            Intent br = new Intent("com.jalnono.refreshforbeacons");
            br.putExtra("isBeaconNearby", false);
            sendBroadcast(br);
        }
    }



    /**
     * The flag is false when it was never written.
     */
    public boolean isMultievent(){
        SharedPreferences prefs = getSharedPreferences("", MODE_PRIVATE);
        return prefs.getBoolean("ismultievent",false);
    }

    private void sendNotification(String body){
        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Game")
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // The notification opens MainActivity through a fresh task stack.
        stackBuilder.addNextIntent(new Intent(this, MainActivity.class));
        PendingIntent resultPendingIntent = stackBuilder.
                getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notBuilder.setContentIntent(resultPendingIntent);
        NotificationManager notManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 1 makes each new notification replace the previous one.
        notManager.notify(1, notBuilder.build());
    }

}
