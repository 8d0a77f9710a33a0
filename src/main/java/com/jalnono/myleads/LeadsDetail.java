package com.jalnono.myleads;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalnono.attendees.adapter.DetailButtonsAdapter;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseDetailActivity;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CropCircleTransformation;
import com.jalnono.eccore.customviews.CustomButtom;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMleads;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.Lead;
import com.jalnono.eccore.services.LeadsService;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

/**
 * Detail of a lead: the scanned or chosen attendee, the "detailLeads" buttons of the base (chat
 * when the event has it, and "more"), and the lead's rating and note, saved with
 * LeadsService.getPostRequest. Extras from LeadsFragment: "attendee" (Attendee), "eventID", and
 * "hide": a lead opened from the list (true) starts with its rating and note folded away, and
 * "more" unfolds them; a fresh scan (false) shows them at once.
 */
public class LeadsDetail extends BaseDetailActivity implements IMenuIconActionBar, IUserRegistrationBack, VolleyResponseListener {

    private Attendee mAttendee;
    private View mLeadLayout;
    private RatingBar mRate;
    private EditText mNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leads_detail);

        boolean hide = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hide = extras.getBoolean("hide", false);
            mAttendee = (Attendee) extras.getSerializable("attendee");
            mEventId = extras.getString("eventID");
        }
        if (mAttendee == null || mEventId == null) {
            finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar.getCustomView() != null) {
            setActionBarStyle(mEventId, this);
            setMenuIcon(actionBar, this, mEventId);
            setTitle(actionBar, mAttendee.getFullName(), mEventId);
        }
        setFirebaseAnalitycs(mEventId, mAttendee.getId());

        ImageView image = (ImageView) findViewById(R.id.leads_detail_image);
        ((TextView) findViewById(R.id.leads_detail_name)).setText(mAttendee.getFullName());
        ((TextView) findViewById(R.id.leads_detail_role)).setText(mAttendee.getRoleString());
        ((TextView) findViewById(R.id.leads_detail_company)).setText(mAttendee.getCompanyString());
        Glide.with(this).load(mAttendee.getPhoto_url() + "")
                .placeholder(Styles.getInstance().getDrawableColorEvent(getResources().getDrawable(R.drawable.img_user_default), mEventId))
                .bitmapTransform(new CropCircleTransformation(this))
                .into(image);

        // The buttons of the "detailLeads" screen; a tap on a row of the grid goes to onButtonClicked.
        hasChats = ORMMenu.getInstance(this).isItemOnMenu(mEventId, "chat");
        items = getActivityButtonsArray("detailLeads");
        final RecyclerView buttons = (RecyclerView) findViewById(R.id.leads_detail_buttons);
        final DetailButtonsAdapter buttonsAdapter = new DetailButtonsAdapter(this, items, mEventId);
        buttons.setLayoutManager(new GridLayoutManager(this, Math.max(numColums, 1)));
        buttons.setAdapter(buttonsAdapter);
        buttons.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = buttons.getChildAdapterPosition(v);
                        if (position != RecyclerView.NO_POSITION) {
                            onButtonClicked(buttonsAdapter.getItem(position).getIdDetail());
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });

        mLeadLayout = findViewById(R.id.leads_detail_lead);
        mRate = (RatingBar) findViewById(R.id.leads_detail_rate);
        mNote = (EditText) findViewById(R.id.leads_detail_note);
        mLeadLayout.setVisibility(hide ? View.GONE : View.VISIBLE);

        // An existing lead of this attendee fills the rating and the note.
        Lead lead = ORMleads.getInstance(this).getLeadByAttendeeIdEventId(mAttendee.getId(), mEventId);
        if (lead != null) {
            mNote.setText(lead.getNote());
            try {
                mRate.setRating(Float.parseFloat(lead.getRate()));
            } catch (NullPointerException | NumberFormatException e) {
                mRate.setRating(0);
            }
        }

        CustomButtom save = (CustomButtom) findViewById(R.id.leads_detail_save);
        save.setColor(mEventId, null);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLead();
            }
        });
    }

    private void onButtonClicked(int idDetail) {
        if (idDetail == R.id.detail_more) {
            mLeadLayout.setVisibility(mLeadLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (idDetail == R.id.detail_chat) {
            // The conversation with the lead's attendee is named by their user id.
            RoutingManager.getInstance().openChatActivity(this, mAttendee.getUser_id(), mAttendee.getUser_id(), mEventId, StaticResources.STATE_MYLEADS);
        }
    }

    /**
     * Sends the rating (whole stars) and the note; without a logged-in user the service shows the
     * login prompt and nothing is sent.
     */
    private void saveLead() {
        CustomStringRequestContext request = LeadsService.getPostRequest(this, this, mEventId, mAttendee.getId(),
                mNote.getText().toString(), String.valueOf((int) mRate.getRating()), this);
        if (request != null) {
            showProgress(getString(R.string.please_wait), getString(R.string.progress_dialog_sending));
            VolleyConnector.getInstance(this).addToRequestQueue(request);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        dismissProgress();
        // 29: the lead was stored by the backend, and the user's leads of the event were stored
        // locally; the leads list reads them again when it comes back.
        if (requestCode == 29) {
            Toast.makeText(this, getString(R.string.leads_detail_saved), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onError(String message) {
        dismissProgress();
        Utils.printMessage(message);
        showUserAlert(getString(R.string.leads_detail_not_saved), this);
    }

    @Override
    public void onMenuClicked() {
        finish();
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        RoutingManager.getInstance().openMainActivityAndLogin(context, 1);
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {
    }
}
