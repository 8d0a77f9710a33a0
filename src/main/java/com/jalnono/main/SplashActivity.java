/*
 * Shows the splash screen and decides where the app goes next. On create it tints the splash
 * background from the image's dominant colour and starts an anonymous Firebase sign-in. On resume,
 * after a one-second delay, it either routes a chat notification (EVENTID extra with action
 * "chat") to a chat room, or hands control to the application's token handling with this activity
 * as listener. Token and client results come back through onResponse, which either routes by
 * status or calls callForBanner for the stored event. callForBanner opens a full-screen banner
 * when the event has one, and otherwise calls onFullBannerShownOK, whose routing code picks the
 * next step.
 */
package com.jalnono.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMBanner;
import com.jalnono.eccore.database.ORMChat;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMInfo;
import com.jalnono.eccore.interfaces.IBanner;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.manager.FirebaseManager;
import com.jalnono.eccore.model.Banner;
import com.jalnono.eccore.model.Client;
import com.jalnono.eccore.model.Token;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.AttendeesService;
import com.jalnono.eccore.services.BannerService;
import com.jalnono.events.fragment.EventsFragment;
import com.jalnono.main.fragment.RoutingManager;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class SplashActivity  extends BaseActivity  implements IBanner, VolleyResponseListener, EventsFragment.OnFragmentInteractionListener{

    /**
     * Set to this activity in onCreate; callForBanner reaches onFullBannerShownOK through it.
     */
    public IBanner listener;
    public ImageView bannerImage;
    /**
     * Same instance as this, passed to RouteByStatus and showUserAlert as the activity to route
     * from.
     */
    public SplashActivity activity;

    private Context mContext;

    private ImageView imageSplash;
    private String currentEventId;

    private  Client mClient;

    /**
     * Chat room id from the "id" extra; the value "organizer" is replaced by "00000000" before the
     * room lookup.
     */
    String   chatId;
    String   userChat;

    /**
     * Passed to every manageToken call; onResponse resets it to false once a Token arrives, and
     * nothing in this class sets it true.
     */
    public boolean poorWifi = false;
    /**
     * This activity, handed to manageToken so token and client results return to onResponse and
     * onError.
     */
    private VolleyResponseListener vListener;
    private Boolean hasRouting = false;
    private  Boolean hasRoutingPreferences = false;

    public SplashActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        bannerImage= findViewById(R.id.imgbanner);
        activity=this;
        listener=this;

        imageSplash = findViewById(R.id.back);
        imageSplash.setImageDrawable(getDrawable(R.drawable.splash));


        mContext = this;

        vListener =this;
        try {
            // Create palette from the splash bitmap
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.splash);

            bmp.extractAlpha();
            // Palette generates asynchronously and calls onGenerated later, so the background
            // colour is applied after the splash image is already showing.
            Palette.from(bmp).generate(new Palette.PaletteAsyncListener() {


                @Override
                public void    onGenerated(Palette p) {
                    Palette.Swatch dominant=p.getDominantSwatch();
                    // When the palette finds no dominant swatch, the background falls back to
                    // white.
                    if (dominant==null){
                        imageSplash.setBackgroundColor(Color.WHITE);
                    } else {
                        imageSplash.setBackgroundColor(dominant.getRgb());
                    }
                }
            });
        } catch (Exception err) {
            // Show our Error, but keep quiet
            Utils.printMessage(err.getMessage());
        }


        // Sign in anonymously to Firebase
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            // The result is ignored; nothing later in this class waits for this sign-in to finish.
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                 }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

    }

    /**
     * Queues the cached banner request for idEvent, then either opens a full-screen banner or
     * continues routing. The routing argument is used only when no full banner is opened; the
     * banner activity gets its own code instead: 3 for a public event, 2 for a private event the
     * user attends, 1 for a private event the user doesn't attend. With idEvent "-1", only the
     * request is queued.
     */
    public void callForBanner(String idEvent, int routing) {
        CustomStringRequestContext request = BannerService.getCachedRequest(SplashActivity.this, null, idEvent);
        if (request != null) {
            VolleyConnector.getInstance(SplashActivity.this).getRequestQueue().add(request);
        }


        // idEvent must not be null, since equals is called on it.
        if (!idEvent.equals("-1")) {
            User user = getDatabaseHandler(mContext).getUser();

            // A full banner is shown only when at least one "full" banner is stored for the event
            // and the banner view exists.
            if (ORMBanner.getInstance(SplashActivity.this).getCountBannerWithType(idEvent, "full") > 0 && bannerImage != null) {
                Banner mBanner = ORMBanner.getInstance(SplashActivity.this).getRandomBanner(idEvent, "full");

                // getIsprivate() holds a string, so any value other than "false" is handled as
                // private.
                if (ORMConfig.getInstance(mContext).getConfigFromEvent(idEvent).getIsprivate().equals("false")) {
                    RoutingManager.getInstance().openBannerFullActivity(getApplicationContext(), mBanner.getId(), idEvent, 3);
                } else {
                    // For a private event with no logged-in user, nothing opens and
                    // onFullBannerShownOK is not called either.
                    if (user == null) {
                        return;
                    }
                    if (ORMAttendee.getInstance(getApplicationContext()).isUserAttendee(user.getId(), idEvent)) {
                        RoutingManager.getInstance().openBannerFullActivity(getApplicationContext(), mBanner.getId(), idEvent, 2);
                    } else {
                        RoutingManager.getInstance().openBannerFullActivity(getApplicationContext(), mBanner.getId(), idEvent, 1);
                    }
                }
                return;
            }
            // No full banner to show: continue directly. For example, routing 2 goes to
            // manageToken, while 1 and 3 go to RouteByStatus.
            listener.onFullBannerShownOK(routing);

        }
    }
    @Override
    protected void onResume() {

        // The action bar is hidden and the window forced fullscreen each time the splash resumes.
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Read before the delayed task, which may replace it with the EVENTID extra.
        currentEventId = ORMInfo.getInstance(this).getEventActual();
        SpinKitView spinkit =(SpinKitView) findViewById(R.id.spin_kit);
        int mcolor = Color.parseColor("#da0080");
        spinkit.setColor(mcolor);
        final Bundle extras = getIntent().getExtras();

        Handler handler = new Handler();
        // The Handler is created here on the main thread, so the task runs there after the
        // one-second delay that keeps the splash visible.
        handler.postDelayed(new Runnable() {
            public void run() {
                // An EVENTID extra leads to a chat when action is "chat" and a user is logged in.
                // Otherwise, or with no extras at all, token handling starts instead.
                if(extras!=null){
                    String eventId = extras.getString("EVENTID");
                    if(eventId!=null && "chat".equals(extras.getString("action")) && getDatabaseHandler(mContext).getUser() != null){
                        currentEventId = eventId;
                        // The "id" extra is required on this path, since chatId.equals is called
                        // on it below.
                        chatId=extras.getString("id");

                        String action = extras.getString("action");
                        // Local copy captured by the listener below, so the later check uses this
                        // event id even if the currentEventId field changes.
                        String idEvent =currentEventId;
                        if (action != null && action.equals("chat")) {
                            if (currentEventId != null) {
                                final User user = getDatabaseHandler(mContext).getUser();
                                if (user != null) {

                                    // Example: with EVENTID=E1, action=chat, id=organizer and a
                                    // logged-in attendee of E1, E1 becomes the current event,
                                    // userChat is "0000" and chatId "00000000". The chat opens if
                                    // that room is stored locally; otherwise the chat list for E1
                                    // opens.
                                    if (ORMAttendee.getInstance(mContext).isUserAttendee(user.getId(), currentEventId)) {
                                        ORMInfo.getInstance(mContext).inserEventActual(currentEventId);
                                        userChat = null;
                                        if (!chatId.equals("organizer")) {
                                            userChat = chatId;
                                        } else {
                                            userChat = "0000";
                                            chatId = "00000000";
                                        }
                                        if (ORMChat.getInstance(mContext).getRoomById(chatId) != null) {
                                            RoutingManager.getInstance().openChatActivity(mContext, chatId, userChat, currentEventId, 12);
                                        } else {
                                            RoutingManager.getInstance().openListChatActivity(mContext, currentEventId);
                                        }
                                    } else {
                                        // The user is not a known attendee locally, so the
                                        // attendee list is fetched and the check is repeated. If
                                        // the user is still not an attendee, the menu opens.
                                        VolleyConnector.getInstance(mContext).addToRequestQueue(AttendeesService.getAttRequest(mContext, new VolleyResponseListener() {


                                            @Override
                                            public void onError(String error) {
                                                // Any failure fetching attendees falls back to the
                                                // main menu.
                                                RoutingManager.getInstance().openMainActivityAndMenu(getApplicationContext(), StaticResources.STATE_MENU);
                                            }

                                            @Override
                                            public void onResponse(Object response, int requestId) {

                                                // Uses the captured user and idEvent. chatId is the
                                                // field, so it holds whatever value it has when the
                                                // response arrives.
                                                if (ORMAttendee.getInstance(getApplicationContext()).isUserAttendee(user.getId(), idEvent)) {
                                                    ORMInfo.getInstance(getApplicationContext()).inserEventActual(idEvent);
                                                    userChat = null;
                                                    if (!chatId.equals("organizer")) {
                                                        userChat = chatId;
                                                    } else {
                                                        userChat = "0000";
                                                        chatId = "00000000";
                                                    }

                                                    if (ORMChat.getInstance(getApplicationContext()).getRoomById(chatId) != null) {
                                                        RoutingManager.getInstance().openChatActivity(getApplicationContext(), chatId, userChat, idEvent, 12);
                                                    } else {
                                                        RoutingManager.getInstance().openListChatActivity(getBaseContext(), idEvent);
                                                    }
                                                } else {
                                                    RoutingManager.getInstance().openMainActivityAndMenu(getApplicationContext(), StaticResources.STATE_MENU);
                                                }
                                            }
                                        }, currentEventId));
                                    }
                                }
                            }
                        }
                    } else {
                        // Extras without a chat target, or without a logged-in user, lead to the
                        // same token handling as a launch with no extras.
                        MainApplication.getCurrent().manageToken(vListener,poorWifi,mContext);
                    }
                } else {
                    Utils.printMessage("-->> Splash onresume");
                    MainApplication.getCurrent().manageToken(vListener,poorWifi,mContext);
                    Utils.printMessage("XX ON  Splash");
                }
                // The banner request for the event is queued independently of the routing done
                // above, when an event is stored.
                if (currentEventId != null && !currentEventId.equals("")) {
                    CustomStringRequestContext request = BannerService.getCachedRequest(mContext, null, currentEventId);
                    if (request != null) {
                        VolleyConnector.getInstance(mContext).getRequestQueue().add(request);
                    }
                }

             }
        }, 1000);
        // super.onResume() runs at once; the routing above happens one second later.
        super.onResume();
    }


    /**
     * Receives results from manageToken and the banner requests, which share this listener.
     * Request type 31 and a Client response each sign in to Firebase and set the user status, then
     * route by status when no event is usable (null, empty or "-1"), or go through callForBanner
     * with routing 3 or 1. A Token response resets poorWifi, then either restarts token handling
     * when no event is stored or calls callForBanner with routing 2.
     */
    @Override
    public void onResponse(Object response, int requestType) {
        // Read once up front, so every branch sees the same stored event.
        String eventActual = ORMInfo.getInstance(SplashActivity.this).getEventActual();
        Utils.printMessage("XX ONRESPONSE "+requestType);
        if (requestType==31){
            FirebaseManager.getInstance().SignAnonymouslyWithOutUser();
            Utils.setUserStatus(this.getBaseContext());

            if (eventActual ==null||eventActual .equals("")||eventActual.equals("-1")){
                RoutingManager.getInstance().RouteByStatus(activity,mContext);
            } else {
                callForBanner(eventActual, 3);
            }
        }

        // Checked independently of the type 31 block, so a Client delivered with type 31 goes
        // through both.
        if ( response instanceof  Client){
            mClient = (Client) response;
            FirebaseManager.getInstance().SignAnonymouslyWithOutUser();
            Utils.setUserStatus(this.getBaseContext());

            if (eventActual ==null||eventActual .equals("")||eventActual.equals("-1")){


                RoutingManager.getInstance().RouteByStatus(activity,mContext);
            } else {
                callForBanner(eventActual, 1);
            }

        } else if (requestType==16) {
            return;
        }
        // Anything other than a Token ends here, including a Client after its routing above.
        if (!(response instanceof Token)) {
            return;
        }
        poorWifi = false;

        // Only null and empty count as no event here; with "-1", callForBanner only queues a
        // banner request and no routing follows.
        if (eventActual ==null||eventActual .equals("")) {
            MainApplication.getCurrent().manageToken(vListener,poorWifi,mContext);
        } else {
            callForBanner(eventActual, 2);
        }
    }

    /**
     * An error equal to "EXIT" or containing UnknownHostException shows the no-connection alert;
     * any other error exits through RoutingManager. error must not be null.
     */
    @Override
    public void onError(String error) {
        boolean isExit = error.equals("EXIT");
        if (error.contains("java.net.UnknownHostException") | isExit) {
            showUserAlert(getString(R.string.error_no_connection),activity);
        } else {
            RoutingManager.getInstance().exit(this);
        }
    }

    /**
     * Called from callForBanner when no full banner is opened. Routing 1 and 3 route by status, 2
     * restarts token handling, and any other value only hides the banner view.
     */
    @Override
    public void onFullBannerShownOK(int routing) {
        switch (routing) {
            case 1:
                RoutingManager.getInstance().RouteByStatus(activity, mContext);
                break;
            case 2:
                MainApplication.getCurrent().manageToken(vListener, poorWifi, mContext);
                break;
            case 3:
                RoutingManager.getInstance().RouteByStatus(activity, mContext);
                break;
        }

        // The banner view is hidden whatever the routing value.
        if (bannerImage != null) {
            bannerImage.setVisibility(View.GONE);
        }

    }


    /**
     * Required by the events fragment listener; the splash ignores fragment interactions.
     */
    @Override
    public void onFragmentInteraction(int id) {

    }
}
