/*
 * Builds GET requests that fetch a shareable link for an attendee, speaker, sponsor or session of
 * an event. Each request parses the reply into shareUrl, saves it through ORMShare.updateShare as
 * a Share keyed by kind and id, and then passes the link to the listener. The four builders differ
 * only in path segment, key prefix and type string. Each reports success with the same second
 * argument, 14, so that value alone does not tell the kinds apart. The listener is called without
 * a null check, so callers must pass one, and none of these requests overrides its headers.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMShare;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Share;
import com.jalnono.eccore.model.shareUrl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ShareService {

    public static CustomStringRequestContext getShareAttendeeRequest(final Context context, final VolleyResponseListener responseListener,
                                                             final String eventId, final String attendeeId) {
        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);

        // Both ids go into the path: event "5" and attendee "9" give a path ending
        // events/5/attendees/9/share_url.
        String url = String.format("https://api.congress.example/api/v1/events/%s/attendees/%s/share_url", eventId, attendeeId);

        CustomStringRequestContext request = new CustomStringRequestContext(context, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {

                    Gson gson = new Gson();
                    java.lang.reflect.Type typeOfT = new TypeToken<shareUrl>() {}.getType();
                    // A TypeToken of a non-generic type gives the same result as shareUrl.class.
                    shareUrl sU = gson.fromJson(response.toString(), typeOfT);

                    // Attendee "9" is stored under key "attendee_9" with type "attendee", so
                    // repeated fetches for one attendee always target the same key.
                    ORMShare.getInstance(context).updateShare(new Share("attendee_"+attendeeId,sU.getUrl(),attendeeId,"attendee"));
                    // The listener hears the link only after it has been stored; if the store
                    // throws, it gets onError instead.
                    responseListener.onResponse(sU.getUrl(), 14);

                } catch (Exception e) {
                    // Parse errors, a reply that Gson reads as null (which makes getUrl throw) and
                    // storage failures all become onError with the exception text.
                    responseListener.onError(e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseListener.onError(error.toString());
            }
        });

        return request;
    }

    /**
     * Stores the link under "speaker_" plus the id, with type "speaker". Network, parse and
     * storage failures reach the listener through onError.
     */
    public static CustomStringRequestContext getShareSpeakerRequest(final Context context, final VolleyResponseListener responseListener,
                                                                    final String eventId, final String speakerId) {
        // Same shape as the attendee path, with the speakers segment and the speaker id.
        String url = String.format("https://api.congress.example/api/v1/events/%s/speakers/%s/share_url", eventId, speakerId);

        CustomStringRequestContext request = new CustomStringRequestContext(context, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {

                    Gson gson = new Gson();
                    java.lang.reflect.Type typeOfT = new TypeToken<shareUrl>() {}.getType();
                    shareUrl sU = gson.fromJson(response.toString(), typeOfT);

                    // Speaker "3" is stored as "speaker_3".
                    ORMShare.getInstance(context).updateShare(new Share("speaker_"+speakerId,sU.getUrl(),speakerId,"speaker"));
                    responseListener.onResponse(sU.getUrl(), 14);

                } catch (Exception e) {
                    responseListener.onError(e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseListener.onError(error.toString());
            }
        });

        return request;
    }

    /**
     * Stores the link under "sponsor_" plus the id, with type "sponsor". As with speakers, a
     * network error reaches onError.
     */
    public static CustomStringRequestContext getShareSponsorRequest(final Context context, final VolleyResponseListener responseListener,
                                                                    final String eventId, final String sponsorId) {
        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);

        // Same shape as the attendee path, with the sponsors segment and the sponsor id.
        String url = String.format("https://api.congress.example/api/v1/events/%s/sponsors/%s/share_url", eventId, sponsorId);

        CustomStringRequestContext request = new CustomStringRequestContext(context, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {

                    Gson gson = new Gson();
                    java.lang.reflect.Type typeOfT = new TypeToken<shareUrl>() {}.getType();
                    shareUrl sU = gson.fromJson(response.toString(), typeOfT);

                    // Sponsor "4" is stored as "sponsor_4".
                    ORMShare.getInstance(context).updateShare(new Share("sponsor_"+sponsorId,sU.getUrl(),sponsorId,"sponsor"));
                    responseListener.onResponse(sU.getUrl(), 14);

                } catch (Exception e) {
                    responseListener.onError(e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseListener.onError(error.toString());
            }
        });

        return request;
    }

    public static CustomStringRequestContext getShareSessionRequest(final Context context, final VolleyResponseListener responseListener,
                                                                    final String eventId, final String sessionId) {
        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);
        // Same shape as the attendee path, with the sessions segment and the session id.
        String url = String.format("https://api.congress.example/api/v1/events/%s/sessions/%s/share_url", eventId, sessionId);

        CustomStringRequestContext request = new CustomStringRequestContext(context, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {

                    Gson gson = new Gson();
                    java.lang.reflect.Type typeOfT = new TypeToken<shareUrl>() {}.getType();
                    shareUrl sU = gson.fromJson(response.toString(), typeOfT);

                    // Session "12" is stored as "session_12" with type "session", following the
                    // same key pattern as the other kinds.
                    ORMShare.getInstance(context).updateShare(new Share("session_"+sessionId,sU.getUrl(),sessionId,"session"));
                    responseListener.onResponse(sU.getUrl(), 14);

                } catch (Exception e) {
                    // Parse and storage failures reach the listener as onError, like network
                    // errors below.
                    responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseListener.onError(error.toString());
            }
        });

        return request;
    }
}
