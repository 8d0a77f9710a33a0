/*
 * Talks to the user's notes endpoint: it fetches the whole list, creates a note with POST and
 * updates one with PUT, keeping the local ORMNotes store in step with each server reply. The
 * signed-in user is read from the local database, through DatabaseHandler or ORMUser, and supplies
 * both the URL path and the auth headers. getCachedNotesRequest gates the list fetch on the
 * C_NOTES refresh interval. Every builder returns a request that the caller must queue, and
 * results and failures come back through the VolleyResponseListener.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.CustomJsonRequestContext;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Note;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotesService extends BaseService {

    /**
     * Returns null when C_NOTES is not due. When it is due, the timestamp is stamped as soon as
     * the request is built, before it is sent, so the next interval counts from build time
     * whatever the fetch's outcome.
     */
    public static CustomJsonArrayRequestContext getCachedNotesRequest(final Context context, final VolleyResponseListener responseListener, String eventId) {
        CustomJsonArrayRequestContext customJsonRequest;

        if (ORMCache.getInstance(context).doRefreshTable("C_NOTES", eventId)) {
            customJsonRequest = getRequest(context, responseListener);
            ORMCache.getInstance(context).inserTimestampActual("C_NOTES", eventId);
            return customJsonRequest;
        }

        return null;
    }

    public static CustomJsonArrayRequestContext getRequest(final Context mContext, final VolleyResponseListener responseListener) {

        // prepare the Request
        JSONObject json = new JSONObject();
        String userid = "";
        DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
        final User mUser = mDatabaseHandler.getUser();
        // A user counts as signed in only with an id and a token; missing any of them reports
        // "USER ERROR" to the listener.
        if (mUser == null || mUser.getId() == null || mUser.getUser_token() == null) {

            if (responseListener != null) {
                responseListener.onError("USER ERROR");
            }
        } else {

            userid = mUser.getId();
        }
        // On the failed-user path the request is still built and returned, with an empty user
        // segment in the URL.
        String url = "https://app.example/api/v1/users/" + userid + "/notes";

        // An effectively final copy, so the anonymous listener can capture the id chosen above.
        final String userIdf = userid;

        CustomJsonArrayRequestContext customJsonArrayRequest = new CustomJsonArrayRequestContext(mContext, Request.Method.GET, url, json,
                responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // process notes list
                try {
                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<Note>>() {
                    }.getType();

                    ArrayList<Note> notas = gson.fromJson(response.toString(), listType);

                    // The server list is stored under the user id captured at build time, not one
                    // re-read when the response arrives.
                    ORMNotes.getInstance(mContext).insertNotesList(notas, userIdf, "0");
                    // inserted into database
                    if (responseListener != null) {
                        responseListener.onResponse(notas, 10);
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
        });
        customJsonArrayRequest.setPriority(Request.Priority.HIGH);
        return customJsonArrayRequest;

    }

    /**
     * Builds the POST that creates a note. When no signed-in user is stored, it returns null
     * without calling the listener, and it shows the registration alert only if
     * iUserRegistrationBack is non-null. The note text, resource type and resource id are supplied
     * as a map by getParams.
     */
    public static CustomStringRequestContext getPostRequest(final Context context,
                                                            final VolleyResponseListener responseListener,
                                                            final String userMessage,
                                                            final String resourceType,
                                                            final String resourceId,
                                                            final IUserRegistrationBack iUserRegistrationBack) {

        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);

        // prepare the Request
        HashMap<String, String> tags = new HashMap<>();


        // mUser is read once here and reused for the URL, the stored note's owner and the headers,
        // while getParams re-reads the user through DatabaseHandler.
        final User mUser = ORMUser.getInstance(context).getUser();
        if (mUser == null || mUser.getId() == null || mUser.getUser_token() == null) {
            if (iUserRegistrationBack != null) {
                showAlertUserLogged(context.getString(R.string.user_registration_required), iUserRegistrationBack, context);
            }

            return null;

        }
        tags.put("user_id", mUser.getId());


        String url = "https://app.example/api/v1/users/" + mUser.getId() + "/notes";


        CustomStringRequestContext request = new CustomStringRequestContext(context, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // process the created note
                Note note = null;
                try {
                    Gson gson = new Gson();
                    // An empty or "null" body parses to null, so setContext then throws and the
                    // catch reports it.
                    note = gson.fromJson(String.valueOf(response), Note.class);
                    note.setContext(context);

                    DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);

                    // Wrapped in a one-element list because the ORMNotes insert takes a list.
                    ArrayList<Note> notas = new ArrayList<>();
                    notas.add(note);

                    // A body that cannot be read as a note goes to onError instead.
                    ORMNotes.getInstance(context).insertNotesListWithNoDelete(notas, mUser.getId(), "0");


                } catch (Exception e) {
                    Utils.printMessage(e.getMessage());
                    if (responseListener != null) {
                        responseListener.onError(e.toString());
                    }
                    // Returning here keeps onResponse from also being called for a reply that
                    // already went to onError.
                    return;
                }

                // note is non-null here, since a null parse would already have thrown at
                // setContext.
                if (responseListener != null) {
                    responseListener.onResponse(note, 10);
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The user is checked again when the params are built; on failure the listener
                // gets "USER ERROR" and an empty map comes back, so none of the note fields are
                // included.
                User mUserLoc = mDatabaseHandler.getUser();
                if (mUserLoc == null || mUserLoc.getId() == null || mUserLoc.getUser_token() == null) {

                    if (responseListener != null) {
                        responseListener.onError("USER ERROR");
                    }
                    return params;
                }

                params.put("note", userMessage);
                params.put("resource_type", resourceType);
                params.put("resource_id", resourceId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws
                    AuthFailureError {
                // Uses the user captured at build time, not the one re-read in getParams.
                return Utils.getHeaders(mUser, context);
            }

        };

        // tags holds only user_id, set after the user check passed.
        request.setParams(tags);
        return request;
    }

    /**
     * Builds the PUT that updates note noteId. The note fields go into a JSON body, and getParams
     * builds the same three fields as a map. Unlike the POST path, a missing user or a JSON error
     * is reported through responseListener right away, and a request is still returned.
     */
    public static CustomJsonRequestContext getPutRequest(final Context context,
                                                          final VolleyResponseListener responseListener,
                                                          final String userMessage,
                                                          final String resourceType,
                                                          final String resourceId,
                                                          final String noteId) {

        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);

        // prepare the Request
        JSONObject json = new JSONObject();

        try {
            json.put("note", userMessage);
            json.put("resource_type", resourceType);
            json.put("resource_id", resourceId);

        } catch (Exception e) {
            responseListener.onError("params error");
        }


        String userid = "";
        final User mUser = mDatabaseHandler.getUser();
        // On failure userid stays "" and the URL becomes ".../users//notes/" plus noteId;
        // otherwise user "3" and note "9" give ".../users/3/notes/9".
        if (mUser == null || mUser.getId() == null || mUser.getUser_token() == null) {
            responseListener.onError("USER ERROR");

        } else {

            userid = mUser.getId();
        }

        String url = "https://app.example/api/v1/users/" + userid + "/notes/" + noteId;

        HashMap<String, String> tags = new HashMap<>();

        // The same user test is repeated so that user_id is tagged only for a valid user.
        if (mUser != null && mUser.getId() != null && mUser.getUser_token() != null) {
            tags.put("user_id", mUser.getId());

        }


        CustomJsonRequestContext request = new CustomJsonRequestContext(context, Request.Method.PUT, url, json,
                responseListener, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // process the updated note
                        try {

                            Gson gson = new Gson();
                            // The reply object is turned back into a string and re-parsed by Gson
                            // into a Note.
                            Note note = gson.fromJson(String.valueOf(response), Note.class);

                            // UPDATE DB
                            ORMNotes.getInstance(context).updateNote(note, "0");

                            // setContext runs after the update here, whereas the POST path sets it
                            // before storing.
                            note.setContext(context);


                            if (responseListener != null) {
                                responseListener.onResponse(note, 10);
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
                // Errors on this path are also printed before they reach the listener.
                Utils.printMessage(error.toString());
                if (responseListener != null) {
                    responseListener.onError(error.toString());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                User mUserLoc = mDatabaseHandler.getUser();
                if (mUserLoc == null || mUserLoc.getId() == null || mUserLoc.getUser_token() == null) {

                    if (responseListener != null) {
                        responseListener.onError("USER ERROR");
                    }
                    return params;
                }

                params.put("note", userMessage);
                params.put("resource_type", resourceType);
                params.put("resource_id", resourceId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws
                    AuthFailureError {
                return Utils.getHeaders(mUser, context);
            }

        };

        request.setPriority( Request.Priority.HIGH );
        request.setParams(tags);
        return request;
    }
}
