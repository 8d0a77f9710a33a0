package com.jalnono.schedule.adapter;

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
import com.jalnono.eccore.database.ORMSchedule;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Session cards of one agenda day, drawn as SessionListAdapter draws them (title, date, hours,
 * room name, stream label, favourite star, notes mark). The star toggles the favourite through
 * FavoriteManager; its answer comes back to this adapter. A login prompt goes to the owner given
 * in the constructor.
 */
public class SchedulePageListAdapter extends BaseEcAdapter implements VolleyResponseListenerLike {

    private Context mContext;
    private LayoutInflater mInflater;

    ArrayList<Session> mSessionList = new ArrayList<>();
    ArrayList<String> mSessionFavourite = new ArrayList<>();
    ArrayList<String> hasNotes = new ArrayList<>();
    private String mEventDay;
    private String mEventId;
    private String mStreamId;
    private SchedulePageListAdapter mAdapter;
    private IRefreshBack mListenerRefresh;
    private String language;

    /**
     * eventDay is the dayTable id of the day shown and streamId the stream filter in force ("" for
     * none); the owner's onUserRegistrationRequest is called when a favourite needs a login.
     */
    public SchedulePageListAdapter(Context context, String eventDay, String eventId, IUserRegistrationBack owner, String streamId) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mEventDay = eventDay;
        mEventId = eventId;
        mEventID = eventId;
        mStreamId = streamId;
        mListenerUserback = owner;
        mAdapter = this;
        // Favourites and noted session ids are read once here; the favourites again after each
        // toggle.
        mSessionFavourite.addAll(FavoriteManager.getInstance(context).getFavouriteSessionAsArray());
        hasNotes.addAll(ORMNotes.getInstance(mContext).getResourcesWithNotes("session"));
        language = Utils.getISOLanguage(context);
    }

    /**
     * Told after the user toggles a favourite, so a list of favourites can reload itself.
     */
    public void setRefreshListener(IRefreshBack listener) {
        mListenerRefresh = listener;
    }

    private void refreshFavs() {
        mSessionFavourite.clear();
        mSessionFavourite.addAll(FavoriteManager.getInstance(mContext).getFavouriteSessionAsArray());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSessionList.size();
    }

    @Override
    public Session getItem(int position) {
        return mSessionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mSessionList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        Session session = getItem(position);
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
        holder.backgroundLayout = (RelativeLayout) rowView.findViewById(R.id.mainlayout);
        holder.main = (RelativeLayout) rowView.findViewById(R.id.main);

        holder.favourite.setTag(session);
        rowView.setTag(holder);
        holder.main.setBackground(mContext.getResources().getDrawable(R.drawable.bg_schedule_session_card));
        holder.backgroundLayout.setBackgroundColor(Color.parseColor("#fdfdfd"));

        // A one-to-one meeting is always on the user's agenda: it has no star to toggle.
        boolean isMeeting = session.getId() != null && session.getId().startsWith(ORMSchedule.MEETING_PREFIX);
        holder.favourite.setVisibleByPrivileges(!isMeeting && getEventPrivileges(mEventID, mContext).getFavs());
        holder.hasNotes.setVisibleByPrivileges(ORMPrivileges.getInstance(mContext).getPrivilegesList(mEventId).getNote());

        if (mSessionFavourite.contains(session.getId()))
            holder.favourite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_detail_favs_presses), mEventId);
        else
            holder.favourite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_detail_favs), mEventId);
        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Session s = (Session) v.getTag();
                // Type 0 is a session; FavoriteManager stores the pending state at once and
                // answers through onResponse below.
                FavoriteManager.getInstance(v.getContext()).manageFavourites(s.getEventId(), 0, s.getId(), mAdapter, mListenerUserback, null);
                refreshFavs();
                if (mListenerRefresh != null)
                    mListenerRefresh.onRefreshRequest();
            }
        });

        holder.title.setText(session.getTitle());
        holder.date.setText(session.getFormattedDate());
        if (session.getFormattedOpeningCLose(language).equals(""))
            holder.schedule.setVisibility(View.GONE);
        else
            holder.schedule.setText(session.getFormattedOpeningCLose(language));
        holder.ponents.setVisibility(View.GONE);
        if (hasNotes.contains(session.getId())) {
            holder.hasNotes.setVisibility(View.VISIBLE);
        } else {
            holder.hasNotes.setVisibility(View.GONE);
        }
        // A room id is shown by its name for this event; a meeting's room is its own text.
        if (!session.getRoom().equals("")) {
            holder.room.setVisibility(View.VISIBLE);
            holder.room.setText(ORMRooms.getInstance(rowView.getContext()).getRoomName(session.getRoom(), mEventId));
        } else
            holder.room.setVisibility(View.GONE);
        Stream stream = null;
        if (session.getEvent_stream_id() != null && !session.getEvent_stream_id().equals(""))
            stream = new DatabaseHandler(mContext).getStreamsbyStreamId(session.getEvent_stream_id());
        Utils.setStreamColors(stream, holder.streamName, holder.stream);
        return rowView;
    }

    /**
     * The row to scroll to: on the day the list belongs to, the first session that has not ended
     * yet (the last one once all have ended); on any other day the first row.
     */
    public int getPosition(Context context) {
        Calendar now = Calendar.getInstance();
        int minutesNow = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int lastToday = -1;
        for (int i = 0; i < mSessionList.size(); i++) {
            Session session = mSessionList.get(i);
            if (session.getSessionYear() != now.get(Calendar.YEAR)
                    || session.getSessionMonthMinusOne() != now.get(Calendar.MONTH)
                    || session.getSessionDay() != now.get(Calendar.DAY_OF_MONTH)) {
                continue;
            }
            lastToday = i;
            int end = session.getClosing() != null && !session.getClosing().equals("")
                    ? session.getSessionCloseHour() * 60 + session.getSessionCloseMinutes()
                    : session.getSessionOpenHour() * 60 + session.getSessionOpenMinutes();
            if (end >= minutesNow) {
                return i;
            }
        }
        return lastToday == -1 ? 0 : lastToday;
    }

    @Override
    public void onResponse(final Object response, final int requestCode, final String id) {
        final FavoriteManager manager = FavoriteManager.getInstance(mContext);
        // Code 1 confirms a removal, code 0 an addition, which is then stored as synced ("0").
        if (requestCode == 1) {
            manager.removeSessionFromFavorites(id);
        } else if (requestCode == 0) {
            manager.addSessionToFavorites(id, "0");
        }
        refreshFavs();
    }

    @Override
    public void onError(final String failure) {

    }

    /**
     * A null list clears the adapter; otherwise its sessions are copied in.
     */
    public void refresh(ArrayList<Session> list) {
        mSessionList.clear();
        if (list != null) {
            mSessionList.addAll(list);
        }
        notifyDataSetChanged();
    }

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
