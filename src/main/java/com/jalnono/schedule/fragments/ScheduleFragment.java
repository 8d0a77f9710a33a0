package com.jalnono.schedule.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.interfaces.IRefreshFilterBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Days;
import com.jalnono.eccore.model.SponsorCategory;
import com.jalnono.eccore.model.Stream;
import com.jalnono.eccore.services.DaysService;
import com.jalnono.eccore.services.RoomService;
import com.jalnono.eccore.services.SessionsService;
import com.jalnono.eccore.services.StreamService;
import com.jalnono.main.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The agenda of one event: one tab per day of the event (DatabaseHandler.getDaysbyEventId), each
 * a SchedulePageFragment, and the stream filter in force shown above the tabs. A stream chosen on
 * one day's filter reaches this fragment as that page's title listener, which shows it and
 * applies it to every day. The event's days, sessions, streams and rooms are refreshed from the
 * backend when their cache is due.
 */
public class ScheduleFragment extends BaseFragment implements IRefreshFilterBack, VolleyResponseListener {

    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");

    private ViewPager mPager;
    private TabLayout tabsStrip;
    private TextView mFilterTitle;
    private TextView mNoResults;
    private SchedulePagerAdapter pagerAdapter;

    private String mEventId;
    private ArrayList<Days> mDays = new ArrayList<>();

    public ScheduleFragment() {
        // Required empty public constructor
    }

    public static ScheduleFragment newInstance(String eventId) {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
            setFirebaseAnalitycs(mEventId, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        mPager = (ViewPager) view.findViewById(R.id.schedule_view_pager);
        tabsStrip = (TabLayout) view.findViewById(R.id.schedule_tabs);
        mFilterTitle = (TextView) view.findViewById(R.id.schedule_filter_title);
        mNoResults = (TextView) view.findViewById(R.id.schedule_noresults);
        tabsStrip.setSelectedTabIndicatorColor(Styles.getInstance().getPrimaryColor(mEventId));
        tabsStrip.setTabMode(TabLayout.MODE_SCROLLABLE);
        hideActionbar(false);

        // The pages are children of this fragment, so leaving the agenda removes them too.
        pagerAdapter = new SchedulePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(pagerAdapter);
        tabsStrip.setupWithViewPager(mPager);
        loadDays();
        mPager.setCurrentItem(getTodayPosition(), false);

        showFilterTitle(getDatabaseHandler(getContext()).getStreamsbyStreamId(getStreamFilterId()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // As PonentsFragment does, the agenda tables are refreshed when their cache is due; a
        // request is null when it is not.
        if (Utils.isOnline(getContext())) {
            queue(DaysService.getCachedRequest(getContext(), this, mEventId));
            queue(StreamService.getCachedRequest(getContext(), this, mEventId));
            queue(RoomService.getCachedRequest(getContext(), this, mEventId));
            queue(SessionsService.getCachedRequest(getContext(), this, mEventId));
        }
    }

    private void queue(CustomJsonArrayRequestContext request) {
        if (request != null)
            VolleyConnector.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Reads the event's days from the database into the pager.
     */
    private void loadDays() {
        mDays = getDatabaseHandler(getContext()).getDaysbyEventId(mEventId);
        pagerAdapter.notifyDataSetChanged();
        mNoResults.setVisibility(mDays.isEmpty() ? View.VISIBLE : View.GONE);
        tabsStrip.setVisibility(mDays.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The tab of today when the event is on today, else the first day.
     */
    private int getTodayPosition() {
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < mDays.size(); i++) {
            int[] date = getDate(mDays.get(i));
            if (date != null && date[0] == now.get(Calendar.YEAR) && date[1] == now.get(Calendar.MONTH) + 1
                    && date[2] == now.get(Calendar.DAY_OF_MONTH)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * {year, month 1-12, day} of the day, read from its day field or else its opening, or null.
     */
    public static int[] getDate(Days day) {
        for (String text : new String[]{day.getDay(), day.getOpening()}) {
            if (text != null) {
                Matcher m = DATE.matcher(text);
                if (m.find()) {
                    return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
                }
            }
        }
        return null;
    }

    /**
     * "Mon 12 May" in the app's language, or the day as stored when it holds no date.
     */
    public static String getDayTitle(Context context, Days day) {
        int[] date = getDate(day);
        if (date == null) {
            return day.getDay() != null ? day.getDay() : "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date[0], date[1] - 1, date[2]);
        Locale locale = new Locale(Utils.getISOLanguage(context));
        return new SimpleDateFormat("EEE d MMM", locale).format(calendar.getTime());
    }

    /**
     * Shows the stream filter in force on the stream's colour; no stream hides the line.
     */
    private void showFilterTitle(Stream stream) {
        if (mFilterTitle == null) {
            return;
        }
        if (stream == null) {
            mFilterTitle.setVisibility(View.GONE);
            return;
        }
        mFilterTitle.setText(getString(R.string.schedule_filter_title, stream.getName()));
        int color = Styles.getInstance().getPrimaryColor(mEventId);
        try {
            color = Color.parseColor(stream.getColor());
        } catch (RuntimeException e) {
            Utils.printMessage(e.getMessage());
        }
        mFilterTitle.setBackgroundColor(color);
        mFilterTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Told by a day page once the user picked a stream (null for all): the choice is shown and
     * every day page is reloaded with it.
     */
    @Override
    public void onRefreshRequest(Stream stream) {
        showFilterTitle(stream);
        String streamId = stream == null ? "" : stream.getId();
        for (SchedulePageFragment page : pagerAdapter.getPages()) {
            page.refreshAdapter(getActivity(), streamId);
        }
    }

    @Override
    public void onRefreshRequest(SponsorCategory category) {

    }

    @Override
    public void onResponse(Object response, int requestCode) {
        if (!isAdded()) {
            return;
        }
        // 19 days: the tabs are rebuilt. 13 sessions, 15 streams, 12 rooms: the pages reload;
        // the first streams also bring the page's filter icon, so its menu is rebuilt.
        if (requestCode == 19) {
            loadDays();
        } else if (requestCode == 13 || requestCode == 15 || requestCode == 12) {
            if (requestCode == 15)
                getActivity().invalidateOptionsMenu();
            for (SchedulePageFragment page : pagerAdapter.getPages()) {
                page.refreshAdapter(getActivity(), getStreamFilterId());
            }
        }
    }

    @Override
    public void onError(String error) {
        Utils.printMessage(error);
    }

    /**
     * One SchedulePageFragment per day. Each page gets this fragment as its title listener
     * whether it is new or restored by the fragment manager.
     */
    private class SchedulePagerAdapter extends FragmentPagerAdapter {

        private final HashMap<Integer, SchedulePageFragment> pages = new HashMap<>();

        SchedulePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return SchedulePageFragment.newInstance(mDays.get(position).getId(), mEventId);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SchedulePageFragment page = (SchedulePageFragment) super.instantiateItem(container, position);
            page.setListenerFilterTitleRefresh(ScheduleFragment.this);
            pages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pages.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Pages are told apart by their day, so a changed list of days never reuses the page of
         * another day.
         */
        @Override
        public long getItemId(int position) {
            return mDays.get(position).getId().hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mDays.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getDayTitle(getContext(), mDays.get(position));
        }

        ArrayList<SchedulePageFragment> getPages() {
            return new ArrayList<>(pages.values());
        }
    }
}
