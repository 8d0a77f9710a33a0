/*
 * Shows the user's agenda one day at a time. onCreateView builds the day tabs in loadDays, and
 * selecting a tab stores its day id in mSelectedDay and calls refresh. refresh reads that day's
 * favourite sessions from the database and installs a new SchedulePageListAdapter. onResume
 * refreshes and, when online, queues the days, sessions, likes and meetings requests. Their
 * replies reach onResponse, which either rebuilds the tabs or reloads the day. The tab listener
 * must be attached before loadDays, and refresh returns early until the list view exists.
 */
package com.jalnono.myschedule.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMSchedule;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Days;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.DaysService;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.eccore.services.MeetingsService;
import com.jalnono.eccore.services.SessionsService;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.myschedule.MeetingDetailActivity;
import com.jalnono.schedule.SessionDetailActivity;
import com.jalnono.schedule.adapter.SchedulePageListAdapter;
import com.jalnono.schedule.fragments.ScheduleFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * My agenda: one tab per day of the event, and for the chosen day the user's favourite sessions
 * and confirmed one-to-one meetings (stored as sessions with an "MT" id and a synced like), in
 * time order. A session opens its detail, a meeting the meeting detail. Unmarking a favourite
 * takes it off the list. Online, the meetings and the favourites are refreshed from the backend.
 */
public class MyScheduleFragment extends BaseFragment implements IMenuIconActionBar, IRefreshBack, IUserRegistrationBack, VolleyResponseListener {


    /**
     * Implemented by the activity that hosts my agenda and the favourites.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * Set only when the host implements the interface, which declares no methods; cleared on
     * detach.
     */
    private OnFragmentInteractionListener mListener;

    private TabLayout tabsStrip;
    private ListView mListView;
    private TextView mNoResults;
    private SchedulePageListAdapter mAdapter;

    private String mEventId;
    /**
     * Id of the day whose tab is selected, taken from the tab's tag; null when the event has no
     * days.
     */
    private String mSelectedDay;
    private ArrayList<Days> mDays = new ArrayList<>();

    public MyScheduleFragment() {
        // Required empty public constructor
    }

    /**
     * The event id travels in the arguments under the attendees key and is read back in onCreate,
     * so it survives the fragment being recreated.
     */
    public static MyScheduleFragment newInstance(String eventId) {
        MyScheduleFragment fragment = new MyScheduleFragment();
        Bundle args = new Bundle();
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);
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
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
            setFirebaseAnalitycs(mEventId, "");
        }
        // Runs even without arguments, in which case the event id is still null.
        setActionBarStyle(mEventId, getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myschedule, container, false);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        hideActionbar(false);
        tabsStrip = (TabLayout) view.findViewById(R.id.myschedule_tabs);
        mListView = (ListView) view.findViewById(R.id.myschedule_list);
        mNoResults = (TextView) view.findViewById(R.id.myschedule_noresults);
        tabsStrip.setSelectedTabIndicatorColor(Styles.getInstance().getPrimaryColor(mEventId));
        tabsStrip.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Attached before loadDays, because loadDays relies on a tab selection to trigger the
        // first refresh.
        tabsStrip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mSelectedDay = (String) tab.getTag();
                refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Session session = (Session) parent.getAdapter().getItem(position);
                Intent intent;
                // Meetings are stored as sessions whose id starts with the meeting prefix. Only
                // the meeting detail also receives the event id, and both screens get the Session
                // under "client" with "fromfavs" true.
                if (session.getId().startsWith(ORMSchedule.MEETING_PREFIX)) {
                    intent = new Intent(view.getContext(), MeetingDetailActivity.class);
                    intent.putExtra("eventId", mEventId);
                } else {
                    intent = new Intent(view.getContext(), SessionDetailActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fromfavs", true);
                intent.putExtra("client", session);
                view.getContext().startActivity(intent);
            }
        });

        loadDays();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.jalnono.eccore.R.menu.main, menu);
        MenuItem search = menu.findItem(R.id.s_action_search);
        MenuItem filter = menu.findItem(R.id.s_action_filter);
        search.setVisible(false);
        filter.setVisible(false);

        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Title from the "my_agenda" menu entry, falling back to the string resource when that
        // entry gives an empty title.
        setTitle("my_agenda", mEventId, mActionBar, 0);
        TextView title = (TextView) mActionBar.getCustomView().findViewById(com.jalnono.eccore.R.id.title_text);
        if (title.getText().length() == 0) {
            title.setText(getString(R.string.myschedule_title));
        }
        setMenuIcon(mActionBar, this);
    }

    /**
     * The tabs for the event's days; the selected day is kept when it is still there, else
     * today's or the first one is chosen.
     */
    private void loadDays() {
        mDays = getDatabaseHandler(getContext()).getDaysbyEventId(mEventId);
        // The current day is captured before the tabs are rebuilt, so it can be reselected if it
        // still exists.
        String keep = mSelectedDay;
        tabsStrip.removeAllTabs();
        int selected = -1;
        int today = 0;
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < mDays.size(); i++) {
            Days day = mDays.get(i);
            // Tabs are added unselected, so building them fires no refresh. The single select() at
            // the end loads one day.
            tabsStrip.addTab(tabsStrip.newTab().setText(ScheduleFragment.getDayTitle(getContext(), day)).setTag(day.getId()), false);
            int[] date = ScheduleFragment.getDate(day);
            // getDate gives year, month and day, with the month counting from 1, while
            // Calendar.MONTH counts from 0. So a day in the third month matches a MONTH of 2 plus
            // 1.
            if (date != null && date[0] == now.get(Calendar.YEAR) && date[1] == now.get(Calendar.MONTH) + 1
                    && date[2] == now.get(Calendar.DAY_OF_MONTH)) {
                today = i;
            }
            // The kept day wins over today. With neither found, today stays 0 and the first tab is
            // chosen.
            if (day.getId().equals(keep)) {
                selected = i;
            }
        }
        // With no days the tab strip is hidden and mSelectedDay is null, so refresh shows an empty
        // list and the no-results text.
        if (mDays.isEmpty()) {
            mSelectedDay = null;
            tabsStrip.setVisibility(View.GONE);
            refresh();
            return;
        }
        tabsStrip.setVisibility(View.VISIBLE);
        // Selecting the tab loads its day.
        tabsStrip.getTabAt(selected != -1 ? selected : today).select();
    }

    /**
     * Reloads the favourite sessions and meetings of the selected day.
     */
    private void refresh() {
        // Replies and tab events can arrive before the view exists or after the fragment lost its
        // context.
        if (getContext() == null || mListView == null) {
            return;
        }
        ArrayList<Session> sessions = new ArrayList<>();
        if (mSelectedDay != null) {
            // Queried with an empty search word; without a selected day the list stays empty.
            sessions = getDatabaseHandler(getContext()).getFavsSessionsbyEventDayBySearchWord("", mSelectedDay);
        }
        // A new adapter is built on every reload with this fragment as both listeners, so a
        // toggled favourite comes back to onRefreshRequest.
        mAdapter = new SchedulePageListAdapter(getContext(), mSelectedDay, mEventId, this, "");
        mAdapter.setRefreshListener(this);
        mListView.setAdapter(mAdapter);
        mAdapter.refresh(sessions);
        mNoResults.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
        // Scrolls to the row position the adapter computes for the day.
        mListView.setSelection(mAdapter.getPosition(getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a detail, a favourite or a note may have changed.
        refresh();
        // Each reply comes back to onResponse with its own request code.
        if (Utils.isOnline(getContext())) {
            queue(DaysService.getCachedRequest(getContext(), this, mEventId));
            queue(SessionsService.getCachedRequest(getContext(), this, mEventId));
            queue(LikeService.getCachedSessionsRequest(getContext(), this, mEventId));
            queueMeetings();
        }
    }

    /**
     * A meeting is filed under the id of its day as stored when its request is made.
     */
    private void queueMeetings() {
        // Without a stored user, no meetings request is made.
        User user = ORMUser.getInstance(getContext()).getUser();
        if (user != null) {
            queue(MeetingsService.getRequest(getContext(), this, mEventId, user));
        }
    }

    /**
     * Skips requests the services did not build, that is, null ones.
     */
    private void queue(CustomJsonArrayRequestContext request) {
        if (request != null)
            VolleyConnector.getInstance(getContext()).addToRequestQueue(request);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Replies that arrive after the fragment left its activity are ignored.
        if (!isAdded()) {
            return;
        }
        // 19 days: the tabs are rebuilt and the meetings asked again to be filed under these
        // days. 13 sessions, 40 favourites, 30 meetings: the day reloads.
        if (requestCode == 19) {
            loadDays();
            queueMeetings();
        } else {
            refresh();
        }
    }

    @Override
    public void onError(String error) {
        // Errors are only logged; the list keeps what the database held.
        Utils.printMessage(error);
    }

    /**
     * A favourite was toggled on a row.
     */
    @Override
    public void onRefreshRequest() {
        refresh();
    }

    @Override
    public void onMenuClicked() {
        // The state is saved and the action bar hidden before the menu fragment opens;
        // onCreateView shows the bar again.
        saveState(StaticResources.STATE_MENU);
        hideActionbar(true);
        RoutingManager.getInstance().openMenuFragment(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        // Opens the login fragment from favourites, tagged with the literal "FavsSession.TAG".
        RoutingManager.getInstance().openLoginFragmentFromFavs(getActivity().getSupportFragmentManager(), mEventId, "FavsSession.TAG");
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {

    }
}
