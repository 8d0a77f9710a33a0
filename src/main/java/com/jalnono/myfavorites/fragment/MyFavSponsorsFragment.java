/*
 * Shows the current event's favourite sponsors by refilling one shared mSponsorsList from
 * DatabaseHandler and passing it to the adapter. onCreateView fills the list from the store and,
 * when online, queues a LikeService sponsors request whose ArrayList reply reloads the list from
 * the store. The action bar filter item opens CategoriesFilterFragment with this fragment as its
 * IRefreshFilterBack, and the chosen category comes back through onRefreshRequest(SponsorCategory)
 * to narrow the list. onResume sets the no-results label from a fresh read of the store, and
 * onResponse hides it when the reply brings favourites.
 */
package com.jalnono.myfavorites.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IRefreshFilterBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.SponsorCategory;
import com.jalnono.eccore.model.Stream;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.myfavorites.adapter.MyFavsSponsorsListAdapter;
import com.jalnono.sponsors.SponsorsDetailActivity;
import com.jalnono.sponsors.fragments.CategoriesFilterFragment;

import java.util.ArrayList;

/**
 * Fragment that shows the sponsors that the user have set as favs.
 */
public class MyFavSponsorsFragment extends BaseFragment implements IRefreshBack,IRefreshFilterBack, VolleyResponseListener {

    public static final String TAG = "MyFavSponsorsFragment";
    private MyFavSponsorsFragment mSponsorsFragment;
    private OnFragmentInteractionListener mListener;
    /**
     * Set to this at the end of onCreateView and handed to the category dialog, so the dialog's
     * choice reaches onRefreshRequest(SponsorCategory).
     */
    private IRefreshFilterBack mListenerBack;

    private DatabaseHandler mDatabaseHandler;

    private String mEventId;
    private int mLimit = 100;
    private int mOffset = 1;

    /**
     * The same instance is cleared and refilled each time and then handed to the adapter, so every
     * load path shares it.
     */
    private ArrayList<Sponsor> mSponsorsList = new ArrayList<>();
    private ListView mListView;
    private TextView mNoResultsView;
    private MyFavsSponsorsListAdapter mAdapter;

    public MyFavSponsorsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param eventId the event id
     * @return A new instance of fragment MyFavSponsorsFragment.
     */
    public static MyFavSponsorsFragment newInstance(String eventId) {
        MyFavSponsorsFragment fragment = new MyFavSponsorsFragment();
        Bundle args = new Bundle();
        // The event id is stored under the attendees parameter key, and onCreate reads it back
        // under that key.
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);
        fragment.setArguments(args);
        return fragment;
    }
    private void serviceCall(int offset, int limit, String eventId, boolean checkTimeStamp) {

        // Online, it queues the sponsors like request for mEventId with this fragment as listener,
        // so the result arrives in onResponse or onError. Offline, it reloads from the store
        // through refresh instead.
        if (Utils.isOnline(getContext())) {

            VolleyConnector.getInstance(getContext()).getRequestQueue()
                    .add(
                    LikeService.getSponsorsLikeRequest(
                            this.getContext(), //Context
                            this, //response listener
                            mEventId //event
                    )
                    );
        } else {
            refresh(getContext(), mEventId);
        }
    }

    /**
     * Uses mDatabaseHandler, which is set in onCreateView, so this must not run earlier. It does
     * not touch the no-results label; onResume and onResponse handle that.
     */
    public void initFromDatabase() {
        if (mSponsorsList != null) {
            mSponsorsList.clear();
            mSponsorsList.addAll(
                    mDatabaseHandler.getMyFavsSponsorsList(mEventId));
        }

        mAdapter.refresh(mSponsorsList);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionbar(false);
        saveState(StaticResources.STATE_MYFAVS_SPONSORS);

        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu resources here come from eccore R, while item ids are looked up through
        // com.jalnono.main.R.
        inflater.inflate(R.menu.main, menu);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MenuItem menuSearchItem = menu.findItem(com.jalnono.main.R.id.s_action_search);
        MenuItem menuFilterItem = menu.findItem(com.jalnono.main.R.id.s_action_filter);

        // Search stays hidden on this tab; only the category filter is offered.
        menuSearchItem.setVisible(false);
        // The category filter shows while this tab is the selected one.
        menuFilterItem.setVisible(true);
        final ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        this.setTitle("my_favourites", mEventId, mActionBar, 0);

        menuFilterItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The dialog opens on the activity's fragment manager for this event. Returning
                // false leaves the click to normal menu handling.
                CategoriesFilterFragment cFilterDialogFragment = CategoriesFilterFragment.newInstance(mEventId);
                cFilterDialogFragment.setlistener(mListenerBack);
                cFilterDialogFragment.show(getActivity().getSupportFragmentManager(), "CategpriesFilterFragment");

                return false;
            }
        });

        sv = (SearchView) menuSearchItem.getActionView();

        setSearchView(sv, mEventId);
        // Both callbacks return false without filtering, so the SearchView keeps its default
        // behaviour and the list is not searched.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {

                return false;
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(com.jalnono.main.R.layout.fragment_myfav_sponsors, container, false);

        setHasOptionsMenu(true);

        mListView = (ListView) view.findViewById(com.jalnono.main.R.id.attendee_list);
        mNoResultsView = (TextView) view.findViewById(com.jalnono.main.R.id.myfav_sponsor_noresults);
        mSponsorsFragment = this;
        mDatabaseHandler = new DatabaseHandler(inflater.getContext());

        // The adapter must exist before initFromDatabase, which refreshes it at once.
        mAdapter = new MyFavsSponsorsListAdapter(getActivity(), mEventId);
        mListView.setAdapter(mAdapter);

        initFromDatabase();

        // Online, the like request follows the store data already shown. Offline, the list is read
        // from the store again.
        if (Utils.isOnline(getContext())) {
            serviceCall(mOffset, mLimit, mEventId, true);
        } else {
            refresh(getContext(), mEventId);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the sponsor's id and a fromfavs flag go to the detail screen, not the whole
                // sponsor.
                Sponsor spon = (Sponsor) parent.getAdapter().getItem(position);
                Intent intent = new Intent(view.getContext(), SponsorsDetailActivity.class);
                intent.putExtra("sponsor", spon.getId());
                intent.putExtra("fromfavs", true);
                view.getContext().startActivity(intent);
            }
        });
        mListenerBack = this;

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onError(String error) {
        dismissProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefreshRequest() {


    }

    @Override
    public void onRefreshRequest(Stream mStream) {


    }

    @Override

    public void onRefreshRequest(SponsorCategory cat) {

        // A null category ("none") lists all of this event's favourites; otherwise only this
        // event's favourites in that category are listed.
        mSponsorsList.clear();
        if (cat != null) {
            mSponsorsList.addAll(
                    getDatabaseHandler(getContext())
                            .getMyFavsSponsorsListByCat(cat.getId(),mEventId));
        } else {
            mSponsorsList.addAll(getDatabaseHandler(getContext()).getMyFavsSponsorsList(mEventId));
        }
        // The no-results label is left as it is, so a category with no favourites shows an empty
        // list without the message.
        mAdapter.refresh(mSponsorsList);

    }

    @Override
    public void onResponse(Object response, int volleyId) {
        dismissProgress();
        // Only ArrayList replies reload the list; any other reply just dismisses the progress
        // indicator.
        if (response instanceof ArrayList) {
            initFromDatabase();
            // Favourites the reply brought hide the no-results label onResume may have shown.
            if (!mSponsorsList.isEmpty())
                mNoResultsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // The no-results label is decided here from a fresh store read, but the list shown is not
        // refilled.
        ArrayList<Sponsor> myFavsSponsorsList = getDatabaseHandler(getContext()).getMyFavsSponsorsList(mEventId);

        // The label shows only for a non-null empty list; a null list hides it.
        if(myFavsSponsorsList!= null && myFavsSponsorsList.size()==0){
            mNoResultsView.setVisibility(View.VISIBLE);

            String sponsorsTitle = ORMMenu.getInstance(getContext()).getItemTitle(mEventId, "sponsors");
            // The sponsors menu title is read untranslated and passed three times into the format
            // string.
            String noResultsMsg = getString(com.jalnono.main.R.string.favs_xx_noresults,sponsorsTitle,sponsorsTitle,sponsorsTitle);
            mNoResultsView.setText(noResultsMsg);

        }else{
            mNoResultsView.setVisibility(View.GONE);
        }

        super.onResume();
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Reloads favourites into the same list instance. The adapter is created if absent, so this
     * works before onCreateView.
     */
    public void refresh(Context baseContext, String eventId) {

        // This reads through getDatabaseHandler with the given context and eventId, not
        // mDatabaseHandler or mEventId, so it does not need onCreateView to have run.
        ArrayList<Sponsor> myFavsSponsorsList = getDatabaseHandler(baseContext).getMyFavsSponsorsList(eventId);
        if (mSponsorsList != null) {
            mSponsorsList.clear();
            mSponsorsList.addAll(myFavsSponsorsList);
        }

        if(mAdapter == null) {
            // An adapter created here is not attached to any list view.
            mAdapter = new MyFavsSponsorsListAdapter(baseContext, eventId);
        }
        mAdapter.refresh(mSponsorsList);
    }
}
