package com.jalnono.attendees.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.jalnono.attendees.AttendeesDetail;
import com.jalnono.attendees.adapter.AttendeesListAdapter;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.services.AttendeesService;
import com.jalnono.main.MainApplication;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

/**
 * Lists the attendees of an event with public profiles, with a full-text search over name,
 * company and role, a follow toggle and a notes marker on each row (AttendeesListAdapter). The
 * stored list shows first; online, the attendees are fetched again and the list reloaded from the
 * database. Follows made offline are sent by FavoriteManager.sincro when the screen is left.
 */
public class AttendeesFragment extends BaseFragment implements IMenuIconActionBar, IUserRegistrationBack, VolleyResponseListener {

    public static final String TAG = "AttendeesFragment";

    /**
     * No StaticResources key exists for the filter toggle, so the fragment keeps its own.
     */
    private static final String ARG_SHOW_TOGGLE_FILTERS = "showToggleFilters";

    private String mEventId;
    private boolean mShowToggleFilters;
    private int mPosition;

    private ListView mListView;
    private TextView mNoResultsView;
    private AttendeesListAdapter mAdapter;

    private LinearLayout mAttendeefilter;
    private Button mBtnFilterAll;
    private Button mBtnFilterName;
    private Button mBtnFilterCompany;
    private Button mBtnFilterRole;
    private boolean isFilterShown = false;

    /**
     * Search column of the full-text search: 0 all, 1 name, 2 company, 3 role.
     */
    private int filterSelected = 0;

    SearchView.OnQueryTextListener mListenerSearchQueryText = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            search(s);
            return false;
        }
    };

    public AttendeesFragment() {
        // Required empty public constructor
    }

    public static AttendeesFragment newInstance(String eventId, boolean showToggleFilters, int position) {
        AttendeesFragment fragment = new AttendeesFragment();
        Bundle args = new Bundle();
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);
        args.putInt(StaticResources.FRAGMENT_ATTENDEES_PARAM_PAGINATION, position);
        args.putBoolean(ARG_SHOW_TOGGLE_FILTERS, showToggleFilters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionbar(false);

        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
            mPosition = getArguments().getInt(StaticResources.FRAGMENT_ATTENDEES_PARAM_PAGINATION, 0);
            mShowToggleFilters = getArguments().getBoolean(ARG_SHOW_TOGGLE_FILTERS, false);
        }
        if (mEventId == null || mEventId.equals("")) {
            mEventId = MainApplication.getCurrent().getEventId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendees, container, false);

        setHasOptionsMenu(true);

        mListView = (ListView) view.findViewById(R.id.attendee_list);
        mNoResultsView = (TextView) view.findViewById(R.id.attendees_noresults);

        // The fragment answers the adapter's login prompt (follow without a user).
        mAdapter = new AttendeesListAdapter(getActivity(), new ArrayList<Attendee>(), mEventId, this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Attendee attendee = (Attendee) parent.getAdapter().getItem(position);
                Intent intent = new Intent(v.getContext(), AttendeesDetail.class);
                intent.putExtra("attendee", attendee);
                intent.putExtra("eventID", mEventId);
                intent.putExtra("AttendeesFrom", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                v.getContext().startActivity(intent);
            }
        });

        mBtnFilterAll = (Button) view.findViewById(R.id.attendee_filter_all);
        mBtnFilterName = (Button) view.findViewById(R.id.attendee_filter_name);
        mBtnFilterCompany = (Button) view.findViewById(R.id.attendee_filter_company);
        mBtnFilterRole = (Button) view.findViewById(R.id.attendee_filter_role);
        mAttendeefilter = (LinearLayout) view.findViewById(R.id.attendee_filter);

        selectFilterButton(0);

        View.OnClickListener filterClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mBtnFilterName) {
                    selectFilterButton(1);
                } else if (v == mBtnFilterCompany) {
                    selectFilterButton(2);
                } else if (v == mBtnFilterRole) {
                    selectFilterButton(3);
                } else {
                    selectFilterButton(0);
                }
                // The current query runs again with the new column.
                search(getQuery());
            }
        };
        mBtnFilterAll.setOnClickListener(filterClick);
        mBtnFilterName.setOnClickListener(filterClick);
        mBtnFilterCompany.setOnClickListener(filterClick);
        mBtnFilterRole.setOnClickListener(filterClick);

        // The stored attendees, opened at the row asked for.
        fillFromDatabase();
        mListView.setSelection(mPosition);

        saveState(StaticResources.STATE_ATTENDEES);
        return view;
    }

    @Override
    public void onResume() {
        setActionBarStyle(mEventId, getContext());
        setFirebaseAnalitycs(mEventId, "");

        // Favourites and notes may have changed in the detail screen; the rows are redrawn from
        // the database, keeping an active search.
        search(getQuery());
        if (Utils.isOnline(getContext())) {
            VolleyConnector.getInstance(getContext()).addToRequestQueue(AttendeesService.getAttRequest(getContext(), this, mEventId));
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // As on the speakers list: the search closes and favourites marked offline are synced.
        closeSearchView(sv);
        FavoriteManager.getInstance(getActivity()).sincro(getActivity());
        super.onPause();
    }

    private String getQuery() {
        return sv == null ? "" : sv.getQuery().toString();
    }

    private void fillFromDatabase() {
        ArrayList<Attendee> list = ORMAttendee.getInstance(getContext()).getAttendeesList(mEventId);
        showList(list, true);
    }

    /**
     * An empty word gives the whole stored list (ORMAttendee falls back to getAttendeesList).
     */
    private void search(String word) {
        ArrayList<Attendee> list = ORMAttendee.getInstance(getContext()).getAttendeesListFTSBySearchWord(word, mEventId, filterSelected);
        showList(list, word.equals(""));
    }

    /**
     * The stored-list query answers null when there are no rows; that shows as an empty list.
     */
    private void showList(ArrayList<Attendee> list, boolean isCompleteList) {
        if (list == null) {
            list = new ArrayList<>();
        }
        mAdapter.refresh(list, isCompleteList);
        if (list.size() == 0) {
            mNoResultsView.setVisibility(View.VISIBLE);
            mNoResultsView.setText(getString(R.string.no_data_available));
        } else {
            mNoResultsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.jalnono.eccore.R.menu.main, menu);

        MenuItem searchItem = menu.findItem(R.id.s_action_search);
        MenuItem filterItem = menu.findItem(R.id.s_action_filter);
        searchItem.setVisible(true);
        // The filter buttons are offered only when the caller asked for them.
        filterItem.setVisible(mShowToggleFilters);

        final ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        setTitle("attendees", mEventId, mActionBar, 1);
        setMenuIcon(mActionBar, this);

        sv = (SearchView) searchItem.getActionView();
        sv.setOnQueryTextListener(mListenerSearchQueryText);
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

        filterItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Toggles the filter bar, opening the search field with it.
                if (isFilterShown) {
                    isFilterShown = false;
                    sv.onActionViewCollapsed();
                    mAttendeefilter.setVisibility(View.GONE);
                } else {
                    isFilterShown = true;
                    mAttendeefilter.setVisibility(View.VISIBLE);
                    sv.onActionViewExpanded();
                }
                return false;
            }
        });
    }

    /**
     * The selected button gets the inverse drawable with inverse text, the others the unselected
     * drawable with third_color text.
     */
    private void resfreshButtonUX(Button button, boolean isSelected) {
        if (isSelected) {
            button.setBackground(getResources().getDrawable(R.drawable.bg_default_inverse_third_color_button_sel));
            button.setTextColor(getResources().getColor(R.color.colorTextInversePrimary));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.bg_default_inverse_third_color_button_unsel));
            button.setTextColor(getResources().getColor(R.color.third_color));
        }
    }

    // 0 = all, 1 = name, 2 = company, 3 = role
    private void selectFilterButton(int filter) {
        resfreshButtonUX(mBtnFilterAll, filter == 0);
        resfreshButtonUX(mBtnFilterName, filter == 1);
        resfreshButtonUX(mBtnFilterCompany, filter == 2);
        resfreshButtonUX(mBtnFilterRole, filter == 3);
        filterSelected = filter;
    }

    @Override
    public void onMenuClicked() {
        saveState(StaticResources.STATE_MENU);

        // As on the speakers list: this fragment goes, the action bar hides and the menu opens.
        try {
            FragmentManager fm = this.getFragmentManager();
            FragmentTransaction ftTransaction = fm.beginTransaction();
            ftTransaction.remove(this);
            ftTransaction.commit();

            AppCompatActivity act = (AppCompatActivity) this.getActivity();
            act.getSupportActionBar().hide();

            RoutingManager.getInstance().openMenuFragment(this.getFragmentManager());
        } catch (Exception ex) {
            Utils.printMessage(ex.getMessage());
        }
    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        RoutingManager.getInstance().openLoginFragmentFromFavs(this.getFragmentManager(), mEventId, "FavsAttendees.TAG");
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {

    }

    @Override
    public void onResponse(Object response, int requestCode) {
        dismissProgress();
        // The attendees request (code 0) has stored the new list; the rows are read again from
        // the database, keeping an active search.
        if (response instanceof ArrayList && isAdded()) {
            search(getQuery());
        }
    }

    @Override
    public void onError(String error) {
        dismissProgress();
    }
}
