/*
 * Lists registration question and response pairs in the shared user-row layout, hiding that row's
 * image, favourite icon and third text line. refresh replaces the backing list and notifies the
 * list view, and getView reads each entry back through getItem. Rows are recycled through a holder
 * stored as the view's tag, so the views are looked up only once per inflated row. The constructor
 * stores the context, inflater and event id; the list itself starts empty until the first refresh.
 */
package com.jalnono.myprofile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnono.eccore.R;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.model.Registration;

import java.util.ArrayList;

/**
 * Adaptador de la lista de registros
 *
 */
public class MyRegistrationListAdapter extends BaseAdapter {

    /** Lista de registros a mostrar*/
    ArrayList<Registration> registrationList = new ArrayList<>();
    ArrayList<String> mFavAttendee = new ArrayList<String>();

    private String mEventID = "";
    /** Contexto*/
    private Context mContext;
    /** Inflater*/
    private LayoutInflater mInflater;

    /**
     * Constructor
     * @param context Contexto
     */
    public MyRegistrationListAdapter(Context context, String EventID, IRefreshBack innerListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        mEventID = EventID;
    }

    @Override
    public int getCount() {
        // Backed directly by registrationList, so the count changes only after refresh replaces
        // its contents.
        return registrationList.size();
    }

    /**
     * Método para obtener el objeto seleccionado
     *
     * @param position
     * @return
     */
    @Override
    public Registration getItem(int position) {
        return registrationList.get(position);
    }

    /**
     * Metodo para obtener id de objeto seleccionado
     *
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        long registrationId;
        // The id is the registration's hashCode widened to long, so two registrations with equal
        // hashes report the same id.
        registrationId = registrationList.get(position).hashCode();
        return registrationId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RegistrationHolder holder;
        final Registration registration = getItem(position);

        // Reuses a recycled row only if its tag is our holder; a row tagged with anything else is
        // inflated again instead.
        if (convertView != null && convertView.getTag() instanceof RegistrationHolder) {
            holder = (RegistrationHolder) convertView.getTag();
        } else {
            // Inflating with a null parent means the layout params declared on the root of the row
            // layout are not applied.
            convertView = mInflater.inflate(R.layout.item_user_view, null);
            holder = new RegistrationHolder();
            holder.image = (CustomImageView) convertView.findViewById(com.jalnono.main.R.id.item_image);
            holder.text1 = (TextView) convertView.findViewById(com.jalnono.main.R.id.item_text1);
            holder.text2 = (TextView) convertView.findViewById(com.jalnono.main.R.id.item_text2);
            holder.text3 = (TextView) convertView.findViewById(com.jalnono.main.R.id.item_text3);
            holder.favourite = (CustomImageView) convertView.findViewById(com.jalnono.main.R.id.item_favourite);
            convertView.setTag(holder);
        }

        // These are hidden on every bind, not only on inflate, because a recycled row keeps
        // whatever state it had before.
        holder.image.setVisibility(View.GONE);
        holder.favourite.setVisibility(View.GONE);

        // text1 shows the question and text2 the response; text3 is hidden below.
        holder.text1.setText(registration.getQuestion());
        holder.text2.setText(registration.getResponse());
        holder.text3.setVisibility(View.GONE);

        return convertView;
    }

    static class RegistrationHolder {
        CustomImageView image;
        TextView text1;
        TextView text2;
        TextView text3;
        CustomImageView favourite;
    }

    /**
     * Metodo para refrescar la lista
     * @param data Informacion de la lista
     */
    public void refresh(ArrayList<Registration> data) {
        // A null argument empties the list; otherwise the old contents are cleared and the new
        // elements copied in. For example, refresh with three registrations gives a count of 3,
        // and a following refresh(null) gives 0.
        if (data != null) {
            if (registrationList != null) {
                registrationList.clear();
            } else {
                registrationList = new ArrayList<>();
            }
            registrationList.addAll(data);
        } else {
            registrationList = new ArrayList<>();
        }
        // Called in both branches, so the list view redraws even when the data was cleared.
        notifyDataSetChanged();
    }
}
