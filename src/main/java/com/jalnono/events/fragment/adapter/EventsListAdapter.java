/*
 * Feeds the events list with one row per event: image, title in the app-wide "-1" primary colour,
 * a day or day range, and venue. refresh sets which events are shown, and getItem hands the tapped
 * event back to the list's click handler. Rows are recycled through an EventHolder kept in the
 * row's tag, and every field is written on each bind, so a reused row never keeps the previous
 * event's values.
 */
package com.jalnono.events.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.model.Event;
import com.jalnono.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the events list: the event's image, title, dates and venue.
 */
public class EventsListAdapter extends BaseAdapter {

    private ArrayList<Event> mEventList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public EventsListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mEventList.size();
    }

    @Override
    public Event getItem(int position) {
        return mEventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mEventList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventHolder holder;
        // Only a row tagged with an EventHolder is reused; anything else, a null tag included,
        // gets a fresh row, so the cast below cannot fail.
        if (convertView != null && convertView.getTag() instanceof EventHolder) {
            holder = (EventHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_event, parent, false);
            holder = new EventHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_event_image);
            holder.title = (TextView) convertView.findViewById(R.id.item_event_title);
            holder.dates = (TextView) convertView.findViewById(R.id.item_event_dates);
            holder.venue = (TextView) convertView.findViewById(R.id.item_event_venue);
            convertView.setTag(holder);
        }

        Event event = getItem(position);
        holder.title.setText(event.getTitle());
        holder.title.setTextColor(Styles.getInstance().getPrimaryColor("-1"));
        String start = formatDay(event.getStart_time());
        String end = formatDay(event.getEnd_time());
        // A missing end formats to "" and an end on the start's day formats equal to the start, so
        // both show the start day alone; otherwise the two days are joined by " - ".
        holder.dates.setText(end.equals("") || end.equals(start) ? start : start + " - " + end);
        holder.venue.setText(event.getVenue_name() == null ? "" : event.getVenue_name());

        // Glide shows the default image until this event's image loads, so a recycled row does not
        // keep showing the previous event's picture.
        Glide.with(mContext).load(event.getImage() + "")
                .placeholder(R.drawable.img_event_default)
                .into(holder.image);
        return convertView;
    }

    /**
     * The day of a "yyyy-MM-dd HH:mm:ss" time as the device's locale writes it; text that does not
     * parse is shown as it is.
     */
    private static String formatDay(String time) {
        // A null time gives "", which getView reads as no end day.
        if (time == null) {
            return "";
        }
        try {
            // The Locale.US pattern reads only the leading date; parse(String) ignores the
            // trailing time text, so the hour plays no part in the shown day.
            return new SimpleDateFormat("d MMM yyyy", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time));
        } catch (ParseException e) {
            // An empty time fails to parse and comes back as "", so an event with an empty end
            // also shows its start day alone.
            return time;
        }
    }

    static class EventHolder {
        ImageView image;
        TextView title;
        TextView dates;
        TextView venue;
    }

    /**
     * Replaces the rows with a copy of data; null empties the list.
     */
    public void refresh(ArrayList<Event> data) {
        // A new list is built rather than the caller's kept, so later changes to the caller's list
        // do not change the rows.
        mEventList = new ArrayList<>();
        if (data != null) {
            mEventList.addAll(data);
        }
        notifyDataSetChanged();
    }
}
