/*
 * Turns a list of leads into rows showing each lead's attendee from the local store: a round
 * photo, name, role, company and a notes icon. refresh copies a new lead list in, and refreshFav
 * reloads the ids of resources with notes; both end by redrawing the list. The adapter acts as its
 * own listener for favourite responses, updating the favourite store by response identifier. It
 * also handles registration requests, which route to the main screen for login.
 */
package com.jalnono.myleads.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.eccore.R;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.customviews.CropCircleTransformation;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.Lead;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;

public class LeadsListAdapter extends BaseAdapter implements IUserRegistrationBack, VolleyResponseListenerLike
{

  /**
   * refresh copies entries into this list, so the caller's list object is never kept.
   */
  ArrayList<Lead> mLeadList = new ArrayList<>();
  /**
   * Ids of resources with notes under the "user" key, reloaded by refreshFav. Each row decides its
   * notes icon from the lead's own note instead.
   */
  ArrayList<String> hasNotes = new ArrayList<>();
  private VolleyResponseListenerLike listener;
  private String mEventID = "";
  private boolean hasPrivilegesFavs = true;
  private LayoutInflater mInflater;
  private Context mContext;
  private IUserRegistrationBack mListenerUserback;

  public LeadsListAdapter(Context context, String eventId)
  {
    this.mContext = context;
    this.mInflater = LayoutInflater.from(mContext);
    this.mEventID = eventId;

    // Both listener fields point at the adapter itself.
    listener = this;
    this.mListenerUserback = this;

    refreshFav();
  }


  @Override
  public int getCount()
  {
    return mLeadList.size();
  }

  @Override
  public Lead getItem(int position)
  {
    return mLeadList.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Ids come from the lead's hashCode, not from its position.
    return mLeadList.get(position).hashCode();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    final Lead lead = getItem(position);

    View rowView;
    // A new row is inflated on every call, so convertView is not reused and the holder stored as
    // the tag is rebuilt each time.
    rowView = mInflater.inflate(R.layout.item_user_view, null);

    final AttendeeHolder viewHolder = new AttendeeHolder();
    viewHolder.image = (CustomImageView) rowView.findViewById(com.jalnono.main.R.id.item_image);
    viewHolder.text1 = (TextView) rowView.findViewById(com.jalnono.main.R.id.item_text1);
    viewHolder.text2 = (TextView) rowView.findViewById(com.jalnono.main.R.id.item_text2);
    viewHolder.text3 = (TextView) rowView.findViewById(com.jalnono.main.R.id.item_text3);
    viewHolder.hasNotes = (CustomImageView) rowView.findViewById(com.jalnono.main.R.id.item_favourite);
    rowView.setTag(viewHolder);

    viewHolder.hasNotes.setImageDrawable(mContext.getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_description_black_24dp), mEventID);

    // The notes icon shows only when the lead's note is non-empty. getNote must not return null
    // here.
    if (!lead.getNote().equals(""))
    {
      viewHolder.hasNotes.setVisibility(View.VISIBLE);
    } else
    {
      viewHolder.hasNotes.setVisibility(View.GONE);
    }

    // With no matching attendee, the row keeps the layout's default texts and image.
    Attendee attendee = ORMAttendee.getInstance(mContext).getAttendeeInfoFromAttendeeId(lead.getAttendeeId(), mEventID);

    if (attendee != null)
    {
      viewHolder.text1.setText(attendee.getFullName());
      viewHolder.text2.setText(attendee.getRoleString());
      viewHolder.text3.setText(attendee.getCompanyString());

      viewHolder.text1.setMaxLines(2);
      viewHolder.text2.setMaxLines(2);
      viewHolder.text3.setMaxLines(2);

      // Joining with an empty string always yields a String, even when the url getter returns
      // null. The event-tinted default image shows while loading, and the photo is cropped to a
      // circle.
      Glide.with(mContext).load(attendee.getPhoto_url() + "")
              .placeholder(Styles.getInstance().getDrawableColorEvent(mContext.getResources().getDrawable(com.jalnono.main.R.drawable.img_user_default), mEventID))
              .bitmapTransform(new CropCircleTransformation(mContext))
              .into(viewHolder.image);
    }

    return rowView;
  }

  public void refresh(ArrayList<Lead> list)
  {
    // A null list keeps the current rows but still reloads notes and redraws.
    if (list != null)
    {
      if (mLeadList != null)
        mLeadList.clear();
      else
        mLeadList = new ArrayList<>();

      mLeadList.addAll(list);
    }
    refreshFav();
    notifyDataSetChanged();
  }

  public void refreshFav()
  {
    if (hasNotes != null)
    {
      hasNotes.clear();
      hasNotes.addAll(ORMNotes.getInstance(mContext).getResourcesWithNotes("user"));
    }
    notifyDataSetChanged();
  }


  @Override
  public void onError(String errorMessage)
  {

  }

  @Override
  public void onResponse(Object object, int identifier, String id)
  {
    FavoriteManager favoriteManager = FavoriteManager.getInstance(mContext);
    // 7: favourite removed, 6: favourite added
    if (identifier == 7)
      favoriteManager.removeAttendeeFromFavorites(id);
    else if (identifier == 6)
      favoriteManager.addAttendeeToFavorites(id, "0");
    // Whatever the identifier, note ids are reloaded and the rows redrawn.
    refreshFav();
  }


  static class AttendeeHolder
  {
    CustomImageView image;
    TextView text1;
    TextView text2;
    TextView text3;
    CustomImageView hasNotes;
  }

  @Override
  public void onUserRegistrationRequest(Context context)
  {
    // A registration request sends the user to the main activity's login flow.
    RoutingManager.getInstance().openMainActivityAndLogin(context, 1);
  }

  @Override
  public void onUserRegistrationRequestWithEventId(Context context, String eventid)
  {
  }
}
