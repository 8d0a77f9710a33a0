/*
 * Shows one event's favourites as scrollable tabs for attendees, speakers, sponsors and
 * exhibitors, with a tab only when the event's menu settings include that section. newInstance
 * stores the event id in the arguments, and onCreate reads it back before any view work. Each
 * onResume builds a fresh title-to-fragment map, binds a new pager adapter and tab strip, and,
 * when online, queues four like requests with this fragment as listener. When a page is selected,
 * its title is matched against the same translated section titles to find the child fragment and
 * call its refresh. The host activity must implement
 * MyScheduleFragment.OnFragmentInteractionListener.
 */
package com.jalnono.myfavorites.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.main.R;
import com.jalnono.myfavorites.adapter.MyPagerAdapter;
import com.jalnono.myschedule.fragment.MyScheduleFragment;

import java.util.LinkedHashMap;

public class MyFavoritesFragment extends BaseFragment implements VolleyResponseListener {

    private ViewPager mPager;
    private TabLayout tabsStrip;

    /**
     * Held only between onAttach and onDetach; the attach check guarantees it is non-null while
     * attached.
     */
    private MyScheduleFragment.OnFragmentInteractionListener mListener;
    /**
     * Replaced on every onResume, so each resume discards the previous child fragments.
     */
    private MyPagerAdapter pagerAdapter;

    /**
     * Read from the arguments in onCreate; every ORMMenu lookup and every child fragment is keyed
     * by it.
     */
    private String mEventId;

    public MyFavoritesFragment() {
    }


    /**
     * The "eventId" key must match the one onCreate reads, because arguments survive the fragment
     * being recreated.
     */
    public static MyFavoritesFragment newInstance(String eventId) {
        MyFavoritesFragment fragment = new MyFavoritesFragment();
        Bundle args = new Bundle();
        args.putString("eventId", eventId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time rather than when the listener would first be used.
        if (context instanceof MyScheduleFragment.OnFragmentInteractionListener) {
            mListener = (MyScheduleFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEventId = getArguments().getString("eventId");
            setFirebaseAnalitycs(mEventId,"");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfavorites, container, false);
        mPager = (ViewPager) view.findViewById(R.id.my_favorites_view_pager);
        tabsStrip = (TabLayout) view.findViewById(R.id.tabs);
        // The selected-tab underline takes the event's primary colour, so mEventId must already be
        // set by onCreate.
        tabsStrip.setSelectedTabIndicatorColor(Styles.getInstance().getPrimaryColor(mEventId));
        tabsStrip.setTabMode(TabLayout.MODE_SCROLLABLE);
        mPager.setCurrentItem(-1);
        hideActionbar(false);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                MyPagerAdapter adapter = (MyPagerAdapter) mPager.getAdapter();
            }

            @Override
            public void onPageSelected(int position) {
                MyPagerAdapter adapter = (MyPagerAdapter) mPager.getAdapter();
                LinkedHashMap<String, Fragment> fragments = new LinkedHashMap<String, Fragment>();
                // The titles are recomputed on every selection and must equal the keys used in
                // onResume; if none matches, no branch runs and no page is refreshed.
                String attendees = ORMMenu.getInstance(getContext()).getItemTitleWithTraslation(mEventId, "attendees", getContext());
                String speakers = ORMMenu.getInstance(getContext()).getItemTitleWithTraslation(mEventId, "speakers", getContext());
                String sponsors = ORMMenu.getInstance(getContext()).getItemTitleWithTraslation(mEventId, "sponsors", getContext());
                String exhibitors = ORMMenu.getInstance(getContext()).getItemTitleWithTraslation(mEventId, "exhibitors", getContext());

                // The branches rely on the adapter's page titles being the translated titles used
                // as map keys. For example, if the speakers title is "Speakers" and that tab is
                // selected, the second branch finds the speakers fragment and refreshes it.
                String pageselected = adapter.getPageTitle(position).toString();

                if (pageselected.equals(attendees)){
                    // The cast depends on onResume having stored a MyFavAttendeesFragment under
                    // this title.
                    MyFavAttendeesFragment reference = (MyFavAttendeesFragment) adapter.getFragments().get(attendees);
                    reference.refresh(getActivity(),mEventId);
                }
                else if (pageselected.equals(speakers)){
                    MyFavsPonentsFragment reference = (MyFavsPonentsFragment) adapter.getFragments().get(speakers);
                    reference.refresh(getActivity(),mEventId);
                }
                else if (pageselected.equals(sponsors)){
                    MyFavSponsorsFragment reference = (MyFavSponsorsFragment) adapter.getFragments().get(sponsors);
                    reference.refresh(getActivity(),mEventId);
                }
                else if (pageselected.equals(exhibitors)){
                    MyFavsExhibitorsFragment reference = (MyFavsExhibitorsFragment) adapter.getFragments().get(exhibitors);
                    reference.refresh(getActivity(),mEventId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                MyPagerAdapter adapter = (MyPagerAdapter) mPager.getAdapter();
            }
        });


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Like responses need no handling here; each child page loads its own data.
     */
    @Override
    public void onResponse(Object response, int requestCode) {


    }

    @Override
    public void onError(String error) {
        // Closes any progress dialog shown through the base class when a like request fails.
        dismissProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        // The LinkedHashMap keeps tabs in insertion order: attendees, speakers, sponsors,
        // exhibitors. A title equal to an earlier one replaces that entry's fragment but keeps its
        // position.
        LinkedHashMap<String, Fragment> fragments = new LinkedHashMap<String, Fragment>();

        String attendees = ORMMenu.getInstance(getContext()).getItemTitleWithTraslation(mEventId, "attendees", getContext());
        String speakers = ORMMenu.getInstance(getContext()).getItemTitleWithTraslation(mEventId, "speakers", getContext());
        String sponsors = ORMMenu.getInstance(getContext()).getItemTitleWithTraslation(mEventId, "sponsors", getContext());
        String exhibitors = ORMMenu.getInstance(getContext()).getItemTitleWithTraslation(mEventId, "exhibitors", getContext());

        // Each section becomes a tab only if the event's menu includes it. If none is included,
        // the pager gets an empty map.
        if (ORMMenu.getInstance(getContext()).isAttendeesTabIncluded(mEventId)){
            fragments.put(attendees, MyFavAttendeesFragment.newInstance(mEventId));
        }
        if (ORMMenu.getInstance(getContext()).isSpeakerssTabIncluded(mEventId)){
            fragments.put(speakers, MyFavsPonentsFragment.newInstance(mEventId));
        }
        if (ORMMenu.getInstance(getContext()).isSponsorsTabIncluded(mEventId)){
            fragments.put(sponsors, MyFavSponsorsFragment.newInstance(mEventId));
        }
        if (ORMMenu.getInstance(getContext()).isExhibitorsTabIncluded(mEventId)){
            fragments.put(exhibitors, MyFavsExhibitorsFragment.newInstance(mEventId));
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new MyPagerAdapter(
                getChildFragmentManager(), getActivity(), fragments, mEventId);
        mPager.setAdapter(pagerAdapter);
        // Must follow setAdapter so the tab strip takes its tabs and titles from the new adapter.
        tabsStrip.setupWithViewPager(mPager);



        // When offline, the tabs are still built from local data; only the server refresh is
        // skipped.
        if (Utils.isOnline(getContext())){


            // Four like lists are requested, one per section, and results arrive in onResponse or
            // onError on this fragment.
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(LikeService.getAttendeeLikeRequest(getContext(),this,mEventId));
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(LikeService.getPonentsLikeRequest(getContext(),this,mEventId));
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(LikeService.getSponsorsLikeRequest(getContext(),this,mEventId));
            VolleyConnector.getInstance(getContext()).getRequestQueue().add(LikeService.getExhibitorsLikeRequest(getContext(),this,mEventId));


        }
        // The base class's onResume runs only after the pager and the requests are set up.
        super.onResume();
    }


}
