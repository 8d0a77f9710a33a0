/*
 * Loads an event's app menu as a JSON string, stores it with ORMMenu and stamps the C_MENU cache
 * time, then queues the tab request from TabService when one is due. The two getCachedRequest
 * overloads decide whether a fetch is needed and return null when a non-empty menu exists and the
 * refresh interval has not passed. getRequest builds the actual request, which the caller must
 * queue; the tab request is queued here on success.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.EventConfig;
import com.jalnono.eccore.model.Menu;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

public class MenuService extends BaseService {

    /**
     * Needs a stored config for the event: with no config this returns null even when no menu is
     * cached. With a config, an absent or empty menu forces a fetch; otherwise one is made only
     * when doRefreshTable reports C_MENU as due.
     */
    public static CustomStringRequestContext getCachedRequest(final Context context, final VolleyResponseListener responseListener, String eventId) {
        EventConfig mConfig = ORMConfig.getInstance(context).getConfigFromEvent(eventId);

        if ((mConfig!=null) && ((ORMMenu.getInstance(context).getMenu(eventId) == null) ||
                (ORMMenu.getInstance(context).getMenu(eventId).equals("")))) {
            return getRequest(context, responseListener, mConfig.getMenuurl(), eventId);
        } else if ((mConfig!=null) && (ORMCache.getInstance(context).doRefreshTable("C_MENU", eventId))) {
            // The refresh time is stamped when the menu is stored, so a failed fetch is asked for
            // again.
            CustomStringRequestContext request = getRequest(context, responseListener, mConfig.getMenuurl(), eventId);
            return request;
        }

        return null;
    }

    /**
     * Same decision as the config-based overload, but it uses the caller's url and skips the
     * config check.
     */
    public static CustomStringRequestContext getCachedRequest(final Context context, final VolleyResponseListener responseListener, String url, String eventId) {
        if ((ORMMenu.getInstance(context).getMenu(eventId) == null) ||
                (ORMMenu.getInstance(context).getMenu(eventId).equals(""))) {
            return getRequest(context, responseListener, url, eventId);
        } else if (ORMCache.getInstance(context).doRefreshTable("C_MENU", eventId)) {
            CustomStringRequestContext request = getRequest(context, responseListener, url, eventId);
            return request;
        }

        return null;
    }


    /**
     * The url argument only reaches the superclass constructor; getUrl is overridden below to
     * return urlString, so the fixed menu endpoint is what gets requested.
     */
    public static CustomStringRequestContext getRequest(final Context context, final VolleyResponseListener responseListener, String url, final String eventId) {

        // Start time in milliseconds, paired with the finish time in the howLong call after the
        // menu is stored.
        final long ini = new Date().getTime();

        // prepare the Request
        final String urlString = String.format("https://app.example/api/v1//apps/YOUR_APP_ID/menu/%s?" + Utils.getLanguage(context), eventId);

        Response.Listener<String> menuListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response
                try {
                    Gson gson = new Gson();

                    Type type = new TypeToken<Menu>() {
                    }.getType();

                    Menu menu = gson.fromJson(response.toString(), type);

                    // The current user is read when the response arrives and is stored together
                    // with the menu.
                    User user = ORMUser.getInstance(context).getUser();
                    ORMMenu.getInstance(context).insertMenu(menu, eventId, user);
                    ORMCache.getInstance(context).inserTimestampActual("C_MENU", eventId);

                    // Once the menu is stored, the tab request is chained.
                    CustomStringRequestContext tabsRequest = TabService.getCachedRequest(context, responseListener, eventId);
                    // INSTANCE TABS
                    if (tabsRequest!=null) {
                        // The tabs request reuses the same responseListener, so that listener may
                        // receive the tabs result as well as the menu result.
                        VolleyConnector.getInstance(context).getRequestQueue().add(tabsRequest);
                    }

                    BaseService.howLong(getClass(), 12, ini, new Date().getTime());
                    if (responseListener!=null) {
                        responseListener.onResponse(menu, 9);
                    }

                } catch (Exception e) {
                    // Failures here are logged and passed on as onError.
                    Utils.printMessage(e.getMessage());
                    if (responseListener!=null) {
                        responseListener.onError(e.toString());
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseListener!=null) {
                    responseListener.onError(error.toString());
                }
            }
        };

        return new CustomStringRequestContext(context, Request.Method.GET, url, menuListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built with a null user, so this request carries only what
                // Utils.getHeaders supplies without one.
                return Utils.getHeaders(null, context);
            }

            @Override
            public String getUrl() {
                // The language query was appended to the pattern before formatting, so only
                // eventId fills %s; event "5" gives ".../menu/5?" followed by the language string.
                return urlString;
            }
        };
    }
}
