/*
 * Shows an event's exhibitors from the local database in a list and narrows them as the user types
 * in the action-bar search view. The view is filled with the stored rows first. When online, it
 * then queues two network requests, and each answer calls onResponse, which rebuilds the list from
 * storage if the fragment is still attached. The search text and the filter arguments both feed
 * refreshList, which picks the plain or the search query and toggles the no-results text. Tapping
 * a row opens the detail screen, the filter icon opens the filter screen, and the menu icon swaps
 * this fragment for the menu.
 */
package com.jalnono.exhibitors.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.jalnono.eccore.R;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMExhibitor;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.eccore.services.ExhibitorFilterService;
import com.jalnono.eccore.services.ExhibitorService;
import com.jalnono.exhibitors.ExhibitorDetailActivity;
import com.jalnono.exhibitors.ExhibitorFilterActivity;
import com.jalnono.exhibitors.adapter.ExhibitorListAdapter;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the exhibitors of one event, narrowed by the categories chosen in ExhibitorFilterActivity
 * and by the search text. The filter comes as the chosen category ids ("a,b") and the same ids by
 * filter group; the filter screen gets the group map back and returns both through
 * RoutingManager.openMainActivityAndExhibitors. Stored rows are shown first, then reloaded when the
 * exhibitors (and the filter categories the filter screen lists) have been fetched and stored.
 */
public class ExhibitorsFragment extends BaseFragment implements IMenuIconActionBar, VolleyResponseListener {

    public static final String TAG = "ExhibitorsFragment";
    /**
     * Argument keys: onCreate reads back under the same keys that newInstance writes.
     */
    private static final String ARG_FILTER_IDS = "filterIds";
    private static final String ARG_FILTER = "filter";

    /**
     * Read from the arguments in onCreate; every query, request, title and style call here is
     * scoped by it. It stays null when no arguments were set.
     */
    private String mEventId;
    /** The chosen category ids, comma separated; "" or null for none. */
    private String mFilterIds;
    /** The chosen category ids by filter group id; null for none. */
    private HashMap<String, ArrayList<String>> mFilter;
    /**
     * Captured in onCreate and used by refreshList to reach the exhibitor store, including from
     * network callbacks.
     */
    private Context mContext;

    private ListView mListView;
    private TextView mNoResultsView;
    private ExhibitorListAdapter mAdapter;
    /**
     * Starts empty, so the first refreshList runs the query without search text; the search
     * listener replaces it on every change.
     */
    private String mSearchWord = "";

    /**
     * The event id goes under the FRAGMENT_ATTENDEES_PARAM_EVENTID key, which onCreate reads back,
     * so both must keep the same key. The group map is stored as a Serializable, and a null filter
     * or filterIds stays null.
     */
    public static ExhibitorsFragment newInstance(String eventId, String filterIds, HashMap<String, ArrayList<String>> filter) {
        ExhibitorsFragment fragment = new ExhibitorsFragment();
        Bundle args = new Bundle();
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);
        args.putString(ARG_FILTER_IDS, filterIds);
        args.putSerializable(ARG_FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    public ExhibitorsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
            mFilterIds = getArguments().getString(ARG_FILTER_IDS);
            // Unchecked cast: the bundle gives back whatever was put under ARG_FILTER, and
            // newInstance only fills it with this map type.
            mFilter = (HashMap<String, ArrayList<String>>) getArguments().getSerializable(ARG_FILTER);
        }
        mContext = getContext();

        hideActionbar(false);
        setActionBarStyle(mEventId, getContext());
        setFirebaseAnalitycs(mEventId, "");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        // Both items come from the menu resource inflated just above and are switched visible for
        // this screen.
        MenuItem searchItem = menu.findItem(com.jalnono.main.R.id.s_action_search);
        MenuItem filterItem = menu.findItem(com.jalnono.main.R.id.s_action_filter);
        searchItem.setVisible(true);
        filterItem.setVisible(true);

        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        setTitle("exhibitors", mEventId, ab, 2);
        setMenuIcon(ab, this);

        // sv is the search view field inherited from BaseFragment; onPause passes the same field
        // to closeSearchView.
        sv = (SearchView) searchItem.getActionView();
        // A recreated menu starts collapsed, so no stale query box stays open.
        if (!sv.isIconified()) {
            sv.setIconified(true);
        }
        sv.setBackgroundColor(Color.TRANSPARENT);
        setSearchView(sv, mEventId);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false keeps the SearchView's default submit handling; the filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                mSearchWord = s;
                refreshList();
                return false;
            }
        });

        // The filter screen starts from the current choice and hands the new one back to the main
        // activity, which opens this list again with it.
        filterItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(getActivity(), ExhibitorFilterActivity.class);
                intent.putExtra("eventId", mEventId);
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", mFilter);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the normal options-item dispatch
                // still runs after the filter screen is started.
                return false;
            }
        });

        // The filter icon is tinted with the event's bar colour.
        Drawable filterIcon = getResources().getDrawable(R.drawable.ic_filter_list_black_24dp);
        filterItem.setIcon(Styles.getInstance().getDrawableBarTintColorEvent(filterIcon, mEventId, getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.jalnono.main.R.layout.fragment_exhibitors, container, false);
        // Without this, onCreateOptionsMenu would never be called and the search and filter items
        // would not appear.
        setHasOptionsMenu(true);

        mListView = (ListView) view.findViewById(com.jalnono.main.R.id.exhibitor_list);
        mNoResultsView = (TextView) view.findViewById(com.jalnono.main.R.id.exhibitors_noresults);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Exhibitor exhibitor = (Exhibitor) parent.getAdapter().getItem(position);
                Intent intent = new Intent(view.getContext(), ExhibitorDetailActivity.class);
                // The detail screen reads the exhibitor under this key, spelt as its callers spell it.
                intent.putExtra("exhibiotr", exhibitor);
                intent.putExtra("eventId", mEventId);
                intent.putExtra("fromfavs", false);
                // NO_HISTORY keeps the detail screen off the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                view.getContext().startActivity(intent);
            }
        });

        mAdapter = new ExhibitorListAdapter(getActivity(), mEventId, false);
        mListView.setAdapter(mAdapter);
        // Stored rows show at once, before any network answer; the adapter must be set first
        // because refreshList fills it.
        refreshList();

        // Offline, only the stored rows are shown and nothing is fetched. Both requests report
        // back to this fragment through onResponse or onError.
        if (Utils.isOnline(getContext())) {
            VolleyConnector.getInstance(getContext()).getRequestQueue()
                    .add(ExhibitorService.getShortRequest(getContext(), this, "", "", "exhibitor", mEventId, false));
            VolleyConnector.getInstance(getContext()).getRequestQueue()
                    .add(ExhibitorFilterService.getRequest(getContext(), this, mEventId));
        }

        saveState(StaticResources.STATE_EXHIBITORS);
        return view;
    }

    /**
     * The stored exhibitors of the event that match the filter and the search text.
     */
    private void refreshList() {
        ORMExhibitor orm = ORMExhibitor.getInstance(mContext);
        // Null or empty search text takes the filter-only query. Anything else, such as "bo",
        // takes the search-word query. Both queries use the same event and filter.
        if (mSearchWord == null || mSearchWord.equals("")) {
            mAdapter.refresh(orm.getExhibitorsList(mEventId, mFilter, mFilterIds));
        } else {
            mAdapter.refresh(orm.getExhibitorsListBySearchWordWithExhibitorArea(mSearchWord, mEventId, mFilter, mFilterIds));
        }
        // The no-results text follows the new adapter count, so it must run after the adapter is
        // refreshed.
        refreshNoMessages();
    }

    public void refreshNoMessages() {
        // An empty result, such as a search word that matches nothing, shows the no-data text; any
        // row hides it.
        if (mAdapter.getCount() == 0) {
            mNoResultsView.setVisibility(View.VISIBLE);
            mNoResultsView.setText(getString(com.jalnono.main.R.string.no_data_available));
        } else {
            mNoResultsView.setVisibility(View.GONE);
        }
    }

    /**
     * Favourites and notes may have changed on the detail screen.
     */
    @Override
    public void onResume() {
        mAdapter.refreshFav();
        super.onResume();
    }

    @Override
    public void onPause() {
        // The search view is collapsed on leaving, so it does not stay open when the user returns.
        closeSearchView(sv);
        super.onPause();
    }

    @Override
    public void onMenuClicked() {
        // The state is saved as the menu before this fragment is removed and the menu fragment is
        // opened.
        saveState(StaticResources.STATE_MENU);
        // commit() only schedules the removal; the menu fragment is then opened on the same
        // fragment manager.
        this.getFragmentManager().beginTransaction().remove(this).commit();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        RoutingManager.getInstance().openMenuFragment(getFragmentManager());
    }

    /**
     * Exhibitors (code 7) or filter categories (code 39) were stored.
     */
    @Override
    public void onResponse(Object response, int requestType) {
        // Answers can arrive after the fragment was removed; without the isAdded check, getString
        // in refreshNoMessages would throw on a detached fragment.
        if (isAdded()) {
            refreshList();
        }
    }

    /**
     * Errors are ignored, and the stored rows already shown stay as they are.
     */
    @Override
    public void onError(String message) {
    }
}
