/*
 * Serializable callback handed a request code, a context and a UID string.
 */
package com.jalnono.eccore.interfaces;

import android.content.Context;

import java.io.Serializable;

public interface IFirebaseBack extends Serializable {

     public void onChatRequestBack(int requestCode, Context context, String UID);

}
