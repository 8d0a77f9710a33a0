/*
 * Shows one event's floor maps in a list. onCreate settles which event to show, and onCreateView
 * builds the list and fills it from the stored maps. When online, onCreateView also queues a maps
 * request with the fragment as its listener. Both the first fill and the reply go through
 * fillFromDatabase, so the list always shows what the database holds rather than the reply object
 * itself. The menu icon swaps this screen for the main menu in the same fragment manager.
 */
package com.jalnono.maps;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMmaps;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Maps;
import com.jalnono.eccore.services.MapsService;
import com.jalnono.main.MainApplication;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.maps.adapter.MapsListAdapter;

import java.util.ArrayList;

/**
 * The floor maps of an event. The stored maps (ORMmaps) go on screen first; online, the event's
 * maps are asked for (MapsService stores them) and shown once they arrive.
 */
public class MapsFragment extends BaseFragment implements IMenuIconActionBar, VolleyResponseListener {

    public final static String TAG = "MapsFragment";

    private String mEventId;
    private ListView mListView;
    private TextView mNoResultsView;
    private MapsListAdapter mAdapter;

    public MapsFragment() {
        // Required empty public constructor
    }

    public static MapsFragment newInstance(String eventId) {
        MapsFragment fragment = new MapsFragment();
        Bundle args = new Bundle();
        // The id travels under the attendees screen's argument key, and onCreate reads that same
        // key, so both must change together.
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
        }
        // A missing or empty id falls back to the app's current event; for example,
        // newInstance("") shows the current event's maps.
        if (mEventId == null || mEventId.equals("")) {
            mEventId = MainApplication.getCurrent().getEventId();
        }
        hideActionbar(false);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maps, container, false);
        mListView = (ListView) view.findViewById(R.id.maps_list);
        mNoResultsView = (TextView) view.findViewById(R.id.maps_noresults);
        mAdapter = new MapsListAdapter(getContext());
        mListView.setAdapter(mAdapter);

        // The stored maps fill the list before any request is made, so offline the screen still
        // shows the last stored set.
        fillFromDatabase();

        // The progress dialog opens only when a request is queued, and both onResponse and onError
        // dismiss it.
        if (Utils.isOnline(getContext())) {
            showProgress(getString(R.string.please_wait), getString(R.string.retrieving_info));
            VolleyConnector.getInstance(getContext()).getRequestQueue()
                    .add(MapsService.getRequest(getContext(), this, mEventId));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarStyle(mEventId, getContext());
        setFirebaseAnalitycs(mEventId, "");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.jalnono.eccore.R.menu.main, menu);
        // The search and filter items of the shared main menu are hidden on this screen.
        menu.findItem(R.id.s_action_search).setVisible(false);
        menu.findItem(R.id.s_action_filter).setVisible(false);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        setTitle("maps", mEventId, actionBar, 0);
        setMenuIcon(actionBar, this);
    }

    private void fillFromDatabase() {
        ArrayList<Maps> list = ORMmaps.getInstance(getContext()).getMapList(mEventId);
        mAdapter.refresh(list);
        // An empty stored list shows the no-data message, and a non-empty one hides it again, so
        // the fill after the reply can clear a message shown by the first fill.
        if (list.size() == 0) {
            mNoResultsView.setVisibility(View.VISIBLE);
            mNoResultsView.setText(getString(R.string.no_data_available));
        } else {
            mNoResultsView.setVisibility(View.GONE);
        }
    }

    /**
     * The maps are stored; they are shown from the database.
     */
    @Override
    public void onResponse(Object response, int requestType) {
        dismissProgress();
        // The reply can arrive after the fragment has left its activity or before its list exists,
        // and then the list is not touched.
        if (getActivity() == null || mAdapter == null) {
            return;
        }
        fillFromDatabase();
    }

    /**
     * The stored maps stay on screen.
     */
    @Override
    public void onError(String message) {
        dismissProgress();
        Utils.printMessage(message);
    }

    @Override
    public void onMenuClicked() {
        // The menu state is saved first; then this fragment is removed and the menu fragment is
        // put in the content frame. Any exception on the way is only logged.
        saveState(StaticResources.STATE_MENU);
        try {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(this);
            transaction.commit();
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            RoutingManager.getInstance().openMenuFragment(fm);
        } catch (Exception ex) {
            Utils.printMessage(ex.getMessage());
        }
    }
}
