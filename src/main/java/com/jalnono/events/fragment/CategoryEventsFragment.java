/*
 * Shows the list of event categories. onCreateView builds the list and adapter and then calls
 * serviceCall with the event ids from ORMConfig. When online, two Volley requests report back
 * through onResponse, which rereads the categories from ORMevents into the adapter. When offline,
 * the stored categories are shown at once. Tapping a row opens the events fragment for that
 * category's id. The options menu hides search and filter, and the filter item carries a logout
 * handler.
 */
package com.jalnono.events.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMInfo;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.database.ORMevents;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.manager.FirebaseManager;
import com.jalnono.eccore.manager.FirebaseMessagingManager;
import com.jalnono.eccore.model.EventCategory;
import com.jalnono.eccore.services.EventsService;
import com.jalnono.events.fragment.adapter.CategoryEventsListAdapter;
import com.jalnono.main.MainApplication;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

public class CategoryEventsFragment extends BaseFragment implements VolleyResponseListener {

    /**
     * Log tag for the messages written in onCreateView.
     */
    public final static String TAG = "CategoryEventsFragment";
    private DatabaseHandler mDatabaseHandler;

    private OnFragmentInteractionListener mListener;
    private CategoryEventsListAdapter mAdapter;
    private ListView mListView;
    /**
     * Starts as an empty list, so the offline branch of serviceCall normally clears and refills
     * this same instance.
     */
    private ArrayList<EventCategory> mEventsCategoryList = new ArrayList<>();
    /**
     * Set to this in onCreate, which runs before onCreateView calls serviceCall. The requests are
     * therefore never queued with a null listener.
     */
    private VolleyResponseListener listener;
    private MenuItem menuFilterItem;

    public CategoryEventsFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    public static CategoryEventsFragment newInstance() {
        CategoryEventsFragment fragment = new CategoryEventsFragment();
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
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        listener = this;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MenuItem item = menu.findItem(R.id.s_action_search);
        menuFilterItem = menu.findItem(R.id.s_action_filter);

        // The search item is hidden, although its SearchView still gets listeners below.
        item.setVisible(false);

        hideMenuIcon(((AppCompatActivity) getActivity()).getSupportActionBar());

        // Hidden as well. The icon is tinted through Styles with the same "-1" argument that
        // setActionBarStyle gets.
        menuFilterItem.setVisible(false);
        menuFilterItem.setIcon(Styles.getInstance().getDrawableBarTintColorEvent(getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_filter_list_black_24dp), "-1", getActivity()));

        // Logs the current user out and returns to the home screen
        menuFilterItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Acts only when ORMUser holds a user. It unsubscribes from the "user_" topic for
                // that user's id first, then logs out through the database handler.
                if (ORMUser.getInstance(getContext()).getUser() != null) {
                    FirebaseMessagingManager.getInstance().unSubscribreToTopic("user_" + getDatabaseHandler(getContext()).getUser().getId(), getActivity());
                    getDatabaseHandler(getContext()).dologout(getActivity(), MainApplication.getCurrent().isMultievent());

                    FirebaseManager.getInstance().signOut();
                    // Ends the current Firebase session and then signs in anonymously.
                    FirebaseManager.getInstance().SignAnonymouslyWithOutUser();

                    // Clears the stored current event by writing an empty id.
                    ORMInfo.getInstance(getContext()).inserEventActual("");


                    RoutingManager.getInstance().openMainActivityAndLogin(getActivity(), 1);
                    Utils.exportDatabase(getContext());

                    // Sends a HOME intent and finishes the activity after routing to the main
                    // activity and login.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
                // Returning false leaves the click unconsumed, both after logging out and when no
                // user exists.
                return false;
            }
        });

        SearchView sv = (SearchView) item.getActionView();
        // Both callbacks return false. On submit the SearchView keeps its default handling, and
        // typing only logs nothing and changes nothing.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Utils.printMessage("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_events, container, false);

        mListView = (ListView) view.findViewById(R.id.events_list);
        // Built from the inflater's context when the view is created, so the handler exists only
        // once onCreateView has run.
        mDatabaseHandler = new DatabaseHandler(inflater.getContext());
        mAdapter = new CategoryEventsListAdapter(getContext());
        mListView.setAdapter(mAdapter);

        // Runs on every view creation, not only once.
        Utils.exportDatabase(getActivity());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Looks the item up through the adapter attached to the clicked list, then passes
                // only its id to RoutingManager.
                EventCategory category = ((CategoryEventsListAdapter) parent.getAdapter()).getItem(position);
                RoutingManager.getInstance().openEventsFragment(getFragmentManager(), category.getId(), getActivity());
            }

        });


        try {
            // Both lookup failures are only logged, so view creation carries on to the service
            // call.
            Bundle aBundle = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.printMessageLog(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Utils.printMessageLog(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        //Call to services
        serviceCall(ORMConfig.getInstance(getContext()).getEventList());
        // Uses the same "-1" argument as the filter icon tint.
        setActionBarStyle("-1");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the listener so the detached activity is not held.
        mListener = null;
    }


    /**
     * Online, this shows progress and queues the events request with the ids joined by
     * Utils.getFormattedString and the categories request; onResponse shows the categories each
     * time one answers. Offline, it shows the stored categories, or an alert when none are stored.
     */
    private void serviceCall(ArrayList<String> eventIds) {


        if (Utils.isOnline(getContext())) {
            showProgress(getString(R.string.please_wait), getString(R.string.retrieving_info));
            // The two requests run independently and may answer in either order. Each ArrayList
            // answer refreshes the adapter again.
            VolleyConnector.getInstance(getContext()).getRequestQueue()
                    .add(EventsService.getEventListByIdRequest(getActivity(), listener, Utils.getFormattedString(eventIds)));
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(EventsService.getEventCategoryListRequest(getActivity(), listener));
        } else {

            // Offline path. With 3 stored categories, the list is cleared, filled with those 3 and
            // handed to the adapter. With 0, an alert is shown instead.
            ArrayList<EventCategory> storedCategories = ORMevents.getInstance(getContext()).getEventCategoryList();

            if (storedCategories.size() > 0) {
                // mEventsCategoryList is initialized at declaration, so the else branch runs only
                // if the field was set to null elsewhere.
                if (mEventsCategoryList != null) {
                    mEventsCategoryList.clear();
                } else {
                    mEventsCategoryList = new ArrayList<EventCategory>();
                }
                mEventsCategoryList.addAll(storedCategories);
                // serviceCall is normally called after onCreateView has created mAdapter, so this
                // fallback covers only a missing adapter.
                if (mAdapter == null)
                    mAdapter = new CategoryEventsListAdapter(getContext());

                mAdapter.refresh(mEventsCategoryList);


            } else {
                Utils.showAlert(getString(R.string.error_no_connection), getActivity());
            }
        }


    }


    @Override
    public void onResponse(Object response, int requestType) {
        // An ArrayList response (events or categories, both type 6) means ORMevents is updated, so
        // the adapter rereads the categories from there. Progress is dismissed only in this
        // branch; a Menu response opens the menu instead. Other types are ignored.
        if (response instanceof ArrayList){
            dismissProgress();
            mAdapter.refresh(ORMevents.getInstance(getContext()).getEventCategoryList());
        }else if (response instanceof com.jalnono.eccore.model.Menu){
            RoutingManager.getInstance().openMenuFragment(getFragmentManager(), true);
        }
    }

    @Override
    public void onError(String error) {
        // Only the progress indicator is dismissed. The list keeps whatever it showed before.
        dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Declares no methods. mListener of this type is only cleared in onDetach.
     */
    public interface OnFragmentInteractionListener {
    }
}
