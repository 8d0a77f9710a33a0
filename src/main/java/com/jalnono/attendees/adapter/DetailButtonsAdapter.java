/*
 * Shows a fixed set of detail buttons in a RecyclerView. The items come from a TreeMap and are
 * copied into a list in ascending key order, so the map keys set the button order. Each bound
 * button gets its item's text, id and background drawable, with the background tinted in the
 * event's primary colour.
 */
package com.jalnono.attendees.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.customviews.CustomTextView;
import com.jalnono.eccore.customviews.DetailItem;
import com.jalnono.main.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

public class DetailButtonsAdapter extends RecyclerView.Adapter<DetailButtonsAdapter.MyViewHolder> {

    private ArrayList<DetailItem> alItems;
    private Context context;
    private String eventId;
    /**
     * The event's primary colour, read once in the constructor and reused for every button tint.
     */
    private int mainColor ;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CustomTextView buttonText;
        public ImageView customButton;

        public MyViewHolder( View view) {
            super(view);

            buttonText = (CustomTextView)view.findViewById(R.id.detail_item_button_text);

            customButton = (ImageView)view.findViewById(R.id.detail_item_custombuttondetail);

        }
    }

    public DetailButtonsAdapter(Context context,TreeMap<Integer,DetailItem> items,String eventId) {
        this.context = context;
        Collection<DetailItem> c = items.values();
        // TreeMap.values() returns items in ascending key order; for example, keys 3, 1 and 2
        // become positions 0, 1 and 2 holding the items for keys 1, 2 and 3.
        alItems = new ArrayList<>(c);
        this.eventId =eventId;
        mainColor = Styles.getInstance().getPrimaryColor(this.eventId);
    }

    public DetailItem getItem(int position){
        return alItems.get(position);
    }
    @Override
    public int getItemCount() {
        return alItems.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.buttonText.setEventId(eventId);
        holder.buttonText.setTextWithColor(alItems.get(position).getContent());
        // The ImageView takes the item's detail id as its view id, so each button can be told
        // apart by getId.
        holder.customButton.setId(alItems.get(position).getIdDetail());
        holder.customButton.setBackground(context.getResources().getDrawable(alItems.get(position).getButtonResource()));
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with mainColor.
        holder.customButton.getBackground().setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_IN));


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_detail, parent, false);

        return new MyViewHolder(itemView);
    }

    public void refreshlist(TreeMap<Integer,DetailItem> items){
        // A null or empty map is ignored and the current buttons stay; otherwise the list is
        // replaced without notifying observers, so the new items show only once the adapter is
        // notified or its rows are bound again.
        if(items == null || items.size() ==0)return;
        Collection<DetailItem> c = items.values();
        alItems = new ArrayList<>(c);
    }
}
