package com.jalnono.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.jalnono.backend.Store.s;

/**
 * Stand-in for the event platform's REST backend, which is not served here (hosts
 * events.example, app.example, app-api.example, api.congress.example, api.example and
 * portal.example, prefix /api/v1/). A small working server on the JDK's HttpServer, on
 * 127.0.0.1 and a free port, serving the endpoints the app's services call from the seed in
 * seed.json (see Store). The app rewrites https://host to getBaseUrl() and keeps the path, so
 * requests are routed on the path after /api/v1/ whatever the host; doubled slashes are
 * tolerated.
 *
 * Auth: oauth2/get_token issues a bearer token for the seeded client and keeps the sent
 * signature digest; every other endpoint (save the uploaded photo and the survey pages) needs
 * "authorization: Bearer token" of an issued token and a "signature" header whose SHA-256 hex is
 * a kept digest, else 401. users/login issues a user token; where the app sends "User-Token" it
 * must be an issued one (and match user_id and the user in the path), else 401 (403 for another
 * user's data).
 *
 * Run alone: java -cp target/classes:gson.jar com.jalnono.backend.BackendStandIn [port]
 */
public class BackendStandIn {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final List<Route> routes = new ArrayList<>();

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        routes();
        server.start();
    }

    /** Starts a stand-in on a free port of 127.0.0.1. */
    public static BackendStandIn start() {
        return start(0);
    }

    public static BackendStandIn start(int port) {
        try {
            return new BackendStandIn(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** "http://127.0.0.1:port", what the app puts in place of "https://host". */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** true: the client lists every seeded event (the app is multi-event); false: only the first. */
    public void setMultiEvent(boolean multiEvent) {
        synchronized (store) {
            store.multiEvent = multiEvent;
        }
    }

    public void setHasCategories(boolean hasCategories) {
        synchronized (store) {
            store.hasCategories = hasCategories;
        }
    }

    public void setPrivateApp(boolean privateApp) {
        synchronized (store) {
            store.privateApp = privateApp;
        }
    }

    public static void main(String[] args) {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.getBaseUrl());
    }

    // ---- HTTP plumbing ----

    interface Handler {
        Object handle(Req r, Map<String, String> v) throws Exception;
    }

    /** app: needs the app token and signature. */
    record Route(String method, String[] pattern, boolean app, Handler handler) {
    }

    static final class HttpError extends RuntimeException {
        final int status;
        final Object body;

        HttpError(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    record Reply(int status, String contentType, byte[] body) {
    }

    static final class Req {
        String method;
        List<String> segments = new ArrayList<>();
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        JsonElement json;
        Map<String, byte[]> files = new HashMap<>();
        Headers headers;

        String header(String name) {
            return headers.getFirst(name);
        }

        /** A value from the form or JSON body, else from the query; null when absent. */
        String param(String name) {
            if (form.containsKey(name)) return form.get(name);
            if (json != null && json.isJsonObject() && json.getAsJsonObject().has(name)) {
                return s(json.getAsJsonObject(), name);
            }
            return query.get(name);
        }
    }

    private void get(String pattern, boolean app, Handler h) {
        routes.add(new Route("GET", split(pattern), app, h));
    }

    private void post(String pattern, boolean app, Handler h) {
        routes.add(new Route("POST", split(pattern), app, h));
    }

    private void put(String pattern, Handler h) {
        routes.add(new Route("PUT", split(pattern), true, h));
    }

    private void delete(String pattern, Handler h) {
        routes.add(new Route("DELETE", split(pattern), true, h));
    }

    private static String[] split(String path) {
        return Arrays.stream(path.split("/")).filter(x -> !x.isEmpty()).toArray(String[]::new);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            reply = dispatch(r);
        } catch (HttpError e) {
            reply = toReply(e.status, e.body);
        } catch (Exception e) {
            reply = toReply(500, error(e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply dispatch(Req r) throws Exception {
        if (r.segments == null) throw new HttpError(404, error("not an /api/v1/ path"));
        for (Route route : routes) {
            Map<String, String> vars = match(route.pattern(), r.segments);
            if (vars == null || !route.method().equals(r.method)) continue;
            synchronized (store) {
                if (route.app()) checkApp(r);
                Object result = route.handler().handle(r, vars);
                if (result == null) continue;
                return result instanceof Reply ? (Reply) result : toReply(200, result);
            }
        }
        throw new HttpError(404, error("no such endpoint: " + r.method + " " + String.join("/", r.segments)));
    }

    private static Map<String, String> match(String[] pattern, List<String> segments) {
        if (pattern.length != segments.size()) return null;
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{")) vars.put(pattern[i].substring(1, pattern[i].length() - 1), segments.get(i));
            else if (!pattern[i].equals(segments.get(i))) return null;
        }
        return vars;
    }

    private static Reply toReply(int status, Object body) {
        if (body instanceof String) {
            return new Reply(status, "text/html; charset=utf-8", ((String) body).getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson((JsonElement) body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.headers = ex.getRequestHeaders();
        String path = ex.getRequestURI().getRawPath();
        String rest = path.replaceAll("/+", "/");
        if (rest.equals("/api/v1") || rest.startsWith("/api/v1/")) {
            for (String seg : rest.substring("/api/v1".length()).split("/")) {
                if (!seg.isEmpty()) r.segments.add(URLDecoder.decode(seg, StandardCharsets.UTF_8));
            }
        } else {
            r.segments = null;
        }
        decodeForm(ex.getRequestURI().getRawQuery(), r.query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = r.header("Content-Type") == null ? "" : r.header("Content-Type").toLowerCase();
        if (body.length > 0) {
            if (type.startsWith("application/x-www-form-urlencoded")) {
                decodeForm(new String(body, StandardCharsets.UTF_8), r.form);
            } else if (type.startsWith("application/json")) {
                try {
                    r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    throw new HttpError(400, error("body is not JSON"));
                }
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, r.header("Content-Type"), r);
            }
        }
        return r;
    }

    private static void decodeForm(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Files go to r.files by part name, other parts to r.form. */
    private static void multipart(byte[] body, String contentType, Req r) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) throw new HttpError(400, error("multipart without boundary"));
        byte[] delimiter = ("--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) break;
            String partHeaders = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = attribute(partHeaders, "name");
            if (name != null) {
                if (attribute(partHeaders, "filename") != null) r.files.put(name, content);
                else r.form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String sha256Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- auth ----

    private void checkApp(Req r) {
        String auth = r.header("authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !store.accessTokens.contains(auth.substring(7).trim())) {
            throw new HttpError(401, error("invalid_token"));
        }
        String signature = r.header("signature");
        if (signature == null || signature.isEmpty() || !store.signatureDigests.contains(sha256Hex(signature))) {
            throw new HttpError(401, error("invalid_signature"));
        }
    }

    /** The user of the "User-Token" header, or null when none is sent; a bad token is refused. */
    private JsonObject optUser(Req r) {
        return userOfToken(r.header("User-Token"), r.query.get("user_id"));
    }

    /** The same for the user_token query parameter (events list, survey flag and pages). */
    private JsonObject queryUser(Req r) {
        return userOfToken(r.query.get("user_token"), r.query.get("user_id"));
    }

    private JsonObject userOfToken(String token, String userId) {
        if (token == null || token.isEmpty() || token.equals("null")) return null;
        String uid = store.userTokens.get(token);
        if (uid == null) throw new HttpError(401, error("invalid user token"));
        if (userId != null && !userId.isEmpty() && !userId.equals(uid)) {
            throw new HttpError(401, error("user_id does not match the user token"));
        }
        return store.user(uid);
    }

    /** The logged-in user; when uid is given it must be that user. */
    private JsonObject needUser(Req r, String uid) {
        JsonObject u = optUser(r);
        if (u == null) throw new HttpError(401, error("user token required"));
        if (uid != null && !s(u, "id").equals(uid)) throw new HttpError(403, error("not this user's data"));
        return u;
    }

    private static String uid(JsonObject user) {
        return user == null ? null : s(user, "id");
    }

    // ---- endpoints ----

    private JsonObject ev(Map<String, String> v) {
        JsonObject ev = store.event(v.get("ev"));
        if (ev == null) throw new HttpError(404, error("no event " + v.get("ev")));
        return ev;
    }

    private JsonArray all(JsonObject ev, String collection) {
        JsonArray a = new JsonArray();
        for (JsonObject o : Store.list(ev, collection)) a.add(Store.out(o, ev, collection));
        return a;
    }

    private JsonObject found(JsonObject ev, String collection, String id) {
        JsonObject o = Store.item(ev, collection, id);
        if (o == null) throw new HttpError(404, error("no " + collection + " " + id + " in event " + Store.eventId(ev)));
        return o;
    }

    /** Private events show their people only to their attendees; false: a user who is not one. */
    private boolean mayListPeople(JsonObject ev, JsonObject user) {
        if (!Store.isPrivate(ev)) return true;
        if (user == null) throw new HttpError(401, error("registration required for a private event"));
        return store.attendeeOfUser(ev, uid(user)) != null;
    }

    private static JsonObject flag(boolean show) {
        JsonObject o = new JsonObject();
        o.addProperty("show_survey", show ? "true" : "false");
        return o;
    }

    private static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error", message);
        return o;
    }

    private void routes() {
        // -- app, token, login --
        post("oauth2/get_token", false, (r, v) -> {
            if (!"client_credentials".equals(r.param("grant_type"))) throw new HttpError(400, error("unsupported_grant_type"));
            if (!s(store.app, "client_id").equals(r.param("client_id"))
                    || !s(store.app, "client_secret").equals(r.param("client_secret"))) {
                throw new HttpError(401, error("invalid_client"));
            }
            String signature = r.param("signature");
            if (signature == null || !signature.matches("[0-9a-fA-F]{64}")) throw new HttpError(400, error("invalid_signature"));
            store.signatureDigests.add(signature.toLowerCase());
            String token = store.newToken();
            store.accessTokens.add(token);
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("token_type", "Bearer");
            return o;
        });
        get("apps/{app}", true, (r, v) -> {
            if (!store.isApp(v.get("app"))) throw new HttpError(404, error("no app " + v.get("app")));
            return store.client();
        });
        get("apps/{app}/menu/{ev}", true, (r, v) -> {
            if (!store.isApp(v.get("app"))) throw new HttpError(404, error("no app " + v.get("app")));
            JsonObject menu = ev(v).getAsJsonObject("menu").deepCopy();
            List<JsonElement> items = new ArrayList<>();
            menu.getAsJsonArray("itemList").forEach(items::add);
            items.sort((a, b) -> a.getAsJsonObject().get("order").getAsInt() - b.getAsJsonObject().get("order").getAsInt());
            JsonArray sorted = new JsonArray();
            items.forEach(sorted::add);
            menu.add("itemList", sorted);
            return menu;
        });
        get("apps/events/{ev}/banners", true, (r, v) -> all(ev(v), "banners"));
        post("users/login", true, (r, v) -> {
            if (!store.isApp(r.param("app_id") == null ? "" : r.param("app_id"))) return status("error", "unknown app");
            String login = r.param("user") == null ? "" : r.param("user").trim();
            for (JsonObject u : store.users) {
                boolean named = login.equalsIgnoreCase(s(u, "email")) || login.equals(s(u, "username"));
                if (named && u.has("_password") && s(u, "_password").equals(r.param("password"))) {
                    String token = store.newToken();
                    store.userTokens.put(token, s(u, "id"));
                    return store.userInfo(u, token);
                }
            }
            return status("error", "wrong user or password");
        });
        get("categories_events", true, (r, v) -> {
            JsonArray a = new JsonArray();
            store.eventCategories.forEach(c -> a.add(c.deepCopy()));
            return a;
        });
        get("events", true, (r, v) -> {
            queryUser(r);
            String ids = r.query.get("id_where_in");
            Set<String> wanted = ids == null || ids.isEmpty() ? null : new HashSet<>(Arrays.asList(ids.replace(" ", "").split(",")));
            JsonArray a = new JsonArray();
            for (JsonObject ev : store.events) {
                if (wanted == null || wanted.contains(Store.eventId(ev))) a.add(ev.getAsJsonObject("event").deepCopy());
            }
            return a;
        });

        // -- event content --
        for (String c : new String[]{"days", "rooms", "streams", "languages", "maps", "sponsors", "additional_tabs"}) {
            String collection = c.equals("additional_tabs") ? "tabs" : c;
            get("events/{ev}/" + c, true, (r, v) -> all(ev(v), collection));
        }
        get("events/{ev}/sponsors_categories", true, (r, v) -> all(ev(v), "sponsorCategories"));
        get("events/{ev}/sessions", true, (r, v) -> {
            JsonObject ev = ev(v);
            String user = uid(optUser(r));
            JsonArray a = new JsonArray();
            for (JsonObject se : Store.list(ev, "sessions")) a.add(store.session(ev, se, user));
            return a;
        });
        get("events/{ev}/speakers", true, (r, v) -> {
            JsonObject ev = ev(v);
            String type = r.query.getOrDefault("type", "");
            String user = uid(optUser(r));
            JsonArray a = new JsonArray();
            if (!type.equals("exhibitor")) for (JsonObject sp : Store.list(ev, "speakers")) a.add(store.speaker(ev, sp, user));
            if (!type.equals("speaker")) for (JsonObject ex : Store.list(ev, "exhibitors")) a.add(store.exhibitor(ev, ex));
            return a;
        });
        get("events/{ev}/exhibitors", true, (r, v) -> {
            JsonObject ev = ev(v);
            JsonArray a = new JsonArray();
            for (JsonObject ex : Store.list(ev, "exhibitors")) a.add(store.exhibitor(ev, ex));
            return a;
        });
        get("events/{ev}/exhibitors_categories", true, (r, v) -> {
            optUser(r);
            JsonObject ev = ev(v);
            JsonObject o = new JsonObject();
            o.add("groups", all(ev, "exhibitorGroups"));
            o.add("categories", all(ev, "exhibitorCategories"));
            return o;
        });
        get("events/{ev}/sessions/{sid}/speakers", true, (r, v) -> {
            JsonObject ev = ev(v);
            JsonArray a = new JsonArray();
            for (String id : Store.speakerIds(found(ev, "sessions", v.get("sid")))) {
                a.add(store.speaker(ev, found(ev, "speakers", id), null));
            }
            return a;
        });
        get("events/{ev}/speakers/{spk}/sessions", true, (r, v) -> {
            optUser(r);
            JsonObject ev = ev(v);
            found(ev, "speakers", v.get("spk"));
            JsonArray a = new JsonArray();
            for (JsonObject se : Store.list(ev, "sessions")) {
                if (Store.speakerIds(se).contains(v.get("spk"))) a.add(store.sessionOfSpeaker(ev, se, v.get("spk")));
            }
            return a;
        });
        get("events/{ev}/{kind}/{id}/share_url", true, (r, v) -> {
            if (!Set.of("attendees", "speakers", "sponsors", "sessions").contains(v.get("kind"))) return null;
            JsonObject ev = ev(v);
            // exhibitors are the platform's speakers of type exhibitor: the app asks for theirs here
            boolean exhibitor = v.get("kind").equals("speakers") && Store.item(ev, "exhibitors", v.get("id")) != null;
            if (!exhibitor) found(ev, v.get("kind"), v.get("id"));
            JsonObject o = new JsonObject();
            o.addProperty("url", s(ev.getAsJsonObject("event"), "url") + "/" + v.get("kind") + "/" + v.get("id"));
            return o;
        });
        get("events/{ev}/{kind}/{id}/files", true, (r, v) -> {
            if (!Set.of("sponsors", "speakers", "sessions", "exhibitors").contains(v.get("kind"))) return null;
            optUser(r);
            JsonObject ev = ev(v);
            found(ev, v.get("kind"), v.get("id"));
            JsonArray a = new JsonArray();
            for (JsonObject f : Store.list(ev, "files")) {
                if (s(f, "_owner").equals(v.get("kind") + "/" + v.get("id"))) a.add(Store.out(f, ev, "files"));
            }
            return a;
        });

        // -- attendees, registration, leads, meetings, chats --
        get("events/{ev}/attendees", true, (r, v) -> {
            JsonObject ev = ev(v);
            JsonObject user = optUser(r);
            JsonArray a = new JsonArray();
            if (!mayListPeople(ev, user)) return a;
            String fields = r.query.get("fields");
            Set<String> keep = new HashSet<>();
            if (fields != null) for (String f : fields.split(",")) keep.add(f.substring(f.lastIndexOf('.') + 1).trim());
            for (JsonObject att : Store.list(ev, "attendees")) {
                JsonObject o = store.attendee(ev, att);
                if (!keep.isEmpty()) o.keySet().removeIf(k -> !keep.contains(k));
                a.add(o);
            }
            return a;
        });
        get("events/{ev}/attendees/{att}", true, (r, v) -> {
            JsonObject ev = ev(v);
            JsonObject user = optUser(r);
            if (!mayListPeople(ev, user)) throw new HttpError(403, error("not an attendee of this event"));
            JsonObject att = found(ev, "attendees", v.get("att"));
            JsonObject o = store.attendee(ev, att);
            if (user != null && uid(user).equals(s(att, "user_id"))) o.addProperty("qr_code", s(att, "qr_code"));
            return o;
        });
        for (String visibility : new String[]{"private", "public"}) {
            get("events/{ev}/attendees/{att}/" + visibility + "_registration_questionarie", true, (r, v) -> {
                JsonObject ev = ev(v);
                JsonObject user = optUser(r);
                JsonObject att = found(ev, "attendees", v.get("att"));
                boolean own = user != null && uid(user).equals(s(att, "user_id"));
                if (visibility.equals("private") && !own) return status("forbidden", "the private questionnaire is its attendee's only");
                if (!own && !mayListPeople(ev, user)) return status("forbidden", "not an attendee of this event");
                JsonObject answers = att.has("_answers") ? att.getAsJsonObject("_answers") : new JsonObject();
                JsonArray a = new JsonArray();
                for (JsonObject q : Store.list(ev, "registrationQuestions")) {
                    if (visibility.equals("public") && !q.get("_public").getAsBoolean()) continue;
                    JsonObject o = Store.out(q, ev, "registrationQuestions");
                    o.addProperty("response", s(answers, s(q, "id")));
                    o.addProperty("attendeId", s(att, "id"));
                    a.add(o);
                }
                return a;
            });
        }
        get("events/{ev}/leads/{uid}", true, (r, v) -> {
            needUser(r, v.get("uid"));
            return leadsOf(ev(v), v.get("uid"));
        });
        post("events/{ev}/leads/{uid}", true, (r, v) -> {
            needUser(r, v.get("uid"));
            JsonObject ev = ev(v);
            if (store.attendeeOfUser(ev, v.get("uid")) == null) throw new HttpError(403, error("only attendees keep leads"));
            String attendeeId = r.param("attendee_id") == null ? "" : r.param("attendee_id");
            found(ev, "attendees", attendeeId);
            JsonObject lead = null;
            for (JsonElement e : ev.getAsJsonArray("leads")) {
                JsonObject l = e.getAsJsonObject();
                if (s(l, "user_id").equals(v.get("uid")) && s(l, "attendee_id").equals(attendeeId)) lead = l;
            }
            if (lead == null) {
                lead = new JsonObject();
                lead.addProperty("id", store.newId());
                lead.addProperty("user_id", v.get("uid"));
                lead.addProperty("attendee_id", attendeeId);
                ev.getAsJsonArray("leads").add(lead);
            }
            lead.addProperty("rate", r.param("rate") == null ? "" : r.param("rate"));
            lead.addProperty("note", r.param("note") == null ? "" : r.param("note"));
            return leadsOf(ev, v.get("uid"));
        });
        get("onetoone/event_user_confirmed_meetings/{ev}/{uid}", true, (r, v) -> {
            JsonObject ev = ev(v);
            String me = v.get("uid");
            if (store.user(me) == null) throw new HttpError(404, error("no user " + me));
            JsonArray a = new JsonArray();
            for (JsonObject m : Store.list(ev, "meetings")) {
                List<String> people = new ArrayList<>();
                m.getAsJsonArray("_users").forEach(e -> people.add(e.getAsString()));
                if (!people.contains(me)) continue;
                JsonObject o = Store.out(m, ev, "meetings");
                JsonObject other = store.user(people.stream().filter(p -> !p.equals(me)).findFirst().orElse(me));
                for (String k : new String[]{"first_name", "last_name", "company", "role", "photo_url"}) o.addProperty(k, s(other, k));
                o.addProperty("user_id", s(other, "id"));
                a.add(o);
            }
            return a;
        });
        // ChatService asks for the group chats of an attendee of the event
        get("events/{ev}/attendees/{att}/chat_groups", true, (r, v) -> all(ev(v), "chatGroups"));

        // -- surveys --
        get("events/{ev}/have_sessions_surveys", true, (r, v) -> flag(survey(ev(v), "session", null) != null));
        get("events/{ev}/have_speakers_surveys", true, (r, v) -> flag(survey(ev(v), "speaker", null) != null));
        get("events/{ev}/have_post_event_survey", true, (r, v) -> {
            JsonObject ev = ev(v);
            JsonObject user = queryUser(r);
            boolean attends = user == null || store.attendeeOfUser(ev, uid(user)) != null;
            return flag(attends && survey(ev, "post_event", null) != null);
        });
        get("events/{ev}/sessions/{id}/webview_session_survey/{svy}", false, (r, v) -> surveyPage(r, v, "sessions", "session"));
        get("events/{ev}/speakers/{id}/webview_speaker_survey/{svy}", false, (r, v) -> surveyPage(r, v, "speakers", "speaker"));
        get("events/{ev}/webview_post_event_survey/{svy}", false, (r, v) -> surveyPage(r, v, null, "post_event"));

        // -- users: profile, photo, notes, ratings --
        get("users/{uid}", true, (r, v) -> store.userInfo(needUser(r, v.get("uid")), r.header("User-Token")));
        put("users/{uid}/update_profile", (r, v) -> {
            JsonObject u = needUser(r, v.get("uid"));
            String bodyUser = r.param("user_id");
            if (bodyUser != null && !bodyUser.isEmpty() && !bodyUser.equals(v.get("uid"))) {
                throw new HttpError(400, error("user_id of the body is another user"));
            }
            String attendeeId = r.param("attendee_id");
            if (attendeeId != null && !attendeeId.isEmpty()) {
                boolean mine = false;
                for (JsonObject ev : store.events) {
                    JsonObject att = Store.item(ev, "attendees", attendeeId);
                    mine |= att != null && s(att, "user_id").equals(v.get("uid"));
                }
                if (!mine) throw new HttpError(400, error("attendee " + attendeeId + " is not this user's"));
            }
            for (String k : new String[]{"first_name", "last_name", "long_bio", "company", "facebook_url", "googleplus_url",
                    "latitude", "longitude", "linkedin_url", "motto", "phone", "site_url", "twitter_user", "role"}) {
                String value = r.param(k);
                if (value != null) u.addProperty(k, value);
            }
            return store.userInfo(u, r.header("User-Token"));
        });
        post("users/{uid}/save_photo", true, (r, v) -> {
            JsonObject u = needUser(r, v.get("uid"));
            byte[] photo = r.files.get("photo");
            if (photo == null || photo.length == 0) throw new HttpError(400, error("no photo part"));
            store.photos.put(v.get("uid"), photo);
            String url = baseUrl + "/api/v1/users/" + v.get("uid") + "/photo";
            u.addProperty("photo_url", url);
            JsonObject o = new JsonObject();
            o.addProperty("photo_url", url);
            return o;
        });
        get("users/{uid}/photo", false, (r, v) -> {
            byte[] photo = store.photos.get(v.get("uid"));
            if (photo == null) throw new HttpError(404, error("no photo"));
            return new Reply(200, "image/png", photo);
        });
        get("users/{uid}/notes", true, (r, v) -> {
            // the app sends no User-Token here; one that is sent must be this user's
            if (optUser(r) != null) needUser(r, v.get("uid"));
            if (store.user(v.get("uid")) == null) throw new HttpError(404, error("no user " + v.get("uid")));
            JsonArray a = new JsonArray();
            for (JsonObject n : store.notes) if (s(n, "user_id").equals(v.get("uid"))) a.add(n.deepCopy());
            return a;
        });
        post("users/{uid}/notes", true, (r, v) -> {
            needUser(r, v.get("uid"));
            JsonObject note = new JsonObject();
            note.addProperty("id", store.newId());
            note.addProperty("user_id", v.get("uid"));
            fillNote(note, r);
            store.notes.add(note);
            return note.deepCopy();
        });
        put("users/{uid}/notes/{nid}", (r, v) -> {
            needUser(r, v.get("uid"));
            JsonObject note = null;
            for (JsonObject n : store.notes) {
                if (s(n, "id").equals(v.get("nid")) && s(n, "user_id").equals(v.get("uid"))) note = n;
            }
            if (note == null) throw new HttpError(404, error("no note " + v.get("nid")));
            fillNote(note, r);
            return note.deepCopy();
        });
        for (String kind : new String[]{"speaker", "session"}) {
            String path = "users/{uid}/rate_" + kind + "/{id}";
            Handler read = (r, v) -> {
                needUser(r, v.get("uid"));
                if (store.eventOf(new String[]{kind + "s"}, v.get("id")) == null) {
                    throw new HttpError(404, error("no " + kind + " " + v.get("id")));
                }
                if (r.method.equals("PUT")) {
                    String rate = r.param("rate");
                    if (rate == null || !rate.matches("[0-5]")) throw new HttpError(400, error("rate must be 0 to 5"));
                    store.ratings.put(kind + "/" + v.get("uid") + "/" + v.get("id"), rate);
                }
                JsonObject o = new JsonObject();
                String rate = store.rating(kind, v.get("uid"), v.get("id"));
                o.addProperty("rate", rate.isEmpty() ? "0" : rate);
                o.addProperty(kind + "Id", v.get("id"));
                return o;
            };
            get(path, true, read);
            put(path, read);
        }

        // -- likes (LikeService): like lists, sync, like / unlike one item --
        get("users/{uid}/{kind}", true, (r, v) -> {
            if (!Store.LIKE_KINDS.containsKey(v.get("kind"))) return null;
            needUser(r, v.get("uid"));
            return store.likeList(v.get("uid"), v.get("kind"), likeEvent(r), r.query.get("type"));
        });
        for (String op : new String[]{"sincro_add", "sincro_delete"}) {
            post("users/{uid}/{kind}/" + op, true, (r, v) -> {
                if (!Store.LIKE_KINDS.containsKey(v.get("kind"))) return null;
                needUser(r, v.get("uid"));
                JsonObject ev = likeEvent(r);
                Set<String> liked = store.likes(v.get("uid"), v.get("kind"));
                for (String id : syncIds(r)) {
                    if (op.equals("sincro_delete")) liked.remove(id);
                    else if (store.likeable(v.get("kind"), id, ev) && !id.equals(v.get("uid"))) liked.add(id);
                }
                return store.likeList(v.get("uid"), v.get("kind"), ev, r.query.get("type"));
            });
        }
        post("users/{uid}/{kind}/{id}", true, (r, v) -> like(r, v, true));
        delete("users/{uid}/{kind}/{id}", (r, v) -> like(r, v, false));

        // -- push --
        post("push", true, (r, v) -> {
            JsonObject user = needUser(r, null);
            String eventId = r.form.containsKey("event_id") ? r.form.get("event_id") : r.query.get("event_id");
            JsonObject ev = store.event(eventId);
            if (ev == null) throw new HttpError(404, error("no event " + eventId));
            if (store.attendeeOfUser(ev, uid(user)) == null) throw new HttpError(403, error("not an attendee of this event"));
            if (!s(ev.getAsJsonObject("event"), "owner_id").equals(r.param("owner_id"))) {
                throw new HttpError(400, error("owner_id is not the event's owner"));
            }
            String to = r.param("to");
            if (to == null || to.isEmpty() || r.param("notification") == null) {
                throw new HttpError(400, error("to and notification are required"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("sent", true);
            o.addProperty("to", to);
            o.addProperty("event_id", eventId);
            return o;
        });
    }

    private JsonArray leadsOf(JsonObject ev, String uid) {
        JsonArray a = new JsonArray();
        for (JsonElement e : ev.getAsJsonArray("leads")) {
            if (s(e.getAsJsonObject(), "user_id").equals(uid)) a.add(e.deepCopy());
        }
        return a;
    }

    private static void fillNote(JsonObject note, Req r) {
        for (String k : new String[]{"note", "resource_type", "resource_id"}) {
            String value = r.param(k);
            if (value == null || value.isEmpty()) throw new HttpError(400, error(k + " is required"));
            note.addProperty(k, value);
        }
    }

    private static JsonObject survey(JsonObject ev, String kind, String id) {
        for (JsonObject svy : Store.list(ev, "surveys")) {
            if (s(svy, "kind").equals(kind) && (id == null || s(svy, "id").equals(id))) return svy;
        }
        return null;
    }

    /** The web page of a survey, opened by the app's WebView with user_token and user_id. */
    private Object surveyPage(Req r, Map<String, String> v, String collection, String kind) {
        JsonObject ev = ev(v);
        JsonObject user = queryUser(r);
        if (user == null) throw new HttpError(401, "<h1>Log in to answer this survey</h1>");
        if (collection != null) found(ev, collection, v.get("id"));
        // The app's screens name the page by the user's id in place of a survey id (it is never
        // told one): then the event's survey of the kind is served.
        JsonObject svy = survey(ev, kind, v.get("svy").equals(s(user, "id")) ? null : v.get("svy"));
        if (svy == null) throw new HttpError(404, "<h1>No such survey</h1>");
        StringBuilder html = new StringBuilder("<html><body><h1>").append(s(svy, "title")).append("</h1><form>");
        int i = 0;
        for (JsonElement q : svy.getAsJsonArray("questions")) {
            html.append("<p>").append(q.getAsString()).append("</p><input name=\"q").append(i++).append("\"/>");
        }
        return html.append("</form></body></html>").toString();
    }

    private JsonObject likeEvent(Req r) {
        String id = r.param("event_id");
        if (id == null || id.isEmpty()) return null;
        JsonObject ev = store.event(id);
        if (ev == null) throw new HttpError(404, error("no event " + id));
        return ev;
    }

    /** Ids of a sync body: a JSON array of ids or of Like* objects, {"ids":[..]}, or form ids=a,b. */
    private static List<String> syncIds(Req r) {
        List<String> ids = new ArrayList<>();
        JsonElement body = r.json != null && r.json.isJsonObject() && r.json.getAsJsonObject().has("ids")
                ? r.json.getAsJsonObject().get("ids") : r.json;
        if (body != null && body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                if (e.isJsonPrimitive()) {
                    ids.add(e.getAsString());
                    continue;
                }
                JsonObject o = e.getAsJsonObject();
                for (String k : new String[]{"session_id", "event_session_id", "event_speaker_id", "sponsor_id", "event_attendee_id", "id"}) {
                    if (o.has(k)) {
                        ids.add(s(o, k));
                        break;
                    }
                }
            }
        } else if (r.param("ids") != null) {
            for (String id : r.param("ids").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    private Object like(Req r, Map<String, String> v, boolean add) {
        String kind = v.get("kind");
        if (!Store.LIKE_KINDS.containsKey(kind)) return null;
        needUser(r, v.get("uid"));
        String id = v.get("id");
        if (add) {
            if (!store.likeable(kind, id, likeEvent(r))) throw new HttpError(404, error("nothing to " + kind + " with id " + id));
            if (kind.equals("follow_user") && id.equals(v.get("uid"))) throw new HttpError(400, error("a user cannot follow themselves"));
            store.likes(v.get("uid"), kind).add(id);
        } else {
            store.likes(v.get("uid"), kind).remove(id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("user_id", v.get("uid"));
        o.addProperty("item_id", id);
        o.addProperty("liked", add);
        return o;
    }
}
