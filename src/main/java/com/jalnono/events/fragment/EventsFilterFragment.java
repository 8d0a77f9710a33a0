/*
 * Dialog for choosing a time filter for events: all, past or incoming. newInstance stores the
 * current filter in the arguments, and onCreateView checks the matching radio button. Pressing OK
 * sends "ALL", "PAST" or "INCOMING" to the listener given through setlistener and closes the
 * dialog, while cancel only closes it. setlistener must therefore be called before the user can
 * press OK.
 */
package com.jalnono.events.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.base.BaseDialogFragment;
import com.jalnono.eccore.customviews.CustomButtom;
import com.jalnono.eccore.interfaces.IRefreshFilterEventBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.main.R;

public class EventsFilterFragment extends BaseDialogFragment implements VolleyResponseListener {

    /**
     * Used by the OK handler without a null check, so it has to be set through setlistener before
     * a choice is confirmed.
     */
    private IRefreshFilterEventBack mListener;

    private RadioButton rb_all;
    private RadioButton rb_incoming;
    private RadioButton rb_past;
    /**
     * Package-private because the click handlers read and clear it.
     */
    RadioGroup rg;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment EventsFilterFragment.
     */
    public static EventsFilterFragment newInstance(int filterStatus) {
        EventsFilterFragment fragment = new EventsFilterFragment();
        Bundle args = new Bundle();
        args.putInt(StaticResources.FRAGMENT_EVENT_WITH_FILTER_STATUS, filterStatus);
        fragment.setArguments(args);
        return fragment;
    }

    private RelativeLayout rootLayout;

    /**
     * Stays 0 when there are no arguments, which selects "all".
     */
    private int mFilteredTimeEvent;

    public EventsFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_fragment_eventsfilter, container, false);

        // getInt returns 0 when the key is missing, so a Bundle without the status also checks
        // rb_all.
        if (getArguments() != null) {
            mFilteredTimeEvent = getArguments().getInt(StaticResources.FRAGMENT_EVENT_WITH_FILTER_STATUS);
        }

        rootLayout = (RelativeLayout) view.findViewById(R.id.activity_main);


        rb_all = (RadioButton) view.findViewById(R.id.rb_all);
        rb_past = (RadioButton) view.findViewById(R.id.rb_past);
        rb_incoming = (RadioButton) view.findViewById(R.id.rb_incoming);
        rg = (RadioGroup) view.findViewById(R.id.rg_group);

        CustomButtom ok = (CustomButtom) view.findViewById(R.id.stream_filter_ok);
        CustomButtom cancel = (CustomButtom) view.findViewById(R.id.stream_filter_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 0: all, 2: incoming, 1: past
        if (mFilteredTimeEvent == 0){
            rb_all.setChecked(true);
        }else if (mFilteredTimeEvent == 2){
            rb_incoming.setChecked(true);
        }else if (mFilteredTimeEvent == 1){
            rb_past.setChecked(true);
        }


        // Clears the group's check first, then checks this button and unchecks the other two
        // explicitly, and redraws it. The rb_past handler does the same for itself.
        rb_incoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rg.clearCheck();
                rb_past.setChecked(false);
                rb_incoming.setChecked(true);
                rb_all.setChecked(false);
                rb_incoming.invalidate();
            }
        });
        rb_past.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rg.clearCheck();
                rb_past.setChecked(true);
                rb_incoming.setChecked(false);
                rb_all.setChecked(false);
                rb_past.invalidate();
            }
        });

        // Both buttons are styled with the same "-1" value used elsewhere for the default event
        // styling.
        ok.setColor("-1", null);
        cancel.setColor("-1", null);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioGroup returns View.NO_ID when nothing is checked. In that case the dialog
                // stays open with a toast, and the listener is not called.
                int radioButtonID = rg.getCheckedRadioButtonId();

                if (radioButtonID == View.NO_ID){
                    Toast.makeText(getContext(), getString(R.string.select_option), Toast.LENGTH_SHORT).show();
                }else if (radioButtonID == R.id.rb_all){
                    // The dialog is dismissed before the listener hears the choice. Each branch
                    // sends a fixed upper-case string, not the radio button id.
                    dismiss();
                    mListener.onRefreshRequest("ALL");

                }else if (radioButtonID == R.id.rb_past){
                    dismiss();
                    mListener.onRefreshRequest("PAST");

                }else if (radioButtonID == R.id.rb_incoming){
                    dismiss();
                    mListener.onRefreshRequest("INCOMING");

                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



        return view;
    }

    /**
     * No request is sent from this dialog, so both callbacks only dismiss progress.
     */
    @Override
    public void onResponse(Object response, int requestType) {
        dismissProgress();
    }

    @Override
    public void onError(String error) {
        dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Replaces any earlier listener. A single field holds the only one that the OK handler calls.
     */
    public void setlistener(IRefreshFilterEventBack listener) {
        this.mListener = listener;
    }


}
