/*
 * Lists the exhibitors the user has favourited for one event, reading them from the local database
 * and showing a formatted message when there are none. onCreateView inflates the list and filter
 * buttons and, when online, shows progress and queues the exhibitor like request. A list response
 * in onResponse then reloads the items from the database. onResume and refresh each create a new
 * adapter filled from the database, and the parent pager calls refresh when this tab is selected.
 * The options menu hides the search and filter items, sets the title and menu icon, and wires the
 * search view whose query the filter buttons forward to the query listener.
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
import android.widget.SearchView;
import android.widget.TextView;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.exhibitors.ExhibitorDetailActivity;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.myfavorites.adapter.MyFavsExhibitorListAdapter;

import java.util.ArrayList;

/**
 * IMenuIconActionBar supplies onMenuClicked, and IRefreshBack supplies onRefreshRequest, which the
 * list adapter can call because it is built with this fragment.
 */
public class MyFavsExhibitorsFragment extends BaseFragment implements IMenuIconActionBar,IRefreshBack,VolleyResponseListener {

    public static final String TAG = "MyFavsExhibitorsFragment";


    private String mEventId;
    private TextView mNoResultsView;
    private ListView mListView;
    /**
     * Never assigned in the shown code; onDetach only clears it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Rebuilt on every onResume and refresh call; onResponse relies on the latest instance.
     */
    private MyFavsExhibitorListAdapter mAdapter;
    private DatabaseHandler mDatabaseHandler;
    /**
     * A reused buffer that onResponse clears and refills, so repeated responses never pile up
     * duplicates.
     */
    private ArrayList<Exhibitor> mExhibitorsList = new ArrayList<>();

    private Button mBtnFilterCompany, mBtnFilterRole, mBtnFilterName, mBtnFilterAll;
    private LinearLayout mAttendeefilter;
    /**
     * Holds the last code passed to selectFilterButton: 0 all, 1 name, 2 company, 3 role.
     */
    private int filterSelected = 0;

    /**
     * Both callbacks only return false. For onQueryTextSubmit, false lets the SearchView carry out
     * its default action.
     */
    SearchView.OnQueryTextListener mListenerSearchQueryText = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    public MyFavsExhibitorsFragment() {
        // Required empty public constructor
    }


    /**
     * The event id is stored under the shared attendees parameter key, and onCreate reads it with
     * the same key.
     */
    public static MyFavsExhibitorsFragment newInstance(String eventId) {
        MyFavsExhibitorsFragment fragment = new MyFavsExhibitorsFragment();
        Bundle args = new Bundle();
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionbar(false);
        // Records this screen as the current state before the view exists.
        saveState(StaticResources.STATE_MYFAVS_ESHIBITORS);
        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
        }
    }

     @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared core menu, then hides both its search and filter items for this
        // screen.
        inflater.inflate(com.jalnono.eccore.R.menu.main, menu);
         LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         // Search Bar
         MenuItem itemSearch = menu.findItem(R.id.s_action_search);
         MenuItem itemFilter = menu.findItem(R.id.s_action_filter);
         itemSearch.setVisible(false);
         itemFilter.setVisible(false);

         ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
         // The title comes from the "my_favourites" key resolved for this event.
         setTitle("my_favourites", mEventId,ab, 0);
         setMenuIcon(ab,this);


         // The filter button handlers read sv.getQuery(). They therefore need this method to have
         // run, which setHasOptionsMenu(true) in onCreateView requests.
         sv = (SearchView) itemSearch.getActionView();
         sv.setOnQueryTextListener(mListenerSearchQueryText);
         setSearchView(sv, mEventId);

         // Opening the search hides the action bar's custom view, and closing it restores that
         // view. onClose returns false so the SearchView still performs its default close.
         sv.setOnSearchClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
             }
         });

         sv.setOnCloseListener(new SearchView.OnCloseListener() {
             @Override
             public boolean onClose() {
                 ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
                 return false;
             }
         });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ponents, container, false);
        setHasOptionsMenu(true);
        mListView = (ListView) view.findViewById(R.id.ponent_list);
        mDatabaseHandler = new DatabaseHandler(inflater.getContext());
        mNoResultsView = (TextView) view.findViewById(R.id.myfav_ponents_noresults);

        // The progress dialog is shown only when a request is actually sent. It is dismissed in
        // onResponse or onError.
        if (Utils.isOnline(getContext())){
            showProgress(getString(R.string.please_wait), getString(R.string.retrieving_info));
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(LikeService.getExhibitorsLikeRequest(getContext(),this,mEventId));
        }

        hideActionbar(false);
        // The item listener below reads items from whatever adapter the list holds when it is
        // tapped, not from this field.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Exhibitor exhibitor = (Exhibitor) parent.getAdapter().getItem(position);
                Intent intent = new Intent(view.getContext(), ExhibitorDetailActivity.class);
                // The extras keys are passed as written, including "exhibiotr", and the detail
                // screen must read the same strings. FLAG_ACTIVITY_NO_HISTORY keeps the detail
                // activity out of the history once the user leaves it.
                intent.putExtra("exhibiotr", exhibitor);
                intent.putExtra("eventId", mEventId);
                intent.putExtra("fromfavs", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                view.getContext().startActivity(intent);


            }
        });

        mBtnFilterCompany = (Button) view.findViewById(R.id.attendee_filter_company);
        mBtnFilterRole = (Button) view.findViewById(R.id.attendee_filter_role);
        mBtnFilterName = (Button) view.findViewById(R.id.attendee_filter_name);
        mBtnFilterAll = (Button) view.findViewById(R.id.attendee_filter_all);
        mAttendeefilter = (LinearLayout) view.findViewById(R.id.attendee_filter);


        // The list starts with "all" highlighted.
        selectFilterButton(0);

        // Each button restyles itself as selected (role 3, company 2, name 1, all 0), then
        // re-sends the current search text to the query listener.
        mBtnFilterRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(3);
                mListenerSearchQueryText.onQueryTextChange(sv.getQuery().toString());
            }
        });
        mBtnFilterCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(2);
                mListenerSearchQueryText.onQueryTextChange(sv.getQuery().toString());
            }
        });

        mBtnFilterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(1);
                mListenerSearchQueryText.onQueryTextChange(sv.getQuery().toString());
            }
        });

        mBtnFilterAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(0);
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
    public void onResponse(Object response, int requestCode) {
        // Dismissed before the type check, so a non-list response still closes the dialog.
        dismissProgress();
        // Only list responses cause a reload, and only while the fragment is still attached. The
        // items come from the database, not from the response, so the database stays the single
        // source.
        if(response instanceof ArrayList && isAdded()){
            mExhibitorsList.clear();
            mExhibitorsList.addAll(getDatabaseHandler(getContext()).getMyFavsExhibitorList(mEventId));
            // checkIfnoresults returns the same list after toggling the message, so the adapter
            // gets exactly the database rows.
            mAdapter.refresh(checkIfnoresults(mExhibitorsList));
        }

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
    public void onResume() {
        // The adapter gets this fragment as its refresh callback, and the no-results message is
        // updated from the same database read.
        mAdapter = new MyFavsExhibitorListAdapter(getContext(),mEventId,this);
        mAdapter.refresh(checkIfnoresults(getDatabaseHandler(getContext()).getMyFavsExhibitorList(mEventId)));
        mListView.setAdapter(mAdapter);
        super.onResume();
    }


    /**
     * Called by the parent pager with its activity and event id. It needs mListView, so it only
     * works after onCreateView has run. Unlike onResume, it leaves the no-results message as it
     * is.
     */
    public void refresh(Context context, String eventId){
        mAdapter = new MyFavsExhibitorListAdapter(context,eventId,this);
        mAdapter.refresh(getDatabaseHandler(context).getMyFavsExhibitorList(eventId));
        mListView.setAdapter(mAdapter);
    }


    @Override
    public void onMenuClicked() {
        // The menu state is saved before the action bar is hidden and the menu fragment is opened
        // on the activity's manager.
        saveState(StaticResources.STATE_MENU);
        // The menu icon opens the menu, the action bar hiding, as on the lists (MainActivity has
        // no back stack to go back through).
        hideActionbar(true);
        RoutingManager.getInstance().openMenuFragment(getActivity().getSupportFragmentManager());
    }

    /**
     * The selected style uses the "_sel" background with inverse text colour, and the unselected
     * style uses the "_unsel" background with the third colour.
     */
    public void resfreshButtonUX(Button mButtonToSelect, boolean isSelected){
        if (isSelected){
            mButtonToSelect.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_default_inverse_third_color_button_sel));
            mButtonToSelect.setTextColor(getActivity().getResources().getColor(R.color.colorTextInversePrimary));
        }else{
            mButtonToSelect.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_default_inverse_third_color_button_unsel));
            mButtonToSelect.setTextColor(getActivity().getResources().getColor(R.color.third_color));
        }
    }

    /**
     * For example, selectFilterButton(2) highlights company, clears the other three and stores 2.
     * A value outside 0 to 3 restyles nothing but is still stored.
     */
    public void selectFilterButton(int filterSelected){
//        0 is none
//        1 is name
//        2 is company
//        3 is role
        if (filterSelected == 0){
            resfreshButtonUX(mBtnFilterName, false);
            resfreshButtonUX(mBtnFilterAll, true);
            resfreshButtonUX(mBtnFilterRole,false);
            resfreshButtonUX(mBtnFilterCompany, false);
        }else if (filterSelected == 2){
            resfreshButtonUX(mBtnFilterName, false);
            resfreshButtonUX(mBtnFilterAll, false);
            resfreshButtonUX(mBtnFilterRole,false);
            resfreshButtonUX(mBtnFilterCompany, true);
        }else if (filterSelected == 3){
            resfreshButtonUX(mBtnFilterName, false);
            resfreshButtonUX(mBtnFilterAll, false);
            resfreshButtonUX(mBtnFilterRole,true);
            resfreshButtonUX(mBtnFilterCompany, false);
        }else if (filterSelected == 1){
            resfreshButtonUX(mBtnFilterName, true);
            resfreshButtonUX(mBtnFilterAll, false);
            resfreshButtonUX(mBtnFilterRole,false);
            resfreshButtonUX(mBtnFilterCompany, false);
        }
        this.filterSelected = filterSelected;
    }


    @Override
    public void onRefreshRequest() {
        // Only updates the no-results message's visibility and text; the returned list is
        // discarded and the adapter is not touched.
        checkIfnoresults(getDatabaseHandler(getContext()).getMyFavsExhibitorList(mEventId));
    }


    /**
     * Declares no methods, so nothing is ever called on mListener.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * The translated exhibitors title fills all three placeholders of the message. An empty list
     * shows the message; any other list hides it with GONE. The input is returned unchanged in
     * both cases.
     */
    private ArrayList<Exhibitor> checkIfnoresults(ArrayList<Exhibitor> list){
        String exhibitors = ORMMenu.getInstance(getContext()).getItemTitleWithTraslation(mEventId,"exhibitors",getContext());

        String text = getResources().getString(R.string.favs_xx_noresults);
        String noResultsMsg = String.format(text, exhibitors,exhibitors,exhibitors);

        if (list.size() == 0){
            mNoResultsView.setVisibility(View.VISIBLE);
            mNoResultsView.setText(noResultsMsg);
            return list;
        }
        else{
            mNoResultsView.setVisibility(View.GONE);
            return list;
        }
    }


}
