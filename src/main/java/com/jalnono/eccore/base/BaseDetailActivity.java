/*
 * Base screen for detail pages that builds a set of action buttons (favourite, notes, share, chat,
 * social links and others) from public boolean flags and the current event's privileges. Buttons
 * are kept in a TreeMap keyed by fixed slot numbers, so they display in slot order whatever order
 * they are added in. The grid column count is derived from the button count. onCreate prepares the
 * action bar, language, calendar flag and user status, and must run before the button builders.
 * getActivityButtonsArray makes the first map, and getUpdatedItemsArray later refreshes a copy of
 * the items field. Helpers cover sharing, opening links, showing text, progress dialogs,
 * attendee-only gating and analytics.
 */
package com.jalnono.eccore.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnono.eccore.R;
import com.jalnono.eccore.Translation;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.customviews.DetailItem;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.database.ORMPrivileges;
import com.jalnono.eccore.database.ORMShare;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.manager.FirebaseAnalyticsManager;
import com.jalnono.eccore.model.EventPrivileges;
import com.jalnono.eccore.model.Share;
import com.jalnono.eccore.utilities.Preferences;

import java.util.ArrayList;
import java.util.TreeMap;

public class BaseDetailActivity extends AppCompatActivity {

  /**
   * Current button map by slot; created empty in onCreate, read by getFavItem (slot 1) and copied
   * by getUpdatedItemsArray.
   */
  public TreeMap<Integer, DetailItem> items;
  public boolean isFavourite = false;

  /**
   * Flags are read when the button map is built; hasFavs and hasnotes are overwritten from event
   * privileges in getActivityButtonsArray.
   */
  public boolean hasFavs = false;
  public boolean hasnotes = false;
  public boolean hasChats = false;
  public boolean hideCalendar = false;
  public boolean hasShare;
  public boolean hasWebsite = false;
  public boolean hasEmail = false;
  public boolean hasLinkedin = false;
  public boolean hasTwitter = false;
  public boolean hasFacebook = false;
  public boolean hasGoogle = false;
  public boolean hasYoutube = false;
  public boolean hasInstagram = false;
  public boolean hasPublicProfile;
  /**
   * Grid span: the button count, capped at 3 once there are more than four buttons; 0 when there
   * are none.
   */
  public int numColums;
  /**
   * Resource IDs that have notes for the last resource type asked for; reloaded on each
   * getUpdatedItemsArray call.
   */
  public ArrayList<String> mNotes;
  /**
   * Event whose privileges decide the favourite and notes buttons; set it before calling
   * getActivityButtonsArray.
   */
  public String mEventId;
  /**
   * The user's status for the event stored in preferences, loaded in onCreate; isUserAllowed
   * compares it with ORMUser.STATUS_ATTENDEE.
   */
  public int status;
  public boolean hasSurveys;
  /**
   * At most one dialog is held; null when none is showing.
   */
  private ProgressDialog mProgressDialog;
  public boolean hasPrivilegesForRate;
  private FavoriteManager mFavorite;

  /**
   * Picks the pressed icon for a favourite; the Boolean is unboxed, so null throws a
   * NullPointerException.
   */
  private static int getFavsDrawable(Boolean isFav){
    int drawableRes=R.drawable.ic_detail_favs;
    if (isFav) {
      drawableRes = R.drawable.ic_detail_favs_presses;
    } else {
      drawableRes = R.drawable.ic_detail_favs;
    }
    return drawableRes;
  }

  /**
   * Picks the "note added" icon when the resource has notes; null throws on unboxing.
   */
  private static int getNotesDrawable(Boolean hasNotes){
    int drawableRes=R.drawable.ic_detail_note;
    if (hasNotes) {
      drawableRes = R.drawable.ic_detail_note_added;
    } else {
      drawableRes=R.drawable.ic_detail_note;
    }
    return drawableRes;
  }

  /**
   * Chooses the "read notes" label when notes exist, otherwise the plain notes label.
   */
  private static String getNotesStringTitle(Context context,Boolean hasNotes){
    String title = context.getResources().getString(R.string.notes);
    if (hasNotes) {
      title = context.getResources().getString(R.string.notes_read);
    } else {
      title = context.getResources().getString(R.string.notes);
    }
    return title;
  }

  /**
   * Does nothing when no dialog exists, and clears the field so the next showProgress starts
   * fresh.
   */
  protected void dismissProgress() {
    if(mProgressDialog!=null) {
      mProgressDialog.dismiss();
      mProgressDialog = null;
    }
  }

  /**
   * Builds every candidate button, then keeps those the screen type and flags allow. from must not
   * be null, because a switch on a null String throws. An unknown value matches no case, so the
   * map is empty and numColums becomes 0.
   */
  public TreeMap<Integer, DetailItem> getActivityButtonsArray(String from){

    TreeMap<Integer, DetailItem>  ditems = new TreeMap<Integer, DetailItem>();

    //fav
    DetailItem favItem = new DetailItem(getResources().getString(R.string.favourito), getFavsDrawable(this.isFavourite), R.id.detail_fav);
    //note
    DetailItem noteItem = new DetailItem(getNotesStringTitle(getApplicationContext(), hasnotes), getNotesDrawable(this.hasnotes), R.id.detail_note);
    //share
    DetailItem shareItem = new DetailItem(getResources().getString(R.string.share), R.drawable.ic_detail_share, R.id.detail_share);
    //chat
    DetailItem chatItem = new DetailItem(getResources().getString(R.string.chat), R.drawable.ic_detail_chat, R.id.detail_chat);
    //Web
    DetailItem webItem = new DetailItem(getResources().getString(R.string.website), R.drawable.ic_detail_web, R.id.detail_web);
    //calendario
    DetailItem calItem = new DetailItem(getResources().getString(R.string.addToCalendar), R.drawable.ic_detail_calendar, R.id.detail_calendar);
    //encuesta
    DetailItem surveyItem = new DetailItem(getResources().getString(R.string.survey), R.drawable.ic_detail_postsurvey, R.id.detail_survey);
    //More
    DetailItem moreItem = new DetailItem(getResources().getString(R.string.more), R.drawable.ic_more, R.id.detail_more);
    //Mail
    DetailItem mailItem = new DetailItem(getResources().getString(R.string.my_profile_email), R.drawable.ic_mail, R.id.detail_mail);
    //Linkedin
    DetailItem linkedinItem = new DetailItem(getResources().getString(R.string.detail_linkedin), R.drawable.ic_linkedin_attdetail, R.id.detail_linkedin);
    //Facebook
    DetailItem facebookItem = new DetailItem(getResources().getString(R.string.detail_facebook), R.drawable.ic_facebook_attdetail, R.id.detail_facebook);
    //Twitter
    DetailItem twitterItem = new DetailItem(getResources().getString(R.string.detail_twitter), R.drawable.ic_twitter_attdetail, R.id.detail_twitter);
    //Google
    DetailItem googleItem = new DetailItem(getResources().getString(R.string.detail_googleplus), R.drawable.ic_googleplus_attdetail, R.id.detail_google);
    //Youtube
    DetailItem youtubeItem = new DetailItem(getResources().getString(R.string.detail_youtube), R.drawable.ic_youtube, R.id.detail_youtube);
    //Instagram
    DetailItem instagramItem = new DetailItem(getResources().getString(R.string.detail_instagram), R.drawable.ic_detail_instagram, R.id.detail_instagram);

    // Each flag gets its own privilege lookup.
    hasFavs = getEventPrivileges(mEventId).getFavs();
    hasnotes = getEventPrivileges(mEventId).getNote();

    // map the detail screen type to its button layout
    int caseSelected=-1;
    // Screen names map to the case numbers of the second switch; any other value keeps -1.
    switch (from) {
      case "detailAttendee":caseSelected=0; break;
      case "detailExhibitor":caseSelected=2; break;
      case "detailLeads": caseSelected=5; break;
      case "detailSponsor":caseSelected=4; break;
      case "detailSession":caseSelected=3; break;
      case "detailPonentes":caseSelected=1; break;

    }

    switch (caseSelected) {
      case 0:
        if (hasFavs) {ditems.put(1, favItem);}
        if(hasnotes) ditems.put(2, noteItem);
        // Chat needs both the chat flag and a public profile.
        if(hasChats && hasPublicProfile) ditems.put(3, chatItem);
        if(hasShare) ditems.put(5, shareItem);
        if(hasLinkedin)ditems.put(10, linkedinItem);
        if(hasTwitter)ditems.put(11, twitterItem);
        if(hasFacebook)ditems.put(12, facebookItem);
        if(hasGoogle)ditems.put(13, googleItem);
        break;
      case 3:
        if (hasFavs) {ditems.put(1, favItem);}
        if(hasnotes) ditems.put(2, noteItem);
        if(hasShare) ditems.put(5, shareItem);
        // The calendar button shows unless the hide_calendar resource is true.
        if(hideCalendar==false) {ditems.put(6, calItem);}
        if(hasSurveys) ditems.put(8, surveyItem);
        break;
      case 5:
        // Leads screens show only chat and "more", and "more" is always added, so this map is
        // never empty.
        if(hasChats) ditems.put(3, chatItem);
        //add more button for leads
        ditems.put(4, moreItem);
        break;
      case 4:
        // Notes goes in after website but still shows second, because the TreeMap orders by key,
        // not by insertion.
        if (hasFavs) {ditems.put(1, favItem);}
        if(hasShare) ditems.put(5, shareItem);
        if(hasWebsite) ditems.put(7, webItem);
        if(hasnotes) ditems.put(2, noteItem);
        if(hasLinkedin)ditems.put(10, linkedinItem);
        if(hasTwitter)ditems.put(11, twitterItem);
        if(hasFacebook)ditems.put(12, facebookItem);
        if(hasYoutube)ditems.put(14, youtubeItem);
        if(hasInstagram)ditems.put(15, instagramItem);
        break;
      case 1:
        if (hasFavs) {ditems.put(1, favItem);}
        if (hasFavs) {ditems.put(1, favItem);}
        if(hasnotes) ditems.put(2, noteItem);
        if(hasShare) ditems.put(5, shareItem);
        if(hasSurveys) ditems.put(8, surveyItem);
        if(hasWebsite) ditems.put(7, webItem);
        if(hasEmail) ditems.put(9, mailItem);
        if(hasLinkedin)ditems.put(10, linkedinItem);
        if(hasTwitter)ditems.put(11, twitterItem);
        if(hasFacebook)ditems.put(12, facebookItem);
        if(hasYoutube)ditems.put(14, youtubeItem);
        if(hasInstagram)ditems.put(15, instagramItem);
        break;
      case 2:
        if (hasFavs) {ditems.put(1, favItem);}
        if(hasnotes) ditems.put(2, noteItem);
        if(hasShare) ditems.put(5, shareItem);
        if(hasWebsite) ditems.put(7, webItem);
        if(hasEmail) ditems.put(9, mailItem);
        if(hasLinkedin)ditems.put(10, linkedinItem);
        if(hasTwitter)ditems.put(11, twitterItem);
        if(hasYoutube)ditems.put(14, youtubeItem);
        if(hasInstagram)ditems.put(15, instagramItem);
        break;

    }

    //count the items
    if (ditems.size()> 4){
      numColums = 3;
    } else {
      numColums = ditems.size();
    }

    return ditems;
  }

  /**
   * Shares the link that ShareService stored for the resource, under the given subject.
   */
  protected void share(String resourceId, String shareType, String subject) {
    // Nothing happens when no Share record exists for this resource and type; otherwise a chooser
    // sends the stored URL as plain text.
    Share share = ORMShare.getInstance(this).getShare(resourceId, shareType);
    if (share != null) {
      Intent send = new Intent(Intent.ACTION_SEND);
      send.setType("text/plain");
      send.putExtra(Intent.EXTRA_SUBJECT, subject);
      send.putExtra(Intent.EXTRA_TEXT, share.getUrl());
      startActivity(Intent.createChooser(send, getString(R.string.share)));
    }
  }

  /**
   * Opens a link; a bare name (a handle, or a host without scheme) goes after the given prefix.
   */
  protected void openLink(String link, String prefix) {
    if (hasText(link)) {
      // A trimmed link starting with "http" (which includes "https") is opened as is. Otherwise
      // one leading "@" is dropped and prefix is prepended: " @name " with prefix P opens P +
      // "name".
      String url = link.trim().startsWith("http") ? link.trim() : prefix + link.trim().replaceFirst("^@", "");
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
  }

  /**
   * False for null, empty and whitespace-only strings.
   */
  protected static boolean hasText(String value) {
    return value != null && !value.trim().equals("");
  }

  /**
   * Shows the trimmed text, or hides the view when there is none.
   */
  protected static void showText(TextView view, String text) {
    // Setting GONE rather than INVISIBLE also frees the view's layout space.
    if (hasText(text)) {
      view.setText(text.trim());
      view.setVisibility(View.VISIBLE);
    } else {
      view.setVisibility(View.GONE);
    }
  }

  /**
   * Returns a new handler on every call.
   */
  public DatabaseHandler getDatabaseHandler(Context context) {
    return new DatabaseHandler(context);
  }

  public EventPrivileges getEventPrivileges(String eventId) {
    return ORMPrivileges.getInstance(this).getPrivilegesList(eventId);
  }

  public DetailItem getFavItem(){
    // Null when the favourite button is not in items, for example when the event lacks the
    // favourites privilege.
    return items.get(1);
  }

  public FavoriteManager getFavoriteManager(){
    return mFavorite;
  }

  /**
   * Works on a copy, so the items field is unchanged; the caller must store the returned map.
   * Share is added or removed to match hasShare. The note icon is refreshed but never added when
   * slot 2 is absent. Columns are then recomputed and applied to recyclerView.
   */
  public TreeMap<Integer, DetailItem> getUpdatedItemsArray(String resourceID, String resourceType, RecyclerView recyclerView){

    //Calculate notes asking to db
    mNotes = ORMNotes.getInstance(getApplicationContext()).getResourcesWithNotes(resourceType);

    //Create dictionary
    TreeMap<Integer, DetailItem>   items = new TreeMap<>();

    //copy data from items to temporary dictionary
    items.putAll(this.items);

    //is there any share button?
    if(Boolean.FALSE.equals(hasShare) && items.containsKey(5)){
      items.remove(5);
    } else if (Boolean.TRUE.equals(hasShare) && !items.containsKey(5)){
      //recover share button
      DetailItem shareItem = new DetailItem(getResources().getString(R.string.share), R.drawable.ic_detail_share, R.id.detail_share);

      items.put(5, shareItem);
    }

    //does organizador have privs for notes?
    if(Boolean.TRUE.equals(hasnotes)){
      //does user have note?
      if(mNotes.contains(resourceID) && items.containsKey(2)){
        String text = getResources().getString(R.string.notes_read);
        DetailItem notePresses = new DetailItem(  text, R.drawable.ic_detail_note_added, R.id.detail_note);
        items.put(2, notePresses);
      } else if(!mNotes.contains(resourceID) && items.containsKey(2)){
        String text = getResources().getString(R.string.notes);
        DetailItem note = new DetailItem(  text, R.drawable.ic_detail_note, R.id.detail_note);
        items.put(2, note);
      }

    }

    //count the items
    int count = items.size();
    if (count> 4){
        this.numColums = 3;
    } else {
        this.numColums = count;
    }

    //check if colums is positive
    if(this.numColums > 0){
      // assign to recycler
      recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), numColums));
    }
    recyclerView.invalidate();

    return items;
  }

  /**
   * Only attendees pass. Others see a login prompt wired to listener, or a plain attendance alert
   * when listener is null, and false is returned.
   */
  public boolean isUserAllowed(Context context, IUserRegistrationBack listener) {
    if (status == ORMUser.STATUS_ATTENDEE) {
      return true;
    } else {

      if (listener != null) {
        showUserAlertForLogin(listener, context);
      } else {
        Utils.showAlert(context.getString(R.string.user_attendance_required), context);
      }

      return false;

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // The fields below are set before super.onCreate at the end of the method.
    mFavorite = FavoriteManager.getInstance(this);

    items = new TreeMap<>();

    android.support.v7.app.ActionBar actionBar = getSupportActionBar();


    // The custom detail bar is skipped when there is no action bar and for the class whose local
    // name is SplashActivity.
    if( actionBar!=null && !"SplashActivity".equals(getLocalClassName())) {

      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setCustomView(R.layout.custom_actionbar_detail);
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setElevation(3);
      actionBar.setDisplayShowTitleEnabled(false);
      Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
      // Zero insets and padding let the custom view fill the toolbar width.
      parent.setContentInsetsAbsolute(0, 0);
      parent.getContentInsetEnd();
      parent.setPadding(0, 0, 0, 0);
    }

    Translation.setLanguage(BaseDetailActivity.this);

    // A resource flag, so it can differ per build configuration.
    hideCalendar = getResources().getBoolean(R.bool.hide_calendar);

    // Uses the "eventId" preference, defaulting to an empty string when it is unset.
    status = ORMUser.getInstance(this).statusOfUserForThisEvent(Preferences.getString("eventId","",this),BaseDetailActivity.this);

    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  public void saveState(int state){

    // getPreferences is private to this activity class; commit writes synchronously.
    SharedPreferences pref = getPreferences(MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    edit.putInt("state", state);
    edit.commit();

  }

  public void setActionBarStyle(String eventId, Context context) {
    //color bar
    Drawable drawable = getResources().getDrawable(R.drawable.bg_default_inverse_button_selector);
    // Tints the selector drawable with the event's bar color; assumes the action bar exists.
    getSupportActionBar().setBackgroundDrawable(Styles.getInstance().getDrawableBarColorEvent(drawable,eventId,context));
  }


  public void setFirebaseAnalitycs(String eventTitle, String entity) {

    // Uses the runtime class name as the screen name, so each subclass logs under its own name.
    FirebaseAnalyticsManager.getInstance(BaseDetailActivity.this).logEvent(getClass().getName(), eventTitle, entity);
  }

  public void setGenerailFirebaseAnalitycs(String screenName,String eventTitle,String entity){
    FirebaseAnalyticsManager.getInstance(BaseDetailActivity.this).logEvent(screenName, eventTitle, entity);
  }

  public void setMenuIcon(ActionBar bar,final IMenuIconActionBar listener,String eventId) {
    // The custom action bar view must contain action_bar_btn; listener is called on each click.
    final ImageView btn =  (ImageView) bar.getCustomView().findViewById(R.id.action_bar_btn);

    Drawable drawable = getResources().getDrawable(R.drawable.selector);
    btn.setImageDrawable(Styles.getInstance().getDrawableBarTintColorEvent(drawable, eventId,getApplicationContext()));


    btn.setOnClickListener( new View.OnClickListener () {
      public void onClick(View v) {
        listener.onMenuClicked();
      }
    });

  }

  public void setTitle(ActionBar bar,String title,String eventId) {

    TextView textView = (TextView) bar.getCustomView().findViewById(R.id.title_text);
    // Text color comes from the event; long titles stay on one line, ending in an ellipsis.
    textView.setTextColor(Styles.getInstance().getBarTintColor(eventId));
    textView.setMaxLines(1);
    textView.setEllipsize(TextUtils.TruncateAt.END);
    textView.setText(title);
  }

  protected void showProgress(String title, String message) {
    // Replaces a visible dialog so two never stack.
    if(mProgressDialog!=null && mProgressDialog.isShowing()) {
      dismissProgress();
    }
    mProgressDialog = ProgressDialog.show(this,title,message);
    // Back can dismiss the dialog, but mProgressDialog keeps its reference until dismissProgress
    // runs.
    mProgressDialog.setCancelable(true);
  }

  public void showUserAlert(String message, Context context) {
    Utils.showAlert(message, context);
  }

  public void showUserAlertForLogin(IUserRegistrationBack listener,Context context) {
    Utils.showAlertUserLogged(
            context.getString(R.string.user_registration_required), listener, context);
  }


}
