package com.jalnono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data of the event platform's REST backend stand-in (see BackendStandIn): the seed
 * (seed.json beside this class: the app, its event categories, users, and per event its
 * agenda, people, menu and content) and everything the app writes at run time (tokens, user
 * sessions, likes, notes, leads, ratings, profile edits, photos), all in memory. Keys starting
 * with "_" are the stand-in's own links and are never served. Callers hold the lock (the
 * server synchronizes every request on the store).
 */
class Store {

    /** Collections of an event and the key their model names the event by (null: none). */
    static final String[][] EVENT_KEYS = {
            {"days", "event_id"}, {"streams", "event_id"}, {"sessions", "eventId"},
            {"speakers", "event_id"}, {"exhibitors", "event_id"}, {"sponsors", "eventId"},
            {"sponsorCategories", "event_id"}, {"attendees", "eventId"}, {"tabs", "eventId"},
            {"banners", "eventId"}, {"maps", "event_id"}, {"chatGroups", "eventId"},
            {"rooms", null}, {"languages", null}, {"files", null}};

    /** The like kinds of the like URLs (FavoriteManager's templates) and their collections. */
    static final Map<String, String[]> LIKE_KINDS = new HashMap<>();
    static {
        LIKE_KINDS.put("like_session", new String[]{"sessions"});
        LIKE_KINDS.put("like_speaker", new String[]{"speakers", "exhibitors"});
        LIKE_KINDS.put("like_sponsor", new String[]{"sponsors"});
        LIKE_KINDS.put("follow_user", new String[]{});
    }

    final JsonObject app;
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> eventCategories = new ArrayList<>();
    final List<JsonObject> events = new ArrayList<>();
    final List<JsonObject> notes = new ArrayList<>();

    /** Flags of the client served by apps/{app}; tests may switch them. */
    boolean multiEvent = true;
    boolean hasCategories;
    boolean privateApp;

    final Set<String> accessTokens = new HashSet<>();
    final Set<String> signatureDigests = new HashSet<>();
    /** user token -> user id */
    final Map<String, String> userTokens = new HashMap<>();
    /** user id -> like kind -> liked item ids */
    final Map<String, Map<String, Set<String>>> likes = new HashMap<>();
    /** "speaker/<uid>/<id>" or "session/<uid>/<id>" -> rate */
    final Map<String, String> ratings = new HashMap<>();
    /** user id -> uploaded photo */
    final Map<String, byte[]> photos = new HashMap<>();
    private int nextId = 10000;
    private final SecureRandom random = new SecureRandom();

    Store() {
        JsonObject seed;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        app = seed.getAsJsonObject("app");
        hasCategories = app.get("hasCategories").getAsBoolean();
        privateApp = app.get("privateApp").getAsBoolean();
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("eventCategories")) eventCategories.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("events")) events.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("notes")) notes.add(e.getAsJsonObject());
    }

    // ---- lookups ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject byKey(Iterable<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (s(o, key).equals(value)) return o;
        return null;
    }

    boolean isApp(String id) {
        for (JsonElement e : app.getAsJsonArray("ids")) if (e.getAsString().equals(id)) return true;
        return false;
    }

    JsonObject event(String id) {
        for (JsonObject ev : events) if (s(ev.getAsJsonObject("event"), "id").equals(id)) return ev;
        return null;
    }

    static String eventId(JsonObject ev) {
        return s(ev.getAsJsonObject("event"), "id");
    }

    static boolean isPrivate(JsonObject ev) {
        return "true".equals(s(ev.getAsJsonObject("event"), "isprivate"));
    }

    static List<JsonObject> list(JsonObject ev, String collection) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = ev.getAsJsonArray(collection);
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject item(JsonObject ev, String collection, String id) {
        return byKey(list(ev, collection), "id", id);
    }

    JsonObject user(String id) {
        return byKey(users, "id", id);
    }

    JsonObject attendeeOfUser(JsonObject ev, String userId) {
        return userId == null ? null : byKey(list(ev, "attendees"), "user_id", userId);
    }

    /** The event holding the item of one of the collections, or null. */
    JsonObject eventOf(String[] collections, String id) {
        for (JsonObject ev : events) for (String c : collections) if (item(ev, c, id) != null) return ev;
        return null;
    }

    // ---- served shapes ----

    /** A copy without the stand-in's own keys, with the event key its model names. */
    static JsonObject out(JsonObject o, JsonObject ev, String collection) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) copy.add(e.getKey(), e.getValue().deepCopy());
        }
        for (String[] k : EVENT_KEYS) {
            if (k[0].equals(collection) && k[1] != null) copy.addProperty(k[1], eventId(ev));
        }
        return copy;
    }

    /** An attendee with the profile of its user (names, company, photo, social links). */
    JsonObject attendee(JsonObject ev, JsonObject att) {
        JsonObject a = out(att, ev, "attendees");
        a.remove("qr_code");
        JsonObject u = user(s(att, "user_id"));
        for (String k : new String[]{"first_name", "last_name", "role", "company", "photo_url", "email", "motto",
                "long_bio", "public_account", "linkedin_url", "twitter_user", "facebook_url", "googleplus_url"}) {
            a.addProperty(k, s(u, k));
        }
        return a;
    }

    /** A user as User.java names it (@SerializedName), without the password. */
    JsonObject userOut(JsonObject u) {
        JsonObject o = out(u, null, null);
        for (String k : new String[]{"forgotten_password_time", "linkedin_id", "twitter_id", "moderate", "user_alias"}) {
            if (!o.has(k)) o.addProperty(k, "");
        }
        return o;
    }

    JsonObject userInfo(JsonObject u, String token) {
        JsonObject o = new JsonObject();
        o.add("user", userOut(u));
        o.addProperty("user_token", token);
        return o;
    }

    JsonObject client() {
        JsonArray configs = new JsonArray();
        for (JsonObject ev : events) {
            JsonObject c = ev.getAsJsonObject("config").deepCopy();
            c.addProperty("eventId", eventId(ev));
            c.getAsJsonObject("privileges").addProperty("eventId", eventId(ev));
            configs.add(c);
            if (!multiEvent) break;
        }
        JsonObject o = new JsonObject();
        o.add("eventsConfig", configs);
        o.add("style", app.get("style").deepCopy());
        o.addProperty("privateApp", privateApp);
        o.addProperty("hasCategories", hasCategories);
        return o;
    }

    /** A speaker (type speaker) with the number of its sessions and the user's rating. */
    JsonObject speaker(JsonObject ev, JsonObject sp, String userId) {
        JsonObject o = out(sp, ev, "speakers");
        int n = 0;
        for (JsonObject se : list(ev, "sessions")) if (speakerIds(se).contains(s(sp, "id"))) n++;
        o.addProperty("type", "speaker");
        o.addProperty("numsession", String.valueOf(n));
        o.addProperty("rate", rating("speaker", userId, s(sp, "id")));
        return o;
    }

    JsonObject exhibitor(JsonObject ev, JsonObject ex) {
        JsonObject o = out(ex, ev, "exhibitors");
        o.addProperty("type", "exhibitor");
        o.addProperty("numsession", "0");
        o.addProperty("rate", "");
        return o;
    }

    JsonObject session(JsonObject ev, JsonObject se, String userId) {
        JsonObject o = out(se, ev, "sessions");
        o.addProperty("numspeakers", String.valueOf(speakerIds(se).size()));
        o.addProperty("rate", rating("session", userId, s(se, "id")));
        return o;
    }

    /** A session as seen from one of its speakers (SessionPonent). */
    JsonObject sessionOfSpeaker(JsonObject ev, JsonObject se, String speakerId) {
        JsonObject o = out(se, ev, "sessions");
        JsonObject stream = item(ev, "streams", s(se, "event_stream_id"));
        o.addProperty("speaker_id", speakerId);
        o.addProperty("session_color", s(stream, "color"));
        o.addProperty("session_image", "");
        o.addProperty("type", "session");
        o.addProperty("max_attendees", "");
        o.addProperty("languaje", s(ev.getAsJsonObject("event"), "default_languaje"));
        o.addProperty("translation_complete", "1");
        o.addProperty("register_per_session", "0");
        o.addProperty("speakers_alias", "");
        o.addProperty("privates", "0");
        return o;
    }

    static List<String> speakerIds(JsonObject session) {
        List<String> ids = new ArrayList<>();
        JsonArray a = session.getAsJsonArray("_speakers");
        if (a != null) for (JsonElement e : a) ids.add(e.getAsString());
        return ids;
    }

    // ---- state ----

    String newToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    String rating(String kind, String userId, String id) {
        String r = userId == null ? null : ratings.get(kind + "/" + userId + "/" + id);
        return r == null ? "" : r;
    }

    Set<String> likes(String userId, String kind) {
        return likes.computeIfAbsent(userId, k -> new HashMap<>()).computeIfAbsent(kind, k -> new LinkedHashSet<>());
    }

    /** The liked items of one kind, as the Like* models name them, optionally within one event. */
    JsonArray likeList(String userId, String kind, JsonObject ev, String type) {
        JsonArray out = new JsonArray();
        for (String id : likes(userId, kind)) {
            JsonObject o = new JsonObject();
            switch (kind) {
                case "like_session":
                    if (ev != null && item(ev, "sessions", id) == null) continue;
                    o.addProperty("event_session_id", id);
                    break;
                case "like_speaker":
                    boolean isExhibitor = eventOf(new String[]{"exhibitors"}, id) != null;
                    if (type != null && !type.isEmpty() && !type.equals(isExhibitor ? "exhibitor" : "speaker")) continue;
                    if (ev != null && item(ev, isExhibitor ? "exhibitors" : "speakers", id) == null) continue;
                    o.addProperty("event_speaker_id", id);
                    o.addProperty("user_id", userId);
                    break;
                case "like_sponsor":
                    if (ev != null && item(ev, "sponsors", id) == null) continue;
                    o.addProperty("sponsor_id", id);
                    o.addProperty("user_id", userId);
                    break;
                default:
                    // follows are kept by user id (the app follows att.getUser_id())
                    if (ev != null && attendeeOfUser(ev, id) == null) continue;
                    o.addProperty("event_attendee_id", id);
                    o.addProperty("user_id", userId);
            }
            out.add(o);
        }
        return out;
    }

    /** Whether the id names an item the like kind can point at (in the event, when given). */
    boolean likeable(String kind, String id, JsonObject ev) {
        if (kind.equals("follow_user")) return user(id) != null && (ev == null || attendeeOfUser(ev, id) != null);
        JsonObject holder = eventOf(LIKE_KINDS.get(kind), id);
        return holder != null && (ev == null || holder == ev);
    }
}
