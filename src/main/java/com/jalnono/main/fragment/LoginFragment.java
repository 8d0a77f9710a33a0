/*
 * Login screen for an event app. It builds an email and password form tinted with the event's
 * primary color, sends the credentials through the shared Volley queue, and routes the user onward
 * from the replies. Input reaches doLogin from the button or the Enter key. Replies come back to
 * onResponse, which treats request code 18 as the login reply and then splits on whether eventId
 * names an event. With an event, the attendee is looked up locally or fetched, topics are
 * subscribed, and Firebase sign-in calls onChatLoggedOK to leave the screen. Failure paths
 * re-enable btnLogin, which doLogin disables, and hide the fakesplash overlay.
 */
package com.jalnono.main.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMInfo;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IChatLoggin;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.manager.FirebaseManager;
import com.jalnono.eccore.manager.FirebaseMessagingManager;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.EventConfig;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.AttendeesService;
import com.jalnono.eccore.services.ExhibitorService;
import com.jalnono.eccore.services.MenuService;
import com.jalnono.eccore.services.PonentsService;
import com.jalnono.eccore.services.SponsorService;
import com.jalnono.eccore.services.UserService;
import com.jalnono.ecstaticresources.BrandingResources;
import com.jalnono.main.R;

import java.util.ArrayList;

/**
 * Acts as its own Volley listener and chat-login listener. Replies to requests sent with this
 * fragment, and Firebase sign-ins started with it, land in the methods below.
 */
public class LoginFragment extends BaseFragment implements IChatLoggin, VolleyResponseListener {

    private EditText etEmailText, etPasswordText;
    /**
     * Event the login is for. The empty string means no event was chosen, which sends onResponse
     * down the multievent or first-config branch.
     */
    private String eventId;
    private TextView btnLogin;
    private TextView txLoginLink;
    private ImageView imgPowered;
    /**
     * Reference to this fragment, set in onCreateView. It is passed as the listener of each login
     * request so the reply returns to onResponse.
     */
    private LoginFragment loginFragment;
    private CustomImageView imgLogin;
    /**
     * Set on an Enter key-down in the password field and read on the following key-up, so the
     * keyboard hidden for login is not shown again by that key-up.
     */
    private boolean closeIt = false;
    /**
     * Set to this fragment. It is used inside the anonymous attendee listener, where this would
     * name the listener instead, so Firebase sign-in still calls onChatLoggedOK here.
     */
    private IChatLoggin mListenerChat;
    /**
     * Full-size image shown over the form while the screen is being left, and hidden again when
     * login fails.
     */
    ImageView fakesplash;
    ToggleButton eyeIcon;


    public static final String TAG ="LoginFragment";
    LayoutInflater mInflater;

    /**
     * The argument is read back in onCreateView, where a passed eventId takes precedence over the
     * stored current event.
     */
    public static LoginFragment newInstance(String eventId) {
        LoginFragment myFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("eventId", eventId);
        myFragment.setArguments(args);
        return myFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * When showPassword is true the password is shown as plain text. The selection moves back to the
     * end so the cursor stays after the last character when the input type changes.
     */
    private void togglePass(boolean showPassword){
        if(showPassword){
            etPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            etPasswordText.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        etPasswordText.setSelection(etPasswordText.length());
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater=inflater;
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Starts from the event stored as current, then replaces it with the argument when the
        // fragment was created with arguments.
        eventId = ORMInfo.getInstance(getContext()).getEventActual();
        if(getArguments()!=null){
        eventId = getArguments().getString("eventId");}
        setFirebaseAnalitycs(eventId,"");
        loginFragment = this;
        etEmailText = (EditText) view.findViewById(R.id.input_email);
        etPasswordText = (EditText) view.findViewById(R.id.input_password);
        txLoginLink = (TextView) view.findViewById(R.id.login_forgot_password);
        imgPowered = (ImageView) view.findViewById(R.id.powered);
        eyeIcon = (ToggleButton) view.findViewById(R.id.toggle_pass);

        TextView version = (TextView) view.findViewById(R.id.version_label);
        fakesplash = (ImageView) view.findViewById(R.id.fullImage);
        version.setText("v1.0.1");
        // The color comes from the event's style, so the same layout takes each event's branding.
        version.setTextColor(Styles.getInstance().getPrimaryColor(eventId));

        hideActionbar(true);
        ScrollView scroll = (ScrollView) view.findViewById(R.id.main_scroll);
        txLoginLink.setMovementMethod(LinkMovementMethod.getInstance());
        btnLogin = (TextView) view.findViewById(R.id.btn_login);
        imgLogin = (CustomImageView) view.findViewById(R.id.login_img_login);

        eyeIcon.setBackgroundTintList(ColorStateList.valueOf(Styles.getInstance().getPrimaryColor(eventId)));
        // The checked state drives togglePass: checked shows the password as plain text, unchecked
        // masks it.
        eyeIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                togglePass(isChecked);
            }
        });


        txLoginLink.setText(getString(R.string.textWithHtml));
        final String url;
        // An empty eventId has no stored config to read, so the reset link uses a fixed portal
        // base. Otherwise the base is the event config's getWl value. Both append the same mobile
        // reset path.
        if (eventId.equals("")){
         url = String.format("%s/account/forgot_password_mobile","https://portal.example");
        }else{
         url = String.format("%s/account/forgot_password_mobile", ORMConfig.getInstance(getContext()).getConfigFromEvent(eventId).getWl(), getResources().getString(R.string.textWithHtml));
        }

        txLoginLink.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // The URL computed above is handed to the reset screen together with eventId.
                RoutingManager.getInstance().openPasswordForgottedFragment(getFragmentManager(),eventId,url);

            }
        });



        // The powered-by image is shown only when the branding flag equals true. Any other value
        // removes it from the layout with GONE.
        if(BrandingResources.POWERED_BY.equals(true)){
            imgPowered.setImageDrawable(getResources().getDrawable(R.drawable.powered));
            imgPowered.setVisibility(View.VISIBLE);
        }else{
            imgPowered.setVisibility(View.GONE);
        }
        // OR-ing in the underline flag keeps the existing paint flags, so the link text is drawn
        // as before, only underlined.
        txLoginLink.setPaintFlags(txLoginLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btnLogin.setTextColor(Color.parseColor(Styles.getInstance().getPrimaryColorAsString(eventId)));

        mListenerChat = this;
        imgLogin.setImageDrawable(getResources().getDrawable(R.drawable.img_user_default),eventId);

        etEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resize mode makes the window shrink to fit above the soft keyboard instead of
                // being covered by it.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            }
        });
        // Enter or D-pad center on key-down logs in and consumes the key. Other keys return false,
        // so the field still handles normal typing.
        etPasswordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // if the event is a key down event on the enter button
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    // Cleared on every key-down, so only an Enter press marks the next key-up as
                    // one that should hide the keyboard.
                    closeIt = false;

                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ||
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {

                        doHideKeyBoard(view);
                        closeIt = true;
                        // ...perform loggin
                        doLogin(view);
                        return true;

                    } else{
                        return false;
                    }
                } else if (keyEvent.getAction() == KeyEvent.ACTION_UP){
                    // Delete key-ups leave the keyboard alone. For other keys the keyboard is
                    // hidden right after an Enter login and otherwise reopened. For example, Enter
                    // down sets closeIt to true, so its key-up hides the keyboard rather than
                    // showing it.
                    if (keyCode != KeyEvent.KEYCODE_DEL) {

                        if (closeIt) {
                            doHideKeyBoard(view);
                        } else {

                            doShowKeyBoard(view);
                        }
                    }
                    return false;
                } else {
                    return false;
                }

            }
        });
        // Enter in the email field moves focus to the password field and is consumed, so no
        // newline is typed and login waits for the password.
        etEmailText.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){

                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ||
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        closeIt = false;
                        etPasswordText.requestFocus();
                        return true;


                    } else{
                        return false;
                    }
                } else{
                    return false;
                }
            }
        });



        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any progress dialog left open is closed before a new attempt starts.
                dismissProgress();

                doLogin(v);
            }
        });

        return view;
    }

    public void doHideKeyBoard(View v){
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Hiding uses the window token of the view the key event came from.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Showing the keyboard is posted so it runs after the current event has been handled.
     */
    public void doShowKeyBoard(View v){
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        etPasswordText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is opened for etPasswordText, whatever view v was.
                keyboard.showSoftInput(etPasswordText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }


    /**
     * The button is disabled before sending so a second tap cannot queue a duplicate login. The
     * response and error paths, and the offline alert, turn it back on.
     */
    public void doLogin(View v){
        btnLogin.setEnabled(false);
        // The online check comes first. The request is built from the current field text, eventId
        // and the fixed value "177", and its reply returns to onResponse through loginFragment.
        if(Utils.isOnline(v.getContext())){
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(UserService.getRequest(getContext(), loginFragment, etEmailText.getText().toString(), etPasswordText.getText().toString(), eventId, "177"));
        }else{
            fakesplash.setVisibility(View.GONE);
            btnLogin.setEnabled(true);
            Utils.showAlert(getString(R.string.error_no_connection), v.getContext());
        }

    }

    @Override
    public void onResponse(Object result, int requestCode) {
        // The progress dialog is closed for every reply, whichever request it answers.
        dismissProgress();
        // Code 18 is handled as the login reply. The result is cast to User, and a missing or
        // empty token ends handling with nothing else changed.
        if(requestCode == 18){
            User user = (User) result;
            //Check user loged
            if(user.getUser_token()==null || user.getUser_token().isEmpty()){
                return;
            }
            // The ids and token used below come from the user saved locally by ORMUser, not from
            // the reply object.
            final User  finaluser = ORMUser.getInstance(getContext()).getUser();
            // A failing topic subscription is only logged, so it cannot stop the login from going
            // on.
            try{
                FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getUserTopic(finaluser.getId()),getActivity());
            }catch (Exception ex){
                Utils.printMessage(ex.getMessage());
            }
            // A basic attendee request is queued and this event's attendee and menu caches are
            // cleared, so both are reloaded for the user (the stored menu holds only the items the
            // user at fetch time may see) rather than read from the old cache.
            if(finaluser.getUser_token() != null && !finaluser.getUser_token().isEmpty()) {
                VolleyConnector.getInstance(getContext()).getRequestQueue().add(AttendeesService.getBasicAttRequest(getContext(),this, eventId, finaluser));
                ORMCache.getInstance(getContext()).deleteCache("C_ATTENDEES",eventId);
                ORMCache.getInstance(getContext()).deleteCache("C_MENU",eventId);

            }

            // Both flags default to false when never stored. Multievent picks the events list when
            // no event is set, and ISPRIVATE decides below whether an unregistered user may enter
            // a public event.
            final SharedPreferences pref = getContext().getSharedPreferences("", Context.MODE_PRIVATE);
            final boolean multievent = pref.getBoolean("ismultievent", false);
            final boolean isPrivate =pref.getBoolean("ISPRIVATE", false);



            //si estamos haciendo log in desde un evento concreto
            if(!eventId.equals("")){
                //If attendee is registered to event try to find it on the local database
                if(ORMAttendee.getInstance(getActivity()).getAttendeeInfo(finaluser.getId()) != null){
                    // Attendee found locally: the overlay covers the form while the event is
                    // marked as logged in. The registration request is sent if one is built, and
                    // Firebase sign-in is started with this fragment so onChatLoggedOK continues
                    // the flow.
                    fakesplash.setVisibility(View.VISIBLE);
                    ORMUser.getInstance(getContext()).updateEventLogged(eventId, user.getId(), getContext());

                    showProgress(getResources().getString(R.string.loadingData), getResources().getString(R.string.please_wait));
                    Attendee att = ORMAttendee.getInstance(getActivity()).getAttendeeInfo(finaluser.getId());
                    CustomStringRequestContext req = UserService.getMyRegistrationRequest(getContext(), this, eventId, false);
                    if(req != null) {
                        VolleyConnector.getInstance(getContext()).getRequestQueue().add(req);
                    }
                    FirebaseManager.getInstance().SignAnonymouslyWithUser(eventId, finaluser, getActivity(), this);

                    // The user topic is subscribed again, then topics keyed by this event and the
                    // attendee's ticket id, own id and category id.
                    FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getUserTopic(finaluser.getId()),getActivity());
                    FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getTicketTopic(eventId,att.getTicket_id()),getActivity());
                    FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getAttendeeTopic(eventId,att.getId()),getActivity());
                    FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getDelegateTopic(eventId,att.getCategory_id()),getActivity());

                    //init chat
                    CustomStringRequestContext chatReq = com.jalnono.eccore.services.ChatService.getCachedRequest(getActivity(), null, eventId, att.getId());
                    // A null chat request is skipped. The speaker, exhibitor and sponsor requests
                    // after it pass null instead of this fragment as their listener.
                    if(chatReq!= null){
                        VolleyConnector.getInstance(getActivity()).addToRequestQueue(chatReq);
                    }

                    //pre fetch speakers and exhibitors for interactions
                    VolleyConnector.getInstance(getContext()).getRequestQueue().add(PonentsService.getShortRequest(getContext(),null,"","","speaker",eventId, true));
                    VolleyConnector.getInstance(getContext()).getRequestQueue().add(ExhibitorService.getShortRequest(getContext(),null,"","","exhibitor",eventId, true));
                    VolleyConnector.getInstance(getContext()).getRequestQueue().add(SponsorService.getSponsorCategoriesRequest(getContext(),null, eventId));
                    VolleyConnector.getInstance(getContext()).getRequestQueue().add(SponsorService.getRequest(getContext(),null, eventId));

                } else {
                    //seting attndee data to user on local database after that send a request to login
                    VolleyConnector.getInstance(getContext()).addToRequestQueue(AttendeesService.getAttRequest(getContext(), new VolleyResponseListener() {
                        @Override
                        public void onResponse(Object result, int requestCode) {
                            // Runs when the attendee list arrives. The event becomes the current
                            // one first, then the local lookup is retried with the fresh data.
                            ORMInfo.getInstance(getContext()).inserEventActual(eventId);
                            if(ORMAttendee.getInstance(getActivity()).getAttendeeInfo(finaluser.getId()) != null){
                                ORMUser.getInstance(getContext()).updateEventLogged(eventId, finaluser.getId(), getContext());

                                // mListenerChat is used rather than this, because inside this
                                // listener this is the anonymous listener.
                                FirebaseManager.getInstance().SignAnonymouslyWithUser(eventId, finaluser, getActivity(), mListenerChat);

                                FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getUserTopic(finaluser.getId()),getActivity());
                                Attendee att = ORMAttendee.getInstance(getActivity()).getAttendeeInfo(finaluser.getId());
                                FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getTicketTopic(eventId,att.getTicket_id()),getActivity());
                                FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getDelegateTopic(eventId,att.getCategory_id()),getActivity());
                                FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getAttendeeTopic(eventId,att.getId()),getActivity());

                                //init chat
                                CustomStringRequestContext chatReq = com.jalnono.eccore.services.ChatService.getCachedRequest(getActivity(), null, eventId, att.getId());
                                if(chatReq!= null){
                                    VolleyConnector.getInstance(getActivity()).addToRequestQueue(chatReq);
                                }

                                //pre fetch speakers and exhibitors for interactions
                                VolleyConnector.getInstance(getContext()).getRequestQueue().add(PonentsService.getShortRequest(getContext(),null,"","","speaker",eventId, true));
                                VolleyConnector.getInstance(getContext()).getRequestQueue().add(ExhibitorService.getShortRequest(getContext(),null,"","","exhibitor",eventId, true));
                                VolleyConnector.getInstance(getContext()).getRequestQueue().add(SponsorService.getSponsorCategoriesRequest(getContext(),null, eventId));
                                VolleyConnector.getInstance(getContext()).getRequestQueue().add(SponsorService.getRequest(getContext(),null, eventId));
                                return;
                            } else {
                                // Still no attendee means the user never joined this event. Local
                                // login state is torn down by unsubscribing topics, deleting the
                                // stored user and signing out of Firebase.
                                dismissProgress();
                                //In case that user id not found on database that means that user never makes login into event.
                                //Terminate User information on local database
                                FirebaseMessagingManager.getInstance().unSubscribreToTopic("user_"+getDatabaseHandler(getContext()).getUser().getId(),getActivity());
                                FirebaseMessagingManager.getInstance().unSubscribreToAllEvents(getActivity());
                                ORMUser.getInstance(getContext()).deleteUser();
                                FirebaseManager.getInstance().signOut();
                                EventConfig myconfig = ORMConfig.getInstance(getContext()).getConfigFromEvent(eventId);

                                // If the ISPRIVATE app flag is set, or the event config is marked
                                // private, login is only re-enabled and the not-allowed alert
                                // below is shown. A public event shows the alert, reloads its menu
                                // when a config exists and opens the main menu instead.
                                if(!isPrivate){
                                    if(myconfig != null && myconfig.getIsprivate().equals("true")) {
                                        btnLogin.setEnabled(true);
                                    } else {
                                        Utils.showAlert(getString(R.string.error_user_not_allow), getActivity());
                                        fakesplash.setVisibility(View.VISIBLE);
                                        EventConfig config = ORMConfig.getInstance(getContext()).getConfigFromEvent(eventId);
                                        if(config != null){
                                            // The menu request's listener does nothing with either
                                            // the reply or the error.
                                            VolleyConnector.getInstance(getContext()).getRequestQueue().add(MenuService.getRequest(getContext(),
                                                    new VolleyResponseListener() {
                                                        @Override
                                                        public void onResponse(Object result, int requestCode) {

                                                        }

                                                        @Override
                                                        public void onError(String error) {
                                                        }
                                                    },ORMConfig.getInstance(getContext()).getConfigFromEvent(eventId).getMenuurl(), eventId));
                                        }

                                        // finish only schedules the end of the host activity, so
                                        // the calls after it can still use getActivity to open the
                                        // main screen.
                                        getActivity().finish();

                                        btnLogin.setEnabled(true);
                                        ORMInfo.getInstance(getContext()).inserEventActual(eventId);

                                        ORMUser.getInstance(getContext()).updateEventLogged(eventId, finaluser.getId(), getContext());
                                        //Go mainfragment
                                        RoutingManager.getInstance().openMainActivityAndMenu(getActivity(), StaticResources.STATE_MENU);
                                        return;

                                    }


                                } else {
                                    btnLogin.setEnabled(true);
                                    fakesplash.setVisibility(View.GONE);


                                }
                                // Reached only in the two private cases, since the public case
                                // returns after routing.
                                Utils.showAlert(getString(R.string.error_user_not_allow), getActivity());

                            }

                        }

                        @Override
                        public void onError(String error) {
                            // An error text containing "AuthFailureError" is shown as registration
                            // required, and any other error as no connection. The stored user is
                            // deleted either way.
                            Utils.showAlert(!error.contains("AuthFailureError") ? getString(R.string.error_no_connection):getString(R.string.user_registration_required), getContext());
                            btnLogin.setEnabled(true);
                            fakesplash.setVisibility(View.GONE);
                            ORMUser.getInstance(getContext()).deleteUser();

                        }
                    },eventId ));

                }

            } else {
                //If not event ID send case could be modes
                if  (multievent){
                    // In a multievent app with no chosen event, the host activity ends and the
                    // events list opens.
                    if(getActivity() != null) {
                        getActivity().finish();
                    }
                    fakesplash.setVisibility(View.VISIBLE);

                    RoutingManager.getInstance().openMainActivityAndEvents(getActivity());

                }else{

                    fakesplash.setVisibility(View.VISIBLE);


                    //APK Can be Public and Private
                    ArrayList<EventConfig> eventsconfig =ORMConfig.getInstance(getContext()).getConfigList();
                    // A leading config whose id is "-1" is skipped. With ids ["-1", "12"],
                    // currentevent becomes 1 and event "12" is opened; with ["7"] it stays 0.
                    int currentevent = 0;
                    if(eventsconfig != null && eventsconfig.size() > 0){
                        if(eventsconfig.get(0).getEventId().equals("-1")){
                            currentevent = 1;
                        }
                    }
                    // Without a stored config for an event (none, or only the "-1" entry) there
                    // is no event to open: the user can try again once it has been fetched.
                    if(eventsconfig == null || eventsconfig.size() <= currentevent){
                        btnLogin.setEnabled(true);
                        fakesplash.setVisibility(View.GONE);
                        Utils.showAlert(getString(R.string.error_no_connection), getActivity());
                        return;
                    }

                    // The chosen event is saved both as the current event and under "eventId" in
                    // preferences. commit writes synchronously, before the screens opened below
                    // read it.
                    ORMInfo.getInstance(getContext()).inserEventActual(eventsconfig.get(currentevent).getEventId());


                    SharedPreferences.Editor editor = pref.edit();

                    editor.putString("eventId", eventsconfig.get(currentevent).getEventId());
                    editor.commit();

                    // The menu reply goes to this fragment's onResponse under that request's code.
                    VolleyConnector.getInstance(getContext()).getRequestQueue().add(MenuService.getRequest(getContext(), this, eventsconfig.get(currentevent).getMenuurl(), eventsconfig.get(currentevent).getEventId()));

                    // Sign-in here uses a listener that does nothing, so onChatLoggedOK does not
                    // run. Navigation happens directly below instead, with this fragment's
                    // eventId, which is empty on this path.
                    FirebaseManager.getInstance().SignAnonymouslyWithUser(eventsconfig.get(currentevent).getEventId(), finaluser, getActivity(), new IChatLoggin() {
                        @Override
                        public void onChatLoggedOK(FragmentActivity act) {
                        }
                    });
                    btnLogin.setEnabled(true);

                    RoutingManager.getInstance().openLinkedInActivity(getActivity(), eventId , "2");
                }
            }

        } else if(requestCode!=23) {
            if(getContext()==null) {
                return;
            }
            // A list reply sends the login request again with the text now in the fields. Handling
            // then stops at the User check just after.
            if(result instanceof ArrayList<?>){
                VolleyConnector.getInstance(getContext()).getRequestQueue().add(UserService.getRequest(getContext(), loginFragment, etEmailText.getText().toString(), etPasswordText.getText().toString(), eventId, "177"));
            }
            if(!(result instanceof User))  {
                return;
            }
            // A User reply with no event set marks the user status and opens the next screen with
            // "1". With an event set, nothing is done.
            User user = (User) result;
            //si estamos haciendo log in desde un evento concreto
            if(!eventId.equals("")){
                // This is the basic attendee reply (code 37): the login reply already went on to
                // the event, so there is nothing more to ask.
            } else {
                fakesplash.setVisibility(View.VISIBLE);
                Utils.setUserStatus(getActivity());

                RoutingManager.getInstance().openLinkedInActivity(getActivity(), eventId , "1");
            }
        }
    }

    @Override
    public void onError(String error) {
        // The progress dialog closes. After whichever branch runs, login is re-enabled and the
        // overlay hidden.
        dismissProgress();
        // Messages without "volley" are shown as they are. "ATTNOTFOUND" qualifies, so its raw
        // text is shown and then the not-allowed alert.
        if(!error.contains("volley")){
            Utils.showAlert(error, getActivity());

        }
        if(error.equals("ATTNOTFOUND")){
            Utils.showAlert(getString(R.string.error_user_not_allow), getActivity());

            // Stored user state is cleared as in the attendee-not-found path of onResponse, then
            // the main activity opens on its menu state.
            FirebaseMessagingManager.getInstance().unSubscribreToTopic("user_"+getDatabaseHandler(getContext()).getUser().getId(),getActivity());
            ORMUser.getInstance(getContext()).deleteUser();
            FirebaseManager.getInstance().signOut();

            RoutingManager.getInstance().openMainActivityAndMenu(getActivity(), StaticResources.STATE_MENU);

        }
        btnLogin.setEnabled(true);
        fakesplash.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a progress dialog still open when the fragment comes back into view.
        dismissProgress();
    }

    @Override
    public void onChatLoggedOK(final FragmentActivity act) {
        //If chat is logged let user continue
        fakesplash.setVisibility(View.VISIBLE);
        btnLogin.setEnabled(true);

        if(getActivity()!=null) {
            getActivity().finish();
        }
        FirebaseMessagingManager.getInstance().suscribreToTopic(FirebaseMessagingManager.getEventTopic(eventId),getActivity());
        RoutingManager.getInstance().openLinkedInActivity(getActivity(), eventId , "4");


    }
}
