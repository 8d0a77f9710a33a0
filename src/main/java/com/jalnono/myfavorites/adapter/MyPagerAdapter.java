/*
 * Serves the favorites tabs from an ordered map of title to fragment: the keys become page titles
 * in insertion order, and getItem returns fragments from a copy of the map taken at construction.
 * destroyItem queues each page removal into one shared transaction, and finishUpdate commits it.
 * getItemPosition returns POSITION_NONE, so every data change tears down all pages and builds them
 * again.
 */
package com.jalnono.myfavorites.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.jalnono.eccore.database.ORMMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class MyPagerAdapter extends FragmentPagerAdapter {


    private LinkedHashMap<String, Fragment> mFragments;
    /**
     * Used by getItem, while getCount and getFragments still use the original map passed in.
     */
    private LinkedHashMap<String, Fragment> mFragmentsClone;
    private final FragmentManager mFragmentManager;
    private ArrayList<Fragment> fragment = new ArrayList<>();
    private ArrayList<String> title;
    private ArrayList<String> mListFragments;
    private Context mContext;
    /**
     * Collects removals across destroyItem calls until finishUpdate commits them and clears this
     * field.
     */
    private FragmentTransaction mCurTransaction = null;
    private String mEventId;
    private String attendeesLabel = "";
    private String speakerLabel = "";
    private String sponsorLabel = "";
    private String exhibitorLabel = "";

    public MyPagerAdapter(FragmentManager fm, Context mContext, LinkedHashMap<String, Fragment> fragmentHashMap, String eventID) {
        super(fm);
        this.mContext = mContext;


        title = new ArrayList<String>();

        // Retain a reference to the FragmentManager
        this.mFragmentManager = fm;
        this.mFragments = fragmentHashMap;
        // The clone is shallow: it copies the map's entries, but the same Fragment instances are
        // shared with the original.
        this.mFragmentsClone = (LinkedHashMap<String, Fragment>) mFragments.clone();
        mListFragments = new ArrayList<>();
        mEventId = eventID;


        attendeesLabel = ORMMenu.getInstance(mContext).getItemTitleWithTraslation(eventID, "attendees", mContext);
        speakerLabel = ORMMenu.getInstance(mContext).getItemTitleWithTraslation(eventID, "speakers", mContext);
        sponsorLabel = ORMMenu.getInstance(mContext).getItemTitleWithTraslation(eventID, "sponsors", mContext);
        exhibitorLabel = ORMMenu.getInstance(mContext).getItemTitleWithTraslation(eventID, "exhibitors", mContext);

        // Titles are copied in the map's insertion order, so page n gets the nth key. For example,
        // keys "A" and "B" give position 1 the title "B".
        Iterator it = mFragments.keySet().iterator();

        while (it.hasNext()) {
            title.add((String) it.next());
        }


    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the fragment, rather than detaching it, means the FragmentManager cannot
        // reattach this instance later.
        Fragment fragment = (Fragment) object;

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.remove(fragment);
    }

    /**
     * Commits the removals before the pager asks for the next pages, so a new adapter gets its
     * own fragments instead of finding the removed ones by tag.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
        super.finishUpdate(container);
    }


    @Override
    public Fragment getItem(int position) {

        String key = null;
        // Only positions 0 to 3 map to titles, using the first four keys; any other position
        // returns null.
        switch (position) {

            case 0:
                key = title.get(0);
                break;

            case 1:
                key = title.get(1);
                break;
            case 2:
                key = title.get(2);
                break;
            case 3:
                key = title.get(3);
                break;
            default:
                return null;

        }
        return mFragmentsClone.get(key);
    }

    @Override
    public int getCount() {

        // The page count comes from the original map, not from the clone used by getItem.
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title.get(position);
    }


    public LinkedHashMap<String, Fragment> getFragments() {
        return mFragments;
    }


    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes each notifyDataSetChanged destroy all
        // pages through destroyItem and recreate them through getItem.
        return POSITION_NONE;
    }

}
