package com.jalnono.eccore.model;

import android.content.Context;

import java.io.Serializable;

/**
 * A user's note on a resource (session, speaker, exhibitor, user), parsed by Gson from the notes
 * endpoint and stored in notesTable. A note written offline has the id "" until it is synced.
 */
public class Note implements Serializable {

    String id;
    String user_id;
    String note;
    String resource_type;
    String resource_id;
    /**
     * Set by NotesService after parsing; transient so Gson and serialization skip it.
     */
    transient Context context;

    public Note() {
    }

    /**
     * Arguments follow the notesTable column order (without status).
     */
    public Note(String id, String user_id, String note, String resource_type, String resource_id) {
        this.id = id;
        this.user_id = user_id;
        this.note = note;
        this.resource_type = resource_type;
        this.resource_id = resource_id;
    }

    /**
     * A note created offline: no server id yet, so the id is "".
     */
    public Note(String note, String resource_type, String resource_id) {
        this.id = "";
        this.note = note;
        this.resource_type = resource_type;
        this.resource_id = resource_id;
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getResource_type() {
        return resource_type;
    }

    public String getResource_id() {
        return resource_id;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
