/*
 * Base list adapter whose overrides return an empty list (zero count, null items and views) until
 * subclasses replace them. It also offers the same attendee-only gate as the detail activity,
 * driven by the public status and mListenerUserback fields, plus event privilege lookup.
 */
package com.jalnono.eccore.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.database.ORMPrivileges;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.model.EventPrivileges;

public class BaseEcAdapter extends BaseAdapter {

  public int status;
  public String mEventID = "";

  /**
   * Optional; when set, refused users get the login prompt instead of the attendance alert.
   */
  public IUserRegistrationBack mListenerUserback;

  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return null;
  }


  public EventPrivileges getEventPrivileges(String eventId, Context context) {
    return ORMPrivileges.getInstance(context).getPrivilegesList(eventId);
  }

  /**
   * True only for attendees. Otherwise an alert is shown and false is returned, so callers should
   * stop the action.
   */
  public boolean isUserAllowed(Context context) {
    if (status == ORMUser.STATUS_ATTENDEE) {
      return true;
    } else {

      if (mListenerUserback != null) {
        showUserAlertForLogin(mListenerUserback, context);
      } else {
        Utils.showAlert(context.getString(R.string.user_attendance_required), context);
      }

      return false;

    }
  }

  public void showUserAlertForLogin(IUserRegistrationBack listener,Context context) {
    Utils.showAlertUserLogged(
            context.getString(R.string.user_registration_required), listener, context);
  }


}
