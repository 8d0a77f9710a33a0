/*
 * Serializable callback handed the activity once a chat login has succeeded.
 */
package com.jalnono.eccore.interfaces;

import android.support.v4.app.FragmentActivity;

import java.io.Serializable;

public interface IChatLoggin extends Serializable {
    public void onChatLoggedOK(FragmentActivity activity);
}
