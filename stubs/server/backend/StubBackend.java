// Stand-in for the app's REST backend and for Google's Maps web services, which can't be had here.
// One small HTTP server on loopback answers the requests the app makes, computing each answer from
// the request and the data it keeps in memory, seeded from backend.json and places.json.
// Loopback.install points the app's fixed https hosts at it (the setting "sundrivers.backend").
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubBackend {

    private static StubBackend running;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private JSONObject db;
    private JSONArray places;

    /** Starts the server once per JVM sandbox, on a free loopback port, and points the app at it. */
    public static synchronized StubBackend start() throws IOException, JSONException {
        if (running == null) {
            running = new StubBackend();
            Loopback.install("http://127.0.0.1:" + running.server.getAddress().getPort());
        }
        running.reset();
        return running;
    }

    private StubBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Drops every change and reloads the seed data. */
    public synchronized void reset() throws JSONException {
        db = new JSONObject(read("/backend.json"));
        places = new JSONArray(read("/places.json"));
    }

    private static String read(String resource) {
        try (InputStream in = StubBackend.class.getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, List<String>> query = params(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Object answer;
        int status = 200;
        try {
            JSONObject form = contentType.startsWith("application/json")
                    ? (body.isEmpty() ? new JSONObject() : new JSONObject(body)) : formObject(params(body));
            synchronized (this) {
                answer = route(method, path.replaceAll("/+$", ""), query, form);
            }
            if (answer instanceof Refusal) {
                status = ((Refusal) answer).status;
                answer = new JSONObject().put("error", new JSONObject().put("statusCode", status).put("message", ((Refusal) answer).message));
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = new JSONObject().put("error", new JSONObject().put("statusCode", 400).put("message", String.valueOf(e.getMessage())));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Refusal {
        final int status;
        final String message;

        Refusal(int status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    private Object route(String method, String path, Map<String, List<String>> query, JSONObject in) throws JSONException {
        String key = method + " " + path;
        switch (key) {
            case "POST /api/Customers":
                return createCustomer(in);
            case "POST /api/Customers/sendOtpToCustomer":
                return sendOtp(in.optJSONObject("details"));
            case "GET /api/SavedAddress":
                return where("SavedAddress", "customerId", first(query, "filter[where][customerId]"));
            case "POST /api/SavedAddress":
                return create("SavedAddress", "addr", in);
            case "GET /api/ServiceCities":
                return db.getJSONArray("ServiceCities");
            case "GET /api/Bookings":
                return bookings(first(query, "filter[where][id]"), query.getOrDefault("filter[include]", new ArrayList<>()));
            case "GET /api/Vehicles":
                return where("Vehicles", "id", first(query, "filter[where][id]"));
            case "GET /api/Drivers":
                return drivers(first(query, "filter[where][id]"));
            case "GET /api/Trips/getLastRideStatus":
                return lastRide(new JSONObject(first(query, "details")).optString("customerId"));
            case "POST /api/Customers/sendCancelNotificationToDriver":
                return cancelBooking(in.has("details") ? in.getJSONObject("details") : in);
            case "POST /api/CustomerWalletHistories/paymentSuccess":
                return walletPayment(in.getJSONObject("details"));
            case "POST /api/OnlinePayments/sendOnlinePaymentNotificationtoDriver":
                return ridePayment(in.getJSONObject("details"));
            // Every Maps route here ignores the key parameter and answers without one, whereas
            // Google's web services answer REQUEST_DENIED when no valid key is sent.
            case "GET /maps/api/place/autocomplete/json":
                return autocomplete(first(query, "input"));
            case "GET /maps/api/place/details/json":
                return placeDetails(first(query, "placeid"));
            case "GET /maps/api/directions/json":
                return Directions.route(point(first(query, "origin")), point(first(query, "destination")));
            default:
                if (method.equals("POST") && path.matches("/api/\\w+/update")) {
                    return updateWhere(path.split("/")[2], first(query, "where[id]"), in);
                }
                if (method.equals("DELETE") && path.startsWith("/api/SavedAddress/")) {
                    return new JSONObject().put("count", remove("SavedAddress", path.substring("/api/SavedAddress/".length())));
                }
                return new Refusal(404, "Shared class \"" + path + "\" has no method handling " + method);
        }
    }

    // --- the backend's models -------------------------------------------------------------------

    private Object createCustomer(JSONObject in) throws JSONException {
        for (String required : new String[]{"firstName", "email", "mobile"}) {
            if (in.optString(required).trim().isEmpty()) {
                return new JSONObject().put("error", new JSONObject().put("statusCode", 422)
                        .put("message", "The Customer instance is not valid: " + required + " can't be blank"));
            }
        }
        for (String unique : new String[]{"email", "mobile"}) {
            if (!where("Customers", unique, in.getString(unique)).isEmpty()) {
                return new Refusal(422, "The Customer instance is not valid: " + unique + " already exists");
            }
        }
        in.put("referralCode", in.getString("firstName").replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT)
                + (1000 + random.nextInt(9000)));
        in.remove("referredByCode");
        return create("Customers", "cust", in);
    }

    private JSONObject sendOtp(JSONObject details) throws JSONException {
        String mobile = details == null ? "" : details.optString("mobileNo").trim();
        JSONObject data = new JSONObject().put("isSuccess", mobile.matches("\\d{10}"));
        if (data.getBoolean("isSuccess")) {
            data.put("otp", String.format(Locale.ROOT, "%04d", random.nextInt(10000)));
        } else {
            data.put("message", "A 10 digit mobile number is required");
        }
        return new JSONObject().put("data", data);
    }

    private JSONArray bookings(String id, List<String> include) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject booking : where("Bookings", "id", id)) {
            JSONObject copy = new JSONObject(booking.toString());
            if (include.contains("driver") && booking.has("driverId")) {
                for (JSONObject driver : where("Drivers", "id", booking.getString("driverId"))) {
                    copy.put("driver", driver);
                }
            }
            if (include.contains("trip")) {
                for (JSONObject trip : where("Trips", "bookingId", id)) {
                    copy.put("trip", trip);
                }
            }
            answer.put(copy);
        }
        return answer;
    }

    /** The driver, with the vehicle that the driver drives (its location and category are kept on it). */
    private JSONArray drivers(String id) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject driver : where("Drivers", "id", id)) {
            JSONObject copy = new JSONObject(driver.toString());
            for (JSONObject vehicle : where("Vehicles", "driverId", id)) {
                copy.put("vehicle", vehicle);
            }
            answer.put(copy);
        }
        return answer;
    }

    /** The customer's most recent trip (trips are kept in the order they were made), found through its booking. */
    private JSONObject lastRide(String customerId) throws JSONException {
        JSONObject data = new JSONObject().put("isSuccess", false);
        JSONArray trips = table("Trips");
        for (int i = trips.length() - 1; i >= 0; i--) {
            JSONObject trip = trips.getJSONObject(i);
            for (JSONObject booking : where("Bookings", "id", trip.optString("bookingId"))) {
                if (booking.optString("customerId").equals(customerId)) {
                    return new JSONObject().put("data", data.put("isSuccess", true).put("res", trip));
                }
            }
        }
        return new JSONObject().put("data", data.put("message", "No ride found"));
    }

    private JSONObject cancelBooking(JSONObject details) throws JSONException {
        JSONObject data = new JSONObject().put("isSuccess", false);
        List<JSONObject> found = where("Bookings", "id", details.optString("bookingId"));
        if (found.isEmpty()) {
            return new JSONObject().put("data", data.put("message", "No such booking"));
        }
        JSONObject booking = found.get(0);
        String status = booking.getString("status");
        if (status.equals("completed") || status.equals("cancelled") || status.equals("onGoing")) {
            return new JSONObject().put("data", data.put("message", "The booking is " + status + " and can't be cancelled"));
        }
        booking.put("status", "cancelled").put("cancelReason", details.optString("cancelReason"))
                .put("cancelledFrom", details.optString("cancelledFrom")).put("scheduleId", details.optString("scheduleId"));
        return new JSONObject().put("data", data.put("isSuccess", true).put("bookingId", booking.getString("id")));
    }

    private JSONObject walletPayment(JSONObject details) throws JSONException {
        JSONObject data = new JSONObject().put("isSuccess", false);
        if (where("Customers", "id", details.optString("customerId")).isEmpty()) {
            return new JSONObject().put("data", data.put("errorMessage", "Unknown customer"));
        }
        if (!where("CustomerWalletHistories", "paymentId", details.optString("paymentId")).isEmpty()) {
            return new JSONObject().put("data", data.put("errorMessage", "This payment is already recorded"));
        }
        JSONObject entry = create("CustomerWalletHistories", "wallet", new JSONObject()
                .put("orderId", details.optString("orderId")).put("customerId", details.getString("customerId"))
                .put("amount", Double.parseDouble(details.optString("amt"))).put("paymentId", details.optString("paymentId")));
        return new JSONObject().put("data", data.put("isSuccess", true).put("id", entry.getString("id")));
    }

    /** Records a customer's online payment for a ride, and marks the booking paid where it is known. */
    private JSONObject ridePayment(JSONObject details) throws JSONException {
        if (where("Customers", "id", details.optString("customerId")).isEmpty()) {
            return new JSONObject().put("data", new JSONObject().put("isSuccess", false).put("message", "Unknown customer"));
        }
        for (JSONObject booking : where("Bookings", "id", details.optString("bookingsId"))) {
            booking.put("paymentMode", "online").put("transactionId", details.optString("transactionId"));
        }
        JSONObject entry = create("OnlinePayments", "pay", new JSONObject(details.toString()));
        return new JSONObject().put("data", new JSONObject().put("isSuccess", true).put("id", entry.getString("id")));
    }

    // --- the Maps web services, over places.json --------------------------------------------------

    private JSONObject autocomplete(String input) throws JSONException {
        JSONArray predictions = new JSONArray();
        String wanted = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        // An empty or missing input gives ZERO_RESULTS here, where Google's Place Autocomplete
        // answers INVALID_REQUEST. Matching is a plain case-blind substring test that returns
        // every match in file order, while Google ranks its predictions, returns at most five, and
        // adds fields such as structured_formatting and terms that these predictions lack.
        for (int i = 0; i < places.length() && !wanted.isEmpty(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("description").toLowerCase(Locale.ROOT).contains(wanted)) {
                predictions.put(new JSONObject().put("description", place.getString("description"))
                        .put("place_id", place.getString("place_id")));
            }
        }
        return new JSONObject().put("predictions", predictions).put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private JSONObject placeDetails(String placeId) throws JSONException {
        // Only the placeid parameter is read, so a request naming place_id, which Google also
        // accepts, arrives with an empty id and gets NOT_FOUND. The fields parameter is ignored,
        // and the same five address components come back for every place.
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("place_id").equals(placeId)) {
                JSONArray components = new JSONArray()
                        .put(component(place.getString("locality"), "locality", "political"))
                        .put(component(place.getString("district"), "administrative_area_level_2", "political"))
                        .put(component(place.getString("state"), "administrative_area_level_1", "political"))
                        .put(component(place.getString("country"), "country", "political"))
                        .put(component(place.getString("postalCode"), "postal_code"));
                JSONObject result = new JSONObject().put("place_id", placeId)
                        .put("formatted_address", place.getString("description"))
                        .put("geometry", new JSONObject().put("location", new JSONObject()
                                .put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))))
                        .put("address_components", components);
                return new JSONObject().put("result", result).put("status", "OK");
            }
        }
        return new JSONObject().put("status", "NOT_FOUND");
    }

    private static JSONObject component(String name, String... types) throws JSONException {
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray(types));
    }

    private static double[] point(String latLng) {
        // Only a literal "lat,lng" pair is understood. An address or place_id: origin, which the
        // Directions API resolves, makes this throw, and so does a missing one; answer turns the
        // exception into an HTTP 400 error object, whereas Google answers HTTP 200 with a status
        // field such as NOT_FOUND or INVALID_REQUEST.
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    // --- storage ----------------------------------------------------------------------------------

    private JSONArray table(String name) throws JSONException {
        if (!db.has(name)) {
            db.put(name, new JSONArray());
        }
        return db.getJSONArray(name);
    }

    private List<JSONObject> where(String table, String field, String value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(field).equals(value)) {
                found.add(rows.getJSONObject(i));
            }
        }
        return found;
    }

    private JSONObject create(String table, String prefix, JSONObject row) throws JSONException {
        row.put("id", prefix + "-n" + nextId.getAndIncrement());
        table(table).put(row);
        return row;
    }

    private JSONObject updateWhere(String table, String id, JSONObject changes) throws JSONException {
        int count = 0;
        for (JSONObject row : where(table, "id", id)) {
            for (java.util.Iterator<String> fields = changes.keys(); fields.hasNext(); ) {
                String field = fields.next();
                if (!field.equals("id")) {
                    row.put(field, changes.get(field));
                }
            }
            count++;
        }
        return new JSONObject().put("count", count);
    }

    private int remove(String table, String id) throws JSONException {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString("id").equals(id)) {
                rows.remove(i);
                return 1;
            }
        }
        return 0;
    }

    private static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? "" : values.get(0);
    }

    private static JSONObject formObject(Map<String, List<String>> form) throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, List<String>> field : form.entrySet()) {
            object.put(field.getKey(), field.getValue().get(0));
        }
        return object;
    }

    /** What the stand-in now holds in one collection, for the runs that look at what the app stored. */
    public synchronized JSONArray rows(String table) throws JSONException {
        return new JSONArray(table(table).toString());
    }
}
