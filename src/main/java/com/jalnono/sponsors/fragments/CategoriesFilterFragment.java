/*
 * A dialog lets the user choose one sponsor category, or none, as a filter for an event.
 * newInstance stores the event id in the arguments, and the opener must call setlistener before
 * showing the dialog. onCreateView reads the id, wires OK and Cancel, and calls refresh to build
 * one radio button per category from the database. OK hands the chosen SponsorCategory, or null,
 * to the listener and closes. A Volley response also runs refresh.
 */
package com.jalnono.sponsors.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.base.BaseDialogFragment;
import com.jalnono.eccore.customviews.CustomButtom;
import com.jalnono.eccore.interfaces.IRefreshFilterBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.SponsorCategory;
import com.jalnono.main.R;

import java.util.ArrayList;

public class CategoriesFilterFragment extends BaseDialogFragment implements VolleyResponseListener {

    private String mEventId;
    private ArrayList<SponsorCategory> listCategories = new ArrayList<SponsorCategory>();
    private IRefreshFilterBack mListener;
    RadioGroup rg;
    private LinearLayout rootLayout;
    private View buttons;


    public static CategoriesFilterFragment newInstance(String eventId) {

        CategoriesFilterFragment fragment = new CategoriesFilterFragment();
        Bundle args = new Bundle();
        args.putString(StaticResources.FRAGMENT_STREAMFILTER_PARAM_EVENTID, eventId);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Each call builds a new RadioGroup and replaces rg, so OK reads from the latest group. The
     * group and the button bar are appended to rootLayout in that order, which puts OK/Cancel below
     * the options.
     */
    private void refresh() {
        if (listCategories != null) {
            listCategories.clear();
        } else {
            listCategories = new ArrayList<SponsorCategory>();
        }

        // mEventId comes from the arguments in onCreateView, which sets it before calling refresh.
        listCategories.addAll(getDatabaseHandler(getContext()).getCategoriesOfSponsorsByEventId(mEventId));

        rg = new RadioGroup(getContext());
        rg.setOrientation(RadioGroup.VERTICAL);
        rg.setDividerPadding(5);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every radio button and the group share this one params object, with a margin of 25
        // pixels on each side.
        layoutParams.setMargins(25, 25, 25, 25);

        rg.setLayoutParams(layoutParams);

        // The "none" button has no tag, so picking it gives OK a null category, the same as
        // picking nothing.
        RadioButton rp = new RadioButton(getContext());
        rp.setText(getString(R.string.filter_stream_none));
        rp.setLayoutParams(layoutParams);
        rg.addView(rp);

        for (SponsorCategory currentCat : listCategories) {
            rp = new RadioButton(getContext());
            rp.setTag(currentCat);
            rp.setText(currentCat.getName());
            rp.setLayoutParams(layoutParams);
            rg.addView(rp);
        }

        rootLayout.addView(rg);
        rootLayout.addView(buttons);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_stream, container, false);
        // Recreated by the system (as on rotation), the dialog has lost the listener its opener
        // set, so it closes rather than offer an OK with nobody to tell.
        if (mListener == null)
            dismiss();
        buttons = inflater.inflate(R.layout.btns_ok_cancel, container, false);

        // Without arguments, mEventId stays null for both the button colours and the category
        // query.
        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_STREAMFILTER_PARAM_EVENTID);
        }

        rootLayout = (LinearLayout) view.findViewById(R.id.activity_main);

        CustomButtom button_ok = (CustomButtom) buttons.findViewById(R.id.stream_filter_ok);
        CustomButtom button_cancel = (CustomButtom) buttons.findViewById(R.id.stream_filter_cancel);


        button_ok.setColor(mEventId, null);
        button_cancel.setColor(mEventId, null);

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioGroup gives generated ids to buttons added without one. With nothing
                // checked this returns -1, the lookup finds nothing, and the category stays null.
                int selectedId = rg.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) rg.findViewById(selectedId);

                SponsorCategory category = null;

                if (radioButton != null) {
                    category = (SponsorCategory) radioButton.getTag();
                }

                // setlistener was called before the dialog was shown; a recreated dialog has closed.
                mListener.onRefreshRequest(category);
                dismiss();

            }
        });

        // Runs last because it appends to rootLayout and buttons, which are only set above.
        refresh();
        return view;
    }

    public void setlistener(IRefreshFilterBack listener) {
        mListener = listener;
    }

    @Override
    public void onResponse(Object response, int type) {
        // Closes any progress indicator and rebuilds the options from the database.
        dismissProgress();
        refresh();
    }

    @Override
    public void onError(String error) {
        dismissProgress();
    }
}
