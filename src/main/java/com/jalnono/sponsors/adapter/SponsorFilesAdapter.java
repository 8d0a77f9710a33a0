/*
 * Backs an Android list of file entries, one row per entry showing its title and an icon picked
 * from its MIME type. The list starts empty, and refresh swaps in a copy of a new list and tells
 * the view to redraw. getView then reads each entry and reuses rows through a FileHolder kept in
 * each row's tag.
 */
package com.jalnono.sponsors.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.model.Files;
import com.jalnono.main.R;

import java.util.ArrayList;

public class SponsorFilesAdapter extends BaseAdapter {
    /**
     * Empty until refresh is called, so getCount is 0 before the first refresh.
     */
    ArrayList<Files> mFileList = new ArrayList<Files>();
    private String mEventID = "";
    private LayoutInflater mInflater;
    private Context mContext;


    public SponsorFilesAdapter(Context context, String eventID) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mEventID = eventID;
    }

    public int getCount() {
        return mFileList.size();
    }

    public Files getItem(int pos) {
        return mFileList.get(pos);
    }

    public long getItemId(int pos) {
        // The id is the element's hashCode, so two entries with equal hashes get the same id.
        return mFileList.get(pos).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        final Files current = getItem(position);

        FileHolder holder;

        // A row is reused only when its tag holds a FileHolder; otherwise a new row is inflated.
        // The gray text colour is set only there because a reused row keeps it.
        if (convertView != null && convertView.getTag() instanceof FileHolder)
            holder = (FileHolder) convertView.getTag();
        else {
            convertView = mInflater.inflate(R.layout.item_files_view, null);
            holder = new FileHolder();
            holder.image = (CustomImageView) convertView.findViewById(R.id.file_image);
            holder.title = (TextView) convertView.findViewById(R.id.file_text);
            holder.title.setTextColor(Color.GRAY);
            convertView.setTag(holder);
        }

        holder.title.setText(current.getTitle());
        holder.title.setMaxLines(2);


         // The checks run in order and the first word found wins. "application/pdf" gets the
         // document icon. A type holding none of the five words leaves the icon the reused row
         // already had.
         if (current.getMime().contains("application")) {
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_media_document), mEventID);
        } else if (current.getMime().contains("image")) {
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_media_image), mEventID);
        } else if (current.getMime().contains("text")) {
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_media_text), mEventID);
        } else if (current.getMime().contains("audio")) {
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_media_audio), mEventID);
        } else if (current.getMime().contains("video")) {
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_media_video), mEventID);
        }

        return convertView;
    }

    public void refresh(ArrayList<Files> fileList) {

        // Copying into a fresh list means later changes to the caller's list do not alter what the
        // adapter shows until the next refresh.
        mFileList = new ArrayList<Files>();
        mFileList.addAll(fileList);

        this.notifyDataSetChanged();

    }

    /**
     * Caches the two child views so a reused row needs no new findViewById lookups.
     */
    static class FileHolder {
        TextView title;
        CustomImageView image;
    }

}
