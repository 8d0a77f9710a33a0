/*
 * Shows a dialog where the user reads, writes or edits the note kept for one resource of an event.
 * newInstance packs the resource type, id, event id and hasNotes flag into the arguments.
 * onCreateView reads them back, tints its views with the event's colors and loads any stored note.
 * The send button saves the text locally when offline, or queues a Volley request when online with
 * this fragment as the response listener. setListener must be called before the buttons are used,
 * because both click handlers call the refresh listener without a null check.
 */
package com.jalnono.eccore.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseDialogFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CustomButtom;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Note;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.NotesService;

public class NoteFragment extends BaseDialogFragment implements VolleyResponseListener {


    /**
     * Set through setListener; called after every send and cancel, and after each server response
     * when it is not null.
     */
    IRefreshBack mListenerBack;
    IUserRegistrationBack mListenerUserBack;
    private CustomImageView cancel_btn;

    Context mContext;
    EditText mEtMessage;
    Boolean hasNotes;
    String mResourceId;
    String mEventId;
    String mUserId;
    String resourceType;
    CustomImageView iconNote;
    /**
     * The note stored locally for this resource, or null; it decides whether send creates a new
     * note or edits this one.
     */
    Note mNote;
    VolleyResponseListener listener;

    /**
     * The values go into the arguments Bundle so they survive re-creation of the fragment;
     * onCreateView reads them back by the same keys.
     */
    public static NoteFragment newInstance(String type, String id, String eventId, int genre,
                                           boolean hasNotes) {
        NoteFragment f = new NoteFragment();
        Bundle args = new Bundle();

        args.putString("resourceType", type);
        args.putString("resourceId", id);
        args.putString("eventId", eventId);
        args.putBoolean("hasNotes", hasNotes);

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_notes,
                                         container, false);
        // Resizes the window when the keyboard opens so the message field stays visible.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        resourceType = getArguments().getString("resourceType");
        mResourceId = getArguments().getString("resourceId");
        mEventId = getArguments().getString("eventId");
        hasNotes = getArguments().getBoolean("hasNotes");

        mContext = inflater.getContext();

        final TextView title = (TextView) rootView.findViewById(R.id.notes_title);
        final CustomImageView cancel_btn = (CustomImageView) rootView.findViewById(R.id
                                                                                          .notes_fragment_cancel);
        final CustomButtom send_btn = (CustomButtom) rootView.findViewById(R.id
                                                                                   .notes_fragment_send);

        mEtMessage = (EditText) rootView.findViewById(R.id
                                                             .et_message);
        // This background is replaced by shapeFrame further down, so the later one is what shows.
        mEtMessage.setBackground(Styles.getInstance().getShapeColorEvent(mEventId));
        mEtMessage.setHint(getString(R.string.message_hint_note));
        this.cancel_btn = (CustomImageView) rootView.findViewById(R.id
                                                                          .notes_fragment_cancel);

        send_btn.setColor(mEventId, null);
        mEtMessage.setHintTextColor(Styles.getInstance().getPrimaryColor(mEventId));
        iconNote = (CustomImageView) rootView.findViewById(R.id.icon_addnotedialog);
        this.cancel_btn.setImageColorDrawable(getResources().getDrawable(R.drawable
                                                                                 .ic_clear_black_24dp), Styles.getInstance().getPrimaryColorAsString(mEventId));

        title.setTextColor(Styles.getInstance().getPrimaryColor(mEventId));
        // hasNotes only picks the title and icon; the field's text comes from the stored note that
        // refreshNotesText loads.
        if (hasNotes) {
            title.setText(getString(R.string.notes_read));
            iconNote.setImageColorDrawable(getResources()
                                                   .getDrawable(R.drawable.ic_detail_note_added),
                                           Styles.getInstance().getPrimaryColorAsString(mEventId));
        } else {
            title.setText(getString(R.string.notes));
            iconNote.setImageColorDrawable(getResources()
                                                   .getDrawable(R.drawable.ic_note),
                                           Styles.getInstance().getPrimaryColorAsString(mEventId));
        }

        // Both layers of this drawable are tinted with the event's primary color, and only the
        // frame layer, with a one-pixel stroke, becomes the field's background.
        LayerDrawable layerDrawable = (LayerDrawable) getResources()
                .getDrawable(R.drawable.bg_notes_leave_message);
        GradientDrawable shape = (GradientDrawable) layerDrawable
                .findDrawableByLayerId(R.id.bgnotes);
        shape.setColor(Styles.getInstance().getPrimaryColor(mEventId));
        GradientDrawable shapeFrame = (GradientDrawable) layerDrawable
                .findDrawableByLayerId(R.id.bgnotesframe);
        shapeFrame.setStroke(1, Styles.getInstance().getPrimaryColor(mEventId));
        mEtMessage.setBackground(shapeFrame);
        refreshNotesText();

        // Kept in a field so the anonymous click handler can hand this fragment to the request
        // builders as their response listener.
        listener = this;

        User user = ORMUser.getInstance(mContext).getUser();


        // A user counts only with both an id and a token; otherwise notes are saved with an empty
        // user id.
        if (user != null && user.getId() != null && user.getUser_token() != null) {

            mUserId = user.getId();
        } else {

            mUserId = "";

        }




        // The field cancel_btn and this local variable come from the same view id, so the tint set
        // on the field and this listener apply to one button.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListenerBack.onRefreshRequest();
                NoteFragment.this.dismiss();
            }
        });

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                String text = mEtMessage.getText().toString();
                // Only plain spaces are removed for this check. "  " becomes empty and shows the
                // alert, while " a " passes and is saved as typed, spaces included. Tabs or line
                // breaks alone also pass.
                text = text.replace(" ", "");

                if (!text.equals("")) {
                    // With no stored note the text makes a new note; otherwise it edits mNote.
                    if (mNote == null) {
                        if (!Utils.isOnline(v.getContext())) {
                            Note noteLocal = new Note(
                                    mEtMessage.getText().toString(), resourceType, mResourceId);
                            // Offline notes go to the local table with the flag "1" for a new note
                            // here and "2" for an edit below.
                            ORMNotes.getInstance(v.getContext()).insertNote(noteLocal, mUserId, "1");
                            NoteFragment.this.dismiss();
                        } else {
                            // Online, the dialog stays open until a response arrives; onResponse
                            // dismisses it, while onError leaves it open.
                            VolleyConnector.getInstance(v.getContext()).addToRequestQueue
                                    (NotesService.getPostRequest
                                            (v.getContext(), listener, mEtMessage.getText().toString(), resourceType, mResourceId,
                                             mListenerUserBack));
                        }
                    } else {
                        if (!Utils.isOnline(v.getContext())) {
                            mNote.setNote(mEtMessage.getText().toString());
                            // An empty id means the stored note has no id yet, so it is inserted
                            // rather than updated.
                            if (!mNote.getId().equals("")) {
                                ORMNotes.getInstance(v.getContext()).updateNote(mNote, "2");
                            } else {
                                ORMNotes.getInstance(v.getContext()).insertNote(mNote, mUserId, "2");
                            }
                        } else {
                            VolleyConnector.getInstance(v.getContext()).addToRequestQueue
                                    (NotesService.getPutRequest
                                            (v.getContext(), listener, mEtMessage.getText().toString(), resourceType, mResourceId,
                                             mNote.getId()));
                        }
                        // Edits close the dialog here, as a new offline note does above. A new
                        // online note closes in onResponse.
                        NoteFragment.this.dismiss();
                    }
                } else {
                    Utils.showAlert(getString(R.string.missing_note_content), mContext);
                }
                // Runs after every send, including the empty-text alert and a new online note
                // whose request may still be pending, so an online send also triggers a second
                // refresh in onResponse.
                mListenerBack.onRefreshRequest();

            }
        });

        return rootView;
    }

    /**
     * Reloads mNote from the local table by resource id and type, and fills the field only when a
     * note is found, so a missing note leaves the typed text in place.
     */
    private void refreshNotesText() {
        mNote = ORMNotes.getInstance(mContext).getNoteByResourceId(mResourceId, resourceType);
        if (mNote != null) {
            mEtMessage.setText(mNote.getNote());
        }
    }


    @Override
    public void onError(String error) {
        // Only the progress indicator goes away; the dialog stays open so the user can send again.
        dismissProgress();
    }

    @Override
    public void onResponse(Object response, int requestid) {

        dismissProgress();

        // A Note with an id reloads the stored note; any other response still refreshes the caller
        // and closes the dialog.
        if (response instanceof Note) {

            if (((Note) response).getId() != null) {
                refreshNotesText();
            }

        }

        if (mListenerBack != null)
            mListenerBack.onRefreshRequest();
        NoteFragment.this.dismiss();

    }

    public void setListener(IRefreshBack mListenerBack) {

        this.mListenerBack = mListenerBack;
    }


}
