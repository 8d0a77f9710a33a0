/*
 * Feeds a list with one row per event category, showing the category's name in the app-wide "-1"
 * primary colour. The rows come only from refresh, which replaces the held list and tells the list
 * view to redraw. getView reuses recycled rows through a CategoryHolder kept in the row's tag, so
 * each name view is looked up only once, when its row is inflated.
 */
package com.jalnono.events.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.model.EventCategory;
import com.jalnono.main.R;

import java.util.ArrayList;

/**
 * Rows of the event categories list: one name per category, in the app's ("-1") main colour.
 */
public class CategoryEventsListAdapter extends BaseAdapter {

    private ArrayList<EventCategory> mCategoryList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public CategoryEventsListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    @Override
    public EventCategory getItem(int position) {
        return mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mCategoryList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        // A recycled row is reused only when its tag is a CategoryHolder; a null tag fails
        // instanceof too, so any other view is inflated afresh and the cast on the next line
        // cannot fail.
        if (convertView != null && convertView.getTag() instanceof CategoryHolder) {
            holder = (CategoryHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_category_event, parent, false);
            holder = new CategoryHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_category_event_name);
            convertView.setTag(holder);
        }

        holder.name.setText(getItem(position).getName());
        holder.name.setTextColor(Styles.getInstance().getPrimaryColor("-1"));
        return convertView;
    }

    static class CategoryHolder {
        TextView name;
    }

    /**
     * Replaces the rows with a copy of data; null empties the list.
     */
    public void refresh(ArrayList<EventCategory> data) {
        // Building a new list instead of clearing the old one keeps the caller's list untouched,
        // and later changes to that list never reach the rows.
        mCategoryList = new ArrayList<>();
        if (data != null) {
            mCategoryList.addAll(data);
        }
        notifyDataSetChanged();
    }
}
