/*
 * Shows the sessions of one event day in a list and lets the user narrow it by search text and by
 * stream. onCreateOptionsMenu wires the filter item, which opens StreamFilterFragment with this
 * fragment as its callback, and the search view, whose text changes query DatabaseHandler and
 * refresh the adapter. A stream chosen in the dialog comes back through onRefreshRequest(Stream).
 * There it is saved as the stream filter, passed on to the title listener and used to rebuild the
 * adapter. onResume rebuilds the adapter the same way from the saved filter and scrolls to the
 * adapter's position.
 */
package com.jalnono.schedule.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.jalnono.eccore.R;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMSchedule;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshFilterBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.SponsorCategory;
import com.jalnono.eccore.model.Stream;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.schedule.SessionDetailActivity;
import com.jalnono.schedule.adapter.SchedulePageListAdapter;

import java.util.ArrayList;

public  class SchedulePageFragment extends BaseFragment implements IMenuIconActionBar, IRefreshFilterBack, IUserRegistrationBack {

    /**
     * Each refreshAdapter call replaces this with a new adapter, and the search listener refreshes
     * whichever instance is current. It stays null until the first refreshAdapter.
     */
    SchedulePageListAdapter mAdapter;


    ListView mListView;
    String mEventDay;
    String mEventId;
    IRefreshFilterBack listenerBack;
    /**
     * Holds this instance for the anonymous menu-button listener, which removes it from the
     * fragment manager.
     */
    SchedulePageFragment fragment;
    private MenuItem menuSearchItem;
    /**
     * Every stream chosen in the filter dialog is passed here. onRefreshRequest(Stream) calls it
     * without a null check, so setListenerFilterTitleRefresh must run before the dialog can return
     * a choice.
     */
    IRefreshFilterBack mListenerTitle;


    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {

    }

    public SchedulePageFragment() {
        // Required empty public constructor
    }


    /**
     * The day goes under the key "a" and the event id under "eventID". onCreate reads them back
     * with the same keys, so both places must change together.
     */
    public static SchedulePageFragment newInstance(String day, String eventId) {
        SchedulePageFragment fragment = new SchedulePageFragment();
        Bundle args = new Bundle();
        args.putString("a", day);
        args.putString("eventID", eventId);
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
        if (getArguments() != null) {
            mEventDay = getArguments().getString("a");
            mEventId = getArguments().getString("eventID");
        }
        fragment = this;
        // Needs mEventId, so it follows the argument read; with no arguments both fields stay
        // null.
        setActionBarStyle(mEventId, getContext());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main, menu);
        menuSearchItem = menu.findItem(com.jalnono.main.R.id.s_action_search);
        MenuItem filterItem = menu.findItem(com.jalnono.main.R.id.s_action_filter);
        ActionBar mActionBar = ((AppCompatActivity) (getActivity())).getSupportActionBar();

        Drawable filterIcon = Styles.getInstance().getDrawableBarTintColorEvent(getResources().getDrawable(R.drawable.ic_filter_list_black_24dp), mEventId, getContext());
        filterItem.setIcon(filterIcon);

        // Passed to setTitle as 1 when the database holds at least one schedule category and 0
        // otherwise, in step with whether the filter item is visible.
        int hasfilters = 0;
        if (ORMSchedule.getInstance(getContext()).getCountScheduleCategories() > 0) {
            hasfilters = 1;
            filterItem.setVisible(true);
        } else {
            filterItem.setVisible(false);
        }

        setTitle("agenda", mEventId, mActionBar, hasfilters);
        // Stored in a field because inside the anonymous click listener below, this would mean the
        // listener rather than the fragment.
        this.listenerBack = this;

        filterItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The dialog receives the currently saved stream id so it can start with that
                // stream checked. Returning false leaves the click to the default menu handling as
                // well.
                String id = getStreamFilterId();
                StreamFilterFragment filterFragment = StreamFilterFragment.newInstance(mEventId, id);
                filterFragment.setlistener(listenerBack);
                filterFragment.show(getActivity().getSupportFragmentManager(), "StreamFilterFragment");

                return false;
            }
        });

        sv = (SearchView) menuSearchItem.getActionView();
        Drawable d = getResources().getDrawable(com.jalnono.main.R.drawable.ic_search_black_24dp);
        d = Styles.getInstance().getDrawableColorSecondary(d, mEventId);
        menuSearchItem.setIcon(d);

        sv.setOnQueryTextListener(mSearchListener);
        setSearchView(sv, mEventId);


        // Opening the search field hides the action bar's custom view, and closing it shows that
        // view again, so the two never show together.
        sv.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mActionBar.setDisplayShowCustomEnabled(false);
            }
        });
        sv.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mActionBar.setDisplayShowCustomEnabled(true);
                return false;
            }
        });
        // Starts the menu with the search field closed, matching the custom view being shown.
        menuSearchItem.collapseActionView();


        // getCustomView must return a view containing action_bar_btn here, otherwise this line
        // throws.
        ImageView icMenu = (ImageView) mActionBar.getCustomView().findViewById(R.id.action_bar_btn);
        icMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If hiding the bar, removing this fragment or opening the menu in place throws,
                // the fallback opens the main activity straight into the menu state and logs the
                // message.
                try {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                    getFragmentManager().beginTransaction().remove(fragment).commit();
                    RoutingManager.getInstance().openMenuFragment(getActivity().getSupportFragmentManager());
                } catch (Exception e) {
                    RoutingManager.getInstance().openMainActivityAndMenu(getActivity(), StaticResources.STATE_MENU);
                    Utils.printMessage(e.getMessage());
                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.jalnono.main.R.layout.fragment_page_layout, container, false);
        setHasOptionsMenu(true);
        mListView = (ListView) v.findViewById(com.jalnono.main.R.id.sessionList);
        // Posted so that mAdapter is read when the runnable runs on the view's queue, not at
        // inflation, when on first creation it is still null. onResume also sets the adapter
        // directly.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setAdapter(mAdapter);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are Session objects. The chosen one travels to the detail
                // screen as the "client" extra, with "fromfavs" set to false.
                Session session = (Session) parent.getAdapter().getItem(position);
                Intent intent = new Intent(view.getContext(), SessionDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fromfavs", false);
                intent.putExtra("client", session);
                view.getContext().startActivity(intent);
            }
        });
        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {

    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        RoutingManager.getInstance().openLoginFragmentFromFavs(getActivity().getSupportFragmentManager(), mEventId, "FavsSession.TAG");
    }

    @Override
    public void onMenuClicked() {
        saveState(StaticResources.STATE_MENU);
        getFragmentManager().beginTransaction().remove(this).commit();
        // The page is a child of the agenda; the menu replaces the agenda in the activity.
        RoutingManager.getInstance().openMenuFragment(getActivity().getSupportFragmentManager());
    }

    SearchView.OnQueryTextListener mSearchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            // Runs on every keystroke, with a new handler each time, matching the day's sessions
            // against newText.
            DatabaseHandler handler = new DatabaseHandler(getContext());
            ArrayList<Session> sessionSchedule = new ArrayList<>();
            // Starts as the empty string so that a null saved filter and an empty one both take
            // the unfiltered query. For example, a saved id "7" sends the search to the ByStream
            // variant, while null or "" sends it to the plain one.
            String streamIdFilter = "";
            if (getStreamFilterId() != null) {
                streamIdFilter = getStreamFilterId();
            }
            Utils.exportDatabase(getContext());
            // Restrict the search to the selected stream only when one is set
            if (streamIdFilter != null && !streamIdFilter.equals("")) {
                sessionSchedule = handler.getSessionsbyEventDayBySearchWordByStream(newText, mEventDay, streamIdFilter);
            } else {
                sessionSchedule = handler.getSessionsbyEventDayBySearchWord(newText, mEventDay);
            }
            // mAdapter is null until refreshAdapter has run, so typing before that changes
            // nothing. Returning false lets SearchView handle the change in its default way.
            if (mAdapter != null)
                mAdapter.refresh(sessionSchedule);
            return false;
        }
    };

    @Override
    public void onRefreshRequest(SponsorCategory category) {

    }

    @Override
    public void onRefreshRequest(Stream stream) {

        // A null stream, which the dialog sends for its none option or for no selection, is saved
        // as the empty string, so the search listener later treats it as no filter.
        saveStreamFilterId(stream == null ? "" : stream.getId());
        mListenerTitle.onRefreshRequest(stream);
        // Both branches rebuild the list, and null becomes "" so the adapter and the query never
        // get a null stream id.
        if (stream != null)
            refreshAdapter(getActivity(), stream.getId());
        if (stream == null)
            refreshAdapter(getActivity(), "");
    }


    public void refreshAdapter(Context context, String streamId) {
        // Builds a fresh adapter for the day, event and stream. When the list view exists, the
        // adapter is attached and filled with the day's sessions for that stream using an empty
        // search word. Before onCreateView the adapter is only stored, and the posted runnable
        // there attaches it.
        mAdapter = new SchedulePageListAdapter(context, mEventDay, mEventId, this, streamId);
        if (mAdapter != null && mListView != null) {
            mListView.setAdapter(mAdapter);
            ArrayList<Session> sessions = getDatabaseHandler(context).getSessionsbyEventDayBySearchWordByStream("", mEventDay, streamId);
            mAdapter.refresh(sessions);
            mAdapter.notifyDataSetChanged();

        }

    }

    public void setListenerFilterTitleRefresh(IRefreshFilterBack listener) {
        this.mListenerTitle = listener;

    }


    @Override
    public void onPause() {

        // Closes the search field before the fragment pauses; onResume then rebuilds the list with
        // no search word.
        closeSearchView(sv);
        super.onPause();
    }

    @Override
    public void onResume() {

        // Rebuilds from the saved stream filter, so a filter chosen before leaving still applies.
        // mListView from onCreateView is used unchecked below.
        refreshAdapter(getActivity(), getStreamFilterId());
        // The position is taken from the new adapter and applied after the click listener is set,
        // scrolling the list to it.
        int pos = mAdapter.getPosition(getContext());
        // Sets the same session-opening listener as onCreateView.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Session session = (Session) parent.getAdapter().getItem(position);
                Intent intent = new Intent(view.getContext(), SessionDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fromfavs", false);
                intent.putExtra("client", session);
                view.getContext().startActivity(intent);
            }
        });
        mListView.setSelection(pos);
        super.onResume();
    }

}
