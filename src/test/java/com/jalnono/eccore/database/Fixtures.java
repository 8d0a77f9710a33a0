/*
 * Builds model rows and small helpers for the database tests. Each factory passes its few varying
 * values positionally into a model constructor and fills the other arguments with fixed values or
 * null, so every row carries known ids, event ids and names. list and ids keep assertions short by
 * building a resizable list and by mapping results to their ids. The two json methods go through
 * Gson with the quote characters swapped, so JSON can be written in Java literals without escapes.
 */
package com.jalnono.eccore.database;

import com.google.gson.Gson;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.eccore.model.Ponent;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** Rows for the tests, built with the models' own constructors (argument order = column order). */
final class Fixtures {

    private Fixtures() {
    }

    @SafeVarargs
    static <T> ArrayList<T> list(T... items) {
        // Arrays.asList alone gives a fixed-size view, so the items are copied into a new
        // ArrayList that callers can grow or shrink.
        return new ArrayList<T>(Arrays.asList(items));
    }

    static <T> List<String> ids(List<T> items, Function<T, String> id) {
        List<String> out = new ArrayList<String>();
        // A null result maps to an empty list, so an assertion against an empty list passes
        // instead of throwing.
        if (items != null) {
            for (T item : items) {
                out.add(id.apply(item));
            }
        }
        return out;
    }

    static <T> T json(String json, Class<T> type) {
        // Every single quote becomes a double quote before parsing, so {'config':{}} is read as
        // {"config":{}}.
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    static String json(Object o) {
        // The reverse swap: Gson's double quotes come back as single quotes, matching the literal
        // style the tests write.
        return new Gson().toJson(o).replace('"', '\'');
    }

    static User user(String id, String token, String delegateType) {
        return new User(id, "user" + id, id + "@mail.example", null, "2020-01-01", null, "1", null, null, "0",
                null, "Ana", "Ruiz", "CTO", "Acme", null, null, "1", null, null, null, "p.png", null, null, null,
                null, token, "QR" + id, "600", "", "T1", delegateType);
    }

    static Ponent ponent(String id, String event, String first, String last, String company, String role) {
        return new Ponent(first, last, role, company, null, null, id, null, event, "es", null, "1", null, "bio", "4",
                null, null, null, null, null, null, null);
    }

    static Sponsor sponsor(String id, String event, String title, String priority, String category) {
        return new Sponsor(id, event, title, "img", null, null, null, null, null, null, priority, category, "t", null);
    }

    /**
     * The time value fills two consecutive constructor arguments.
     */
    static Session session(String id, String day, String time, String title, String stream) {
        return new Session(id, null, day, time, time, "desc", null, "r1", title, "1", stream, "23:00", null, "1",
                null, false);
    }

    static Attendee attendee(String event, String userId, String id, String first, String last, String company,
                             String role, String isPublic) {
        return new Attendee(event, null, "T1", first, last, role, company, null, null, userId, id, "1", null,
                "QR" + id, "D1", null, null, isPublic, null, null, null, null);
    }

    static Exhibitor exhibitor(String id, String event, String name, String company, String stand) {
        return new Exhibitor(name, null, null, company, null, null, id, null, event, "es", null, "1", null, null,
                null, null, null, null, null, stand, null);
    }
}
