/*
 * Feeds a ListView with one row per map, each row an image that Glide loads from the map's image
 * address. refresh swaps in a whole new list and tells the list view to redraw.
 */
package com.jalnono.maps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnono.eccore.model.Maps;
import com.jalnono.main.R;

import java.util.ArrayList;

/**
 * Rows of the floor maps list: each map's image across the width.
 */
public class MapsListAdapter extends BaseAdapter {

    private ArrayList<Maps> mMapsList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public MapsListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void refresh(ArrayList<Maps> list) {
        // A null list becomes an empty one, so getCount and getItem never meet null; the given
        // list itself is kept, not copied.
        mMapsList = list != null ? list : new ArrayList<Maps>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMapsList.size();
    }

    @Override
    public Maps getItem(int position) {
        return mMapsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the map object's hash code, not its position in the list.
        return mMapsList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to reuse; a reused row's image is replaced
        // by the new load.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_map, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.map_image);
        // Appending "" turns a null image into the text "null", so the load still runs; the
        // default map image shows while it loads.
        Glide.with(mContext).load(getItem(position).getImage() + "")
                .placeholder(R.drawable.img_map_default)
                .into(image);
        return convertView;
    }
}
