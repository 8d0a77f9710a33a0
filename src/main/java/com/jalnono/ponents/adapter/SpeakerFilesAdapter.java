/*
 * Turns a list of Files into list rows, each with the title (at most two lines) and an icon picked
 * from the file's MIME type. Callers supply data through refresh, which copies it and tells the
 * list to redraw. getView reuses recycled rows through a FileHolder kept in the view's tag, and
 * passes the event id along with every icon it sets.
 */
package com.jalnono.ponents.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.model.Files;
import com.jalnono.main.R;

import java.util.ArrayList;

public class SpeakerFilesAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Replaced by a new list on every refresh, so later changes to the caller's list do not reach
     * the adapter until the next refresh.
     */
    ArrayList<Files> mFileList = new ArrayList<>();

    /**
     * Passed as the second argument to every CustomImageView.setImageDrawable call in getView.
     */
    private String mEventID="";

    public SpeakerFilesAdapter(Context context, String idEvent) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mEventID =idEvent;

    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public Files getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode rather than its position.
        return getItem(position).hashCode();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Files files = getItem(position);
        FileHolder holder;
        // A recycled view is reused only when its tag is a FileHolder; any other view, or none,
        // leads to a fresh inflate.
        if (convertView != null && convertView.getTag() instanceof FileHolder) {
            holder = (FileHolder) convertView.getTag();
        } else {
            // With a null parent, the layout params on the row's root view are not applied by the
            // list.
            convertView = mInflater.inflate(R.layout.item_files_view, null);
            holder = new FileHolder();

            holder.image = (CustomImageView) convertView.findViewById(R.id.file_image);
            holder.text1 = (TextView) convertView.findViewById(R.id.file_text);

            convertView.setTag(holder);
        }

        holder.text1.setText(files.getTitle());
        holder.text1.setMaxLines(2);

        // Icon is chosen by the file's MIME type; unknown types keep the current image
        if(files.getMime().contains("application"))
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_media_document),mEventID);
        else if(files.getMime().contains("image"))
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_media_image),mEventID);
        else if(files.getMime().contains("text"))
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_media_text),mEventID);
        else if(files.getMime().contains("audio"))
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_media_audio),mEventID);
        else if(files.getMime().contains("video"))
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_media_video),mEventID);
        else
            return convertView;


        return convertView;
    }

    /**
     * Copying into a fresh list means a null argument throws from addAll before any redraw; an
     * empty list empties the adapter.
     */
    public void refresh(ArrayList<Files> files) {
        mFileList = new ArrayList<>();
        mFileList.addAll(files);
        notifyDataSetChanged();
    }

    /**
     * Caches the two child views so findViewById runs only once per inflated row.
     */
    static class FileHolder {
        CustomImageView image;
        TextView text1;
    }

}
