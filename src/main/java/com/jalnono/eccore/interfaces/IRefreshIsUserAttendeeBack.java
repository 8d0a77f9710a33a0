/*
 * Serializable callback with three outcomes: a refresh carrying a login flag, a status and an
 * extra object; a non-user status with a context; or an error.
 */
package com.jalnono.eccore.interfaces;

import android.content.Context;

import java.io.Serializable;

public  interface IRefreshIsUserAttendeeBack extends Serializable{

    public void onRefreshRequest(boolean isUserLoggin,int status, Object aux);
    public void onRefreshRequestIsNotUser(int status, Context ctx);
    public void onRefreshErrorRequest();
}
