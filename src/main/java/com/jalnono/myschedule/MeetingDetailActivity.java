/*
 * Shows the detail of a meeting session handed over in the launch intent: title, description,
 * schedule, room and the meeting member found by the session id. onCreate reads the extras, logs
 * analytics, requests the session's ponents when online and binds the views. onResume fills the
 * views, starts the banner service and registers a receiver for banner broadcasts, and onPause
 * undoes both. Network and registration callbacks open the survey, change favourites or open
 * login, while back and menu presses return to the main activity.
 */
package com.jalnono.myschedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CropCircleTransformation;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.ORMBanner;
import com.jalnono.eccore.database.ORMSchedule;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.BannerManager;
import com.jalnono.eccore.manager.FirebaseAnalyticsManager;
import com.jalnono.eccore.model.Banner;
import com.jalnono.eccore.model.MeetingMember;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.services.PonentsService;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

/**
 * Actividad de detalle de reunión
 *
 */
public class MeetingDetailActivity extends BaseActivity implements IMenuIconActionBar, IRefreshBack, IUserRegistrationBack, VolleyResponseListener, VolleyResponseListenerLike {

    /** Banner*/
    private ImageView bannerImage;
    private RelativeLayout bannerLayout;
    private LinearLayout bannerMarginLayout;

    /**
     * Set from the optional "fromfavs" extra; onBackPressed uses it to pick which main-activity
     * state to return to.
     */
    private boolean isfromFavs = false;

    /** Controles relacionados con los datos de la sesión*/
    private TextView mDescription;
    private TextView mSchedule;
    private TextView mRoom;
    private TextView mAttendeeName;
    private TextView mAttendeeCompany;
    private TextView mAttendeeRole;
    private CustomImageView mAttendeeImage;
    private TextView mTitle;
    /**
     * Taken from the "client" extra in onCreate; every later step reads it, so the launch intent
     * must carry a Session there.
     */
    private Session mSession;
    /**
     * From the "eventId" extra; used for the menu icon and the placeholder tint, while requests,
     * analytics and styling use the session's own event id.
     */
    private String mEventId;
    private MeetingDetailActivity mActivity;

    private VolleyResponseListener mListener;
    private VolleyResponseListenerLike mListenerLike;
    private IRefreshBack mListenerBack;
    private IUserRegistrationBack mListenerUserBack;

    /**
     * Method that is activated when we get a custom refresh call from the BannerManager
     * @param action Intent with the action
     */
    private void updateUI(Intent action){
        String eventID = action.getStringExtra("eventId");
        // The banner id is looked up in the local banner store; if it is not found, the current
        // image stays as it is.
        String bannerId = action.getStringExtra("banner");
        //Update the banner
        Banner banner = ORMBanner.getInstance(this).getBannerById(bannerId);
        if(banner != null) {
            Picasso.with(getApplicationContext()).load(banner.getImagePath()).into(bannerImage);
        }
    }

    /**
     * Receiver para cuando le lleguen cambios del servicio de Banners
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onResume and unregistered in onPause, so banner updates arrive only
            // while the screen is in the foreground.
            updateUI(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);

        // The listener fields all point back at this activity, which implements each of those
        // callback interfaces.
        mListenerLike = this;
        mListener = this;
        mListenerBack = this;
        mListenerUserBack = this;

        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            mSession=(Session) bundle.getSerializable("client");
            mEventId=bundle.getString("eventId");
            // The ponents request is queued only when the session has a non-empty event id and id
            // and the device is online; otherwise nothing is requested.
            if(mSession.getEventId()!=null&&!mSession.getEventId().equals("")&&mSession.getId()!=null&&!mSession.getId().equals("")) {
                if(Utils.isOnline(this))VolleyConnector.getInstance(getApplicationContext()).getRequestQueue().add(PonentsService.getPonentsOfSession(getApplicationContext(), this, mSession.getEventId(), mSession.getId()));
            }

            // Read only when the extra is present, so isfromFavs stays false by default.
            if(bundle.get("fromfavs")!=null)isfromFavs=(Boolean)bundle.get("fromfavs");
        }

        setFirebaseAnalitycs(mSession.getEventId(),mSession.getId());
        setGenerailFirebaseAnalitycs(FirebaseAnalyticsManager.getInstance(this).AGENDA_GENERAL_DETAIL,mSession.getEventId(),mSession.getId());

        bannerImage = (ImageView) findViewById(R.id.content_banner);
        bannerLayout = (RelativeLayout) findViewById(R.id.view_banner);
        bannerMarginLayout = (LinearLayout)findViewById(R.id.margin_layout);
        mTitle =(TextView) findViewById(R.id.session_detail_title_text);
        mDescription = (TextView) findViewById(R.id.session_detail_description);
        mSchedule = (TextView) findViewById(R.id.session_detail_schedule);
        mRoom = (TextView) findViewById(R.id.session_detail_room);
        mAttendeeImage = (CustomImageView) findViewById(R.id.attendee_image);
        mAttendeeName = (TextView) findViewById(R.id.attendee_name);
        mAttendeeCompany = (TextView) findViewById(R.id.attendee_company);
        mAttendeeRole = (TextView) findViewById(R.id.attendee_role);

        mActivity=this;

        // Styles the action bar with the session's event, after the views are bound.
        setActionBarStyle(mSession.getEventId(),this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(com.jalnono.eccore.R.menu.main, menu);
        MenuItem menuItem = menu.findItem(R.id.s_action_search);
        MenuItem filterItem = menu.findItem(R.id.s_action_filter);
        // Search and filter items from the shared main menu are hidden on this screen.
        menuItem.setVisible(false);
        filterItem.setVisible(false);

        setMenuIcon(getSupportActionBar(),this,mEventId);

        return true;
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onMenuClicked() {
        RoutingManager.getInstance().openMainActivityAndMenu(this, StaticResources.STATE_MENU);
    }

    @Override
    protected void onPause() {
        // Must stay paired with the registerReceiver in onResume; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
        BannerManager.getInstance(this).stopService();
        super.onPause();
    }

    @Override
    public void onRefreshRequest() {

    }

    @Override
    public void onResponse(Object response, int requestId) {
        // Request id 24 carries a String response, which is passed to the survey screen together
        // with the session's event id and 0.
        if(requestId==24){
            RoutingManager.getInstance().openSurveyActivity(getApplicationContext(),mSession.getEventId(),(String)response,0);
        }
    }

    @Override
    public void onResponse(Object response, int requestId,String itemId) {
        // Id 1 removes itemId from favourites, id 0 adds it with "0"; other ids are ignored.
        if(requestId==1) getFavoriteManager().removeSessionFromFavorites(itemId);
        else if(requestId==0) getFavoriteManager().addSessionToFavorites(itemId,"0");
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        // Sends the user to the main activity's login state with the value 1.
        RoutingManager.getInstance().openMainActivityAndLogin(this,1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context,String eventId) {

    }

    @Override
    protected void onResume() {
        String language = Utils.getISOLanguage(this);

        // The schedule is hidden only when both the date and the opening and closing parts are
        // empty. Otherwise they are joined with a space, so an empty date with hours "10:00 -
        // 11:00" shows " 10:00 - 11:00".
        if (mSession.getFormattedOpeningCLose(language).equals("") && mSession.getFormattedDate().equals("")) {
            mSchedule.setVisibility(View.GONE);
        }
        else {
            mSchedule.setText(mSession.getFormattedDate()+" "+mSession.getFormattedOpeningCLose(language));
        }

        TextView textView = (TextView) findViewById(R.id.session_detail_stream_text);
        View view = findViewById(R.id.session_detail_stream_view);
        setTitle(mSession.getTitle());
        mDescription.setText(mSession.getDescription());

        textView.setVisibility(View.GONE);

        // A room made only of digits gets a "#" prefix, so "12" becomes "#12"; "Room A", or an
        // empty room, is shown unchanged.
        if(mSession.getRoom().matches("[0-9]+"))mRoom.setText("#"+mSession.getRoom());
        else mRoom.setText(mSession.getRoom());

        // The member is looked up by the session id, not by a member id.
        MeetingMember member = ORMSchedule.getInstance(getBaseContext()).getMemberMeetingById(mSession.getId());

        // Appending "" turns the photo into a String, and a null photo becomes the text "null".
        // The placeholder is the default user image tinted for mEventId, and the result is cropped
        // to a circle.
        Glide.with(getApplicationContext()).load(member.getPhoto()+"")
                .placeholder(Styles.getInstance().getDrawableColorEvent(getApplicationContext().getResources().getDrawable(R.drawable.img_user_default),mEventId))
                .bitmapTransform(new CropCircleTransformation(getApplicationContext())).into(mAttendeeImage);

        mAttendeeName.setText(member.getFullName());
        mAttendeeRole.setText(member.getRole());
        mAttendeeCompany.setText(member.getCompany());

        //Update Banners and set Receiver
        BannerManager.getInstance(this).startService(bannerLayout,bannerMarginLayout,null);
        // The filter action must match the action of the banner broadcasts, or updateUI never
        // runs.
        registerReceiver(broadcastReceiver, new IntentFilter("com.jalnono.banner"));
        super.onResume();
    }

    /**
     * This overloads Activity.setTitle for String arguments, so it writes to the in-layout title
     * view instead of the window title.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }


    @Override
    public void onBackPressed(){
        // State 16 is used when the screen was opened from favourites and STATE_AGENDA otherwise;
        // super.onBackPressed then finishes this activity as well.
        if(isfromFavs)RoutingManager.getInstance().openMainActivityAndMenu(this,16);
        else RoutingManager.getInstance().openMainActivityAndMenu(this, StaticResources.STATE_AGENDA);
        super.onBackPressed();
    }
}
