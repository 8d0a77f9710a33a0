/*
 * Supplies a two-page profile pager: page 0 is the profile fragment and page 1 the registration
 * fragment, each created for the stored event id. Titles come from string resources in the same
 * order as the pages. While the lock flag is set, the pager shows only the profile page. Every
 * item reports POSITION_NONE, so the pager recreates its pages when notified of a data change.
 */
package com.jalnono.myprofile.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.jalnono.eccore.R;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.myprofile.MyProfileFragment;
import com.jalnono.myprofile.MyRegistrationFragment;

import java.util.ArrayList;

/**
 * Adaptador del pager del perfil
 *
 */
public class MyProfilePagerAdapter extends FragmentStatePagerAdapter {

    /** Lista de fragments*/
    private ArrayList<Fragment> fragment = new ArrayList<Fragment>();
    /** Lista de titulos*/
    private ArrayList<String> title;
    /** Evento seleccionado*/
    private String mEventId;
    /** Lock del pager*/
    private boolean locked;

    /**
     * Kept so destroyItem can queue fragment removals itself; the transaction is created lazily on
     * the first destroy and then reused for later ones.
     */
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;

    /**
     * Constructor del adaptador
     * @param fm Inicialización del fragment manager
     * @param context
     * @param isLocked
     */
    public MyProfilePagerAdapter(FragmentManager fm, Context context, Boolean isLocked) {
        super(fm);

        // Read by getCount, so the lock decides whether the registration tab exists at all.
        locked = isLocked;
        title = new ArrayList<>();

        // Title order must match the switch in getItem: index 0 is the profile tab and index 1 the
        // registration tab.
        title.add(context.getString(R.string.TAB_MYPROFILE_MYPROFILE));
        title.add(context.getString(R.string.TAB_MYPROFILE_MYREGISTRATION));

        mFragmentManager = fm;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Starts a transaction only when none is pending, so several destroyed pages share one
        // transaction.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.remove(fragment);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        int pageCount = 0;
        // For example, locked gives 1 page and unlocked gives title.size(), which is 2.
        if(locked) pageCount = 1;
        else pageCount=title.size();
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return MyProfileFragment.newInstance(mEventId);

            case 1:
                return MyRegistrationFragment.newInstance(mEventId);

            // Positions past 1 fall back to a profile page rather than failing.
            default:
                return MyProfileFragment.newInstance(mEventId);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every existing page as changed, so a data-set change drops and rebuilds all
        // fragments through getItem.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title.get(position);
    }

    /**
     * Metodo para configurar el eventId
     * @param id
     */
    public void setEventId(String id, Context context) {
        // The new id reaches only fragments created by later getItem calls; pages already built
        // keep the id they were made with.
        mEventId = id;
        ORMUser.getInstance(context).getUserId(context);
    }

    /**
     * Metodo para gestionar el lock del pager
     * @param isLocked
     */
    public void setPagerLocked(Boolean isLocked) {
        // Takes effect the next time the pager asks getCount, typically after a data-set change
        // notification.
        locked = isLocked;
    }
}
