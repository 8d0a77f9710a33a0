package com.jalnono.events.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMInfo;
import com.jalnono.eccore.database.ORMevents;
import com.jalnono.eccore.interfaces.IRefreshFilterEventBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Event;
import com.jalnono.eccore.services.EventsService;
import com.jalnono.eccore.services.MenuService;
import com.jalnono.events.fragment.adapter.EventsListAdapter;
import com.jalnono.main.MainApplication;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The events of the app, all of them or those of one category, narrowed by time with
 * EventsFilterFragment (all, past, incoming). When online the events come from the server,
 * otherwise from the local copy in ORMevents. Choosing an event makes it the current event and
 * opens its menu.
 */
public class EventsFragment extends BaseFragment implements VolleyResponseListener, IRefreshFilterEventBack {

    public final static String TAG = "EventsFragment";

    private OnFragmentInteractionListener mListener;
    private EventsListAdapter mAdapter;
    private ListView mListView;
    /** Category whose events are shown; "" shows the events of every category. */
    private String mCategoryId = "";
    /** Time filter as EventsFilterFragment takes it: 0 all, 1 past, 2 incoming. */
    private int mFilteredTimeEvent = 0;
    /** The event whose menu is being fetched before the menu opens; null otherwise. */
    private String mChosenEventId;

    public EventsFragment() {
        // Required empty public constructor
    }

    public static EventsFragment newInstance(String categoryId) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putString(StaticResources.FRAGMENT_EVENT_WITH_CATEGORY, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getString(StaticResources.FRAGMENT_EVENT_WITH_CATEGORY) != null) {
            mCategoryId = getArguments().getString(StaticResources.FRAGMENT_EVENT_WITH_CATEGORY);
        }

        hideActionbar(false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        MenuItem searchItem = menu.findItem(R.id.s_action_search);
        MenuItem filterItem = menu.findItem(R.id.s_action_filter);

        searchItem.setVisible(false);
        hideMenuIcon(((AppCompatActivity) getActivity()).getSupportActionBar());

        filterItem.setVisible(true);
        filterItem.setIcon(Styles.getInstance().getDrawableBarTintColorEvent(getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_filter_list_black_24dp), "-1", getActivity()));
        filterItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                EventsFilterFragment fragment = EventsFilterFragment.newInstance(mFilteredTimeEvent);
                fragment.setlistener(EventsFragment.this);
                fragment.show(getActivity().getSupportFragmentManager(), "EventsFilterFragment");
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_events, container, false);

        mListView = (ListView) view.findViewById(R.id.events_list);
        mAdapter = new EventsListAdapter(getContext());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseEvent(((EventsListAdapter) parent.getAdapter()).getItem(position));
            }
        });

        serviceCall(ORMConfig.getInstance(getContext()).getEventList());
        setActionBarStyle("-1");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Online, this shows progress and asks for the app's events (ids joined by
     * Utils.getFormattedString); onResponse shows them. Offline, it shows the stored events, or an
     * alert when none are stored.
     */
    private void serviceCall(ArrayList<String> eventIds) {
        if (Utils.isOnline(getContext())) {
            showProgress(getString(R.string.please_wait), getString(R.string.retrieving_info));
            VolleyConnector.getInstance(getContext()).getRequestQueue()
                    .add(EventsService.getEventListByIdRequest(getActivity(), this, Utils.getFormattedString(eventIds)));
        } else if (ORMevents.getInstance(getContext()).getEventsList().size() > 0) {
            refreshList();
        } else {
            Utils.showAlert(getString(R.string.error_no_connection), getActivity());
        }
    }

    /**
     * Shows the stored events of the category that pass the time filter, in stored order.
     */
    private void refreshList() {
        ArrayList<Event> shown = new ArrayList<>();
        Date now = new Date();
        for (Event event : ORMevents.getInstance(getContext()).getEventsList()) {
            if (!mCategoryId.equals("") && !mCategoryId.equals(event.getCategory_id())) {
                continue;
            }
            if (mFilteredTimeEvent == 1 && !isPast(event, now)) {
                continue;
            }
            if (mFilteredTimeEvent == 2 && !isIncoming(event, now)) {
                continue;
            }
            shown.add(event);
        }
        mAdapter.refresh(shown);
    }

    /**
     * When the event ends (its start when it has no end), read in the event's time zone; null when
     * neither time parses.
     */
    private static Date getEnd(Event event) {
        String time = event.getEnd_time() != null && !event.getEnd_time().equals("") ? event.getEnd_time() : event.getStart_time();
        if (time == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (event.getTimezone() != null && !event.getTimezone().equals("")) {
            format.setTimeZone(TimeZone.getTimeZone(event.getTimezone()));
        }
        try {
            return format.parse(time);
        } catch (ParseException e) {
            Utils.printMessageLog(TAG, "Unreadable event time: " + time);
            return null;
        }
    }

    /** Past: the event has ended. */
    private static boolean isPast(Event event, Date now) {
        Date end = getEnd(event);
        return end != null && end.before(now);
    }

    /** Incoming: the event has not ended yet, so it is to come or running. */
    private static boolean isIncoming(Event event, Date now) {
        Date end = getEnd(event);
        return end != null && !end.before(now);
    }

    /**
     * Makes the event the current one, stored as MainApplication.saveEvent stores it and in
     * ORMInfo (which MainApplication.getEventId reads first), then opens its menu, once the menu
     * is fetched when it has to be.
     */
    private void chooseEvent(Event event) {
        MainApplication.getCurrent().saveEvent(event);
        ORMInfo.getInstance(getContext()).inserEventActual(event.getId());

        if (Utils.isOnline(getContext())) {
            CustomStringRequestContext request = MenuService.getCachedRequest(getActivity(), this, event.getId());
            if (request != null) {
                mChosenEventId = event.getId();
                showProgress(getString(R.string.please_wait), getString(R.string.retrieving_info));
                VolleyConnector.getInstance(getContext()).getRequestQueue().add(request);
                return;
            }
        }
        RoutingManager.getInstance().openMenuFragment(getFragmentManager(), true);
    }

    /**
     * An ArrayList response means the events are now in ORMevents, so the list rereads them; a
     * Menu response for the chosen event opens the menu. Replies reaching a detached fragment are
     * dropped.
     */
    @Override
    public void onResponse(Object response, int requestType) {
        if (getActivity() == null) {
            return;
        }
        if (response instanceof com.jalnono.eccore.model.Menu) {
            if (mChosenEventId != null) {
                mChosenEventId = null;
                dismissProgress();
                RoutingManager.getInstance().openMenuFragment(getFragmentManager(), true);
            }
        } else if (response instanceof ArrayList) {
            dismissProgress();
            refreshList();
        }
    }

    @Override
    public void onError(String error) {
        dismissProgress();
        if (getActivity() != null && mChosenEventId != null) {
            mChosenEventId = null;
            Utils.showAlert(getString(R.string.error_no_connection), getActivity());
        }
    }

    /**
     * The time filter chosen in EventsFilterFragment: "ALL", "PAST" or "INCOMING".
     */
    @Override
    public void onRefreshRequest(String filter) {
        if ("PAST".equals(filter)) {
            mFilteredTimeEvent = 1;
        } else if ("INCOMING".equals(filter)) {
            mFilteredTimeEvent = 2;
        } else {
            mFilteredTimeEvent = 0;
        }
        refreshList();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int id);
    }
}
