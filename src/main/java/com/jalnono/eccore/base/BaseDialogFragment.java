/*
 * Base dialog fragment offering subclasses a progress dialog dismiss helper and a new
 * DatabaseHandler on each request.
 */
package com.jalnono.eccore.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.jalnono.eccore.database.DatabaseHandler;

public class BaseDialogFragment extends DialogFragment {


  private ProgressDialog mProgressDialog;

  protected void dismissProgress() {
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
      mProgressDialog = null;
    }
  }

  public DatabaseHandler getDatabaseHandler(Context context) {
    return new DatabaseHandler(context);
  }

}
