package com.jalnono.eccore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMToken;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.model.Stream;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.utilities.Preferences;
import com.jalnono.ecstaticresources.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the whole app: logging, connectivity, alerts, request headers and
 * language, the stored user status and small formatting helpers.
 */
public class Utils {

    private static final String TAG = "eventapp";

    public static void printMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void printMessageLog(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showAlert(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Alert whose positive answer asks the listener to take the user to login or registration.
     */
    public static void showAlertUserLogged(String message, final IUserRegistrationBack listener, final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onUserRegistrationRequest(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Headers of every backend request: the app token, the signature kept under "aut" and, when a
     * user is given, the user's token.
     */
    public static Map<String, String> getHeaders(User user, Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", "Bearer " + ORMToken.getInstance(context).getToken());
        headers.put("signature", Preferences.getString("aut", "", context));
        if (user != null) {
            headers.put("User-Token", checkForNull(user.getUser_token()));
        }
        return headers;
    }

    /**
     * The query fragment that every request URL carries right after its "?".
     */
    public static String getLanguage(Context context) {
        return "lang=" + getISOLanguage(context);
    }

    /**
     * The language the app shows: the one chosen in the app, else the device's.
     */
    public static String getISOLanguage(Context context) {
        String language = context.getSharedPreferences("", Context.MODE_PRIVATE).getString("language", "");
        if (language.equals("")) {
            language = Locale.getDefault().getLanguage();
        }
        return language.toLowerCase();
    }

    /**
     * Stores under "globalstatus" what kind of app this is and whether a user is logged in:
     * private multi-event 0/1, public multi-event 3/4, private single event 5/6, public single
     * event 8/9 (the second of each pair with a user logged in).
     */
    public static void setUserStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        boolean isPrivate = prefs.getBoolean("ISPRIVATE", false);
        boolean isMultiEvent = prefs.getBoolean("ismultievent", false);
        int status;
        if (isMultiEvent) {
            status = isPrivate ? 0 : 3;
        } else {
            status = isPrivate ? 5 : 8;
        }
        if (ORMUser.getInstance(context).getUser() != null) {
            status++;
        }
        prefs.edit().putInt("globalstatus", status).commit();
    }

    public static void setStatusBarCustomColor(Activity activity, String eventId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Styles.getInstance().getPrimaryColor(eventId));
        }
    }

    /**
     * Paints a session's stream label in the stream's colour; no stream hides it.
     */
    public static void setStreamColors(Stream stream, TextView streamName, RelativeLayout streamLayout) {
        if (stream == null) {
            streamLayout.setVisibility(android.view.View.GONE);
            return;
        }
        streamLayout.setVisibility(android.view.View.VISIBLE);
        streamName.setText(stream.getName());
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8);
        shape.setColor(Color.parseColor(stream.getColor()));
        streamLayout.setBackground(shape);
    }

    public static void exportDatabase(Context context) {
        if (AppConfig.EXPORT_DATABASE) {
            new DatabaseHandler(context).exportDDBB();
        }
    }

    public static String getFormattedString(ArrayList<String> values) {
        return android.text.TextUtils.join(",", values);
    }

    /**
     * "[a, b]" as a list prints it becomes "a,b".
     */
    public static String formatFilterResult(String result) {
        return result.replace("[", "").replace("]", "").replace(" ", "");
    }

    /**
     * Shows the banner image found at imagePath.
     */
    public static void loadColoredBanner(Context context, ImageView view, String imagePath) {
        Glide.with(context).load(imagePath).into(view);
    }

    public static boolean isRunning(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static String checkObjectForNull(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String checkForNull(String value) {
        return value == null || value.equals("null") ? "" : value;
    }

    public static long getLongFromObject(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * The pair dc/ec stands for the app's secret encoding of stored values; here both hand their
     * input back unchanged.
     */
    public static String dc(String value) {
        return value;
    }

    public static String ec(String value) {
        return value;
    }
}
