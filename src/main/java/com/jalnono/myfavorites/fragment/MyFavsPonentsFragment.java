/*
 * Shows the current event's favourite speakers as a list, filled from the local database and
 * reloaded once a like request sent through Volley answers. The event id comes from the arguments
 * set by newInstance and is read in onCreate. onCreateView then loads the list, starts the network
 * request if the device is online and wires the filter buttons, and onResume rebuilds the adapter
 * from the database. Typing in the search view, or tapping a filter button, reruns a database
 * search with the current text and the stored filterSelected value, and checkIfnoresults shows a
 * message in place of an empty list.
 */
package com.jalnono.myfavorites.fragment;

import android.content.Context;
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
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.myfavorites.adapter.MyFavsPonentListAdapter;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyFavsPonentsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class MyFavsPonentsFragment extends BaseFragment implements IMenuIconActionBar, IRefreshBack, VolleyResponseListener {
    public static final String TAG = "MyFavsPonentsFragment";

    private OnFragmentInteractionListener mListener;

    private String mEventId;
    private MyFavsPonentListAdapter mAdapter;
    private ListView mListView;
    private DatabaseHandler mDatabaseHandler;

    private TextView mNoResultsView;

    /**
     * Holds the last full favourites list loaded by initFromDatabase; it is cleared and refilled
     * in place rather than replaced.
     */
    private ArrayList<Ponent> mPonentsList = new ArrayList<>();
    private LinearLayout mAttendeefilter;
    private Button mBtnFilterCompany;
    private Button mBtnFilterName;
    private Button mBtnFilterRole;
    private Button mBtnFilterAll;

    /**
     * Filter code passed as-is to the database search: 0 for the All button, 1 for Name, 2 for
     * Company, 3 for Role. It starts at 0, matching the All button highlighted in onCreateView.
     */
    private int filterSelected = 0;

    SearchView.OnQueryTextListener mListenerSearchQueryText = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Each keystroke queries the database again with the event id, the typed text and the
            // current filter, so the list always reflects the stored data rather than narrowing
            // the list already shown.
            ArrayList<Ponent> ponentMyFavsList = (new DatabaseHandler((getContext()))).getMyFavsPonentsListBySearchWord(mEventId, s, filterSelected);
            mAdapter.refresh(ponentMyFavsList);
            // Returning false lets the SearchView keep its default behaviour.
            return false;
        }
    };

    public MyFavsPonentsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param eventId Id of the current event.
     * @return A new instance of fragment MyFavsPonentsFragment.
     */
    public static MyFavsPonentsFragment newInstance(String eventId) {
        MyFavsPonentsFragment fragment = new MyFavsPonentsFragment();
        Bundle args = new Bundle();
        // The id is stored under the same key that onCreate reads back; without arguments mEventId
        // stays null.
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    public void initFromDatabase(){
        if(mPonentsList!=null)
            mPonentsList.clear();
        else
            mPonentsList = new ArrayList<>();

        // The list is filled before the adapter exists, so the first refresh already has the
        // stored favourites.
        mPonentsList.addAll(getDatabaseHandler(getContext()).getMyFavsPonentsList(mEventId));
        if(mAdapter==null)
            mAdapter = new MyFavsPonentListAdapter(getContext(), mEventId, this);
        // The list is passed through checkIfnoresults so the empty-list message is updated in the
        // same step; mNoResultsView must already be found, which onCreateView does before calling
        // this.
        mAdapter.refresh(checkIfnoresults(mPonentsList));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionbar(false);
        saveState(StaticResources.STATE_MYFAVS_SPEAKERS);

        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
        }
    }

    private ArrayList<Ponent> checkIfnoresults(ArrayList<Ponent> ponentsList) {

        // The speakers menu title, translated for this event, fills all three placeholders of the
        // no-results text.
        String speakersItemTitle = ORMMenu.getInstance(getContext()).getItemTitleWithTraslation(mEventId, "speakers", getContext());
        String msg = String.format(getResources().getString(R.string.favs_xx_noresults), speakersItemTitle, speakersItemTitle, speakersItemTitle);
        // For example, an event with no favourite speakers gives size 0, so the message is shown;
        // one or more speakers hide it. The list itself is returned unchanged either way.
        if(ponentsList.size()==0) {
            mNoResultsView.setVisibility(View.VISIBLE);
            mNoResultsView.setText(msg);
        }else
            mNoResultsView.setVisibility(View.GONE);

        return ponentsList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.jalnono.eccore.R.menu.main, menu);

        final LayoutInflater inflater2 = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);

        MenuItem sa = menu.findItem(R.id.s_action_search);
        MenuItem sf = menu.findItem(R.id.s_action_filter);
        // Both items are hidden, yet the search item's action view is still taken below and handed
        // to setSearchView.
        sa.setVisible(false);
        sf.setVisible(false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        setTitle("my_favourites", mEventId, actionBar, 0);
        setMenuIcon(actionBar, this);

        sv = (SearchView) sa.getActionView();

        sv.setOnQueryTextListener(mListenerSearchQueryText);
        setSearchView(sv, mEventId);

        // Opening the search hides the action bar's custom view so the search field has the space,
        // and closing it shows the custom view again.
        sv.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
            }
        });

        sv.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
                // False keeps the SearchView's default close behaviour of clearing and collapsing
                // the field.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View aView = inflater.inflate(R.layout.fragment_ponents, container, false);

        // Needed for onCreateOptionsMenu to be called, which is where the search view used by the
        // filter buttons is set up.
        setHasOptionsMenu(true);

        mListView = (ListView) aView.findViewById(R.id.ponent_list);
        mDatabaseHandler = new DatabaseHandler(inflater.getContext());
        mNoResultsView = (TextView) aView.findViewById(R.id.myfav_ponents_noresults);
        initFromDatabase();
        // The request is only sent when online; its answer comes back through onResponse, which
        // reloads the list from the database.
        if(Utils.isOnline(getContext())) {
            VolleyConnector.getInstance(getContext()).getRequestQueue()
                    .add(LikeService.getPonentsLikeRequest(getContext(), this, mEventId));
        }

        hideActionbar(false);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Ponent aPonent = (Ponent) parent.getAdapter().getItem(position);
                // The clicked item is read from the adapter currently attached, which may be the
                // one rebuilt in onResume or refresh.
                RoutingManager.getInstance().openPonentsDetailActivity(view.getContext(), aPonent, true);
            }
        });

        mBtnFilterCompany = (Button) aView.findViewById(R.id.attendee_filter_company);
        mBtnFilterRole = (Button) aView.findViewById(R.id.attendee_filter_role);
        mBtnFilterName = (Button) aView.findViewById(R.id.attendee_filter_name);
        mBtnFilterAll = (Button) aView.findViewById(R.id.attendee_filter_all);

        mAttendeefilter = (LinearLayout) aView.findViewById(R.id.attendee_filter);

        // Buttons must be found before this call, since it restyles all four.
        selectFilterButton(0);

        mBtnFilterRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(3);
                // Rerunning the query listener with the current search text applies the new filter
                // at once without the user typing again.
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

        return aView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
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
        // Only the no-results message is recomputed from a fresh database read; the adapter
        // contents are left as they are.
        checkIfnoresults(getDatabaseHandler(getContext()).getMyFavsPonentsList(mEventId));
    }

    @Override
    public void onResponse(Object response, int tag) {
        dismissProgress();
        // Only a list response triggers a reload, and only while the fragment is still attached.
        // Any other response just dismisses the progress indicator.
        if(response instanceof ArrayList && isAdded())
            initFromDatabase();
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onResume() {
        // A new adapter is built each time the fragment resumes, replacing the one set in
        // onCreateView, so the list matches the database after any change made elsewhere.
        mAdapter = new MyFavsPonentListAdapter(getContext(), mEventId, this);
        mAdapter.refresh(checkIfnoresults(getDatabaseHandler(getContext()).getMyFavsPonentsList(mEventId)));
        mListView.setAdapter(mAdapter);
        super.onResume();
    }

    /**
     * Builds a new adapter for the given context and event, without changing mEventId or the
     * no-results message.
     */
    public void refresh(Context ctx, String eventId) {
        mAdapter = new MyFavsPonentListAdapter(ctx, eventId, this);
        mAdapter.refresh(getDatabaseHandler(ctx).getMyFavsPonentsList(eventId));
        mListView.setAdapter(mAdapter);
    }

    public interface OnFragmentInteractionListener {
    }


    /**
     * Swaps the button's background drawable and text colour between the selected and unselected
     * styles.
     */
    public void resfreshButtonUX(Button btn, boolean selected) {
        if (selected) {
            btn.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_default_inverse_third_color_button_sel));
            btn.setTextColor(getActivity().getResources().getColor(R.color.colorTextInversePrimary));
        } else {
            btn.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_default_inverse_third_color_button_unsel));
            btn.setTextColor(getActivity().getResources().getColor(R.color.third_color));
        }

    }

    /**
     * Highlights exactly one button for codes 0 to 3; any other value leaves all buttons as they
     * were but is still stored. For example, 2 marks Company selected and the other three
     * unselected.
     */
    public void selectFilterButton(int filterSelected) {
        if (filterSelected == 0) {
            resfreshButtonUX(mBtnFilterName, false);
            resfreshButtonUX(mBtnFilterAll, true);
            resfreshButtonUX(mBtnFilterRole, false);
            resfreshButtonUX(mBtnFilterCompany, false);
        } else if (filterSelected == 2) {
            resfreshButtonUX(mBtnFilterName, false);
            resfreshButtonUX(mBtnFilterAll, false);
            resfreshButtonUX(mBtnFilterRole, false);
            resfreshButtonUX(mBtnFilterCompany, true);
        } else if (filterSelected == 3) {
            resfreshButtonUX(mBtnFilterName, false);
            resfreshButtonUX(mBtnFilterAll, false);
            resfreshButtonUX(mBtnFilterRole, true);
            resfreshButtonUX(mBtnFilterCompany, false);
        } else if (filterSelected == 1) {
            resfreshButtonUX(mBtnFilterName, true);
            resfreshButtonUX(mBtnFilterAll, false);
            resfreshButtonUX(mBtnFilterRole, false);
            resfreshButtonUX(mBtnFilterCompany, false);
        }

        this.filterSelected = filterSelected;
    }
}
