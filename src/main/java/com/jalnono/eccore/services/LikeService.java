/*
 * Builds Volley requests for the current user's likes and follows; each request is built and
 * returned here, not sent. Every builder returns null when no user is stored. Single likes and
 * unlikes use a URL template given by the caller. List requests fetch one kind of like, parse it
 * with Gson and hand it to a LikeListStore, and the cached variants allow at most one such request
 * per kind and event every 30 seconds. Sincro requests post the pending likes as a JSON body and,
 * once the backend accepts them, settle each local row through a SincroStore.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.model.LikeAttendees;
import com.jalnono.eccore.model.LikeExhibitors;
import com.jalnono.eccore.model.LikePonents;
import com.jalnono.eccore.model.LikePostSession;
import com.jalnono.eccore.model.LikeSession;
import com.jalnono.eccore.model.LikeSponsor;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.utilities.Preferences;

import org.json.JSONArray;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's likes of sessions, speakers, sponsors and exhibitors and follows of attendees: one
 * like or unlike at a time, the lists the backend holds (stored as synced, status "0"), and the
 * sync of what was marked offline (status "1" to add, "2" to remove).
 */
public class LikeService extends BaseService {

    /**
     * Base of the list and sincro endpoints, followed by the user id and a kind path; e.g. user 42
     * and kind like_speaker give USERS_URL + "42/like_speaker".
     */
    private static final String USERS_URL = "https://events.example/api/v1/users/";

    /**
     * Likes itemId at the URL the template gives for the current user and the item. With no user
     * it asks for registration and returns null.
     */
    public static CustomStringRequestContext getPostLikeRequest(final String eventId, final Context context, final VolleyResponseListenerLike responseListener, final String itemId, String urlTemplate, final int requestCode, IUserRegistrationBack back) {
        final User user = ORMUser.getInstance(context).getUser();
        if (user == null) {
            // The alert needs a callback to report back to, so without one the caller only gets
            // null.
            if (back != null) {
                showAlertUserLogged(context.getString(R.string.user_registration_required), back, context);
            }
            return null;
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", user.getId());
        parameters.put("event_id", eventId);
        // String.format fills the template's first placeholder with the user id and the second
        // with itemId, so a template built the other way round would swap them in the URL.
        return getLikeRequest(context, Request.Method.POST, String.format(urlTemplate, user.getId(), itemId), parameters, responseListener, itemId, requestCode, user);
    }

    public static CustomStringRequestContext getDeleteLikeRequest(final Context context, final VolleyResponseListenerLike responseListener, final String itemId, String urlTemplate, final int requestCode) {
        final User user = ORMUser.getInstance(context).getUser();
        // Unlike the post variant, this offers no registration alert and quietly returns null.
        if (user == null) {
            return null;
        }
        HashMap<String, String> parameters = new HashMap<>();
        // Only the user id is sent on unlike; no event_id goes with it.
        parameters.put("user_id", user.getId());
        return getLikeRequest(context, Request.Method.DELETE, String.format(urlTemplate, user.getId(), itemId), parameters, responseListener, itemId, requestCode, user);
    }

    /**
     * Shared body of the single like and unlike requests. The reply string is passed on together
     * with requestCode and itemId, so one listener can tell which item a reply belongs to. Errors
     * are reported only as the VolleyError text.
     */
    private static CustomStringRequestContext getLikeRequest(final Context context, int method, String url, HashMap<String, String> parameters, final VolleyResponseListenerLike responseListener, final String itemId, final int requestCode, final User user) {
        CustomStringRequestContext request = new CustomStringRequestContext(context, method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (responseListener != null) {
                    responseListener.onResponse(response, requestCode, itemId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseListener != null) {
                    responseListener.onError(error.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers come from the user captured when the request was built, not from
                // whatever user is stored when it is sent.
                return Utils.getHeaders(user, context);
            }
        };
        request.setParams(parameters);
        return request;
    }

    // LIKE LISTS

    private static CustomJsonArrayRequestContext getSessionsLikeRequest(final Context context, final VolleyResponseListener responseListener, final String eventId) {
        return getLikeListRequest(context, responseListener, eventId, "like_session", new TypeToken<List<LikeSession>>() {}.getType(), new LikeListStore() {
            @Override
            public void store(DatabaseHandler database, List<?> likes) {
                // The pending check runs when the reply arrives, not when the request is built, so
                // a like marked offline while the request was in flight still blocks the
                // overwrite.
                if (!database.isAnyFavoriteSessionPending()) database.insertSessionLikeList((List<LikeSession>) likes, "0");
            }
        });
    }

    public static CustomJsonArrayRequestContext getPonentsLikeRequest(final Context context, final VolleyResponseListener responseListener, final String eventId) {
        return getLikeListRequest(context, responseListener, eventId, "like_speaker", new TypeToken<List<LikePonents>>() {}.getType(), new LikeListStore() {
            @Override
            public void store(DatabaseHandler database, List<?> likes) {
                if (!database.isAnyFavoritePonentPending()) database.insertPonentLikeList((List<LikePonents>) likes, "0");
            }
        });
    }

    /**
     * Exhibitors are speakers of the exhibitor type on the backend, so their likes are speaker
     * likes.
     */
    public static CustomJsonArrayRequestContext getExhibitorsLikeRequest(final Context context, final VolleyResponseListener responseListener, final String eventId) {
        // The same like_speaker reply is parsed here as LikeExhibitors, so it is stored in a
        // different shape and table than getPonentsLikeRequest stores it.
        return getLikeListRequest(context, responseListener, eventId, "like_speaker", new TypeToken<List<LikeExhibitors>>() {}.getType(), new LikeListStore() {
            @Override
            public void store(DatabaseHandler database, List<?> likes) {
                database.insertExhibitorsLikeList((List<LikeExhibitors>) likes, "0");
            }
        });
    }

    public static CustomJsonArrayRequestContext getSponsorsLikeRequest(final Context context, final VolleyResponseListener responseListener, final String eventId) {
        return getLikeListRequest(context, responseListener, eventId, "like_sponsor", new TypeToken<List<LikeSponsor>>() {}.getType(), new LikeListStore() {
            @Override
            public void store(DatabaseHandler database, List<?> likes) {
                if (!database.isAnyFavoriteSponsorPending()) database.insertSponsorLikeList((List<LikeSponsor>) likes, "0");
            }
        });
    }

    public static CustomJsonArrayRequestContext getAttendeeLikeRequest(final Context context, final VolleyResponseListener responseListener, final String eventId) {
        return getLikeListRequest(context, responseListener, eventId, "follow_user", new TypeToken<List<LikeAttendees>>() {}.getType(), new LikeListStore() {
            @Override
            public void store(DatabaseHandler database, List<?> likes) {
                // context is the outer method's final parameter, captured so the ORMAttendee
                // instance can be fetched when the reply arrives.
                if (!database.isAnyFavoriteAttendeePending()) ORMAttendee.getInstance(context).insertAttendeeLikeList((List<LikeAttendees>) likes, "0");
            }
        });
    }

    /**
     * Lets each kind decide whether and how to store its parsed list. The list arrives uncast
     * because Gson builds it from a Type known only at run time.
     */
    private interface LikeListStore {
        void store(DatabaseHandler database, List<?> likes);
    }

    /**
     * The user's likes of one kind in this event. With no user it returns null. Storing the list
     * replaces the kind's rows, so it is skipped while likes of that kind marked offline wait for
     * sincro (exhibitor likes are never synced and are always replaced).
     */
    private static CustomJsonArrayRequestContext getLikeListRequest(final Context context, final VolleyResponseListener responseListener, final String eventId, String kind, final Type listType, final LikeListStore likeStore) {
        final User user = ORMUser.getInstance(context).getUser();
        if (user == null) {
            return null;
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", user.getId());
        parameters.put("event_id", eventId);
        // The JSON body is null for this GET. The user id and event id also go with the request as
        // params.
        CustomJsonArrayRequestContext request = new CustomJsonArrayRequestContext(context, Request.Method.GET, USERS_URL + user.getId() + "/" + kind, null, responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Gson builds the element type from listType. Any exception from parsing or
                    // storing is caught below and reported through onError, and then the listener
                    // gets no list.
                    ArrayList<?> likes = new Gson().fromJson(response.toString(), listType);
                    // A fresh DatabaseHandler is created for each reply.
                    likeStore.store(new DatabaseHandler(context), likes);
                    if (responseListener != null) {
                        // 40 is the request code of every like-list reply, whatever the kind, so
                        // listeners cannot tell kinds apart by it.
                        responseListener.onResponse(likes, 40);
                    }
                } catch (Exception e) {
                    Utils.printMessage(e.toString());
                    if (responseListener != null) {
                        responseListener.onError(e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseListener != null) {
                    responseListener.onError(error.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return Utils.getHeaders(user, context);
            }
        };
        request.setParams(parameters);
        return request;
    }

    // CACHED LIKE LISTS: null when the stored list is still fresh (30 s). The time is kept under
    // key + eventId in the preferences, where logout resets it with the like tables it empties.

    private static CustomJsonArrayRequestContext cached(Context context, String key, String eventId, CustomJsonArrayRequestContext request) {
        long now = new Date().getTime();
        // The timestamp defaults to 0, so the first call for an event always passes. It is written
        // only when a request is returned, so a null request (no user) leaves the window
        // untouched. E.g. after a fetch at 0 s, calls at 10 s and 29.9 s return null and the call
        // at 30 s goes through. A request dropped here was still built but is discarded unused.
        if (request != null && now - Preferences.getLong(key + eventId, 0L, context) >= 30 * 1000) {
            Preferences.put(key + eventId, now, context);
            return request;
        }
        return null;
    }

    public static CustomJsonArrayRequestContext getCachedSessionsRequest(Context context, VolleyResponseListener responseListener, String eventId) {
        // Each key gets the event id appended, so every event has its own window: e.g. event 12
        // uses C_LIKES_SESSIONS_12.
        return cached(context, "C_LIKES_SESSIONS_", eventId, getSessionsLikeRequest(context, responseListener, eventId));
    }

    public static CustomJsonArrayRequestContext getCachedAttendeesRequest(Context context, VolleyResponseListener responseListener, String eventId) {
        return cached(context, "C_LIKES_ATTENDEES_", eventId, getAttendeeLikeRequest(context, responseListener, eventId));
    }

    public static CustomJsonArrayRequestContext getCachedSpeakersRequest(Context context, VolleyResponseListener responseListener, String eventId) {
        return cached(context, "C_LIKES_SPEAKERS_", eventId, getPonentsLikeRequest(context, responseListener, eventId));
    }

    public static CustomJsonArrayRequestContext getCachedExhibitorsRequest(Context context, VolleyResponseListener responseListener, String eventId) {
        return cached(context, "C_LIKES_EXHIBITORS_", eventId, getExhibitorsLikeRequest(context, responseListener, eventId));
    }

    public static CustomJsonArrayRequestContext getCachedSponsorsRequest(Context context, VolleyResponseListener responseListener, String eventId) {
        return cached(context, "C_LIKES_SPONSORS_", eventId, getSponsorsLikeRequest(context, responseListener, eventId));
    }

    // SINCRO: sends the pending likes as a JSON array; on success the local rows are settled

    private interface SincroStore {
        /**
         * Applies the local outcome to one synced like, using the id extracted from that like. It
         * is called only after the backend accepts the whole batch.
         */
        void settle(DatabaseHandler database, String id);
    }

    private static CustomStringRequestContext getSincroRequest(final Context context, final VolleyResponseListener responseListener, String kind, String eventId, final List<?> likes, final List<String> ids, final SincroStore sincroStore) {
        final User user = ORMUser.getInstance(context).getUser();
        // An empty or null batch yields null rather than a request whose body is "[]".
        if (user == null || likes == null || likes.isEmpty()) {
            return null;
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", user.getId());
        // The attendee sincro calls pass null here, so their requests carry no event_id.
        if (eventId != null) {
            parameters.put("event_id", eventId);
        }
        // The body is serialized once, when the request is built, so changes made to the likes
        // afterwards are not sent.
        final String body = new Gson().toJson(likes);
        CustomStringRequestContext request = new CustomStringRequestContext(context, Request.Method.POST, USERS_URL + user.getId() + "/" + kind, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DatabaseHandler database = new DatabaseHandler(context);
                // Rows are settled only on success. On error nothing changes locally, so the same
                // likes stay marked for a later sincro.
                for (String id : ids) {
                    sincroStore.settle(database, id);
                }
                if (responseListener != null) {
                    // 41 is the code of every sincro reply, whether it was an add or a delete.
                    responseListener.onResponse(response, 41);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseListener != null) {
                    responseListener.onError(error.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return Utils.getHeaders(user, context);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            // Overriding getBody makes the JSON array the payload, in place of the params-encoded
            // body Volley's Request would otherwise send.
            @Override
            public byte[] getBody() {
                return body.getBytes();
            }
        };
        request.setParams(parameters);
        return request;
    }

    /**
     * A confirmed add sets the row's status to "0" (synced), and a confirmed removal deletes the
     * local row.
     */
    private static final SincroStore SESSION_ADDED = new SincroStore() {
        public void settle(DatabaseHandler database, String id) { database.updateSessionLike(id, "0"); }
    };
    private static final SincroStore SESSION_REMOVED = new SincroStore() {
        public void settle(DatabaseHandler database, String id) { database.deleteSessionLike(id); }
    };
    private static final SincroStore PONENT_ADDED = new SincroStore() {
        public void settle(DatabaseHandler database, String id) { database.updatePonentLike(id, "0"); }
    };
    private static final SincroStore PONENT_REMOVED = new SincroStore() {
        public void settle(DatabaseHandler database, String id) { database.deletePonentsLike(id); }
    };
    private static final SincroStore SPONSOR_ADDED = new SincroStore() {
        public void settle(DatabaseHandler database, String id) { database.updateSponsorLike(id, "0"); }
    };
    private static final SincroStore SPONSOR_REMOVED = new SincroStore() {
        public void settle(DatabaseHandler database, String id) { database.deleteSponsorLike(id); }
    };
    private static final SincroStore ATTENDEE_ADDED = new SincroStore() {
        public void settle(DatabaseHandler database, String id) { database.updateAttendeeLike(id, "0"); }
    };
    private static final SincroStore ATTENDEE_REMOVED = new SincroStore() {
        public void settle(DatabaseHandler database, String id) { database.deleteAttendeeLike(id); }
    };

    /**
     * Each extractor returns the ids in the same order as the likes. The id taken must be the one
     * its settle method finds rows by: here the event attendee id.
     */
    private static ArrayList<String> attendeeIds(List<LikeAttendees> likes) {
        ArrayList<String> ids = new ArrayList<>();
        for (LikeAttendees like : likes) ids.add(like.getEventAttendeeId());
        return ids;
    }

    private static ArrayList<String> ponentIds(List<LikePonents> likes) {
        ArrayList<String> ids = new ArrayList<>();
        for (LikePonents like : likes) ids.add(like.getEventSpeakerId());
        return ids;
    }

    private static ArrayList<String> sponsorIds(List<LikeSponsor> likes) {
        ArrayList<String> ids = new ArrayList<>();
        for (LikeSponsor like : likes) ids.add(like.getSponsorId());
        return ids;
    }

    private static ArrayList<String> sessionIds(List<LikePostSession> likes) {
        ArrayList<String> ids = new ArrayList<>();
        for (LikePostSession like : likes) ids.add(like.getSession_id());
        return ids;
    }

    public static CustomStringRequestContext getPostAddSincroAttendeesRequest(Context context, VolleyResponseListener responseListener, ArrayList<LikeAttendees> likes) {
        // Attendee sincro paths sit under follow_user and send no event id. The other kinds use
        // like_<kind>/sincro_add or sincro_delete together with the event id.
        return getSincroRequest(context, responseListener, "follow_user/sincro_add", null, likes, attendeeIds(likes), ATTENDEE_ADDED);
    }

    public static CustomStringRequestContext getPostDeleteSincroAttendeesRequest(Context context, VolleyResponseListener responseListener, ArrayList<LikeAttendees> likes) {
        return getSincroRequest(context, responseListener, "follow_user/sincro_delete", null, likes, attendeeIds(likes), ATTENDEE_REMOVED);
    }

    public static CustomStringRequestContext getPostAddSincroPonentsRequest(Context context, VolleyResponseListener responseListener, ArrayList<LikePonents> likes, String eventId) {
        return getSincroRequest(context, responseListener, "like_speaker/sincro_add", eventId, likes, ponentIds(likes), PONENT_ADDED);
    }

    public static CustomStringRequestContext getPostDeleteSincroPonentsRequest(Context context, VolleyResponseListener responseListener, ArrayList<LikePonents> likes, String eventId) {
        return getSincroRequest(context, responseListener, "like_speaker/sincro_delete", eventId, likes, ponentIds(likes), PONENT_REMOVED);
    }

    public static CustomStringRequestContext getPostAddSincroSponsorsRequest(Context context, VolleyResponseListener responseListener, ArrayList<LikeSponsor> likes, String eventId) {
        return getSincroRequest(context, responseListener, "like_sponsor/sincro_add", eventId, likes, sponsorIds(likes), SPONSOR_ADDED);
    }

    public static CustomStringRequestContext getPostDeleteSincroSponsorsRequest(Context context, VolleyResponseListener responseListener, ArrayList<LikeSponsor> likes, String eventId) {
        return getSincroRequest(context, responseListener, "like_sponsor/sincro_delete", eventId, likes, sponsorIds(likes), SPONSOR_REMOVED);
    }

    public static CustomStringRequestContext getPostAddSincroSessionsRequest(Context context, VolleyResponseListener responseListener, ArrayList<LikePostSession> likes, String eventId) {
        // Session sincro posts LikePostSession objects, a different type from the LikeSession list
        // read back, and settles rows by session_id.
        return getSincroRequest(context, responseListener, "like_session/sincro_add", eventId, likes, sessionIds(likes), SESSION_ADDED);
    }

    public static CustomStringRequestContext getPostDeleteSincroSessionsRequest(Context context, VolleyResponseListener responseListener, ArrayList<LikePostSession> likes, String eventId) {
        return getSincroRequest(context, responseListener, "like_session/sincro_delete", eventId, likes, sessionIds(likes), SESSION_REMOVED);
    }
}
