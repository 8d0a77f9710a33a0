/*
 * Lists the current user's registrations for one event in a ListView backed by
 * MyRegistrationListAdapter. The data arrives by several paths. When online, serviceCall queues
 * network requests, first loading the attendees if the user is not yet an attendee of the event.
 * When offline, it reads the local database. onResume refills the list straight from the database
 * when the user is already an attendee. Registration lists returned over the network reach
 * onResponse, which pushes them into the adapter and closes the progress dialog. The options menu
 * hides search and filter, and the menu icon leads back to the main activity's menu state.
 */
package com.jalnono.myprofile;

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
import android.widget.ListView;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMRegistration;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Registration;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.AttendeesService;
import com.jalnono.eccore.services.UserService;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.myprofile.adapter.MyRegistrationListAdapter;

import java.util.ArrayList;

public class MyRegistrationFragment  extends BaseFragment implements IMenuIconActionBar, IRefreshBack, VolleyResponseListener {

    public static final String TAG = "MyRegistrationFragment";

    private OnFragmentInteractionListener mListener;
    private String mEventId;
    /**
     * A reused list that onResume clears and refills from the database before handing it to the
     * adapter.
     */
    private ArrayList<Registration> mRegistrationList;
    private ListView mListview;
    /**
     * serviceCall runs from onCreate, before any view exists. So serviceCall, onResponse and
     * onResume each create an adapter when this is still null, and onCreateView then replaces it
     * with the one set on the ListView.
     */
    private MyRegistrationListAdapter mAdapter;

    /**
     * <p>Create a new instance of MyRegistrationFragment
     *
     * <p>The event identifier is stored in the arguments Bundle of the fragment
     *
     * @param aIdEvent event identifier to look for.
     * @return A new instance of fragment MyRegistrationFragment.
     */
    public static MyRegistrationFragment newInstance(String aIdEvent) {
        MyRegistrationFragment fragment = new MyRegistrationFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back from the arguments.
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, aIdEvent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes one of three routes. Online with the user already an attendee, it sends a single
     * registrations request. Online otherwise, it sends an attendees request whose reply triggers
     * the registrations request. Offline, it puts the stored registrations of the user's attendee
     * record straight into the adapter.
     */
    private void serviceCall(String eventId){
        final User user = ORMUser.getInstance(getContext()).getUser();

        if (Utils.isOnline(getContext())) {

            if(user != null && ORMAttendee.getInstance(getContext()).isUserAttendee(user.getId(), eventId)) {
                CustomStringRequestContext req =
                        UserService.getMyRegistrationRequest(getContext(), this, eventId, false);

                if (req != null) {
                    VolleyConnector.getInstance(getContext()).getRequestQueue().add(req);
                }
            }
            else{
                showProgress(getString(R.string.please_wait),getString(R.string.retrieving_info));
                // load the attendees first, then request the registrations
                VolleyConnector.getInstance(getContext()).getRequestQueue().add(
                        AttendeesService.getAttRequest(getContext(), new VolleyResponseListener() {
                            @Override
                            public void onError(String errorMessage) {
                                dismissProgress();
                            }

                            @Override
                            public void onResponse(Object response, int serviceCode) {

                                // The dialog from the attendees step is closed and opened again
                                // for the registrations step, which onResponse or onError on this
                                // fragment then closes.
                                dismissProgress();
                                showProgress(getString(R.string.please_wait),getString(R.string.retrieving_info));

                                String attId = user != null ? ORMAttendee.getInstance(getContext()).getAttendeeId(user.getId(), eventId) : "";

                                CustomStringRequestContext req =
                                        UserService.getMyRegistrationRequest(getContext(), MyRegistrationFragment.this, eventId, false);

                                if (req != null) {
                                    VolleyConnector.getInstance(getContext()).getRequestQueue().add(req);
                                }

                            }
                        }, eventId)
                );
            }
            // Both online routes end with a progress dialog that the reply handlers dismiss.
            showProgress(getString(R.string.please_wait),getString(R.string.retrieving_info));
        }
        else {

                // Without a stored user, the database lookup uses an empty attendee id.
                String attId = user != null ? ORMAttendee.getInstance(getContext()).getAttendeeId(user.getId(), eventId) : "";
                ArrayList<Registration> registrations = ORMRegistration.getInstance(getContext()).getRegistrationList(attId);

                if (mAdapter == null) {
                    mAdapter = new MyRegistrationListAdapter(getActivity(), mEventId, this);
                }

                mAdapter.refresh(registrations);

        }

    }

    public MyRegistrationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * <p>Called after attach and before the views are created: reads the event identifier
     * from the arguments and starts loading the registrations.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideActionbar(false);
        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
        }

        this.setActionBarStyle(mEventId, getContext());
        // Called before onCreateView, so the offline path or an early reply may create a temporary
        // adapter.
        serviceCall(mEventId);

    }

    /**
     * <p>Create options menu on custom layout
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        // This screen reuses the shared main menu but hides its search and filter items.
        // setMenuIcon receives this fragment as the IMenuIconActionBar whose onMenuClicked handles
        // the icon.
        inflater.inflate(com.jalnono.eccore.R.menu.main, menu);

        LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MenuItem searchItem, filterItem;
        searchItem = menu.findItem(R.id.s_action_search);
        filterItem = menu.findItem(R.id.s_action_filter);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        setMenuIcon(actionBar,this);
        searchItem.setVisible(false);
        filterItem.setVisible(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myregistration, container, false);
        hideActionbar(false);

        mListview = (ListView)view.findViewById(R.id.myregistration_list);
        // Always replaces any adapter built earlier by serviceCall or onResponse, because only
        // this one is attached to the ListView.
        mAdapter = new MyRegistrationListAdapter(getActivity(), mEventId, this);
        mListview.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onError(String errorMessage) {
        dismissProgress();
    }

    @Override
    public void onMenuClicked() {
        // Records the menu state first, then asks RoutingManager to open the main activity in that
        // same state.
        saveState(StaticResources.STATE_MENU);
        RoutingManager.getInstance().openMainActivityAndMenu(getContext(), StaticResources.STATE_MENU);

    }

    @Override
    public void onRefreshRequest() {

    }

    @Override
    public void onResponse(Object response, int serviceCode) {

        // Every reply closes the dialog, and serviceCode is not inspected. Only an ArrayList
        // response refreshes the list, and the unchecked cast assumes it holds Registration
        // objects.
        dismissProgress();

        if (response instanceof ArrayList) {

            if (mAdapter == null) {
                mAdapter = new MyRegistrationListAdapter(getActivity(), mEventId, this);
            }
            mAdapter.refresh((ArrayList<Registration>) response);

        }

    }

    @Override
    public void onResume() {

        final User user = ORMUser.getInstance(getContext()).getUser();
        // A user who is already an attendee gets the stored list at once. Otherwise serviceCall
        // runs again, which may first fetch the attendees from the network.
        if (user != null && ORMAttendee.getInstance(getContext()).isUserAttendee(user.getId(), mEventId)) {

            String attId = ORMAttendee.getInstance(getContext()).getAttendeeId(user.getId(), mEventId);

            // Every resume refills the list from the local database; a network reply refreshes
            // it again when it arrives.
            if (mRegistrationList == null) {
                mRegistrationList = new ArrayList<Registration>();
            }
            mRegistrationList.clear();
            mRegistrationList.addAll(ORMRegistration.getInstance(getContext()).getRegistrationList(attId));
            if (mAdapter != null) {
                mAdapter.refresh(mRegistrationList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter = new MyRegistrationListAdapter(getContext(), mEventId, this);
            }
            // Runs after both branches, so an adapter built in the else branch also receives the
            // list.
            mAdapter.refresh(mRegistrationList);

        } else {
            serviceCall(mEventId);
        }
        super.onResume();

    }

    public interface OnFragmentInteractionListener {}

}
