/*
 * Shows a dialog listing the streams of one event as radio buttons, headed by a none option, and
 * reports the user's choice to a listener. The event id and the currently chosen stream id come as
 * arguments. onCreateView reads them and builds the list from the local database through refresh.
 * When online, it also queues a stream request whose reply or error only calls dismissProgress. OK
 * sends the tagged Stream, or null for none or no selection, to the listener given by setlistener
 * and closes the dialog, while Cancel only closes it.
 */
package com.jalnono.schedule.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseDialogFragment;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.CustomButtom;
import com.jalnono.eccore.interfaces.IRefreshFilterBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Stream;
import com.jalnono.eccore.services.StreamService;
import com.jalnono.main.R;

import java.util.ArrayList;
import java.util.Iterator;

public class StreamFilterFragment extends BaseDialogFragment implements VolleyResponseListener {

    private String mEventId;
    private String mSelectedStreamId;
    RadioGroup rg;
    private LinearLayout rootLayout;
    private View buttons;
    private IRefreshFilterBack mListener;
    /**
     * Refilled from the database on each refresh; the radio buttons hold its Stream objects as
     * tags.
     */
    private ArrayList<Stream> listStreams = new ArrayList<Stream>();


    public static StreamFilterFragment newInstance(String eventId, String streamSelectedId) {
        StreamFilterFragment fragment = new StreamFilterFragment();
        Bundle arguments = new Bundle();
        arguments.putString(StaticResources.FRAGMENT_STREAMFILTER_PARAM_EVENTID, eventId);
        arguments.putString(StaticResources.FRAGMENT_STREAMFILTER_PARAM_STREAMSELECTEDID, streamSelectedId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Rebuilds the list and the radio group, then appends the group and the OK/Cancel row to
     * rootLayout in that order, so the buttons sit below the choices. It relies on onCreateView
     * inflating a fresh buttons view each time, since a view that already has a parent cannot be
     * added again.
     */
    private void refresh() {
        if (listStreams != null)
            listStreams.clear();
        else
            listStreams = new ArrayList<>();

        listStreams.addAll(getDatabaseHandler(getContext()).getStreamsbyEventId(mEventId));
        rg = new RadioGroup(getContext());
        rg.setOrientation(LinearLayout.VERTICAL);
        rg.setDividerPadding(5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(25, 25, 25, 25);
        rg.setLayoutParams(params);

        // The none button has no tag, so choosing it makes OK send a null stream.
        RadioButton radioButton = new RadioButton(getContext());
        radioButton.setText(getString(R.string.filter_stream_none));
        radioButton.setLayoutParams(params);
        rg.addView(radioButton);


        Iterator iStreams = listStreams.iterator();
        while (iStreams.hasNext()) {
            Stream stream = (Stream) iStreams.next();
            RadioButton rbn = new RadioButton(getContext());
            rbn.setTag(stream);
            rbn.setText(stream.getName());
            rbn.setLayoutParams(params);
            // addView comes before check because RadioGroup gives a child without an id a
            // generated one as it is added, and check needs that id.
            rg.addView(rbn);
            // The filter in force starts checked, so OK without a new choice keeps it.
            if (stream.getId().equals(mSelectedStreamId))
                rg.check(rbn.getId());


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
        // Inflated here on each view creation and attached by refresh below the radio group.
        buttons = inflater.inflate(R.layout.btns_ok_cancel, container, false);
        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_STREAMFILTER_PARAM_EVENTID);
            mSelectedStreamId = getArguments().getString(StaticResources.FRAGMENT_STREAMFILTER_PARAM_STREAMSELECTEDID);
        }


        rootLayout = (LinearLayout) view.findViewById(R.id.activity_main);

        refresh();

        // The list shown stays the one read from the database above, whatever the request returns.
        if (Utils.isOnline(getContext()))
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(StreamService.getRequest(getContext(), this, mEventId));


        CustomButtom ok = (CustomButtom) buttons.findViewById(R.id.stream_filter_ok);
        CustomButtom cancel = (CustomButtom) buttons.findViewById(R.id.stream_filter_cancel);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreamFilterFragment.this.dismiss();
            }
        });

        ok.setColor(mEventId, null);
        cancel.setColor(mEventId, null);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCheckedRadioButtonId gives -1 when nothing is checked, for example when the
                // saved id is "" and no stream matches. findViewById(-1) then finds nothing and
                // stream stays null, the same result as picking none.
                int id = rg.getCheckedRadioButtonId();

                Stream stream = null;
                RadioButton rb = (RadioButton) rg.findViewById(id);
                if (rb != null) {
                    stream = (Stream) rb.getTag();
                }

                // setlistener was called before the dialog was shown; a recreated dialog has closed.
                mListener.onRefreshRequest(stream);
                StreamFilterFragment.this.dismiss();

            }
        });

        return view;
    }


    @Override
    public void onResponse(Object response, int code) {
        dismissProgress();

    }


    @Override
    public void onError(String error) {
        dismissProgress();
    }

    public void setlistener(IRefreshFilterBack listener) {
        this.mListener = listener;
    }
}
