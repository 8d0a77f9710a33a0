/*
 * Shows the current event's favourite attendees in a list, first from the local ORMAttendee store
 * and then, when online, after a LikeService request whose ArrayList reply makes the fragment read
 * the store again. Text typed in the action bar SearchView is combined with the filter code set by
 * the four filter buttons (0 all, 1 name, 2 company, 3 role) to query the store anew.
 * checkIfnoresults shows or hides the no-results label for each full list shown. onCreateView sets
 * up the adapter, list and label that the other methods use, and the filter buttons read the query
 * from sv, which onCreateOptionsMenu assigns.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.jalnono.attendees.AttendeesDetail;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.myfavorites.adapter.MyFavsAttendeesListAdapter;

import java.util.ArrayList;

/**
 * Fragment that shows the attendes that the user have set as favs.
 */
public class MyFavAttendeesFragment extends BaseFragment
        implements IMenuIconActionBar, IRefreshBack, VolleyResponseListener {

    public static final String TAG = "MyFavAttendeesFragment";
    private MyFavAttendeesFragment mAttendeesFragment;
    private OnFragmentInteractionListener mListener;
    private DatabaseHandler mDatabaseHandler;

    private String mEventId;
    private int mLimit = 100;
    private int mOffset = 1;

    private ArrayList<Attendee> mAttendeesList = new ArrayList<>();
    private ListView mListView;
    private MyFavsAttendeesListAdapter mAdapter;

    private Button mBtnFilterCompany;
    private Button mBtnFilterRole;
    private Button mBtnFilterName;
    private Button mBtnFilterAll;
    private LinearLayout mAttendeefilter;
    /**
     * Tracks whether the filter bar is visible; the filter menu item flips it on each click.
     */
    private boolean isFilterShown = false;
    /**
     * Filter code passed with every search word; selectFilterButton sets it, and onCreateView
     * starts it at 0 (all).
     */
    private int filterSelected = 0;
    private MenuItem menuSearchItem;
    private TextView mNoResultsView;
    private RelativeLayout mMainLayout;

    public MyFavAttendeesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param eventId the event id
     * @return A new instance of fragment MyFavAttendeesFragment.
     */
    public static MyFavAttendeesFragment newInstance(String eventId) {
        MyFavAttendeesFragment fragment = new MyFavAttendeesFragment();
        Bundle args = new Bundle();
        // The event id is stored under the attendees parameter key, and onCreate reads it back
        // under the same key.
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Refills the same mAttendeesList instance from the store for mEventId, then passes it through
     * checkIfnoresults to the adapter, so the list and the no-results label change together. It
     * needs mAdapter and mNoResultsView, so it may only run after onCreateView.
     */
    public void initFromDatabase(){
        if (mAttendeesList != null) {
            mAttendeesList.clear();
            mAttendeesList.addAll(
                    ORMAttendee.getInstance(getContext()).getMyFavsAttendeesList(mEventId));
        }
        mAdapter.refresh(checkIfnoresults(mAttendeesList));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionbar(false);
        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
        }

        // This runs after the arguments are read because the action bar style depends on mEventId.
        this.setActionBarStyle(this.mEventId, getContext());
        saveState(StaticResources.STATE_MYFAVS_ATTENDEES);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.jalnono.eccore.R.menu.main, menu);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuSearchItem = menu.findItem(R.id.s_action_search);
        MenuItem menufilter = menu.findItem(R.id.s_action_filter);

        final ActionBar mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        this.setTitle("my_favourites", mEventId, mActionBar, 0);
        setMenuIcon(mActionBar,this);

        sv = (SearchView) menuSearchItem.getActionView();
        sv.setOnQueryTextListener(mListenerSearchQueryText);
        // Opening the search view hides the action bar's custom view, and closing it shows that
        // view again.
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
                // Returning false lets the SearchView carry out its own close handling.
                return false;
            }
        });
        setSearchView(sv, mEventId);
        menuSearchItem.setVisible(false);

        menufilter.setVisible(false);
        menufilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Hiding the bar collapses the search view and fades the bar out. Showing it makes
                // the bar visible first, then expands the search view and fades the bar in.
                if(isFilterShown){
                    isFilterShown = false;
                    sv.onActionViewCollapsed();
                    mAttendeefilter.animate().alpha(0);
                    mAttendeefilter.setVisibility(View.GONE);
                }else{
                    isFilterShown = true;
                    mAttendeefilter.setVisibility(View.VISIBLE);
                    sv.onActionViewExpanded();
                    mAttendeefilter.animate().alpha(1);
                }
                // Returning false leaves the click to the normal menu item handling.
                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myfav_attendees, container, false);


        hideActionbar(false);
        // Without this call onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        mListView = (ListView) view.findViewById(R.id.attendee_list);
        mNoResultsView = (TextView) view.findViewById(R.id.myfav_attendee_noresults);
        mMainLayout = (RelativeLayout) view.findViewById(R.id.rl_container);
        mMainLayout.setBackgroundColor(Styles.getInstance().getBackgroundColor(mEventId));

        mAttendeesFragment = this;
        mDatabaseHandler = new DatabaseHandler(inflater.getContext());

        mAdapter = new MyFavsAttendeesListAdapter(getActivity(), mEventId,this);
        mListView.setAdapter(mAdapter);

        // Store data fills the list at once. The network reply, if any, only leads to a second
        // read of the store in onResponse.
        initFromDatabase();
        // Offline, the list keeps the store data. Online, the request is given this fragment as
        // listener, so its result arrives in onResponse or onError.
        if (Utils.isOnline(getContext())) {
            VolleyConnector.getInstance(getContext()).getRequestQueue()
                    .add(
                            LikeService.getAttendeeLikeRequest(
                                    this.getContext(), //Context
                                    this, //response listener
                                    mEventId //event
                            )
                    );
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked attendee goes to the detail screen together with the event id and an
                // AttendeesFrom value of 1. FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the
                // back stack once the user leaves it.
                Attendee attendee = (Attendee) parent.getAdapter().getItem(position);
                Intent intent = new Intent(view.getContext(), AttendeesDetail.class);
                intent.putExtra("attendee", attendee);
                intent.putExtra("eventID",mEventId);
                intent.putExtra("AttendeesFrom",1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                view.getContext().startActivity(intent);
            }
        });

        mBtnFilterCompany = (Button) view.findViewById(R.id.attendee_filter_company);
        mBtnFilterRole = (Button) view.findViewById(R.id.attendee_filter_role);
        mBtnFilterName = (Button) view.findViewById(R.id.attendee_filter_name);
        mBtnFilterAll = (Button) view.findViewById(R.id.attendee_filter_all);
        mAttendeefilter = (LinearLayout) view.findViewById(R.id.attendee_filter);

        // Highlights All and sets filterSelected to 0 before any search can run.
        selectFilterButton(0);//initially "ALL" button


        mBtnFilterRole.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                selectFilterButton(3);//role button

                // Runs the current query again under the new filter so the list updates at once.
                // For example, query "an" with the role button calls
                // getMyFavsAttendeesListBySearchWord(mEventId, "an", 3).
                mListenerSearchQueryText.onQueryTextChange(sv.getQuery().toString());

            }
        });

        mBtnFilterCompany.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                selectFilterButton(2);//company button
                mListenerSearchQueryText.onQueryTextChange(sv.getQuery().toString());
            }
        });

        mBtnFilterName.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                selectFilterButton(1);//name button

                mListenerSearchQueryText.onQueryTextChange(sv.getQuery().toString());
            }
        });

        mBtnFilterAll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                selectFilterButton(0);//All button

                mListenerSearchQueryText.onQueryTextChange(sv.getQuery().toString());

            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onError(String error) {
        // On failure the progress indicator is dismissed and the list keeps the store data already
        // shown.
        dismissProgress();
    }

    @Override
    public void onMenuClicked() {
        // The menu icon opens the menu, the action bar hiding, as on the lists (MainActivity has
        // no back stack to go back through).
        hideActionbar(true);
        RoutingManager.getInstance().openMenuFragment(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefreshRequest() {

        // Creates an adapter if none exists, so refreshFav always has a target.
        if(mAdapter == null){
            mAdapter = new MyFavsAttendeesListAdapter(getActivity(), mEventId,this);
        }
        mAdapter.refreshFav();

        // Only the no-results label is updated from this fresh read; the list it returns is not
        // given to the adapter.
        checkIfnoresults(ORMAttendee.getInstance(getContext()).getMyFavsAttendeesList(mEventId));
    }

    SearchView.OnQueryTextListener mListenerSearchQueryText = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            new DatabaseHandler(MyFavAttendeesFragment.this.getContext());
            // Searches this event's favourites by word, using the selected filter code (0 all, 1
            // name, 2 company, 3 role), and shows what it finds.
            mAdapter.refresh(ORMAttendee.getInstance(MyFavAttendeesFragment.this.getContext())
                    .getMyFavsAttendeesListBySearchWord(mEventId, s, filterSelected));

            return false;
        }
    };

    @Override
    public void onResponse(Object response, int volleyId) {
        dismissProgress();
        // Only ArrayList responses trigger a reload, and only while the fragment is still
        // attached; any other response just dismisses the progress indicator.
        if (response instanceof ArrayList && isAdded()) {
            initFromDatabase();
        }
    }

    @Override
    public void onResume() {
        // A new adapter is built and attached on every resume and filled from a fresh store read,
        // so the list and label match the store even when no network reply comes.
        mAdapter = new MyFavsAttendeesListAdapter(getContext(), mEventId,this);
        mAdapter.refresh(checkIfnoresults(ORMAttendee.getInstance(getContext()).getMyFavsAttendeesList(mEventId)));
        mListView.setAdapter(mAdapter);
        super.onResume();
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * With an adapter present this only notifies it and does not reload data.
     */
    public void refresh(Context baseContext, String eventId) {
        // Without an adapter, one is only created here. It is neither filled nor attached to the
        // list view.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }else{
            if(mAdapter == null){
                mAdapter = new MyFavsAttendeesListAdapter(baseContext, eventId,this);
            }
        }
    }

    public void resfreshButtonUX(Button mButton, boolean isSelected){
        // A selected button gets the _sel background and inverse primary text. Any other button
        // gets the _unsel background and the third colour.
        if(isSelected){
            mButton.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_default_inverse_third_color_button_sel));
            mButton.setTextColor(getActivity().getResources().getColor(R.color.colorTextInversePrimary));
        }else{
            mButton.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_default_inverse_third_color_button_unsel));
            mButton.setTextColor(getActivity().getResources().getColor(R.color.third_color));
        }

    }

    // 0 = all, 1 = name, 2 = company, 3 = role
    public void selectFilterButton(int filter){
        // Codes 0 to 3 each highlight exactly one button. Any other value leaves all buttons as
        // they were but is still stored in filterSelected.
        if(filter == 0) {
            resfreshButtonUX(mBtnFilterName, false);
            resfreshButtonUX(mBtnFilterAll, true);
            resfreshButtonUX(mBtnFilterRole, false);
            resfreshButtonUX(mBtnFilterCompany, false);
        }else if(filter == 2) {
            resfreshButtonUX(mBtnFilterName, false);
            resfreshButtonUX(mBtnFilterAll, false);
            resfreshButtonUX(mBtnFilterRole, false);
            resfreshButtonUX(mBtnFilterCompany, true);
        }else if(filter == 3) {
            resfreshButtonUX(mBtnFilterName, false);
            resfreshButtonUX(mBtnFilterAll, false);
            resfreshButtonUX(mBtnFilterRole, true);
            resfreshButtonUX(mBtnFilterCompany, false);
        }else if(filter == 1) {
            resfreshButtonUX(mBtnFilterName, true);
            resfreshButtonUX(mBtnFilterAll, false);
            resfreshButtonUX(mBtnFilterRole, false);
            resfreshButtonUX(mBtnFilterCompany, false);
        }

        filterSelected = filter;

    }

    private ArrayList<Attendee> checkIfnoresults(ArrayList<Attendee> myFavsAttendeesList){

        // The message uses the event's translated menu title for attendees and passes it twice
        // into the format string.
        String attendeesTitle = ORMMenu.getInstance(getContext()).getItemTitleWithTraslation(mEventId,"attendees",getContext());

        String noResultsMsg = String.format(getResources().getString(R.string.favs_xx_noresults),attendeesTitle,attendeesTitle);

        // The label shows only for a non-null empty list; a null list hides it like a full one.
        // The list is returned unchanged, so calls can wrap adapter refreshes in this check.
        if(myFavsAttendeesList!= null && myFavsAttendeesList.size()==0){
            mNoResultsView.setVisibility(View.VISIBLE);
            mNoResultsView.setText(noResultsMsg);
        }else{
            mNoResultsView.setVisibility(View.GONE);
        }
        return myFavsAttendeesList;
    }
}
