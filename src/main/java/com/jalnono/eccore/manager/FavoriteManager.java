/*
 * Keeps the user's favourite sessions, speakers (ponents), attendees, exhibitors and sponsors in a
 * local DatabaseHandler and sends those choices to the server as Volley requests built by
 * LikeService. The per-type methods write rows with a pending value, inserting when the row is
 * absent and updating it otherwise. sincro reads the pending rows back and queues batch add and
 * delete requests, plus note posts and puts. getAllSincroFavs queues fetches of every like list
 * and the notes. manageFavourites toggles one item for an attendee. All methods use the static
 * context and database that getInstance sets, so getInstance must run before any other call.
 */
package com.jalnono.eccore.manager;

import android.content.Context;

import com.jalnono.eccore.R;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.DetailItem;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMNotes;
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
import com.jalnono.eccore.model.Note;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.eccore.services.NotesService;

import java.util.ArrayList;

public class FavoriteManager implements VolleyResponseListener, VolleyResponseListenerLike {
    /**
     * Replaced by the context given to the latest getInstance call and read by manageFavourites,
     * so whichever caller called getInstance last supplies the context for everyone.
     */
    public static Context mContext;
    /**
     * Rebuilt from the given context on every getInstance call; it is null until the first call,
     * so any database-backed method used before then fails.
     */
    private static DatabaseHandler mDatabase;
    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    private static FavoriteManager ourInstance = new FavoriteManager();


    private FavoriteManager() {
    }

    /**
     * Returns the same shared instance each time but first rebuilds the database handler and swaps
     * the static context, so calling it has side effects for every holder of the instance.
     */
    public static FavoriteManager getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        mContext = context;
        return ourInstance;
    }

    // SESSIONS
    public void addSessionToFavorites(String sessionId, String pending) {
        // Insert-or-update on the session id, so repeated calls leave one row whose pending value
        // is the latest one passed.
        if (!mDatabase.isSessionFavourite(sessionId)) {
            mDatabase.insertSessionLike(new LikeSession(sessionId), pending);
        } else {
            mDatabase.updateSessionLike(sessionId, pending);
        }
    }

    /**
     * Runs the same insert-or-update as the add method, so a removal is kept as a row carrying the
     * caller's pending value rather than being deleted; manageFavourites passes "2" here and "1"
     * when adding.
     */
    public void removeSessionFromFavorites(String sessionId, String pending) {
        if (!mDatabase.isSessionFavourite(sessionId)) {
            mDatabase.insertSessionLike(new LikeSession(sessionId), pending);
        } else {
            mDatabase.updateSessionLike(sessionId, pending);
        }
    }

    /**
     * Deletes the row outright instead of storing a pending value, unlike the two-argument
     * overload.
     */
    public void removeSessionFromFavorites(String sessionId) {
        mDatabase.deleteSessionLike(sessionId);
    }

    public boolean isFavouriteSession(String sessionId) {
        return mDatabase.isSessionFavourite(sessionId);
    }

    public ArrayList<String> getFavouriteSessionAsArray() {
        return mDatabase.getMySessionsString();
    }

    /**
     * Paired with the delete list below; sincro reads both whenever any session row is pending.
     */
    public ArrayList<LikePostSession> getFavouriteSessionPostAsArrayToSincro() {
        return mDatabase.getMySessionsPostStringToSincro();
    }

    public ArrayList<LikePostSession> getFavouriteSessionDeleteAsArrayToSincro() {
        return mDatabase.getMySessionDeleteStringToSincro();
    }

    //ATTENDEE
    public void addAttendeeToFavorites(String attendeeId, String pending) {
        if (!mDatabase.isAttendeeFavourite(attendeeId)) {
            mDatabase.insertAttendeeLike(new LikeAttendees(attendeeId), pending);
        } else {
            mDatabase.updateAttendeeLike(attendeeId, pending);
        }
    }

    public void removeAttendeeFromFavorites(String attendeeId, String pending) {
        if (!mDatabase.isAttendeeFavourite(attendeeId)) {
            mDatabase.insertAttendeeLike(new LikeAttendees(attendeeId), pending);
        } else {
            mDatabase.updateAttendeeLike(attendeeId, pending);
        }
    }

    public void removeAttendeeFromFavorites(String attendeeId) {
        mDatabase.deleteAttendeeLike(attendeeId);
    }

    public boolean isFavouriteAttendees(String attendeeId) {
        return mDatabase.isAttendeeFavourite(attendeeId);
    }

    public ArrayList<String> getFavouriteAttendeesArray() {
        return mDatabase.getMyAttendeeString();
    }

    public ArrayList<LikeAttendees> getFavouriteAttendeesPostAsArrayToSincro() {
        return mDatabase.getMyAttendeesPostStringToSincro();
    }

    public ArrayList<LikeAttendees> getFavouriteAttendeesDeleteAsArrayToSincro() {
        return mDatabase.getMyAttendeesDeleteStringToSincro();
    }

    //PONENTS
    public void addPonentToFavorites(String ponentId, String pending) {
        // Existence is checked with isPonentFavouriteForAddOfflineAndOnline here, while the remove
        // path and isFavouritePonents use isPonentFavourite, so the two queries decide
        // independently whether to insert or update.
        if (!mDatabase.isPonentFavouriteForAddOfflineAndOnline(ponentId)) {
            mDatabase.insertPonentLike(new LikePonents(ponentId), pending);
        } else {
            mDatabase.updatePonentLike(ponentId, pending);
        }
    }

    public void removePonentFromFavorites(String ponentId, String pending) {
        if (!mDatabase.isPonentFavourite(ponentId)) {
            mDatabase.insertPonentLike(new LikePonents(ponentId), pending);
        } else {
            mDatabase.updatePonentLike(ponentId, pending);
        }
    }

    public void removePonentFromFavorites(String ponentId) {
        mDatabase.deletePonentsLike(ponentId);
    }

    public boolean isFavouritePonents(String ponentId) {
        return mDatabase.isPonentFavourite(ponentId);
    }

    public ArrayList<String> getFavouritePonentsAsArray() {
        return mDatabase.getMyPonentsString();
    }

    public ArrayList<LikePonents> getFavouritePonentsPostAsArrayToSincro() {
        return mDatabase.getMyPonentsPostStringToSincro();
    }

    public ArrayList<LikePonents> getFavouritePonentsDeleteAsArrayToSincro() {
        return mDatabase.getMyPonentsDeleteStringToSincro();
    }

    //EXHIBITORS
    public void addExhibitorToFavorites(String exhibitorId, String pending) {
        // As with speakers, the add path checks existence with the ForAddOfflineAndOnline query,
        // while removal and isFavouriteExhibitors use isExhibitorFavourite.
        if (!mDatabase.isExhibitorFavouriteForAddOfflineAndOnline(exhibitorId)) {
            mDatabase.insertExhibitorLike(new LikeExhibitors(exhibitorId), pending);
        } else {
            mDatabase.updateExhibitorLike(exhibitorId, pending);
        }
    }

    public void removeExhibitorFromFavorites(String exhibitorId, String pending) {
        if (!mDatabase.isExhibitorFavourite(exhibitorId)) {
            mDatabase.insertExhibitorLike(new LikeExhibitors(exhibitorId), pending);
        } else {
            mDatabase.updateExhibitorLike(exhibitorId, pending);
        }
    }

    public void removeExhibitorFromFavorites(String exhibitorId) {
        mDatabase.deleteExhibitorsLike(exhibitorId);
    }

    public boolean isFavouriteExhibitors(String exhibitorId) {
        return mDatabase.isExhibitorFavourite(exhibitorId);
    }

    /**
     * Exhibitors have only this id list; there are no post or delete lists for them, and sincro
     * has no exhibitor branch.
     */
    public ArrayList<String> getFavouriteExhibitorsAsArray() {
        ArrayList<String> itemsToReturn = mDatabase.getMyExhibitorsString();
        return itemsToReturn;
    }

    //SPONSORS
    public void addSponsorToFavorites(String sponsorId, String pending) {
        // Sponsors use the same isSponsorFavourite query for add, remove and lookup, unlike
        // speakers and exhibitors.
        if (!mDatabase.isSponsorFavourite(sponsorId)) {
            mDatabase.insertSponsorLike(new LikeSponsor(sponsorId), pending);
        } else {
            mDatabase.updateSponsorLike(sponsorId, pending);
        }
    }

    public void removeSponsorFromFavorites(String sponsorId, String pending) {
        if (!mDatabase.isSponsorFavourite(sponsorId)) {
            mDatabase.insertSponsorLike(new LikeSponsor(sponsorId), pending);
        } else {
            mDatabase.updateSponsorLike(sponsorId, pending);
        }
    }

    public void removeSponsorFromFavorites(String sponsorId) {
        mDatabase.deleteSponsorLike(sponsorId);
    }

    public boolean isFavouriteSponsor(String sponsorId) {
        return mDatabase.isSponsorFavourite(sponsorId);
    }

    public ArrayList<String> getFavouriteSponsorsAsArray() {
        ArrayList<String> itemsToReturn = mDatabase.getMySponsorsString();
        return itemsToReturn;
    }

    public ArrayList<LikeSponsor> getFavouriteSponsorsPostAsArrayToSincro() {
        ArrayList<LikeSponsor> itemsToReturn = mDatabase.getMySponsorsPostStringToSincro();
        return itemsToReturn;
    }

    public ArrayList<LikeSponsor> getFavouriteSponsorsDeleteAsArrayToSincro() {
        ArrayList<LikeSponsor> itemsToReturn = mDatabase.getMySponsorsDeleteStringToSincro();
        return itemsToReturn;
    }

    //SINCRO
    public void sincro(Context activity) {
        // Starts empty so that a missing user ends up failing the check below and nothing is
        // queued.
        String eventId = "";
        User user = ORMUser.getInstance(activity).getUser();
        if (user != null) {
            eventId = user.getEventLoggedIn();
        }
        // Runs only when the logged-in event id is non-null and non-empty. Example: a user whose
        // getEventLoggedIn returns "" sends no requests at all.
        if (eventId != null && !eventId.equals("")) {
            // Each type is handled only when it has pending rows, and then both its add and its
            // delete request are queued, whatever each list holds. Types are queued in this order:
            // attendees, speakers, sponsors, sessions, notes.
            if (mDatabase.isAnyFavoriteAttendeePending()) {
                ArrayList<LikeAttendees> favouritesPostToSincro = getFavouriteAttendeesPostAsArrayToSincro();
                ArrayList<LikeAttendees> favouritesDeleteToSincro = getFavouriteAttendeesDeleteAsArrayToSincro();
                // The attendee requests are the only sync requests here built without the event
                // id.
                VolleyConnector.getInstance(activity).addToRequestQueue(LikeService.getPostAddSincroAttendeesRequest(activity, this, favouritesPostToSincro));
                VolleyConnector.getInstance(activity).addToRequestQueue(LikeService.getPostDeleteSincroAttendeesRequest(activity, this, favouritesDeleteToSincro));
            }
            if (mDatabase.isAnyFavoritePonentPending()) {
                ArrayList<LikePonents> favouritesPostToSincro = getFavouritePonentsPostAsArrayToSincro();
                ArrayList<LikePonents> favouritesDeleteToSincro = getFavouritePonentsDeleteAsArrayToSincro();
                VolleyConnector.getInstance(activity).addToRequestQueue(LikeService.getPostAddSincroPonentsRequest(activity, this, favouritesPostToSincro, eventId));
                VolleyConnector.getInstance(activity).addToRequestQueue(LikeService.getPostDeleteSincroPonentsRequest(activity, this, favouritesDeleteToSincro, eventId));
            }
            if (mDatabase.isAnyFavoriteSponsorPending()) {
                ArrayList<LikeSponsor> favouritesPostToSincro = getFavouriteSponsorsPostAsArrayToSincro();
                ArrayList<LikeSponsor> favouritesDeleteToSincro = getFavouriteSponsorsDeleteAsArrayToSincro();
                VolleyConnector.getInstance(activity).addToRequestQueue(LikeService.getPostAddSincroSponsorsRequest(activity, this, favouritesPostToSincro, eventId));
                VolleyConnector.getInstance(activity).addToRequestQueue(LikeService.getPostDeleteSincroSponsorsRequest(activity, this, favouritesDeleteToSincro, eventId));
            }
            if (mDatabase.isAnyFavoriteSessionPending()) {
                ArrayList<LikePostSession> favouritesPostToSincro = getFavouriteSessionPostAsArrayToSincro();
                ArrayList<LikePostSession> favouritesDeleteToSincro = getFavouriteSessionDeleteAsArrayToSincro();
                VolleyConnector.getInstance(activity).addToRequestQueue(LikeService.getPostAddSincroSessionsRequest(activity, this, favouritesPostToSincro, eventId));
                VolleyConnector.getInstance(activity).addToRequestQueue(LikeService.getPostDeleteSincroSessionsRequest(activity, this, favouritesDeleteToSincro, eventId));
            }
            // Notes come from ORMNotes, not from mDatabase, and are sent one request per note
            // rather than in a batch.
            if (ORMNotes.getInstance(activity).isAnyNoteToSincro()) {
                ArrayList<Note> postToSincro = ORMNotes.getInstance(activity).getNotesPostToSincro();
                ArrayList<Note> updateToSincro = ORMNotes.getInstance(activity).getNotesUpdateToSincro();
                for (Note note : postToSincro) {
                    // New notes are posted without an id and with a null listener, so nothing in
                    // this class sees the responses.
                    VolleyConnector.getInstance(activity).addToRequestQueue(NotesService.getPostRequest(activity, null, note.getNote(), note.getResource_type(), note.getResource_id(), null));
                }
                for (Note note : updateToSincro) {
                    // Updated notes go out as puts keyed by the note's own id, also without a
                    // listener.
                    VolleyConnector.getInstance(activity).addToRequestQueue(NotesService.getPutRequest(activity, null, note.getNote(), note.getResource_type(), note.getResource_id(), note.getId()));
                }
            }
        }
    }


    @Override
    public void onError(String msg) {

    }

    @Override
    public void onResponse(Object object, int method, String extraData) {

    }


    @Override
    public void onResponse(Object object, int method) {

    }


    /**
     * Builds a cached request for each like list (sessions, attendees, speakers, exhibitors,
     * sponsors) and one for notes, and queues them only after all have been built. A final
     * sponsor-likes request is then queued directly.
     */
    public void getAllSincroFavs(Context context, String eventId) {

        CustomJsonArrayRequestContext sessions = LikeService.getCachedSessionsRequest(context, new VolleyResponseListener() {
            @Override
            public void onResponse(Object object, int method) {

            }

            @Override
            public void onError(String msg) {

            }
        }, eventId);

        CustomJsonArrayRequestContext attendee = LikeService.getCachedAttendeesRequest(context, new VolleyResponseListener() {
            @Override
            public void onResponse(Object object, int method) {

            }

            @Override
            public void onError(String msg) {

            }
        }, eventId);

        CustomJsonArrayRequestContext ponents = LikeService.getCachedSpeakersRequest(context, new VolleyResponseListener() {
            @Override
            public void onResponse(Object object, int method) {

            }

            @Override
            public void onError(String msg) {

            }
        }, eventId);

        CustomJsonArrayRequestContext exhibitors = LikeService.getCachedExhibitorsRequest(context, new VolleyResponseListener() {
            @Override
            public void onResponse(Object object, int method) {

            }

            @Override
            public void onError(String msg) {

            }
        }, eventId);

        CustomJsonArrayRequestContext sponsors = LikeService.getCachedSponsorsRequest(context, new VolleyResponseListener() {
            @Override
            public void onResponse(Object object, int method) {

            }

            @Override
            public void onError(String msg) {

            }
        }, eventId);

        // The user's notes come back with the like lists, on the same cache rule.
        CustomJsonArrayRequestContext notes = NotesService.getCachedNotesRequest(context, null, eventId);

        // Any cached factory may return null; that list is then skipped while the others are still
        // queued.
        if (sessions != null)
            VolleyConnector.getInstance(context).addToRequestQueue(sessions);

        if (attendee != null)
            VolleyConnector.getInstance(context).addToRequestQueue(attendee);

        if (ponents != null)
            VolleyConnector.getInstance(context).addToRequestQueue(ponents);

        if (exhibitors != null)
            VolleyConnector.getInstance(context).addToRequestQueue(exhibitors);

        if (sponsors != null)
            VolleyConnector.getInstance(context).addToRequestQueue(sponsors);

        if (notes != null)
            VolleyConnector.getInstance(context).addToRequestQueue(notes);

        // Unlike the cached requests above, this one is queued without a null check, so the
        // sponsor likes are requested both through the cached call and through this one.
        VolleyConnector.getInstance(context).addToRequestQueue(LikeService.getSponsorsLikeRequest(context, new VolleyResponseListener() {
            @Override
            public void onResponse(Object object, int method) {

            }

            @Override
            public void onError(String msg) {

            }
        }, eventId));
    }

    /**
     * Toggles one item's favourite state, but only for a user whose status for this event is
     * STATUS_ATTENDEE; other statuses get an alert or nothing. It uses the static mContext, not a
     * parameter, so getInstance must already have run with a usable context. For each type the
     * local row is written first, then the request is queued, then the detail button icon is
     * swapped, so local state and icon change before the server answers.
     */
    public void manageFavourites(String eventId, int itemType, String itemId, VolleyResponseListenerLike listener, IUserRegistrationBack callback, DetailItem detailItem) {
        // The status check is made against the given eventId and decides which of the three
        // branches below runs; any other status value does nothing.
        int status = ORMUser.getInstance(mContext).statusOfUserForThisEvent(eventId, mContext);


        if (status == ORMUser.STATUS_ATTENDEE) {

            // itemType: 0 sessions, 1 speakers, 2 attendees, 4 sponsors, 5 exhibitors
            switch (itemType) {

                case 0:
                        // The boolean result is boxed, so this is a plain "not favourite yet"
                        // test. Each getInstance call in these branches rebuilds mDatabase from
                        // mContext before the query runs.
                        if (!Boolean.TRUE.equals(FavoriteManager.getInstance(mContext).isFavouriteSession(itemId))) {

                            // Not yet a favourite: store it with pending "1" and queue a post
                            // request, which alone receives eventId and the registration callback.
                            FavoriteManager.getInstance(mContext).addSessionToFavorites(itemId, "1");
                            VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getPostLikeRequest(eventId, mContext, listener, itemId, "https://events.example/api/v1/users/%s/like_session/%s", 0, callback));

                            // detailItem is optional; callers without a detail view pass null and
                            // only the data changes.
                            if (detailItem != null)
                                detailItem.setButtonResource(R.drawable.ic_detail_favs_presses);

                        } else {
                            // Already a favourite: store pending "2" and queue a delete request,
                            // which gets neither eventId nor the callback.
                            FavoriteManager.getInstance(mContext).removeSessionFromFavorites(itemId, "2");
                            VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getDeleteLikeRequest(mContext, listener, itemId, "https://events.example/api/v1/users/%s/like_session/%s", 1));
                            if (detailItem != null)
                                detailItem.setButtonResource(R.drawable.ic_detail_favs);
                        }
                    break;

                // Speakers follow the same add/remove pattern as sessions, with their own endpoint
                // template and integer codes 2 and 3.
                case 1:
                    if (!Boolean.TRUE.equals(FavoriteManager.getInstance(mContext).isFavouritePonents(itemId))) {
                        FavoriteManager.getInstance(mContext).addPonentToFavorites(itemId, "1");
                        VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getPostLikeRequest(eventId, mContext, listener, itemId, "https://events.example/api/v1/users/%s/like_speaker/%s", 2, callback));
                        if (detailItem != null)
                            detailItem.setButtonResource(R.drawable.ic_detail_favs_presses);
                    } else {
                        FavoriteManager.getInstance(mContext).removePonentFromFavorites(itemId, "2");
                        VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getDeleteLikeRequest(mContext, listener, itemId, "https://events.example/api/v1/users/%s/like_speaker/%s", 3));
                        if (detailItem != null)
                            detailItem.setButtonResource(R.drawable.ic_detail_favs);
                    }
                    break;

                // Attendees are followed rather than liked, with codes 6 and 7; the item id is
                // another attendee's id.
                case 2:
                    if (!Boolean.TRUE.equals(FavoriteManager.getInstance(mContext).isFavouriteAttendees(itemId))) {
                        FavoriteManager.getInstance(mContext).addAttendeeToFavorites(itemId, "1");
                        VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getPostLikeRequest(eventId, mContext, listener, itemId, "https://events.example/api/v1/users/%s/follow_user/%s", 6, callback));
                        if (detailItem != null)
                            detailItem.setButtonResource(R.drawable.ic_detail_favs_presses);
                    } else {
                        FavoriteManager.getInstance(mContext).removeAttendeeFromFavorites(itemId, "2");
                        VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getDeleteLikeRequest(mContext, listener, itemId, "https://events.example/api/v1/users/%s/follow_user/%s", 7));
                        if (detailItem != null)
                            detailItem.setButtonResource(R.drawable.ic_detail_favs);
                    }
                    break;

                // The exhibitor branch uses the same URL template as the speaker branch, so only
                // its integer codes 9 and 8 tell the requests apart.
                case 5:
                    if (!Boolean.TRUE.equals(FavoriteManager.getInstance(mContext).isFavouriteExhibitors(itemId))) {
                        FavoriteManager.getInstance(mContext).addExhibitorToFavorites(itemId, "1");
                        VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getPostLikeRequest(eventId, mContext, listener, itemId, "https://events.example/api/v1/users/%s/like_speaker/%s", 9, callback));
                        if (detailItem != null)
                            detailItem.setButtonResource(R.drawable.ic_detail_favs_presses);
                    } else {
                        FavoriteManager.getInstance(mContext).removeExhibitorFromFavorites(itemId, "2");
                        VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getDeleteLikeRequest(mContext, listener, itemId, "https://events.example/api/v1/users/%s/like_speaker/%s", 8));
                        if (detailItem != null)
                            detailItem.setButtonResource(R.drawable.ic_detail_favs);
                    }
                    break;

                // Sponsors use codes 4 and 5. No case handles itemType 3 or any other value, so
                // those fall through the switch with no change and no request.
                case 4:
                    if (!Boolean.TRUE.equals(FavoriteManager.getInstance(mContext).isFavouriteSponsor(itemId))) {
                        FavoriteManager.getInstance(mContext).addSponsorToFavorites(itemId, "1");
                        VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getPostLikeRequest(eventId, mContext, listener, itemId, "https://events.example/api/v1/users/%s/like_sponsor/%s", 4, callback));
                        if (detailItem != null)
                            detailItem.setButtonResource(R.drawable.ic_detail_favs_presses);
                    } else {
                        FavoriteManager.getInstance(mContext).removeSponsorFromFavorites(itemId, "2");
                        VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getDeleteLikeRequest(mContext, listener, itemId, "https://events.example/api/v1/users/%s/like_sponsor/%s", 5));
                        if (detailItem != null)
                            detailItem.setButtonResource(R.drawable.ic_detail_favs);
                    }
                    break;
            }
        } else if (status == ORMUser.STATUS_NO_USER) {
            // With no logged-in user, the login alert is shown and gets the callback.
            BaseService.showAlertUserLogged(mContext.getString(R.string.you_must_be_logged), callback, mContext);
        } else if (status == ORMUser.STATUS_NOT_ATTENDEE) {
            // A logged-in user who is not an attendee of this event sees an alert, and nothing is
            // stored or sent.
            BaseService.showAlertNotAttendee(mContext);
        }

    }



}
