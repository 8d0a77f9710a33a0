/*
 * Shows the profile screen for one event as a tabbed ViewPager, taking the event id from the
 * "eventId" argument. onCreateView finds the pager and the tab strip. onResume builds a
 * MyProfilePagerAdapter, styles the tab strip, checks the locally stored registrations of the
 * current user's attendee record, and sends a registrations request with this fragment as its
 * listener. When that request returns, onResponse repeats the check, showing the tabs and
 * unlocking the pager's second page once registrations exist. The shared app state is set to the
 * profile state in onCreate and onResume, and back to the menu state in onPause and onDetach, so
 * it follows whether this screen is in front.
 */
package com.jalnono.myprofile;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMRegistration;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.services.UserService;
import com.jalnono.main.R;
import com.jalnono.myprofile.adapter.MyProfilePagerAdapter;

public class MyProfileTabFragment extends BaseFragment implements VolleyResponseListener {

    private OnFragmentInteractionListener mListener;
    /**
     * A new adapter is built on each onResume, but mPager keeps whichever adapter it was first
     * given, so onResponse reads the adapter through mPager rather than through this field.
     */
    private MyProfilePagerAdapter pagerAdapter;
    private ViewPager mPager;
    private TabLayout tabsStrip;
    /**
     * Read from the arguments in onCreate and null when none were set; it is passed on to styling,
     * the database lookups, analytics and the registrations request.
     */
    private String mEventId;

    /**
     * The id goes into the arguments Bundle under the same "eventId" key that onCreate reads, so
     * it is still there when the system recreates the fragment.
     */
    public static MyProfileTabFragment newInstance(String eventId) {
        MyProfileTabFragment fragment = new MyProfileTabFragment();
        Bundle args = new Bundle();
        args.putString("eventId", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    public MyProfileTabFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener interface leaves mListener null instead of
        // causing a failed cast.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            mListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEventId = getArguments().getString("eventId");
        }

        // Marks the app state as profile while this fragment is shown. onPause and onDetach set it
        // back to the menu state, and onResume marks it again.
        saveState(StaticResources.STATE_MYPROFILE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myprofile_withtabs, container, false);

        // The views are only looked up here, so onResume and onResponse depend on onCreateView
        // having run before them.
        mPager =  (ViewPager) view.findViewById(R.id.my_profile_view_pager);
        tabsStrip = (TabLayout) view.findViewById(R.id.tabs);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        saveState(StaticResources.STATE_MENU);
        mListener = null;
    }

    @Override
    public void onError(String errorMessage) {
        // A failed request only closes the progress indicator, and the tab visibility stays as
        // onResume left it.
        dismissProgress();
    }

    @Override
    public void onPause() {
        saveState(StaticResources.STATE_MENU);
        super.onPause();
    }

    @Override
    public void onResponse(Object response, int serviceCode) {
        // Only service code 23 is handled, and replies with any other code change nothing.
        switch (serviceCode) {
            // response to the "my registrations" request
            case 23: {
                // With an empty user id neither branch runs, so the tab strip keeps its current
                // visibility.
                String userId = ORMUser.getInstance(getContext()).getUserId(getContext());
                if (!userId.equals("")) {
                    String attendeeId = ORMAttendee.getInstance(getContext()).getAttendeeId(userId, mEventId);
                    // the tabs are only shown when the attendee has registrations
                    if (ORMRegistration.getInstance(getContext()).getRegistrationList(attendeeId).size() > 0) {
                        tabsStrip.setVisibility(View.VISIBLE);
                        // A pager locked on resume (no registrations stored yet) gets its second page.
                        if (mPager.getAdapter().getCount() == 1) {
                            ((MyProfilePagerAdapter) mPager.getAdapter()).setPagerLocked(false);
                            // notifyDataSetChanged makes the pager read the page count again after
                            // the lock is lifted.
                            mPager.getAdapter().notifyDataSetChanged();
                        }
                    }
                    else
                        tabsStrip.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        saveState(StaticResources.STATE_MYPROFILE);
        // The adapter starts unlocked and is locked further down only when no registrations are
        // stored for the attendee.
        pagerAdapter = new MyProfilePagerAdapter(getFragmentManager(), getContext(), false);
        tabsStrip.setupWithViewPager(mPager);

        // The selection indicator takes the primary colour configured for this event.
        tabsStrip.setSelectedTabIndicatorColor(Styles.getInstance().getPrimaryColor(mEventId));

        /**
         * set after the tabsStrip has been layout
         */
        tabsStrip.post(new Runnable() {
            @Override
            public void run() {
                // The strip is measured only after layout, which is why this runs in a posted
                // Runnable, since an earlier getWidth would still return 0. Both branches use
                // scrollable mode, and only a strip narrower than the screen, for example 600 px
                // wide on a 1080 px display, is centered as well.
                int width = tabsStrip.getWidth();
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                if (width < metrics.widthPixels) {
                    tabsStrip.setTabMode(TabLayout.MODE_SCROLLABLE);
                    tabsStrip.setTabGravity(TabLayout.GRAVITY_CENTER);
                } else {
                    tabsStrip.setTabMode(TabLayout.MODE_SCROLLABLE);
                }

            }
        });

        String userId = ORMUser.getInstance(getContext()).getUserId(getContext());
        // onResponse repeats this same check after the network refresh, and with no stored user
        // the visibility is left unchanged here too.
        if (!userId.equals("")) {
            String attendeeId = ORMAttendee.getInstance(getContext()).getAttendeeId(userId, mEventId);
            if (ORMRegistration.getInstance(getContext()).getRegistrationList(attendeeId).size() > 0) {
                tabsStrip.setVisibility(View.VISIBLE);
            }
            else {
                tabsStrip.setVisibility(View.GONE);
                // onResponse lifts this lock once the refreshed registration list is no longer
                // empty.
                pagerAdapter.setPagerLocked(true);
            }
        }
        // ViewPager clamps a negative index to 0, so this selects the first page.
        mPager.setCurrentItem(-1);
        hideActionbar(false);

        setFirebaseAnalitycs(mEventId, "");

        mPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        MyProfilePagerAdapter adapter = (MyProfilePagerAdapter) mPager.getAdapter();
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        MyProfilePagerAdapter adapter = (MyProfilePagerAdapter) mPager.getAdapter();
                    }

                    @Override
                    public void onPageSelected(int position) {
                        MyProfilePagerAdapter adapter = (MyProfilePagerAdapter) mPager.getAdapter();
                        switch (position){
                            case 0:{
                                MyProfileFragment frag = (MyProfileFragment) adapter.getItem(position);
                                break;
                            }
                            case 1:{
                                MyRegistrationFragment frag = (MyRegistrationFragment) adapter.getItem(position);
                                break;
                            }
                        }
                    }
                }
        );

        // The event id is handed to the adapter before it may be attached to the pager.
        pagerAdapter.setEventId(mEventId, getContext());
        if(mPager.getAdapter() == null) {
            mPager.setAdapter(pagerAdapter);
        }

        //Request the user's registrations to update info
        CustomStringRequestContext req =
                UserService.getMyRegistrationRequest(getContext(), this, mEventId, false);
        // getMyRegistrationRequest may return null, and then nothing is queued. Otherwise the
        // reply arrives in onResponse on this fragment.
        if (req != null) {
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(req);
        }

        super.onResume();
    }

    public interface OnFragmentInteractionListener {}
}
