// A small stand-in for the gym's REST backend, written for this project's tests and start command.
// Serves the app's requests (see the endpoint notes) on http://localhost:port/ from the in-memory
// Store, plus a tiny responder for the app's connectivity probe (reached through the
// http.proxyHost/http.proxyPort properties that routeProbe() sets). Nothing leaves this machine.
package com.lanvaria.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Backend {

    public static final String CLIENT_ID = "lanvaria-android", CLIENT_SECRET = "lanvaria-secret", AUDIENCE = "lanvaria-api";
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter YMD_SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    // 1x1 PNG served for the news images
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private static final String TERMS = "Términos y condiciones del centro\n\n"
            + "1. Las reservas de clases y servicios son personales y se cancelan desde la app.\n"
            + "2. Los pagos de planes y productos no son reembolsables.\n"
            + "3. Cada socio cuida las instalaciones y sigue las indicaciones del personal.\n";

    private final HttpServer server;
    private final ServerSocket probe;
    private final Store store;
    private volatile boolean approveCards;
    private volatile String dropAfter;
    private volatile boolean dropping;
    private int photoVersion;

    private Backend(int port, int probePort) throws IOException {
        try {
            store = new Store(Store.defaultSeed());
        } catch (JSONException e) {
            throw new IOException("bad seed: " + e.getMessage(), e);
        }
        InetAddress lo = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(lo, port), 0);
        server.createContext("/", this::handle);
        server.start();
        probe = new ServerSocket(probePort, 50, lo);
        Thread t = new Thread(this::probeLoop, "backend-probe");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the backend on port (0 = any free port) and the probe responder on any free port. */
    public static Backend start(int port) throws IOException {
        return new Backend(port, 0);
    }

    public static Backend start(int port, int probePort) throws IOException {
        return new Backend(port, probePort);
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("backend " + b.preUrl() + " probe port " + b.probePort());
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int probePort() {
        return probe.getLocalPort();
    }

    public String preUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        try {
            probe.close();
        } catch (IOException ignored) {
        }
    }

    /** Card payments (Stripe, subscriptions, Kushki, PayU) are declined unless a test approves them. */
    public void approveCardPayments(boolean approve) {
        approveCards = approve;
    }

    /** Once a request whose path ends with that text is answered, later ones get no answer, as on a dropped network. */
    public void dropAfter(String pathEnd) {
        dropAfter = pathEnd;
    }

    /** The devices registered for push (POST users/{id}/devices), each with its userId. */
    public List<JSONObject> devices() {
        return new ArrayList<>(store.devices);
    }

    /** Sends this JVM's plain-http requests to other hosts (the app's google probe) to the probe responder. */
    public void routeProbe() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(probePort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
    }

    private void probeLoop() {
        while (!probe.isClosed()) {
            try (Socket s = probe.accept()) {
                s.setSoTimeout(2000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // request line and headers are read and dropped
                }
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok"
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- plumbing

    /** Ends a request with a status and a one-line body. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String body;

        Fail(int code, String body) {
            super(body, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private static Fail fail(int code, String key, String value) {
        return new Fail(code, new JSONObject(Map.of(key, value)).toString());
    }

    private static final class Req {
        String method, body, auth;
        String[] seg;
        final Map<String, String> q = new HashMap<>();

        String q(String k) {
            return q.getOrDefault(k, "");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        if (dropping) {
            ex.close();
            return;
        }
        dropping = dropAfter != null && ex.getRequestURI().getPath().endsWith(dropAfter);
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath().substring(1);
            r.seg = path.split("/", -1);
            for (int i = 0; i < r.seg.length; i++) {
                r.seg[i] = dec(r.seg[i]);
            }
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String kv : query.split("&")) {
                    int eq = kv.indexOf('=');
                    r.q.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
                }
            }
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            Object res;
            if (r.seg[0].equals("static")) {
                res = staticFile(r);
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (is(r, "GET", "terms-and-conditions")) {
                res = TERMS;
                type = "text/plain; charset=utf-8";
            } else {
                synchronized (store) {
                    res = route(r);
                }
            }
            out = res instanceof byte[] ? (byte[]) res : res.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Fail f) {
            code = f.code;
            out = f.body.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = "{\"message\":\"server error\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static boolean is(Req r, String method, String pattern) {
        String[] p = pattern.split("/", -1);
        if (!r.method.equals(method) || p.length != r.seg.length) {
            return false;
        }
        for (int i = 0; i < p.length; i++) {
            if (!p[i].equals("*") && !p[i].equals(r.seg[i])) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject json(Req r) {
        try {
            return new JSONObject(r.body);
        } catch (JSONException | NullPointerException e) {
            throw fail(400, "title", "BAD_REQUEST.INVALID_BODY");
        }
    }

    /** The user or client id of the Authorization token; null if none is sent; 401 if unknown. */
    private String token(Req r) {
        if (r.auth == null || r.auth.trim().isEmpty()) {
            return null;
        }
        String[] parts = r.auth.trim().split(" ");
        String who = store.tokens.get(parts[parts.length - 1]);
        if (who == null) {
            throw fail(401, "message", "invalid token");
        }
        return who;
    }

    /** Public reads: no token, a client token or a user token. */
    private void pub(Req r) {
        token(r);
    }

    private void client(Req r) {
        if (token(r) == null) {
            throw fail(401, "message", "no token");
        }
    }

    /** The logged-in user's id; 401 for no token or a client (guest) token. */
    private String user(Req r) {
        String u = token(r);
        if (u == null || u.isEmpty()) {
            throw fail(401, "message", "no user session");
        }
        return u;
    }

    /** The logged-in user, who must be the user named in the path. */
    private JSONObject self(Req r, String pathUser) {
        String u = user(r);
        if (!u.equals(pathUser)) {
            throw fail(401, "message", "not your session");
        }
        return Store.find(store.accounts, u);
    }

    private static LocalDate date(String s, String title) {
        try {
            return LocalDate.parse(s.trim().substring(0, Math.min(10, s.trim().length())));
        } catch (RuntimeException e) {
            throw fail(400, "title", title);
        }
    }

    private static List<String> ids(String commaList) {
        List<String> l = new ArrayList<>();
        for (String s : commaList.split(",")) {
            if (!s.trim().isEmpty()) {
                l.add(s.trim());
            }
        }
        return l;
    }

    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    private static String str(Object o) {
        return o == null || o == JSONObject.NULL ? "" : o.toString();
    }

    private static JSONArray arr(List<JSONObject> l) {
        return new JSONArray(l);
    }

    // ---------------------------------------------------------------- routes

    private Object route(Req r) throws JSONException {
        String[] s = r.seg;
        if (is(r, "POST", "auth/client")) return authClient(r);
        if (is(r, "POST", "auth/signUp")) return signUp(r);
        if (is(r, "POST", "auth/login")) return login(r);

        if (is(r, "GET", "establishments/getAll")) return establishments(r, null);
        if (is(r, "GET", "organizations/*/establishments")) return establishments(r, s[1]);
        if (is(r, "GET", "establishments/get-news/*")) return news(r, s[2]);
        if (is(r, "GET", "establishments/get-notifications/*")) return notifications(r, s[2]);
        if (is(r, "PUT", "establishments/update-notification/*")) return readNotification(r, s[2]);
        if (is(r, "GET", "establishments/*/measurements")) return measurements(r, s[1]);
        if (is(r, "GET", "establishments/*/plans")) return plans(r, s[1]);
        if (is(r, "GET", "establishments/*/items")) return items(r, s[1]);
        if (is(r, "GET", "establishments/*/credentials")) return credentials(r, s[1]);

        if (is(r, "GET", "lessons/*/by-establishment")) return disciplines(r, ids(s[1]));
        if (is(r, "GET", "lessons/by-establishment/*/instructors")) return instructors(r, ids(s[2]));
        if (is(r, "GET", "lessons/by-establishment/*/rooms")) return rooms(r, ids(s[2]));
        if (is(r, "GET", "lessons/by-establishment/*/by-date")) return lessons(r, ids(s[2]));
        if (is(r, "POST", "lessons/lesson-record")) return lessonRecord(r);
        if (is(r, "POST", "lessons/custom-layout-position")) return seat(r);
        if (is(r, "POST", "lessons/*/membership-lesson")) return reserve(r, s[1]);
        if (is(r, "POST", "lessons/*/membership-lesson-recurrent")) return reserveRecurrent(r, s[1]);
        if (is(r, "DELETE", "lessons/*/membership-lesson/*")) return cancel(r, s[1], s[3]);
        if (is(r, "GET", "lessons/*/custom-layout")) return layout(r, s[1]);

        if (is(r, "GET", "schedules/*/by-establishment")) return services(r, ids(s[1]), "");
        if (is(r, "GET", "schedules/search/*/by-establishment/")) return services(r, ids(s[2]), r.q("find"));
        if (is(r, "GET", "schedules/*/*/available")) return slots(r, ids(s[1]), s[2]);
        if (is(r, "POST", "schedules/lesson-record-and-membership")) return bookSlot(r);

        if (is(r, "PUT", "users/update/*")) return updateProfile(r, s[2]);
        if (is(r, "POST", "users/uploadImage")) return uploadPhoto(r);
        if (is(r, "GET", "users/unpaid/*/*/by-user-all")) return classPurchases(r, s[2], s[3]);
        if (is(r, "GET", "users/*")) return profile(r, s[1]);
        if (is(r, "PUT", "users/*/deleteImage")) return deletePhoto(r, s[1]);
        if (is(r, "POST", "users/*/devices")) return device(r, s[1]);
        if (is(r, "GET", "users/*/reserves/*/*/*")) return reserves(r, s[1], s[3], s[4], s[5]);
        if (is(r, "PUT", "users/*/rate-lesson")) return rate(r, s[1]);
        if (is(r, "GET", "users/*/memberships")) return memberships(r, s[1]);
        if (is(r, "GET", "users/*/memberships/count")) return membershipCount(r, s[1]);
        if (is(r, "GET", "users/*/products")) return boughtProducts(r, s[1]);
        if (is(r, "GET", "users/*/debts/*")) return debts(r, s[1], s[3]);
        if (is(r, "POST", "users/*/physical-conditions")) return addCondition(r, s[1]);
        if (is(r, "GET", "users/*/physical-conditions")) return conditions(r, s[1]);
        if (is(r, "GET", "users/*/notifications/unread")) return unread(r, s[1]);
        if (is(r, "GET", "users/*/training-assistance")) return training(r, s[1], false);
        if (is(r, "GET", "users/*/training-hours")) return training(r, s[1], true);

        if (is(r, "POST", "payments/stripe") && user(r) != null) return payPlan(r, json(r).optJSONObject("membership"), true);
        if (is(r, "POST", "payments/pay")) return paySubscription(r);
        if (is(r, "POST", "payments/process-online-sale")) return payOnSite(r);
        if (is(r, "POST", "payments/kushki")) return payKushkiOrPayU(r);
        if (is(r, "POST", "payments/payu")) return payKushkiOrPayU(r);
        if (is(r, "POST", "payments/kushki/addlogs")) return kushkiLog(r);
        throw fail(404, "message", "no route " + r.method + " /" + String.join("/", s));
    }

    private Object staticFile(Req r) {
        if (is(r, "GET", "static/news/*")) return PNG;
        if (is(r, "GET", "static/users/*")) {
            byte[] b = store.photos.get(r.seg[2].replace(".jpg", ""));
            if (b != null) return b;
        }
        throw fail(404, "message", "not found");
    }

    // ---------------------------------------------------------------- auth

    private Object authClient(Req r) throws JSONException {
        JSONObject b = json(r);
        if (!CLIENT_ID.equals(b.optString("clientId")) || !CLIENT_SECRET.equals(b.optString("clientSecret"))
                || !AUDIENCE.equals(b.optString("audience"))) {
            throw fail(401, "message", "invalid client");
        }
        return issue("");
    }

    private JSONObject issue(String userId) throws JSONException {
        String tok = "tok-" + UUID.randomUUID();
        store.tokens.put(tok, userId);
        return new JSONObject().put("access_token", tok).put("token_type", "Bearer").put("expires_in", 86400);
    }

    private Object signUp(Req r) throws JSONException {
        JSONObject b = json(r);
        JSONObject c = b.optJSONObject("credentials");
        if (c == null || !CLIENT_ID.equals(c.optString("clientId")) || !CLIENT_SECRET.equals(c.optString("clientSecret"))
                || !AUDIENCE.equals(c.optString("audience"))) {
            throw fail(401, "message", "invalid client");
        }
        String email = b.optString("email").trim();
        if (email.isEmpty() || b.optString("password").isEmpty() || Store.find(store.establishments, b.optString("establishmentId")) == null) {
            throw fail(400, "message", "Datos incorrectos");
        }
        if (store.account(email) != null) {
            throw fail(400, "message", "El usuario ya existe");
        }
        JSONObject a = new JSONObject().put("id", String.valueOf(store.newId())).put("email", email)
                .put("password", b.optString("password")).put("name", b.optString("name")).put("lastName", b.optString("lastName"))
                .put("celPhone", b.optString("celPhone")).put("dni", "").put("birthDate", "0000-00-00").put("gender", "")
                .put("photo", "").put("establishments", new JSONArray().put(b.optString("establishmentId")));
        store.accounts.add(a);
        return new JSONObject().put("message", "ok").put("id", a.getString("id"));
    }

    private Object login(Req r) throws JSONException {
        JSONObject b = json(r);
        JSONObject a = store.account(b.optString("email").trim());
        if (a == null || !a.getString("password").equals(b.optString("password"))) {
            throw fail(400, "message", "Datos incorrectos");
        }
        JSONArray rows = new JSONArray();
        JSONArray ests = a.getJSONArray("establishments");
        for (int i = 0; i < ests.length(); i++) {
            JSONObject e = Store.find(store.establishments, ests.getString(i));
            rows.put(new JSONObject().put("idUser", a.getString("id")).put("establishmentId", e.getString("id"))
                    .put("establishmentName", e.getString("name")).put("organizationId", e.getString("organizationId"))
                    .put("logoEstablishment", e.getString("photo")).put("insUser", a.getString("id")).put("dni", a.getString("dni"))
                    .put("currency", e.getString("currency")).put("name", a.getString("name")).put("lastname", a.getString("lastName"))
                    .put("cellphone", a.getString("celPhone")).put("birthDate", a.getString("birthDate"))
                    .put("gender", a.getString("gender")).put("photo", a.getString("photo")).put("platform", e.getString("platform"))
                    .put("email", a.getString("email")).put("currencyPayu", e.getString("currencyPayu"))
                    .put("currencyStripe", e.getString("currencyStripe")).put("statusRecurrentClients", e.getString("statusRecurrentClients"))
                    .put("statusWaitingList", e.getString("statusWaitingList")).put("statusModeCine", e.getString("statusModeCine"))
                    .put("statusOnsitePaymentMembership", e.getString("statusOnsitePaymentMembership"))
                    .put("shareBd", e.getString("shareBd")).put("credentials", e.getJSONArray("credentials")));
        }
        return issue(a.getString("id")).put("data", rows);
    }

    // ---------------------------------------------------------------- establishments

    private Object establishments(Req r, String org) throws JSONException {
        pub(r);
        String text = r.q("string").toLowerCase();
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : store.establishments) {
            if ((org == null || e.getString("organizationId").equals(org)) && e.getString("name").toLowerCase().contains(text)) {
                JSONObject o = new JSONObject(e.toString());
                o.remove("credentials");
                l.add(o);
            }
        }
        if (!r.q("cbp").isEmpty() && !r.q("page").isEmpty()) {
            int cbp = Integer.parseInt(r.q("cbp")), from = (Integer.parseInt(r.q("page")) - 1) * cbp;
            l = l.subList(Math.min(Math.max(from, 0), l.size()), Math.min(Math.max(from, 0) + cbp, l.size()));
        }
        return arr(l);
    }

    private Object measurements(Req r, String est) throws JSONException {
        pub(r);
        JSONArray a = new JSONArray();
        for (JSONObject m : store.measurements) {
            if (m.getString("establishmentId").equals(est)) {
                a.put(new JSONObject(m.toString()).put("insDate", JSONObject.NULL).put("insUser", JSONObject.NULL)
                        .put("updDate", JSONObject.NULL).put("updUser", JSONObject.NULL).put("disDate", JSONObject.NULL)
                        .put("disUser", JSONObject.NULL));
            }
        }
        return a;
    }

    private Object plans(Req r, String est) throws JSONException {
        pub(r);
        JSONArray a = new JSONArray();
        for (JSONObject p : store.plans) {
            if (p.getString("establishmentId").equals(est) && (r.q("type").isEmpty() || p.getString("type").equals(r.q("type")))
                    && p.getString("name").toLowerCase().contains(r.q("search").toLowerCase())) {
                a.put(p);
            }
        }
        return a;
    }

    private Object items(Req r, String est) throws JSONException {
        pub(r);
        JSONArray a = new JSONArray();
        for (JSONObject p : store.products) {
            if (p.getString("establishmentId").equals(est) && p.getString("title").toLowerCase().contains(r.q("search").toLowerCase())) {
                a.put(p);
            }
        }
        return a;
    }

    private Object credentials(Req r, String est) throws JSONException {
        pub(r);
        JSONObject e = Store.find(store.establishments, est);
        if (e == null) throw fail(404, "message", "no such establishment");
        return e.getJSONArray("credentials");
    }

    private Object news(Req r, String est) throws JSONException {
        pub(r);
        JSONArray a = new JSONArray();
        for (JSONObject n : store.news) {
            if (n.getString("establishmentId").equals(est)) {
                a.put(new JSONObject(n.toString().replace("{base}", preUrl())));
            }
        }
        return a;
    }

    // ---------------------------------------------------------------- notifications

    private Object notifications(Req r, String userId) throws JSONException {
        self(r, userId);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject n : store.notifications) {
            if (n.getString("userId").equals(userId)) {
                l.add(new JSONObject().put("notificationUserId", n.getString("id")).put("title", n.getString("title"))
                        .put("text", n.getString("text")).put("date", n.getString("date") + "T" + n.getString("time") + ":00.000Z")
                        .put("time", n.getString("time")).put("statusNtUser", n.getString("status")));
            }
        }
        l.sort(Comparator.comparing((JSONObject o) -> o.optString("date")).reversed());
        return arr(l);
    }

    private Object unread(Req r, String userId) throws JSONException {
        self(r, userId);
        int n = 0;
        for (JSONObject o : store.notifications) {
            if (o.getString("userId").equals(userId) && o.getString("status").equals("0")) n++;
        }
        return new JSONObject().put("unread", n);
    }

    private Object readNotification(Req r, String id) throws JSONException {
        String u = user(r);
        JSONObject n = Store.find(store.notifications, id);
        if (n == null || !n.getString("userId").equals(u)) throw fail(404, "message", "no such notification");
        n.put("status", "1");
        return new JSONObject().put("message", "ok");
    }

    // ---------------------------------------------------------------- lessons

    private List<JSONObject> lessonsAt(List<String> ests) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : store.lessons) {
            if (ests.contains(o.getString("establishmentId"))) l.add(o);
        }
        return l;
    }

    private Object disciplines(Req r, List<String> ests) throws JSONException {
        pub(r);
        List<String> seen = new ArrayList<>();
        for (JSONObject l : lessonsAt(ests)) {
            if (!seen.contains(l.getString("disciplineId"))) seen.add(l.getString("disciplineId"));
        }
        seen.sort(Comparator.comparingInt(Integer::parseInt));
        JSONArray a = new JSONArray();
        for (String id : seen) {
            a.put(new JSONObject().put("id", id).put("name", Store.find(store.disciplines, id).getString("name")));
        }
        return a;
    }

    private Object instructors(Req r, List<String> ests) throws JSONException {
        pub(r);
        List<String> seen = new ArrayList<>();
        JSONArray a = new JSONArray();
        for (JSONObject l : lessonsAt(ests)) {
            JSONArray ids = l.getJSONArray("instructorIds");
            for (int i = 0; i < ids.length(); i++) {
                if (!seen.contains(ids.getString(i))) {
                    seen.add(ids.getString(i));
                    a.put(new JSONObject().put("instructorId", ids.getString(i)).put("instructorName", store.instructorName(ids.getString(i))));
                }
            }
        }
        return a;
    }

    private Object rooms(Req r, List<String> ests) throws JSONException {
        pub(r);
        List<String> seen = new ArrayList<>();
        JSONArray a = new JSONArray();
        for (JSONObject l : lessonsAt(ests)) {
            if (!seen.contains(l.getString("roomId"))) {
                seen.add(l.getString("roomId"));
                a.put(new JSONObject().put("id", l.getString("roomId")).put("name", Store.find(store.rooms, l.getString("roomId")).getString("name")));
            }
        }
        return a;
    }

    private Object lessons(Req r, List<String> ests) throws JSONException {
        pub(r);
        LocalDate date = date(r.q("date"), "BAD_REQUEST.DATE");
        JSONArray a = new JSONArray();
        for (JSONObject l : lessonsAt(ests)) {
            JSONArray ins = new JSONArray();
            JSONArray ids = l.getJSONArray("instructorIds");
            for (int i = 0; i < ids.length(); i++) {
                ins.put(new JSONObject().put("instructorId", ids.getString(i)).put("instructorName", store.instructorName(ids.getString(i))));
            }
            JSONArray recs = new JSONArray();
            Store.Rec rec = store.record(l.getString("id"), date, false);
            if (rec != null) {
                recs.put(new JSONObject().put("id", String.valueOf(rec.id)).put("showOnApp", "1")
                        .put("reserves", String.valueOf(rec.users.size())).put("userIds", String.join(",", rec.users))
                        .put("disDate", JSONObject.NULL).put("status", "0"));
            }
            a.put(new JSONObject().put("lessonId", l.getString("id")).put("establishmentId", l.getString("establishmentId"))
                    .put("disciplineId", l.getString("disciplineId"))
                    .put("disciplineName", Store.find(store.disciplines, l.getString("disciplineId")).getString("name"))
                    .put("romId", l.getString("roomId")).put("roomType", Store.find(store.rooms, l.getString("roomId")).getString("roomType"))
                    .put("days", l.getJSONArray("days").toString()).put("startTime", l.getString("startTime"))
                    .put("endTime", l.getString("endTime")).put("occupancy", l.getString("occupancy"))
                    .put("showOnApp", l.getString("showOnApp")).put("instructors", ins).put("lessonsRecords", recs));
        }
        return a;
    }

    private Object lessonRecord(Req r) throws JSONException {
        client(r);
        JSONObject b = json(r);
        JSONObject l = Store.find(store.lessons, b.optString("lessonId"));
        if (l == null) throw fail(400, "title", "LESSON.NOT_FOUND");
        LocalDate date = date(b.optString("startDate"), "LESSON.INVALID_DATE");
        if (!Store.runsOn(l, date)) throw fail(400, "title", "LESSON.NOT_ON_DATE");
        return new JSONObject().put("data", new JSONObject().put("id", store.record(l.getString("id"), date, true).id));
    }

    private JSONObject establishment(String id) {
        return Store.find(store.establishments, id);
    }

    private Object reserve(Req r, String recId) throws JSONException {
        String u = user(r);
        json(r);
        Store.Rec rec = store.recById(recId);
        if (rec == null || rec.service) throw fail(400, "title", "RESERVES.RECORD_NOT_FOUND");
        if (rec.users.contains(u)) throw fail(400, "title", "RESERVES.ERROR_USER_IN_LESSON");
        if (!rec.start().isAfter(LocalDateTime.now())) throw fail(400, "title", "RESERVES.LESSON_STARTED");
        List<Store.Memb> ms = store.activeMemberships(u, rec.estId, rec.date);
        if (ms.isEmpty()) throw fail(400, "title", "NO_AVAIBLE_MEMBERSHIP");
        if (onlyUnpaidOnsite(ms) && upcomingAt(u, rec.estId) > 0) throw fail(400, "title", "RESERVES.ERROR_LOGINONSITE_LIMIT_REACHED");
        if (rec.users.size() >= rec.occupancy) {
            if (!"Y".equals(establishment(rec.estId).getString("statusWaitingList"))) throw fail(400, "title", "RESERVES.ERROR_OCCUPANCY");
            if (rec.waiting.contains(u)) throw fail(400, "title", "WAINTING.LIST.ALREADY");
            rec.waiting.add(u);
            throw new Fail(400, new JSONObject().put("title", "WAINTING.LIST.ADDED").put("data", new JSONObject().put("listWaitingList",
                    new JSONObject().put("lessonRecordId", rec.id).put("userId", u).put("position", rec.waiting.size()))).toString());
        }
        Store.Res res = store.addReservation(u, rec);
        return new JSONObject().put("data", new JSONObject().put("reserveId", res.id).put("lessonRecordId", rec.id));
    }

    private static boolean onlyUnpaidOnsite(List<Store.Memb> ms) {
        for (Store.Memb m : ms) {
            if (!m.onsite || m.paid >= m.price) return false;
        }
        return true;
    }

    private int upcomingAt(String u, String est) {
        int n = 0;
        for (Store.Res res : store.reservations) {
            if (res.userId.equals(u) && res.rec.estId.equals(est) && res.rec.start().isAfter(LocalDateTime.now())) n++;
        }
        return n;
    }

    private Object reserveRecurrent(Req r, String recId) throws JSONException {
        String u = user(r);
        JSONObject b = json(r);
        if (b.optInt("sessions", 0) <= 0) throw fail(400, "title", "RECURSIVE_RESERVES.ERROR.INPUT_MUST_BE_MORE_THAN_ZERO");
        Store.Rec first = store.recById(recId);
        if (first == null || first.service) throw fail(400, "title", "RECURSIVE_RESERVES.ERROR.ERROR_GET_FUTURE_RECORDS");
        LocalDate end = date(b.optString("endDate"), "RECURSIVE_RESERVES.ERROR.ERROR_GET_FUTURE_RECORDS");
        if (end.isBefore(first.date)) throw fail(400, "title", "RECURSIVE_RESERVES.ERROR.ERROR_GET_FUTURE_RECORDS");
        if (!"Y".equals(establishment(first.estId).getString("statusRecurrentClients"))) throw fail(400, "title", "RECURSIVE_RESERVES.NOT_ENABLED");
        JSONArray made = new JSONArray();
        for (LocalDate d = first.date; !d.isAfter(end) && made.length() < b.optInt("sessions"); d = d.plusWeeks(1)) {
            Store.Rec rec = store.record(first.lessonId, d, false);
            boolean free = rec == null || (!rec.users.contains(u) && rec.users.size() < rec.occupancy);
            if (free && d.atTime(LocalTime.parse(first.startTime)).isAfter(LocalDateTime.now())
                    && !store.activeMemberships(u, first.estId, d).isEmpty()) {
                rec = store.record(first.lessonId, d, true);
                Store.Res res = store.addReservation(u, rec);
                made.put(new JSONObject().put("reserveId", String.valueOf(res.id)).put("lessonRecordId", String.valueOf(rec.id))
                        .put("dateLesson", d.toString()));
            }
        }
        return made;
    }

    private Object cancel(Req r, String recId, String resId) throws JSONException {
        String u = user(r);
        Store.Res res = store.reservation(resId);
        if (res == null || !res.userId.equals(u) || !String.valueOf(res.rec.id).equals(recId)) throw fail(404, "message", "no such reservation");
        if (!res.rec.start().isAfter(LocalDateTime.now())) throw fail(400, "message", "the class has started");
        store.cancel(res);
        return new JSONObject().put("message", "ok");
    }

    private Object layout(Req r, String roomId) throws JSONException {
        pub(r);
        JSONObject room = Store.find(store.rooms, roomId);
        JSONObject layout = room == null ? null : room.optJSONObject("layout");
        if (layout == null) throw fail(400, "message", "room has no layout");
        JSONArray pos = layout.getJSONArray("positions");
        int seats = 0;
        for (int i = 0; i < pos.length(); i++) {
            if (!pos.getJSONObject(i).getString("type").equals("1")) seats++;
        }
        JSONArray data = new JSONArray();
        data.put(new JSONObject().put("id", roomId).put("layout", layout.toString()).put("roomOccupacy", String.valueOf(seats))
                .put("layoutPositionType", "").put("layoutPositionX", "").put("layoutPositionY", ""));
        for (Store.Res res : store.reservations) {
            if (String.valueOf(res.rec.id).equals(r.q("lesson")) && res.seatX >= 0) {
                data.put(new JSONObject().put("id", roomId).put("layout", layout.toString()).put("roomOccupacy", String.valueOf(seats))
                        .put("layoutPositionType", "2").put("layoutPositionX", String.valueOf(res.seatX))
                        .put("layoutPositionY", String.valueOf(res.seatY)));
            }
        }
        return new JSONObject().put("data", data);
    }

    private Object seat(Req r) throws JSONException {
        String u = user(r);
        JSONObject b = json(r);
        Store.Rec rec = store.recById(b.optString("lessonRecordId"));
        Store.Res mine = null;
        for (Store.Res res : store.reservations) {
            if (res.rec == rec && res.userId.equals(u)) mine = res;
        }
        if (mine == null) throw fail(400, "message", "no reservation in this class");
        int x = b.optInt("x", -1), y = b.optInt("y", -1), number = store.seatNumber(rec.roomId, x, y);
        if (number < 0) throw fail(400, "message", "no such seat");
        for (Store.Res res : store.reservations) {
            if (res.rec == rec && res != mine && res.seatX == x && res.seatY == y) throw fail(400, "message", "seat taken");
        }
        mine.seatX = x;
        mine.seatY = y;
        mine.position = String.valueOf(b.optInt("position", number));
        return new JSONObject().put("message", "ok");
    }

    // ---------------------------------------------------------------- services

    private Object services(Req r, List<String> ests, String find) throws JSONException {
        pub(r);
        JSONArray a = new JSONArray();
        for (JSONObject s : store.services) {
            if (ests.contains(s.getString("establishmentId")) && s.getString("name").toLowerCase().contains(find.toLowerCase())) {
                a.put(new JSONObject().put("id", s.getString("id")).put("name", s.getString("name")).put("description", s.get("description")));
            }
        }
        return a;
    }

    private Object slots(Req r, List<String> ests, String serviceId) throws JSONException {
        String u = token(r);
        LocalDate date = date(r.q("date"), "BAD_REQUEST.DATE");
        JSONObject s = Store.find(store.services, serviceId);
        JSONArray a = new JSONArray();
        if (s == null || !ests.contains(s.getString("establishmentId"))) return a;
        JSONArray slots = s.getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            JSONObject slot = slots.getJSONObject(i);
            if (!Store.runsOn(slot, date) || !date.atTime(LocalTime.parse(slot.getString("start"))).isAfter(LocalDateTime.now())) continue;
            Store.Rec rec = store.record(slot.getString("lessonId"), date, false);
            List<String> users = rec == null ? List.of() : rec.users;
            if (users.size() >= slot.getInt("occupancy") && !users.contains(u)) continue;
            JSONObject room = Store.find(store.rooms, slot.getString("roomId"));
            a.put(new JSONObject().put("users", new JSONArray(users)).put("disciplineId", s.getString("id"))
                    .put("disciplineName", s.getString("name")).put("instructorName", store.instructorName(slot.getString("instructorId")))
                    .put("start", date + " " + slot.getString("start")).put("end", date + " " + slot.getString("end"))
                    .put("roomName", room.getString("name")).put("instructorId", slot.getString("instructorId"))
                    .put("occupancy", slot.getString("occupancy")).put("romId", slot.getString("roomId"))
                    .put("lessonRecordId", rec == null ? "" : String.valueOf(rec.id)).put("lessonId", slot.getString("lessonId")));
        }
        return a;
    }

    private Object bookSlot(Req r) throws JSONException {
        String u = user(r);
        JSONObject b = json(r);
        JSONObject slot = store.lessonOrSlot(b.optString("lessonId"));
        if (slot == null || !slot.has("service")) throw fail(400, "message", "no such service slot");
        LocalDate date = date(b.optString("dateLesson"), "BAD_REQUEST.DATE");
        if (!Store.runsOn(slot, date) || !date.atTime(LocalTime.parse(slot.getString("start"))).isAfter(LocalDateTime.now())) {
            throw fail(400, "message", "slot not available");
        }
        Store.Rec rec = store.record(slot.getString("lessonId"), date, true);
        if (rec.users.contains(u) || rec.users.size() >= rec.occupancy) throw fail(400, "message", "slot not available");
        Store.Res res = store.addReservation(u, rec);
        return new JSONObject().put("message", "ok").put("reserveId", res.id).put("lessonRecordId", rec.id);
    }

    // ---------------------------------------------------------------- users

    private Object profile(Req r, String userId) throws JSONException {
        JSONObject a = self(r, userId);
        return new JSONArray().put(new JSONObject().put("id", a.getString("id")).put("name", a.getString("name"))
                .put("lastName", a.getString("lastName")).put("email", a.getString("email")).put("photo", a.getString("photo"))
                .put("dni", a.getString("dni")).put("celPhone", a.getString("celPhone")).put("birthDate", a.getString("birthDate"))
                .put("gender", a.getString("gender")));
    }

    private Object updateProfile(Req r, String userId) throws JSONException {
        JSONObject a = self(r, userId);
        JSONObject b = json(r);
        if (b.optString("name").trim().isEmpty()) throw fail(400, "message", "name required");
        String birth = b.optString("birthDate");
        if (!birth.isEmpty()) date(birth, "BAD_REQUEST.DATE");
        a.put("name", b.optString("name")).put("lastName", b.optString("lastName")).put("birthDate", birth.isEmpty() ? "0000-00-00" : birth)
                .put("gender", b.optString("gender")).put("celPhone", str(b.opt("celPhone")));
        return new JSONObject().put("message", "ok");
    }

    private Object uploadPhoto(Req r) throws JSONException {
        String u = user(r);
        byte[] img;
        try {
            img = Base64.getDecoder().decode(json(r).optString("photo"));
        } catch (IllegalArgumentException e) {
            throw fail(400, "message", "photo is not base64");
        }
        if (img.length == 0) throw fail(400, "message", "photo is empty");
        store.photos.put(u, img);
        String url = preUrl() + "static/users/" + u + ".jpg?v=" + (++photoVersion);
        Store.find(store.accounts, u).put("photo", url);
        return new JSONObject().put("imgProfile", url);
    }

    private Object deletePhoto(Req r, String userId) throws JSONException {
        JSONObject a = self(r, userId);
        a.put("photo", "");
        store.photos.remove(userId);
        return new JSONObject().put("message", "ok");
    }

    private Object device(Req r, String userId) throws JSONException {
        self(r, userId);
        JSONObject d = json(r).optJSONObject("device");
        if (d == null) throw fail(400, "message", "device required");
        store.devices.removeIf(o -> o.optString("id").equals(d.optString("id")) && o.optString("userId").equals(userId));
        store.devices.add(new JSONObject(d.toString()).put("userId", userId));
        return new JSONObject().put("ok", true);
    }

    private Object reserves(Req r, String userId, String day, String time, String range) throws JSONException {
        // a guest's screen asks with an empty user id and gets no reservations
        if (userId.isEmpty()) pub(r); else self(r, userId);
        LocalDateTime now;
        int days;
        try {
            now = LocalDate.parse(day).atTime(LocalTime.parse(time));
            days = Integer.parseInt(range);
        } catch (RuntimeException e) {
            throw fail(400, "message", "bad date, time or range");
        }
        LocalDateTime limit = now.plusDays(days);
        List<Store.Res> l = new ArrayList<>();
        for (Store.Res res : store.reservations) {
            LocalDateTime t = res.rec.start();
            if (res.userId.equals(userId) && (days >= 0 ? !t.isBefore(now) && t.isBefore(limit) : t.isBefore(now) && !t.isBefore(limit))) {
                l.add(res);
            }
        }
        l.sort(Comparator.comparing((Store.Res res) -> res.rec.start()));
        if (days < 0) java.util.Collections.reverse(l);
        JSONArray a = new JSONArray();
        for (Store.Res res : l) {
            a.put(new JSONObject().put("disciplineName", store.disciplineName(res.rec)).put("instructorName", store.instructorNames(res.rec))
                    .put("dateLesson", res.rec.date.toString()).put("startTime", res.rec.startTime).put("endTime", res.rec.endTime)
                    .put("rating", res.rating == null ? JSONObject.NULL : res.rating).put("typeReserve", res.rec.service ? "Servicio" : "Clase")
                    .put("reserveId", String.valueOf(res.id)).put("lessonRecordId", String.valueOf(res.rec.id))
                    .put("roomLayoutPosition", res.position == null ? JSONObject.NULL : res.position));
        }
        return a;
    }

    private Object rate(Req r, String reserveId) throws JSONException {
        String u = user(r);
        Store.Res res = store.reservation(reserveId);
        if (res == null || !res.userId.equals(u)) throw fail(404, "message", "no such reservation");
        int score = json(r).optInt("score", 0);
        if (score < 1 || score > 5 || res.rec.start().isAfter(LocalDateTime.now())) throw fail(400, "message", "cannot rate");
        res.rating = String.valueOf(score);
        return new JSONObject().put("newScore", score);
    }

    private Object memberships(Req r, String userId) throws JSONException {
        self(r, userId);
        boolean active = !r.q("status").equalsIgnoreCase("INACTIVE");
        JSONArray a = new JSONArray();
        for (Store.Memb m : store.memberships) {
            if (m.userId.equals(userId) && active == !m.end.isBefore(LocalDate.now())) {
                a.put(new JSONObject().put("id", String.valueOf(m.id)).put("establishmentId", m.estId).put("planName", m.planName)
                        .put("startDate", m.start.toString()).put("endDate", m.end.toString()).put("sessions", m.sessions)
                        .put("price", num(m.price)));
            }
        }
        return a;
    }

    private Object membershipCount(Req r, String userId) throws JSONException {
        self(r, userId);
        int n = 0;
        for (Store.Memb m : store.memberships) {
            if (m.userId.equals(userId)) n++;
        }
        return new JSONObject().put("total", n);
    }

    private Object boughtProducts(Req r, String userId) throws JSONException {
        self(r, userId);
        JSONArray a = new JSONArray();
        for (JSONObject p : store.productPurchases) {
            if (p.getString("userId").equals(userId)) {
                a.put(new JSONObject().put("id", p.getString("id")).put("establishmentId", p.getString("establishmentId"))
                        .put("title", p.getString("title")).put("date", p.getString("date") + "T" + p.getString("time") + "Z")
                        .put("quantity", String.valueOf(p.getInt("quantity"))).put("total", num(p.getDouble("total"))));
            }
        }
        return a;
    }

    private JSONObject classInfo(JSONObject purchase) throws JSONException {
        JSONObject l = Store.find(store.lessons, purchase.getString("lessonId"));
        return new JSONObject().put("lessonName", Store.find(store.disciplines, l.getString("disciplineId")).getString("name"))
                .put("instructor", store.instructorName(l.getJSONArray("instructorIds").getString(0)))
                .put("startTime", l.getString("startTime")).put("endTime", l.getString("endTime"));
    }

    private Object classPurchases(Req r, String est, String userId) throws JSONException {
        self(r, userId);
        JSONArray a = new JSONArray();
        for (JSONObject p : store.classPurchases) {
            if (p.getString("userId").equals(userId) && p.getString("establishmentId").equals(est)) {
                LocalDate d = LocalDate.parse(p.getString("date"));
                a.put(classInfo(p).put("name", "Venta " + p.getString("id")).put("type", "1").put("dateLesson", d.format(YMD_SLASH))
                        .put("insDate", d.format(DMY)).put("amount", p.getString("price")));
            }
        }
        return a;
    }

    private Object debts(Req r, String userId, String what) throws JSONException {
        self(r, userId);
        String opt = r.q("option");
        if (!opt.equals("0") && !opt.equals("1")) throw fail(400, "message", "option must be 0 or 1");
        boolean debts = opt.equals("0");
        JSONArray a = new JSONArray();
        if (what.equals("memberships")) {
            for (Store.Memb m : store.memberships) {
                if (m.userId.equals(userId) && (debts ? m.paid < m.price : m.paid > 0)) {
                    a.put(new JSONObject().put("invId", String.valueOf(m.id)).put("invMembId", String.valueOf(m.id))
                            .put("invNum", "001-" + m.id).put("idMemberships", String.valueOf(m.id)).put("insDate", m.insDate.format(DMY))
                            .put("lessonName", m.planName).put("price", num(m.price)).put("paid", num(m.paid))
                            .put("amount", debts ? num(-m.price) : num(m.price - m.paid)));
                }
            }
        } else if (what.equals("lessons")) {
            for (JSONObject p : store.classPurchases) {
                double price = p.getDouble("price"), paid = p.getDouble("paid");
                if (p.getString("userId").equals(userId) && (debts ? paid < price : paid > 0)) {
                    a.put(new JSONObject().put("id", p.getString("id")).put("price", num(price)).put("amount", num(price - paid))
                            .put("insDate", LocalDate.parse(p.getString("date")).format(DMY)).put("lessonName", classInfo(p).getString("lessonName")));
                }
            }
        } else if (what.equals("products")) {
            for (JSONObject p : store.productPurchases) {
                double price = p.getDouble("total"), paid = p.getDouble("paid");
                if (p.getString("userId").equals(userId) && (debts ? paid < price : paid > 0)) {
                    a.put(new JSONObject().put("invId", p.getString("id")).put("price", num(price)).put("paid", num(paid))
                            .put("insDate", LocalDate.parse(p.getString("date")).format(DMY)).put("productName", p.getString("title")));
                }
            }
        } else {
            throw fail(404, "message", "no such debts");
        }
        return a;
    }

    private Object addCondition(Req r, String userId) throws JSONException {
        self(r, userId);
        JSONObject b = json(r);
        String label = str(b.opt("label"));
        if (Store.find(store.measurements, label) == null) throw fail(400, "message", "no such measurement");
        double value;
        try {
            value = b.getDouble("value");
        } catch (JSONException e) {
            throw fail(400, "message", "value must be a number");
        }
        String day = date(b.optString("date"), "BAD_REQUEST.DATE").toString();
        store.conditions.removeIf(o -> o.optString("userId").equals(userId) && o.optString("date").equals(day) && o.optString("label").equals(label));
        store.conditions.add(new JSONObject().put("userId", userId).put("date", day).put("label", label).put("value", value));
        return new JSONObject().put("message", "ok");
    }

    private Object conditions(Req r, String userId) throws JSONException {
        self(r, userId);
        LocalDate from = date(r.q("from"), "BAD_REQUEST.DATE"), to = date(r.q("to"), "BAD_REQUEST.DATE");
        Map<String, List<JSONObject>> groups = new java.util.TreeMap<>();
        for (JSONObject c : store.conditions) {
            LocalDate d = LocalDate.parse(c.getString("date"));
            if (c.getString("userId").equals(userId) && !d.isBefore(from) && !d.isAfter(to)) {
                groups.computeIfAbsent(c.getString("date"), k -> new ArrayList<>()).add(c);
            }
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> g : groups.entrySet()) {
            JSONArray ids = new JSONArray(), labels = new JSONArray(), values = new JSONArray(), units = new JSONArray();
            g.getValue().sort(Comparator.comparingInt(o -> Integer.parseInt(o.optString("label"))));
            for (JSONObject c : g.getValue()) {
                JSONObject m = Store.find(store.measurements, c.getString("label"));
                ids.put(Integer.parseInt(c.getString("label")));
                labels.put(m.getString("label"));
                values.put(c.getDouble("value"));
                units.put(m.getString("unit"));
            }
            a.put(new JSONObject().put("date", g.getKey()).put("labelsIds", ids.toString()).put("labels", labels.toString())
                    .put("values", values.toString()).put("units", units.toString()));
        }
        return a;
    }

    private Object training(Req r, String userId, boolean hoursOnly) throws JSONException {
        self(r, userId);
        int asists = 0, reserves = 0;
        double hoursAsisted = 0, hoursReserved = 0;
        for (Store.Res res : store.reservations) {
            if (res.userId.equals(userId)) {
                reserves++;
                hoursReserved += res.rec.hours();
                if (res.rec.start().isBefore(LocalDateTime.now())) {
                    asists++;
                    hoursAsisted += res.rec.hours();
                }
            }
        }
        int id = Integer.parseInt(userId);
        if (hoursOnly) return new JSONObject().put("userId", id).put("totalHours", num(hoursAsisted));
        return new JSONObject().put("userId", id).put("totalAsists", asists).put("totalReserves", reserves)
                .put("titleTotalTimeAsisted", num(hoursAsisted) + " h").put("titleTotalTimeReserved", num(hoursReserved) + " h");
    }

    // ---------------------------------------------------------------- payments

    private JSONObject plan(String planId, String estId) {
        JSONObject p = Store.find(store.plans, planId);
        if (p == null || (!estId.isEmpty() && !p.optString("establishmentId").equals(estId))) {
            throw new Fail(400, "{\"msg\":\"Plan no encontrado\",\"message\":\"Plan no encontrado\"}");
        }
        return p;
    }

    private void charge() {
        if (!approveCards) throw new Fail(400, "{\"msg\":\"Tarjeta rechazada\",\"message\":\"Tarjeta rechazada\"}");
    }

    private Object payPlan(Req r, JSONObject membership, boolean card) throws JSONException {
        String u = user(r);
        JSONObject b = json(r);
        if (membership == null) throw new Fail(400, "{\"msg\":\"Datos incompletos\",\"message\":\"Datos incompletos\"}");
        JSONObject p = plan(str(membership.opt("planId")), str(b.opt("establishmentId")));
        if (card) charge();
        Store.Memb m = store.addMembership(u, p, LocalDate.now());
        m.paid = m.price;
        return new JSONObject().put("message", "ok").put("membershipId", m.id);
    }

    private Object paySubscription(Req r) throws JSONException {
        user(r);
        JSONArray lines = json(r).optJSONArray("lines");
        return payPlan(r, lines == null ? null : lines.optJSONObject(0), true);
    }

    private Object payOnSite(Req r) throws JSONException {
        String u = user(r);
        JSONObject b = json(r);
        JSONObject e = establishment(str(b.opt("establishmentId")));
        if (e == null || !"Y".equals(e.getString("statusOnsitePaymentMembership"))) throw fail(400, "message", "no on-site payment here");
        Store.Memb m = store.addMembership(u, plan(str(b.opt("planId")), e.getString("id")), LocalDate.now());
        m.onsite = true;
        return new JSONObject().put("message", "ok").put("membershipId", m.id);
    }

    private Object payKushkiOrPayU(Req r) throws JSONException {
        String u = user(r);
        JSONObject b = json(r);
        JSONObject pd = b.optJSONObject("productData");
        if (pd == null) return payPlan(r, b.optJSONObject("membership"), true);
        JSONObject p = Store.find(store.products, str(pd.opt("itemId")));
        if (p == null) throw new Fail(400, "{\"msg\":\"Producto no encontrado\",\"message\":\"Producto no encontrado\"}");
        charge();
        int qty = Math.max(1, pd.optInt("quantity", 1));
        JSONObject buy = new JSONObject().put("id", String.valueOf(store.newId())).put("userId", u)
                .put("establishmentId", p.getString("establishmentId")).put("productId", p.getString("id")).put("title", p.getString("title"))
                .put("quantity", qty).put("total", p.getDouble("price") * qty).put("paid", p.getDouble("price") * qty)
                .put("date", LocalDate.now().toString()).put("time", LocalTime.now().withSecond(0).withNano(0).toString());
        store.productPurchases.add(buy);
        return new JSONObject().put("message", "ok").put("purchaseId", buy.getString("id"));
    }

    private Object kushkiLog(Req r) throws JSONException {
        String u = user(r);
        store.kushkiLogs.add(json(r).put("loggedBy", u));
        return new JSONObject().put("message", "ok");
    }
}
