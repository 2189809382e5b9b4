// In-memory state of the backend stand-in (stubs/backend), a small stand-in for the gym's REST
// backend written for this project's tests and start command. Loaded from seed.json at start;
// every answer of Backend is computed from it.
package com.lanvaria.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /** A per-date record of a lesson or of a service slot. */
    static final class Rec {
        int id;
        String lessonId, estId, roomId, startTime, endTime;
        LocalDate date;
        int occupancy;
        boolean service;
        final List<String> users = new ArrayList<>();
        final List<String> waiting = new ArrayList<>();

        LocalDateTime start() {
            return date.atTime(LocalTime.parse(startTime));
        }

        double hours() {
            return Duration.between(LocalTime.parse(startTime), LocalTime.parse(endTime)).toMinutes() / 60.0;
        }
    }

    /** A reservation of one user in one record. */
    static final class Res {
        int id;
        String userId;
        Rec rec;
        String rating;
        int seatX = -1, seatY = -1;
        String position;
    }

    static final class Memb {
        int id;
        String userId, estId, planId, planName, sessions;
        LocalDate start, end, insDate;
        double price, paid;
        boolean onsite;
    }

    final List<JSONObject> organizations, establishments, disciplines, instructors, rooms, lessons, services, plans,
            products, news, measurements, accounts, classPurchases, productPurchases, notifications, conditions;
    final List<JSONObject> devices = new ArrayList<>(), kushkiLogs = new ArrayList<>();
    final List<Rec> records = new ArrayList<>();
    final List<Res> reservations = new ArrayList<>();
    final List<Memb> memberships = new ArrayList<>();
    /** token -> user id, "" for a client (guest) token. */
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, byte[]> photos = new HashMap<>();
    private int nextId = 1000, nextRec = 300, nextRes = 900;

    Store(Path seedFile) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        LocalDate today = LocalDate.now();
        organizations = list(seed, "organizations");
        establishments = list(seed, "establishments");
        disciplines = list(seed, "disciplines");
        instructors = list(seed, "instructors");
        rooms = list(seed, "rooms");
        lessons = list(seed, "lessons");
        services = list(seed, "services");
        plans = list(seed, "plans");
        products = list(seed, "products");
        news = list(seed, "news");
        measurements = list(seed, "measurements");
        accounts = list(seed, "accounts");
        classPurchases = list(seed, "classPurchases");
        productPurchases = list(seed, "productPurchases");
        notifications = list(seed, "notifications");
        conditions = list(seed, "physicalConditions");
        for (JSONObject o : accounts) {
            o.put("photo", "");
        }
        for (JSONObject o : list(seed, "memberships")) {
            Memb m = addMembership(o.getString("userId"), find(plans, o.getString("planId")), today.plusDays(o.getInt("startOffset")));
            m.paid = o.getDouble("paid");
            m.price = o.optDouble("price", m.price);
        }
        for (JSONObject o : list(seed, "reservations")) {
            LocalDate d = today.plusDays(o.getInt("dayOffset"));
            while (!runsOn(lessonOrSlot(o.getString("lessonId")), d)) {
                d = d.plusDays(o.getInt("dayOffset") < 0 ? -1 : 1);
            }
            Rec rec = record(o.getString("lessonId"), d, true);
            Res res = addReservation(o.getString("userId"), rec);
            res.rating = o.isNull("rating") ? null : o.getString("rating");
            JSONArray seat = o.optJSONArray("seat");
            if (seat != null) {
                res.seatX = seat.getInt(0);
                res.seatY = seat.getInt(1);
                res.position = String.valueOf(seatNumber(rec.roomId, res.seatX, res.seatY));
            }
        }
        for (List<JSONObject> l : List.of(classPurchases, productPurchases, notifications, conditions)) {
            for (JSONObject o : l) {
                o.put("date", today.plusDays(o.getInt("dayOffset")).toString());
            }
        }
        for (JSONObject o : productPurchases) {
            JSONObject p = find(products, o.getString("productId"));
            o.put("id", String.valueOf(nextId++));
            o.put("establishmentId", p.getString("establishmentId"));
            o.put("title", p.getString("title"));
            o.put("total", p.getDouble("price") * o.getInt("quantity"));
            o.put("paid", o.optDouble("paid", o.getDouble("total")));
            o.put("time", "10:30");
        }
    }

    static Path defaultSeed() {
        return Paths.get(System.getProperty("lanvaria.seed", "stubs/backend/seed.json"));
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    static JSONObject find(List<JSONObject> l, String id) {
        for (JSONObject o : l) {
            if (o.optString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    int newId() {
        return nextId++;
    }

    JSONObject account(String email) {
        for (JSONObject a : accounts) {
            if (a.optString("email").equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    /** The lesson template or the service slot (with "service" set to its service) of a lessonId. */
    JSONObject lessonOrSlot(String lessonId) throws JSONException {
        JSONObject l = find(lessons, lessonId);
        if (l != null) {
            return l;
        }
        for (JSONObject s : services) {
            JSONArray slots = s.getJSONArray("slots");
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                if (slot.getString("lessonId").equals(lessonId)) {
                    return new JSONObject(slot.toString()).put("service", s);
                }
            }
        }
        return null;
    }

    static boolean runsOn(JSONObject lessonOrSlot, LocalDate date) throws JSONException {
        return lessonOrSlot.getJSONArray("days").getInt(date.getDayOfWeek().getValue() - 1) == 1;
    }

    Rec recById(String id) {
        for (Rec r : records) {
            if (String.valueOf(r.id).equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** The record of a lesson or slot on a date; created when asked and the lesson exists. */
    Rec record(String lessonId, LocalDate date, boolean create) throws JSONException {
        for (Rec r : records) {
            if (r.lessonId.equals(lessonId) && r.date.equals(date)) {
                return r;
            }
        }
        JSONObject l = create ? lessonOrSlot(lessonId) : null;
        if (l == null) {
            return null;
        }
        Rec r = new Rec();
        r.id = nextRec++;
        r.lessonId = lessonId;
        r.date = date;
        r.service = l.has("service");
        r.estId = r.service ? l.getJSONObject("service").getString("establishmentId") : l.getString("establishmentId");
        r.roomId = l.getString("roomId");
        r.startTime = l.optString(r.service ? "start" : "startTime");
        r.endTime = l.optString(r.service ? "end" : "endTime");
        r.occupancy = l.getInt("occupancy");
        records.add(r);
        return r;
    }

    Res addReservation(String userId, Rec rec) {
        Res res = new Res();
        res.id = nextRes++;
        res.userId = userId;
        res.rec = rec;
        rec.users.add(userId);
        reservations.add(res);
        return res;
    }

    Res reservation(String id) {
        for (Res r : reservations) {
            if (String.valueOf(r.id).equals(id)) {
                return r;
            }
        }
        return null;
    }

    void cancel(Res res) {
        reservations.remove(res);
        res.rec.users.remove(res.userId);
    }

    /** Seat number at (x, y) in a room's layout; -1 if no seat there. */
    int seatNumber(String roomId, int x, int y) throws JSONException {
        JSONObject room = find(rooms, roomId);
        JSONObject layout = room == null ? null : room.optJSONObject("layout");
        if (layout == null) {
            return -1;
        }
        JSONArray p = layout.getJSONArray("positions");
        for (int i = 0; i < p.length(); i++) {
            JSONObject c = p.getJSONObject(i);
            if (c.getInt("x") == x && c.getInt("y") == y && !c.getString("type").equals("1")) {
                return c.getInt("number");
            }
        }
        return -1;
    }

    Memb addMembership(String userId, JSONObject plan, LocalDate start) throws JSONException {
        Memb m = new Memb();
        m.id = nextId++;
        m.userId = userId;
        m.estId = plan.getString("establishmentId");
        m.planId = plan.getString("id");
        m.planName = plan.getString("name");
        m.sessions = plan.getString("sessions");
        m.price = plan.getDouble("price");
        m.start = start;
        m.insDate = start;
        m.end = !plan.isNull("months") ? start.plusMonths(plan.getInt("months"))
                : !plan.isNull("days") ? start.plusDays(plan.getInt("days")) : start.plusMonths(1);
        memberships.add(m);
        return m;
    }

    List<Memb> activeMemberships(String userId, String estId, LocalDate date) {
        List<Memb> l = new ArrayList<>();
        for (Memb m : memberships) {
            if (m.userId.equals(userId) && m.estId.equals(estId) && !date.isBefore(m.start) && !date.isAfter(m.end)) {
                l.add(m);
            }
        }
        return l;
    }

    String instructorName(String id) {
        JSONObject i = find(instructors, id);
        return i == null ? "" : i.optString("name");
    }

    String disciplineName(Rec rec) throws JSONException {
        JSONObject l = lessonOrSlot(rec.lessonId);
        return rec.service ? l.getJSONObject("service").getString("name")
                : find(disciplines, l.getString("disciplineId")).getString("name");
    }

    String instructorNames(Rec rec) throws JSONException {
        JSONObject l = lessonOrSlot(rec.lessonId);
        if (rec.service) {
            return instructorName(l.getString("instructorId"));
        }
        JSONArray ids = l.getJSONArray("instructorIds");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            sb.append(i > 0 ? ", " : "").append(instructorName(ids.getString(i)));
        }
        return sb.toString();
    }
}
