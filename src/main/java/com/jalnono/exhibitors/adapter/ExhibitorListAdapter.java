/*
 * Shows one row per exhibitor of an event, with two text lines, a photo loaded through Glide, a
 * notes marker and a favourite toggle. The constructor loads the ids of exhibitors with notes and
 * the user's status for the event. refresh replaces the exhibitor list and reloads the favourite
 * and notes ids, and getView reads those id lists while binding each recycled row through a
 * PonentsHolder. Tapping the favourite icon changes the local id list and the icon right away,
 * then hands the change to FavoriteManager with this adapter as its response and registration
 * listener.
 */
package com.jalnono.exhibitors.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.eccore.base.BaseEcAdapter;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.ecstaticresources.BrandingResources;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

/**
 * The Class ExhibitorListAdapter.
 */
public class ExhibitorListAdapter extends BaseEcAdapter implements IUserRegistrationBack, VolleyResponseListenerLike {

    /**
     * The m exhibitor list.
     */
    ArrayList<Exhibitor> exhibitorsList = new ArrayList<Exhibitor>();
    /**
     * Ids of exhibitors that have notes; getView shows the notes icon for a row when its id is in
     * this list.
     */
    ArrayList<String> hasNotes = new ArrayList<String>();
    /**
     * Read again for every row, from the event privileges.
     */
    boolean hasfavs;
    /**
     * The m inflater.
     */
    private LayoutInflater mInflater;

    /**
     * The database.
     */
    private DatabaseHandler database;

    /**
     * The listener.
     */
    private VolleyResponseListenerLike listener;

    /**
     * The listener user back.
     */
    private IUserRegistrationBack mListenerUserBack;

    /**
     * The m favs.
     */
    ArrayList<String> mFavExhibitors = new ArrayList<String>();

    /**
     * The m event id.
     */
    private String mEventID = "";

    /**
     * The m with background.
     */
    private boolean mWithBackground;
    /**
     * The m context.
     */
    private Context mContext;

    /**
     * Instantiates a new exhibitor list adapter.
     *
     * @param context the context
     * @param eventId the event id
     * @param withBackground whether items get a background
     */
    public ExhibitorListAdapter(Context context, String eventId, boolean withBackground) {

        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mEventID = eventId;
        database = new DatabaseHandler(mContext);
        hasNotes.addAll(ORMNotes.getInstance(mContext).getResourcesWithNotes("exhibitor"));
        listener = this;
        // The adapter itself answers both the favourite responses and the registration requests,
        // in the local field and in the inherited one.
        mListenerUserBack = mListenerUserback = this;
        mWithBackground = withBackground;
        // Stores the user's status for this event in the inherited status field.
        status = ORMUser.getInstance(mContext).statusOfUserForThisEvent(mEventID, mContext);

    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return exhibitorsList.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Exhibitor getItem(int position) {
        return exhibitorsList.get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return exhibitorsList.get(position).hashCode();

    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Exhibitor exhibitor = getItem(position);

        PonentsHolder holder = null;

        // Reuses a recycled row only if its tag is a PonentsHolder; otherwise it inflates a new
        // row and caches its child views in a new holder.
        if (convertView != null && (convertView.getTag() instanceof PonentsHolder)) {
            holder = (PonentsHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_exhibitor_view, null);
            holder = new PonentsHolder();

            holder.image = (CustomImageView) convertView.findViewById(R.id.item_image);
            holder.text1 = (TextView) convertView.findViewById(R.id.item_text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.item_text2);
            holder.text3 = (TextView) convertView.findViewById(R.id.item_text3);
            holder.favourite = (CustomImageView) convertView.findViewById(R.id.item_favourite);
            holder.hasNotes = (CustomImageView) convertView.findViewById(R.id.item_has_notes);

            convertView.setTag(holder);
        }
        // Tags the favourite view with this row's exhibitor, so a click on a recycled row reads
        // the exhibitor bound at the time of the click.
        holder.favourite.setTag(exhibitor);
        hasfavs = getEventPrivileges(mEventID, mContext).getFavs();

        if (mWithBackground) {
            convertView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_default_inverse_third_color_button_unsel));

        }

        // The notes icon is set on every bind, and its visibility depends only on the hasNotes
        // ids.
        holder.hasNotes.setImageDrawable(mContext.getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_description_black_24dp), mEventID);
        if (hasNotes.contains(exhibitor.getId()))
            holder.hasNotes.setVisibility(View.VISIBLE);
        else
            holder.hasNotes.setVisibility(View.GONE);

        // The favourite icon is hidden when the event's privileges disable favourites.
        if (!hasfavs) {
            holder.favourite.setVisibility(View.GONE);
        } else {
            holder.favourite.setVisibility(View.VISIBLE);
        }
        holder.favourite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Exhibitor exhibitorTemp = (Exhibitor) v.getTag();
                CustomImageView imageView = (CustomImageView) v;

                // The toggle happens only when isUserAllowed passes. The icon and mFavExhibitors
                // change before FavoriteManager is called, so the row shows the new state at once.
                if (isUserAllowed(v.getContext())) {
                    if (mFavExhibitors.contains(exhibitorTemp.getId())) {
                        imageView.setImageDrawable(mContext.getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_favorite_border_colorprimary_24dp), mEventID);
                        mFavExhibitors.remove(exhibitorTemp.getId());
                    } else {
                        imageView.setImageDrawable(mContext.getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_favorite_colorprimary_24dp), mEventID);
                        mFavExhibitors.add(exhibitorTemp.getId());
                    }


                    // Passes this adapter as both the response listener and the registration
                    // callback for this exhibitor id.
                    FavoriteManager.getInstance(v.getContext()).manageFavourites(mEventID, 5, exhibitorTemp.getId(), listener, mListenerUserBack, null);
                }
            }
        });

        // Chooses the filled or outline favourite icon from the current favourite ids, so recycled
        // rows do not keep the previous exhibitor's icon.
        if (mFavExhibitors.contains(exhibitor.getId())) {
            holder.favourite.setImageDrawable(mContext.getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_favorite_colorprimary_24dp), mEventID);
        } else {
            holder.favourite.setImageDrawable(mContext.getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_favorite_border_colorprimary_24dp), mEventID);
        }

        // Company and role are shown by default; when HAS_EXHIBITOR_AREA is set, name and stand
        // are shown instead.
        String text1S = exhibitor.getCompanyString();
        String text2S = exhibitor.getRoleString();

        if (BrandingResources.HAS_EXHIBITOR_AREA) {
            text1S = exhibitor.getName();
            text2S = exhibitor.getStand();

        }

        // An empty string hides the line. The strings must be non-null, because equals is called
        // on them.
        if (!text1S.equals("")) {
            holder.text1.setText(text1S);
            holder.text1.setVisibility(View.VISIBLE);
        } else {
            holder.text1.setVisibility(View.GONE);
        }

        if (!text2S.equals("")) {
            holder.text2.setText(text2S);
            holder.text2.setVisibility(View.VISIBLE);
        } else {
            holder.text2.setVisibility(View.GONE);
        }
        // The third line is hidden on every row.
        holder.text3.setVisibility(View.GONE);

        holder.text1.setMaxLines(2);
        holder.text2.setMaxLines(2);
        holder.text3.setMaxLines(2);

        // Glide loads the photo into the row image and shows the default user image, tinted for
        // the event, as the placeholder.
        Glide.with(mContext).load("" + exhibitor.getPhoto_url())
            .placeholder(Styles.getInstance().getDrawableColorEvent(mContext.getResources().getDrawable(R.drawable.img_user_default), mEventID))
                .into(holder.image);


        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see com.jalnono.eccore.interfaces.IUserRegistrationBack#onUserRegistrationRequest(android.content.Context)
     */
    @Override
    public void onUserRegistrationRequest(Context context) {
        // Opens the main activity on its login screen when FavoriteManager asks for user
        // registration.
        RoutingManager.getInstance().openMainActivityAndLogin(mContext, 1);

    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {
    }

    /*
     * (non-Javadoc)
     * @see com.jalnono.eccore.interfaces.VolleyResponseListenerLike#onError(java.lang.String)
     */
    @Override
    public void onError(String error) {

    }

    /*
     * (non-Javadoc)
     * @see com.jalnono.eccore.interfaces.VolleyResponseListenerLike#onResponse(java.lang.Object, int, java.lang.String)
     */
    @Override
    public void onResponse(Object response, int code, String itemId) {
        FavoriteManager.getInstance(mContext);

    }


    /**
     * Refresh.
     *
     * @param exhibitors the exhibitors
     */
    public void refresh(ArrayList<Exhibitor> exhibitors) {

        // A null argument leaves an empty list, so the list shows no rows.
        if (exhibitors != null) {
            if (exhibitorsList != null)
                exhibitorsList.clear();
            else
                exhibitorsList = new ArrayList<Exhibitor>();

            exhibitorsList.addAll(exhibitors);
        } else {
            exhibitorsList = new ArrayList<Exhibitor>();
        }
        hasNotes.addAll(ORMNotes.getInstance(mContext).getResourcesWithNotes("exhibitor"));
        // Reloads the favourite and notes ids from their stores, so the row icons match the new
        // list.
        refreshFav();

        notifyDataSetChanged();
    }

    /**
     * Refresh fav.
     */
    public void refreshFav() {
        if (mFavExhibitors != null) {
            mFavExhibitors.clear();
            // Replaces the local favourite ids with the ones FavoriteManager returns.
            mFavExhibitors.addAll(FavoriteManager.getInstance(mContext).getFavouriteExhibitorsAsArray());
        }
        if (hasNotes != null) {
            hasNotes.clear();
            hasNotes.addAll(ORMNotes.getInstance(mContext).getResourcesWithNotes("exhibitor"));

        }
        // Redraws the rows so the favourite and notes icons follow the reloaded ids.
        notifyDataSetChanged();
    }

    /**
     * The Class PonentsHolder.
     */
    static class PonentsHolder {

        /**
         * The image.
         */
        // items of every item. They will be references not recreated every time.
        CustomImageView image, favourite, hasNotes;

        /**
         * The text1.
         */
        TextView text1, text2, text3;
    }


}
