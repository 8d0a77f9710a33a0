/*
 * Adapts SessionPonent items into card rows that show the title, date, schedule, room name, stream
 * colours, a favourite toggle and a notes marker. The favourite ids and the ids with session notes
 * are loaded in the constructor. refreshFavs reloads the favourites and redraws the list. A
 * favourite click is handed to FavoriteManager.manageFavourites, with this adapter passed in as
 * the list and as the registration callback. The adapter also implements the response listener:
 * onResponse applies confirmed changes (code 1 removes, code 0 adds) and a registration request
 * opens the login flow. refresh copies a new session list in and redraws it.
 */
package com.jalnono.ponents.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseEcAdapter;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.database.ORMPrivileges;
import com.jalnono.eccore.database.ORMRooms;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.SessionPonent;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

public class SessionListAdapter extends BaseEcAdapter implements IUserRegistrationBack, VolleyResponseListenerLike {

    private Context mContext;
    private LayoutInflater mInflater;

    private DatabaseHandler database;

    ArrayList<SessionPonent> mSessionPonentList = new ArrayList<>();
    /**
     * Snapshot of the favourite session ids. It is refilled in place by refreshFavs.
     */
    ArrayList<String> mSessionFavourite = new ArrayList<>();
    /**
     * Ids with notes for the "session" resource. They are loaded only once, in the constructor.
     */
    ArrayList<String> hasNotes = new ArrayList<>();
    private String mEventId;
    VolleyResponseListenerLike mListener;
    IUserRegistrationBack mListenerUserBack;
    private SessionListAdapter mAdapter;
    private String language;

    public SessionListAdapter(final Context context, final String eventId) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        database = new DatabaseHandler(context);
        mEventId = eventId;
        // The adapter serves as its own response listener, its own registration callback and the
        // adapter reference passed to FavoriteManager.
        mListener = this;
        mSessionFavourite.addAll(FavoriteManager.getInstance(context).getFavouriteSessionAsArray());
        hasNotes.addAll(ORMNotes.getInstance(mContext).getResourcesWithNotes("session"));
        mListenerUserBack = this;
        mAdapter=this;
        notifyDataSetChanged();
        language = Utils.getISOLanguage(context);
    }

    /**
     * Unlike a plain reload, this also notifies the list, so every row redraws its heart icon.
     */
    private void refreshFavs() {
        if (mSessionFavourite != null) {
            mSessionFavourite.clear();
            mSessionFavourite.addAll(FavoriteManager.getInstance(mContext).getFavouriteSessionAsArray());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSessionPonentList.size();
    }

    @Override
    public SessionPonent getItem(int position) {
        return mSessionPonentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from SessionPonent.hashCode.
        return mSessionPonentList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        SessionPonent sessionPonent = getItem(position);
        // A new row and a new holder are made on every call. The recycled rowView passed in is not
        // reused.
        rowView = mInflater.inflate(R.layout.item_session_cardview, null);
        SessionHolder holder = new SessionHolder();
        holder.title = (TextView) rowView.findViewById(R.id.session_tittle);
        holder.date = (TextView) rowView.findViewById(R.id.session_date);
        holder.schedule = (TextView) rowView.findViewById(R.id.session_schedule);
        holder.room = (TextView) rowView.findViewById(R.id.session_room);
        holder.streamName = (TextView) rowView.findViewById(R.id.session_stream);
        holder.ponents = (TextView) rowView.findViewById(R.id.session_ponents);

        holder.favourite = (CustomImageView) rowView.findViewById(R.id.session_favourite);
        holder.stream = (RelativeLayout) rowView.findViewById(R.id.rlstream);
        holder.hasNotes = (CustomImageView) rowView.findViewById(R.id.session_hasnotes);
        holder.backgroundLayout = (RelativeLayout)rowView.findViewById(R.id.mainlayout);
        holder.main = (RelativeLayout) rowView.findViewById(R.id.main);

        holder.favourite.setTag(sessionPonent);

        rowView.setTag(holder);
        holder.main.setBackground(mContext.getResources().getDrawable(R.drawable.bg_default_inverse_third_color_button_unsel));
        // The card background is a fixed colour, whatever the event.
        holder.backgroundLayout.setBackgroundColor(Color.parseColor("#fdfdfd"));

        holder.favourite.setVisibleByPrivileges(getEventPrivileges(mEventId,mContext).getFavs());
        // The note privilege is read from ORMPrivileges directly. The fav privilege just above
        // goes through getEventPrivileges.
        holder.hasNotes.setVisibleByPrivileges(ORMPrivileges.getInstance(mContext).getPrivilegesList(mEventId).getNote());

       if (mSessionFavourite.contains(sessionPonent.getId()))
            holder.favourite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_colorprimary_24dp), mEventId );
        else
           holder.favourite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_border_colorprimary_24dp), mEventId);
       holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SessionPonent sp = (SessionPonent) v.getTag();
                // The session's own event id is passed, not the adapter's mEventId. The snapshot
                // reloads right away and again when onResponse runs.
                FavoriteManager.getInstance(v.getContext()).manageFavourites(sp.getEventId(), 0, sp.getId(), mAdapter, mListenerUserBack, null);
                refreshFavs();
            }
        });
        holder.title.setText(sessionPonent.getTitle());
        holder.date.setText(sessionPonent.getFormattedDate());
        // The schedule is hidden when the opening/closing text is empty. Otherwise the longer
        // text, with the day added, is shown.
        if(sessionPonent.getFormattedOpeningCLose(language).equals(""))
            holder.schedule.setVisibility(View.GONE);
        else
            holder.schedule.setText(sessionPonent.getFormattedDayPlusOpeningCLose(language));
        // The ponents line is always hidden in this list.
        holder.ponents.setVisibility(View.GONE);
        if (hasNotes.contains(sessionPonent.getId())) {
            holder.hasNotes.setVisibility(View.VISIBLE);
        } else {
            holder.hasNotes.setVisibility(View.GONE);
        }
        // A room id is turned into its name for this event. A null or empty room hides the field.
        if (sessionPonent.getRoom() != null && !sessionPonent.getRoom().equals("")) {
            holder.room.setVisibility(View.VISIBLE);
            String roomName = ORMRooms.getInstance(rowView.getContext()).getRoomName(sessionPonent.getRoom(), mEventId);
            holder.room.setText(roomName);
        } else
            holder.room.setVisibility(View.GONE);
        // Stream colours come from the session's event_stream_id, using a new DatabaseHandler for
        // each row.
        Utils.setStreamColors(new DatabaseHandler(mContext).getStreamsbyStreamId(sessionPonent.getEvent_stream_id()), holder.streamName, holder.stream);
        return rowView;
    }


    @Override
    public void onResponse(final Object response, final int requestCode, final String id) {
        final FavoriteManager manager = FavoriteManager.getInstance(mContext);
        // Code 1 confirms a removal. Code 0 confirms an add, which is stored with flag "0". Other
        // codes only trigger the redraw.
        if (requestCode == 1) {
            manager.removeSessionFromFavorites(id);
        } else if (requestCode == 0) {
            manager.addSessionToFavorites(id, "0");
        }
        refreshFavs();
    }

    @Override
    public void onUserRegistrationRequestWithEventId(Context context, String eventId) {

    }

    @Override
    public void onUserRegistrationRequest(Context context) {
        // Instead of forwarding, this opens the main activity's login with argument 1.
        RoutingManager.getInstance().openMainActivityAndLogin(mContext, 1);
    }

    @Override
    public void onError(final String failure) {

    }

    public void refresh(ArrayList<SessionPonent> list){

        // A non-null list is copied into the existing list. Null clears it. Favourites are not
        // reloaded here, unlike in the speaker adapter.
        if ((list!=null && mSessionPonentList!=null) || (list!=null&&mSessionPonentList!=null)){
            mSessionPonentList.clear();
            mSessionPonentList.addAll(list);
        }
        else if ((mSessionPonentList!=null &&list==null)){
            mSessionPonentList.clear();
        }

        this.notifyDataSetChanged();
    }

    /**
     * Filled for each new row and set as the row's tag. getView never reads it back.
     */
    static class SessionHolder {
        TextView title;
        TextView date;
        TextView streamName;
        TextView room;
        CustomImageView favourite;
        CustomImageView hasNotes;
        RelativeLayout stream;
        RelativeLayout backgroundLayout;
        RelativeLayout main;
        TextView ponents;
        TextView schedule;
    }
}
