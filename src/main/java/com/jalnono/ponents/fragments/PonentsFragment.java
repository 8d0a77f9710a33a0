/*
 * Shows an event's speakers in a list that is filled first from the local database and then from a
 * network response, with a search box that re-queries the database on every keystroke. The event
 * id comes from the fragment arguments, falling back to the application's current event. Each
 * resume reloads the database list, queues a speaker request when online, and queues cached
 * session, stream, room and day requests. Each pause closes the search and syncs favorites.
 * Tapping a row opens the speaker detail, and the menu callback swaps this fragment for the menu
 * fragment.
 */
package com.jalnono.ponents.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.services.DaysService;
import com.jalnono.eccore.services.PonentsService;
import com.jalnono.eccore.services.RoomService;
import com.jalnono.eccore.services.SessionsService;
import com.jalnono.eccore.services.StreamService;
import com.jalnono.main.MainApplication;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.ponents.adapter.PonentsListAdapter;

import java.util.ArrayList;

/**
 * Lists the speakers of an event.
 * Use the {@link PonentsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PonentsFragment extends BaseFragment implements IMenuIconActionBar, IUserRegistrationBack, VolleyResponseListener, VolleyResponseListenerLike {
    public static final String TAG = "PonentsFragment";
    private OnFragmentInteractionListener mListener;

    private DatabaseHandler mDatabaseHandler;
    private ListView mListView;
    private PonentsListAdapter mAdapter;
    private String mEventId;
    private TextView mNoResultsView;
    /**
     * Appended to by each database fill and each network response; nothing in this class clears
     * it.
     */
    private ArrayList<Ponent> mPonentsList = new ArrayList<Ponent>();

    /**
     * Sent with every search query; nothing in this class changes it from 0.
     */
    private int filterSelected = 0;


    /**
     * Submit returns false, so the SearchView performs its default action. Each text change builds
     * a new DatabaseHandler and replaces the adapter contents with the matching speakers, but it
     * leaves the no-results view as it was.
     */
    SearchView.OnQueryTextListener mListenerSearchQueryText = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String searchQuery) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            DatabaseHandler db = new DatabaseHandler(getContext());
            ArrayList<Ponent> list = db.getPonentsListBySearchWord(mEventId, newText, filterSelected);

            mAdapter.refresh(list);

            return false;
        }
    };

    /**
     * The id is stored under the attendees key, which is the same key onCreate reads back.
     */
    public static PonentsFragment newInstance(String eventId) {
        PonentsFragment fragment = new PonentsFragment();
        Bundle args = new Bundle();
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID,eventId);
        fragment.setArguments(args);
        return fragment;
    }

    public PonentsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements the interface, and it is cleared
        // again in onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideActionbar(false);

        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
        }

        // A null or empty id, for example from newInstance(""), is replaced by MainApplication's
        // current event id.
        if (mEventId == null || mEventId.equals("")) {
            mEventId = MainApplication.getCurrent().getEventId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View listPonentsView = inflater.inflate(R.layout.fragment_ponents, container, false);

        // This call is needed so that onCreateOptionsMenu runs and installs the search view.
        setHasOptionsMenu(true);

        mListView = (ListView) listPonentsView.findViewById(R.id.ponent_list);
        mNoResultsView = (TextView) listPonentsView.findViewById(R.id.myfav_ponents_noresults);


        // fillFromDatabase uses this handler, so onCreateView must run before onResume.
        mDatabaseHandler = new DatabaseHandler(inflater.getContext());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The cast assumes PonentsListAdapter.getItem returns Ponent objects.
                Ponent ponent = (Ponent) parent.getAdapter().getItem(position);

                RoutingManager.getInstance().openPonentsDetailActivity(v.getContext(), ponent, false);
            }
        });

        saveState(StaticResources.STATE_SPEAKERS);
        return listPonentsView;
    }



    @Override
    public void onResume() {

        // Runs on every resume, so the adapter is rebuilt from the database each time the fragment
        // comes back.
        serviceCall(mEventId,"speaker",true);

        setActionBarStyle(mEventId, getContext());

        setFirebaseAnalitycs(mEventId, "");

        // Each of the four cached requests is queued only when its service returns one. The
        // listener is null, so none of their responses come back to this fragment.
        CustomJsonArrayRequestContext msjReq = SessionsService.getCachedRequest(getContext(), null, mEventId);
        if(msjReq != null) {
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(msjReq);
        }

        msjReq = StreamService.getCachedRequest(getContext(), null, mEventId);
        if(msjReq != null) {
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(msjReq);
        }

        msjReq = RoomService.getCachedRequest(getContext(), null, mEventId);
        if(msjReq != null) {
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(msjReq);
        }

        msjReq = DaysService.getCachedRequest(getContext(), null, mEventId);
        if(msjReq != null) {
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(msjReq);
        }

        super.onResume();
    }

    /**
     * Builds a new adapter on every call and passes it the ids of speakers that have notes. The
     * adapter is attached before the database list is loaded into it.
     */
    private void fillFromDatabase() {

        ArrayList<String> idsNotesPonents = ORMNotes.getInstance(getContext()).getResourcesWithNotes("speaker");
        mAdapter = new PonentsListAdapter(getContext(),mEventId,false,this,idsNotesPonents);

        mListView.setAdapter(mAdapter);

        ArrayList<Ponent> list = mDatabaseHandler.getPonentsList(mEventId);
        refreshNoMessages(list);

        if (list != null) {

            if (mPonentsList == null) mPonentsList = new ArrayList<>();
            this.mPonentsList.addAll(list);
            if (this.mAdapter != null) this.mAdapter.refresh(list);
        }

    }

    /**
     * An empty list shows the no-data text; any other list hides the view.
     */
    private void refreshNoMessages(ArrayList<Ponent> list) {
        if (list.size() == 0) {
            mNoResultsView.setVisibility(View.VISIBLE);
            mNoResultsView.setText(getString(R.string.no_data_available));

        } else {
            mNoResultsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onUserRegistrationRequest(Context context){
        // Opens login with the fixed tag string "FavsSpeakers.TAG" rather than this fragment's
        // TAG.
        RoutingManager.getInstance().openLoginFragmentFromFavs(this.getFragmentManager(),mEventId,"FavsSpeakers.TAG");
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId){

    }

    /**
     * Records the menu state, removes this fragment, hides the action bar and opens the menu
     * fragment. Any exception along the way, such as a host that is not an AppCompatActivity, is
     * only logged, so the later steps are skipped.
     */
    @Override
    public void onMenuClicked() {

        saveState(StaticResources.STATE_MENU);

        try {

            FragmentManager fm = this.getFragmentManager();
            FragmentTransaction ftTransaction = fm.beginTransaction();
            ftTransaction.remove(this);
            ftTransaction.commit();

            AppCompatActivity act = (AppCompatActivity)this.getActivity();

            act.getSupportActionBar().hide();

            RoutingManager.getInstance().openMenuFragment(this.getFragmentManager());

        } catch(Exception ex) {
            Utils.printMessage(ex.getMessage());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared core menu is reused; this screen shows its search item and hides its filter
        // item.
        inflater.inflate(com.jalnono.eccore.R.menu.main, menu);

        LayoutInflater inflater1 = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.s_action_search);
        MenuItem filterItem = menu.findItem(R.id.s_action_filter);
        searchItem.setVisible(true);
        filterItem.setVisible(false);

        final ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        setTitle("speakers", mEventId, mActionBar,1);


        setMenuIcon(mActionBar, this);

        // sv is kept on the fragment so that onPause can close it.
        sv = (SearchView) searchItem.getActionView();
        sv.setOnQueryTextListener(mListenerSearchQueryText);

        // Opening the search hides the custom action bar view, and closing it shows that view
        // again. Returning false from onClose keeps the SearchView's default close handling.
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

        setSearchView(sv, mEventId);
    }

    /**
     * Optional callback interface for the hosting activity.
     */
    public interface OnFragmentInteractionListener {
    }

    @Override
    public void onPause() {
        // The search is closed before favorites are synced and before super.onPause runs.
        closeSearchView(sv);
        FavoriteManager.getInstance(getActivity()).sincro(getActivity());
        super.onPause();
    }

    /**
     * A failed request only dismisses the progress indicator, so the list keeps the database
     * contents.
     */
    @Override
    public void onError(String message) {
        dismissProgress();
    }

    /**
     * The database always fills the list first, so speakers appear even offline. The network
     * request is added only when Utils.isOnline is true, and its result arrives in onResponse.
     */
    private void serviceCall(String eventId, String category, boolean useCache) {
        fillFromDatabase();

        if(Utils.isOnline(getContext())) {
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(PonentsService.getShortRequest(getContext(), this, "", "", category, eventId, useCache));
        }
    }

    /**
     * Only ArrayList results are handled, and they are cast unchecked to Ponent lists. The network
     * list replaces the adapter contents, and the no-results view is updated from it. Any other
     * result type is ignored apart from dismissing the progress indicator.
     */
    @Override
    public void onResponse(Object object,int requestCode) {
        dismissProgress();
        if (object instanceof ArrayList) {
            ArrayList<Ponent> resultList = (ArrayList<Ponent>) object;
            this.mPonentsList.addAll(resultList);

            refreshNoMessages(resultList);

            this.mAdapter.refresh(resultList);
            this.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResponse(Object object, int requestCode,String itemId) {
    }
}
