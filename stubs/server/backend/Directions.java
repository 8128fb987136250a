// Part of the stand-in for Google's Maps web services: the Directions answer for two points. The
// route runs along a grid, first north or south to the destination's latitude, then east or west,
// as two steps whose paths are encoded polylines; distance is measured along it and duration taken
// at an average city speed of 30 km/h.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

final class Directions {

    private static final double EARTH_RADIUS_M = 6371009;
    private static final double SPEED_M_PER_S = 30000 / 3600.0;
    private static final int POINTS_PER_STEP = 10;

    static JSONObject route(double[] origin, double[] destination) throws JSONException {
        double[] corner = {destination[0], origin[1]};
        JSONArray steps = new JSONArray().put(step(origin, corner)).put(step(corner, destination));
        double metres = 0;
        for (int i = 0; i < steps.length(); i++) {
            metres += steps.getJSONObject(i).getJSONObject("distance").getDouble("value");
        }
        JSONObject leg = new JSONObject().put("distance", distance(metres)).put("duration", duration(metres)).put("steps", steps)
                .put("start_location", latLng(origin)).put("end_location", latLng(destination));
        JSONObject route = new JSONObject().put("legs", new JSONArray().put(leg)).put("summary", "grid route");
        return new JSONObject().put("routes", new JSONArray().put(route)).put("status", "OK");
    }

    private static JSONObject step(double[] from, double[] to) throws JSONException {
        double[][] path = new double[POINTS_PER_STEP + 1][];
        for (int i = 0; i <= POINTS_PER_STEP; i++) {
            double t = (double) i / POINTS_PER_STEP;
            path[i] = new double[]{from[0] + (to[0] - from[0]) * t, from[1] + (to[1] - from[1]) * t};
        }
        double metres = haversine(from, to);
        // Steps carry no html_instructions or travel_mode, which real Directions steps have.
        return new JSONObject().put("distance", distance(metres)).put("duration", duration(metres))
                .put("start_location", latLng(from)).put("end_location", latLng(to))
                .put("polyline", new JSONObject().put("points", encode(path)));
    }

    /** Google's encoded polyline: each coordinate as a delta in 1e-5 degrees, zig-zag signed, in 5-bit chunks. */
    static String encode(double[][] path) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : path) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    private static JSONObject distance(double metres) throws JSONException {
        return new JSONObject().put("value", Math.round(metres)).put("text", String.format(Locale.ROOT, "%.1f km", metres / 1000));
    }

    private static JSONObject duration(double metres) throws JSONException {
        long seconds = Math.round(metres / SPEED_M_PER_S);
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        // Always writes "mins" and "hours", even for one, where the real service writes "1 min"
        // and "1 hour".
        String text = minutes < 60 ? minutes + " mins" : (minutes / 60) + " hours " + (minutes % 60) + " mins";
        return new JSONObject().put("value", seconds).put("text", text);
    }

    private static JSONObject latLng(double[] point) throws JSONException {
        return new JSONObject().put("lat", point[0]).put("lng", point[1]);
    }
}
