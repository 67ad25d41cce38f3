/*
 * Stand-in for the app's backend (https://r.cab-backend.example/alpha/taxiofworld/<Request>) and
 * the Yandex geocoder (https://geocode-maps.yandex.ru/1.x/), not part of the app: a small working
 * replacement over HTTPS on the loopback address, port 443, with its state in memory, seeded from
 * stubs/seed.json. The JVM that runs the app reaches it through stubs/hosts
 * (-Djdk.net.hosts.file) and trusts stubs/stub.keystore, which is also the server's key store.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The replacement server. {@link #start()} runs one instance per JVM; the instance methods let a
 * test act as the passenger app and read the server's state.
 */
public final class StubServer {

    /** Where seed.json and stub.keystore are; relative to the working directory by default. */
    private static final String DIR = System.getProperty("stub.dir", "stubs");
    private static final char[] STORE_PASS = "stubpass".toCharArray();
    private static final String API_PATH = "/alpha/taxiofworld/";
    private static final String PHOTO_URL = "https://r.cab-backend.example/photos/";
    /** Holds a Runnable that stops the running server, visible to every class loader (Robolectric sandboxes). */
    private static final String RUNNING_KEY = "stubserver.stop";
    /** After AGREE, a passenger silent this long is reported as possibly offline. */
    static final long PASSENGER_TIMEOUT_MS = 120_000;

    // data/Error.java codes
    static final int NO_TOKEN = 100, PROFILE_NOT_FOUND = 101, PROFILE_IS_REQUIRED = 104, ORDER_IS_REQUIRED = 107,
            ORDER_IS_NOT_SUBMITTED = 108, ORDER_NOT_FOUND = 110, CLIENT_CANCELED_ORDER = 121,
            PROFILE_HAS_NO_PERMISSIONS = 123, TOKEN_NOT_FOUND = 132, ILLEGAL_OPERATION = 140, PROFILE_BLOCKED = 149,
            PIN_IS_NOT_VALID = 162, SERVER_INTERNAL = 666;
    // enums/OrderStatus.java ids
    static final int SUBMITTED = 9, ARRIVED = 10, CANCELED = 12, COMPLETED = 13, RESERVED = 15, REJECTED = 16,
            AGREE = 17, CLIENT_POSSIBLE_OFFLINE = 33;
    // enums/DriverStatus.java and enums/UserType.java ids
    static final int FREE = 18, BUSY = 19, TAXIST = 25;

    private static StubServer sInstance;
    private static Runnable sStopper;

    private final HttpsServer http;
    private final ExecutorService pool;
    private final Geocoder geocoder;
    private final JsonObject city;
    private final SecureRandom random = new SecureRandom();
    /** By phone digits. */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tickets = new HashMap<>();
    private final Map<Integer, Ord> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final JsonArray feedback = new JsonArray();
    private final List<String> calls = new ArrayList<>();
    private int nextOrderId = 1;

    /** A driver or passenger: the Profile JSON plus what the server keeps about the user. */
    private static final class Account {
        final JsonObject profile;
        final JsonArray updates = new JsonArray();
        String promo, ticket, license, gcmToken;
        boolean blocked, removed;
        long lastSeen;
        /** The order last reserved (driver) or submitted (passenger). */
        Ord order;

        Account(JsonObject profile) {
            this.profile = profile;
        }

        int id() {
            return profile.get("Id").getAsInt();
        }

        boolean isDriver() {
            return profile.get("ServiceType").getAsInt() == TAXIST;
        }
    }

    /** An order: the Order JSON plus who has turned it down. */
    private static final class Ord {
        final JsonObject json;
        final Set<Integer> rejectedBy = new HashSet<>();
        boolean passengerOffline;
        long agreeAt;

        Ord(JsonObject json) {
            this.json = json;
        }

        int status() {
            return json.get("Status").getAsInt();
        }
    }

    /** A reply with a non-zero ErrorCode. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("ErrorCode " + code, null, false, false);
            this.code = code;
        }
    }

    private StubServer() throws Exception {
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(DIR, "seed.json"), UTF_8)).getAsJsonObject();
        city = seed.getAsJsonObject("city");
        geocoder = new Geocoder(seed.getAsJsonArray("addresses"));
        for (String group : new String[] {"drivers", "passengers"}) {
            for (JsonElement e : seed.getAsJsonArray(group)) {
                JsonObject p = e.getAsJsonObject();
                accounts.put(key(p.get("Phone").getAsString()), new Account(p));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            newOrder(o.get("Id").getAsInt(), account(o.get("Customer").getAsString()), o.get("From").getAsInt(),
                    o.get("To").getAsInt(), o.get("ServiceType").getAsInt());
        }

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(Paths.get(DIR, "stub.keystore"))) {
            keyStore.load(in, STORE_PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1")), 443), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext(API_PATH, this::api);
        http.createContext("/1.x/", this::geocode);
        http.createContext("/photos/", this::photo);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /**
     * Starts the server unless this class already runs one; returns the running one. A server
     * started by another class loader (another Robolectric sandbox) is stopped first, since only
     * one can hold the port.
     */
    public static synchronized StubServer start() {
        Object running = System.getProperties().get(RUNNING_KEY);
        if (sInstance == null || running != sStopper) {
            if (running instanceof Runnable) {
                ((Runnable) running).run();
            }
            try {
                sInstance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("The stub server could not start", e);
            }
            StubServer server = sInstance;
            sStopper = () -> server.http.stop(0);
            System.getProperties().put(RUNNING_KEY, sStopper);
            log("listening on https://%s:443 (r.cab-backend.example, geocode-maps.yandex.ru)",
                    InetAddress.getLoopbackAddress().getHostAddress());
        }
        return sInstance;
    }

    /** Stops the running server, if any; its state is dropped. */
    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.http.stop(0);
            sInstance.pool.shutdownNow();
            System.getProperties().remove(RUNNING_KEY, sStopper);
            sInstance = null;
        }
    }

    /** Runs the server on its own until the process ends. */
    public static void main(String[] args) {
        start();
    }

    // ---------------------------------------------------------------- HTTP

    private void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(API_PATH.length());
        String method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        JsonObject reply = new JsonObject();
        synchronized (this) {
            calls.add(name);
            try {
                boolean put = name.equals("UpdatePosition") || name.equals("UpdateProfile");
                if (!method.equals(put ? "PUT" : "POST")) {
                    send(ex, 405, "text/plain", new byte[0]);
                    return;
                }
                JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                JsonObject data = handle(name, req);
                if (data == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                reply.addProperty("ErrorCode", 0);
                reply.add("Data", data);
            } catch (Fail f) {
                reply.addProperty("ErrorCode", f.code);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.addProperty("ErrorCode", SERVER_INTERNAL);
            }
        }
        log("%s %s -> ErrorCode %s", method, name, reply.get("ErrorCode"));
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
    }

    private void geocode(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        String text = query.get("geocode");
        if (text == null) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        int results = query.containsKey("results") ? Integer.parseInt(query.get("results")) : 10;
        log("geocoder: %s", text);
        send(ex, 200, "application/json; charset=utf-8", geocoder.answer(text, results).toString().getBytes(UTF_8));
    }

    private void photo(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/photos/".length());
        if (!name.matches("[\\w.-]+\\.png")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = uploads.get(name);
        send(ex, 200, "image/png", bytes != null ? bytes : Png.placeholder(name, 64));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String format, Object... args) {
        System.out.println("[stub] " + String.format(format, args));
    }

    // ---------------------------------------------------------------- requests

    /** Returns the reply's Data, or null for an unknown request name. */
    private JsonObject handle(String name, JsonObject req) {
        switch (name) {
            case "GetPromoCode":
                sendPromoCode(account(str(req, "phone")));
                return new JsonObject();
            case "Restore":
                return restore(req);
            default:
                break;
        }
        Account me = byTicket(req);
        me.lastSeen = System.currentTimeMillis();
        switch (name) {
            case "UpdatePosition": {
                JsonObject update = req.deepCopy();
                update.remove("token");
                me.updates.add(update);
                if (req.has("position") && req.get("position").isJsonObject()) {
                    me.profile.add("Position", req.get("position"));
                }
                if (req.has("status")) {
                    me.profile.add("Status", req.get("status"));
                }
                return new JsonObject();
            }
            case "GetSubmittedOrders": {
                JsonArray list = new JsonArray();
                for (Ord o : orders.values()) {
                    if (o.status() == SUBMITTED && !o.rejectedBy.contains(me.id())) {
                        list.add(o.json.deepCopy());
                    }
                }
                return data("result", list);
            }
            case "FindProfiles":
                return data("Profiles", profilesAround(me));
            case "ReserveOrder":
                return reserve(me, req);
            case "RejectOrder":
                orderOf(req).rejectedBy.add(me.id());
                return new JsonObject();
            case "CheckOrderStatus": {
                Ord o = orderOf(req);
                int status = o.status() == AGREE && passengerOffline(o) ? CLIENT_POSSIBLE_OFFLINE : o.status();
                return data("status", new JsonPrimitive(status));
            }
            case "ApproveOrder": {
                require(!me.isDriver(), PROFILE_HAS_NO_PERMISSIONS);
                JsonObject data = move(me.order, AGREE, RESERVED);
                me.order.agreeAt = System.currentTimeMillis();
                return data;
            }
            case "CancelOrder":
                require(!me.isDriver(), PROFILE_HAS_NO_PERMISSIONS);
                return move(me.order, CANCELED, SUBMITTED, RESERVED, AGREE, ARRIVED);
            case "ArrivedOrder":
                return move(me.order, ARRIVED, AGREE);
            case "RejectOrderWithReason": {
                JsonObject data = move(me.order, REJECTED, RESERVED, AGREE, ARRIVED);
                me.order.json.add("Reason", req.get("reason"));
                return data;
            }
            case "CompleteOrder": {
                JsonObject data = move(me.order, COMPLETED, ARRIVED);
                me.order.json.add("Cost", req.get("Cost"));
                return data;
            }
            case "Feedback": {
                JsonObject entry = req.deepCopy();
                entry.remove("token");
                entry.addProperty("From", me.profile.get("Phone").getAsString());
                feedback.add(entry);
                return new JsonObject();
            }
            case "UpdateProfile":
                updateProfile(me, req);
                return new JsonObject();
            case "RegisterDevice":
                me.gcmToken = str(req.getAsJsonObject("device"), "udid");
                return new JsonObject();
            default:
                return null;
        }
    }

    private void sendPromoCode(Account a) {
        a.promo = String.format("%04d", random.nextInt(10_000));
        System.out.println("SMS to " + a.profile.get("Phone").getAsString() + ": " + a.promo);
    }

    private JsonObject restore(JsonObject req) {
        Account a = account(str(req, "phone"));
        require(!a.blocked, PROFILE_BLOCKED);
        require(a.promo != null && a.promo.equals(str(req, "promo")), PIN_IS_NOT_VALID);
        require(!req.has("ServiceType") || req.get("ServiceType").getAsInt() == a.profile.get("ServiceType").getAsInt(),
                PROFILE_HAS_NO_PERMISSIONS);
        a.license = str(req, "License");
        if (req.has("latitude") && req.has("longtitude")) {
            a.profile.add("Position", position(req.get("latitude").getAsDouble(), req.get("longtitude").getAsDouble()));
        }
        tickets.remove(a.ticket);
        a.ticket = Long.toHexString(random.nextLong()) + a.id();
        tickets.put(a.ticket, a);
        a.lastSeen = System.currentTimeMillis();

        JsonObject ticket = new JsonObject();
        ticket.addProperty("Ticket", a.ticket);
        ticket.addProperty("Id", a.id());
        Ord active = a.order;
        int s = active == null ? 0 : active.status();
        boolean isActive = s == RESERVED || s == AGREE || s == ARRIVED || (s == SUBMITTED && !a.isDriver());
        JsonObject data = new JsonObject();
        data.add("Ticket", ticket);
        data.add("Profile", a.profile.deepCopy());
        data.add("City", city.deepCopy());
        data.add("Order", isActive ? active.json.deepCopy() : JsonNull.INSTANCE);
        data.add("Profiles", profilesAround(a));
        data.add("Benefits", new JsonObject());
        return data;
    }

    private JsonObject reserve(Account me, JsonObject req) {
        Ord o = orderOf(req);
        require(o.status() != CANCELED, CLIENT_CANCELED_ORDER);
        require(o.status() == SUBMITTED && !o.rejectedBy.contains(me.id()), ORDER_IS_NOT_SUBMITTED);
        JsonElement arriveIn = req.getAsJsonObject("order").get("ArriveIn");
        o.json.addProperty("ArriveIn", arriveIn == null ? 0 : arriveIn.getAsInt());
        o.json.add("Taxist", me.profile.deepCopy());
        o.json.addProperty("Status", RESERVED);
        me.order = o;
        JsonObject from = o.json.getAsJsonObject("From").getAsJsonObject("Position");
        JsonObject to = o.json.getAsJsonObject("To").getAsJsonObject("Position");
        JsonObject driver = me.profile.has("Position") ? me.profile.getAsJsonObject("Position") : from;
        JsonObject data = data("Status", new JsonPrimitive(RESERVED));
        data.add("routingToClient", route(driver, from));
        data.add("routingTo", route(from, to));
        return data;
    }

    private void updateProfile(Account me, JsonObject req) {
        require(req.has("profile") && req.get("profile").isJsonObject(), PROFILE_IS_REQUIRED);
        Set<String> kept = new HashSet<>(Arrays.asList("Id", "Phone", "ServiceType", "Position", "Status"));
        for (Map.Entry<String, JsonElement> e : req.getAsJsonObject("profile").entrySet()) {
            if (!kept.contains(e.getKey())) {
                me.profile.add(e.getKey(), e.getValue());
            }
        }
        storeImages(me, me.profile.get("ServiceImage"));
        if (me.profile.has("Car") && me.profile.get("Car").isJsonObject()) {
            storeImages(me, me.profile.getAsJsonObject("Car").get("ServiceImage"));
        }
    }

    /** Photos sent as Base64 "Stream" are kept and given a URL of this server. */
    private void storeImages(Account me, JsonElement images) {
        if (images == null || !images.isJsonArray()) {
            return;
        }
        for (JsonElement e : images.getAsJsonArray()) {
            JsonObject image = e.getAsJsonObject();
            String stream = str(image, "Stream");
            if (stream != null && !stream.isEmpty()) {
                String name = "u" + me.id() + "-" + (uploads.size() + 1) + ".png";
                uploads.put(name, Base64.getMimeDecoder().decode(stream));
                image.addProperty("Url", PHOTO_URL + name);
                image.remove("Stream");
            }
        }
    }

    /** Moves the order to {@code to} if its status is one of {@code from}. */
    private static JsonObject move(Ord o, int to, int... from) {
        require(o != null, ORDER_NOT_FOUND);
        for (int f : from) {
            if (o.status() == f) {
                o.json.addProperty("Status", to);
                return data("Status", new JsonPrimitive(to));
            }
        }
        throw new Fail(o.status() == CANCELED ? CLIENT_CANCELED_ORDER : ILLEGAL_OPERATION);
    }

    private boolean passengerOffline(Ord o) {
        Account c = byId(o.json.getAsJsonObject("Customer").get("Id").getAsInt());
        return o.passengerOffline || c == null
                || System.currentTimeMillis() - Math.max(c.lastSeen, o.agreeAt) > PASSENGER_TIMEOUT_MS;
    }

    /** Other drivers that are on line (FREE or BUSY) and have a position. */
    private JsonArray profilesAround(Account me) {
        JsonArray list = new JsonArray();
        for (Account a : accounts.values()) {
            int status = a.profile.has("Status") ? a.profile.get("Status").getAsInt() : 0;
            if (a != me && a.isDriver() && !a.removed && (status == FREE || status == BUSY) && a.profile.has("Position")) {
                list.add(a.profile.deepCopy());
            }
        }
        return list;
    }

    private Ord newOrder(int id, Account customer, int from, int to, int serviceType) {
        JsonObject json = new JsonObject();
        json.addProperty("Id", id);
        json.add("Customer", customer.profile.deepCopy());
        json.addProperty("Status", SUBMITTED);
        json.add("From", geocoder.address(from));
        json.add("To", geocoder.address(to));
        json.addProperty("ServiceType", serviceType);
        json.addProperty("ArriveIn", 0);
        Ord o = new Ord(json);
        orders.put(id, o);
        customer.order = o;
        nextOrderId = Math.max(nextOrderId, id + 1);
        return o;
    }

    // ---------------------------------------------------------------- lookups

    private Account byTicket(JsonObject req) {
        JsonElement token = req.get("token");
        require(token != null && token.isJsonObject() && str(token.getAsJsonObject(), "Ticket") != null, NO_TOKEN);
        Account a = tickets.get(str(token.getAsJsonObject(), "Ticket"));
        require(a != null, TOKEN_NOT_FOUND);
        require(!a.removed, PROFILE_NOT_FOUND);
        require(!a.blocked, PROFILE_BLOCKED);
        return a;
    }

    /** The account of a phone (any format: only digits count), or PROFILE_NOT_FOUND. */
    private Account account(String phone) {
        Account a = phone == null ? null : accounts.get(key(phone));
        require(a != null && !a.removed, PROFILE_NOT_FOUND);
        return a;
    }

    private Account byId(int id) {
        for (Account a : accounts.values()) {
            if (a.id() == id) {
                return a;
            }
        }
        return null;
    }

    private Ord orderOf(JsonObject req) {
        JsonElement order = req.get("order");
        require(order != null && order.isJsonObject() && order.getAsJsonObject().has("Id"), ORDER_IS_REQUIRED);
        return existingOrder(order.getAsJsonObject().get("Id").getAsInt());
    }

    private Ord existingOrder(int id) {
        Ord o = orders.get(id);
        require(o != null, ORDER_NOT_FOUND);
        return o;
    }

    private static void require(boolean ok, int errorCode) {
        if (!ok) {
            throw new Fail(errorCode);
        }
    }

    private static String key(String phone) {
        return phone.replaceAll("\\D", "");
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static JsonObject data(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data;
    }

    private static JsonObject position(double lat, double lng) {
        JsonObject p = new JsonObject();
        p.addProperty("Latitude", lat);
        p.addProperty("Longtitude", lng);
        return p;
    }

    /** A straight line from a to b as a Routing: {"Segments": [Position...]}. */
    private static JsonObject route(JsonObject a, JsonObject b) {
        double lat = a.get("Latitude").getAsDouble(), lng = a.get("Longtitude").getAsDouble();
        double dLat = b.get("Latitude").getAsDouble() - lat, dLng = b.get("Longtitude").getAsDouble() - lng;
        JsonArray segments = new JsonArray();
        int steps = 8;
        for (int i = 0; i <= steps; i++) {
            segments.add(position(lat + dLat * i / steps, lng + dLng * i / steps));
        }
        return data("Segments", segments);
    }

    // ---------------------------------------------------------------- API for tests and the start

    /** The promo code last sent to the phone, or null. */
    public synchronized String lastPromoCode(String phone) {
        Account a = accounts.get(key(phone));
        return a == null ? null : a.promo;
    }

    /**
     * Signs the user in as the passenger app does (GetPromoCode, then Restore) and returns the
     * ticket string; with {@link #profileId(String)} it makes the app's Ticket for ApiRequestFacade.
     */
    public synchronized String login(String phone) {
        Account a = account(phone);
        sendPromoCode(a);
        JsonObject req = new JsonObject();
        req.addProperty("phone", phone);
        req.addProperty("promo", a.promo);
        return restore(req).getAsJsonObject("Ticket").get("Ticket").getAsString();
    }

    /** A request body holding the user's ticket, signing the user in first if needed. */
    private JsonObject ticketOf(Account a) {
        JsonObject ticket = new JsonObject();
        ticket.addProperty("Ticket", a.ticket != null ? a.ticket : login(a.profile.get("Phone").getAsString()));
        JsonObject req = new JsonObject();
        req.add("token", ticket);
        return req;
    }

    /** The profile id of a phone, or -1. */
    public synchronized int profileId(String phone) {
        Account a = accounts.get(key(phone));
        return a == null ? -1 : a.id();
    }

    /**
     * Puts in a new submitted order from the passenger, between two entries of the address table
     * (seed.json "addresses"), as the passenger app would; returns its id.
     */
    public synchronized int submitOrder(String passengerPhone, int fromAddressIndex, int toAddressIndex) {
        Account a = account(passengerPhone);
        a.lastSeen = System.currentTimeMillis();
        int id = newOrder(nextOrderId, a, fromAddressIndex, toAddressIndex, 0).json.get("Id").getAsInt();
        log("order %d submitted by %s", id, passengerPhone);
        return id;
    }

    /** The passenger confirms the reserved order (ApproveOrder); returns the ErrorCode, 0 on success. */
    public synchronized int approveOrder(int orderId) {
        return asPassenger(orderId, "ApproveOrder");
    }

    /** The passenger cancels the order (CancelOrder); returns the ErrorCode, 0 on success. */
    public synchronized int cancelOrder(int orderId) {
        return asPassenger(orderId, "CancelOrder");
    }

    /** Runs the request as the order's passenger would send it, with a ticket of their own. */
    private int asPassenger(int orderId, String request) {
        try {
            Account a = byId(existingOrder(orderId).json.getAsJsonObject("Customer").get("Id").getAsInt());
            a.order = orders.get(orderId);
            handle(request, ticketOf(a));
            log("passenger %s order %d -> ErrorCode 0", request, orderId);
            return 0;
        } catch (Fail f) {
            return f.code;
        }
    }

    /** Makes CheckOrderStatus report the passenger of an agreed order as possibly offline (or not). */
    public synchronized void setPassengerOffline(int orderId, boolean offline) {
        existingOrder(orderId).passengerOffline = offline;
    }

    /** The order's status id (OrderStatus), or -1 if there is no such order. */
    public synchronized int orderStatus(int orderId) {
        Ord o = orders.get(orderId);
        return o == null ? -1 : o.status();
    }

    /** A copy of the order's JSON (Order keys, plus "Cost" and "Reason" once recorded), or null. */
    public synchronized JsonObject order(int orderId) {
        Ord o = orders.get(orderId);
        return o == null ? null : o.json.deepCopy();
    }

    /** A copy of the user's Profile JSON, with its last Position and Status, or null. */
    public synchronized JsonObject profile(String phone) {
        Account a = accounts.get(key(phone));
        return a == null ? null : a.profile.deepCopy();
    }

    /** Every UpdatePosition the user sent, in order: {"position": Position, "status": DriverStatus id}. */
    public synchronized JsonArray positionUpdates(String phone) {
        Account a = accounts.get(key(phone));
        return a == null ? new JsonArray() : a.updates.deepCopy();
    }

    /** The License that the user's last Restore carried, or null. */
    public synchronized String license(String phone) {
        Account a = accounts.get(key(phone));
        return a == null ? null : a.license;
    }

    /** The GCM token that the user registered (RegisterDevice), or null. */
    public synchronized String gcmToken(String phone) {
        Account a = accounts.get(key(phone));
        return a == null ? null : a.gcmToken;
    }

    /** Feedback received: {"CustomerId", "Message", "OrderId", "From": driver phone}. */
    public synchronized JsonArray feedback() {
        return feedback.deepCopy();
    }

    /** Names of the backend requests received so far, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** Blocks (or unblocks) the profile: Restore and every ticket call answer PROFILE_BLOCKED. */
    public synchronized void setBlocked(String phone, boolean blocked) {
        account(phone).blocked = blocked;
    }

    /** Removes the profile: its ticket calls and Restore answer PROFILE_NOT_FOUND. */
    public synchronized void removeProfile(String phone) {
        account(phone).removed = true;
    }
}
