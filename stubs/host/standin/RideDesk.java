/*
 * Part of the stand-in for the app's backend server (not part of the app): the place server of the
 * LBL_PLACE_API calls — place search, geocoding and routes on the places it holds, with distances
 * from the coordinates and the route's line in the encoded-polyline format — and, through
 * RideBookings, the rides. BackendServer hands it every path it does not answer itself; its state
 * is guarded by BackendServer's lock.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RideDesk {
    /** Average speed of a city ride, in metres per second (25 km/h). */
    private static final double CITY_SPEED = 25_000 / 3600.0;
    /** How far a point may lie from a held place and still take its address, in metres. */
    private static final double NEAR = 300;

    private final BackendServer server;
    private final RideBookings bookings;
    private final List<JSONObject> places = new ArrayList<>();

    RideDesk(BackendServer server) {
        this.server = server;
        this.bookings = new RideBookings(server);
    }

    /** Vehicle types, fares, promo codes, requests and bookings. */
    public RideBookings bookings() {
        return bookings;
    }

    /** A place that the search and the geocoder know. */
    public void addPlace(String name, String address, String state, double latitude, double longitude) {
        synchronized (server) {
            try {
                places.add(new JSONObject().put("name", name).put("address", address).put("state_name", state)
                        .put("loc_lat", latitude).put("loc_lng", longitude).put("place_id", "place-" + (places.size() + 1)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The JSON answer to the path, or null when the path is not a rides call. */
    String answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "search":
                return search(form);
            case "geocode":
                return geocode(form);
            case "route":
                return route(form);
            default:
                return bookings.answer(path, form);
        }
    }

    private static String data(JSONArray data) throws JSONException {
        return new JSONObject().put("code", 200).put("message", "OK").put("data", data).toString();
    }

    private static String plain(String text) {
        return Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.ROOT).trim();
    }

    private static double number(Map<String, String> form, String key) {
        return BackendServer.number(form.get(key));
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }

    private List<JSONObject> matching(String text) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        String wanted = plain(text);
        for (JSONObject place : places) {
            if (!wanted.isEmpty() && (plain(place.getString("name")).contains(wanted) || plain(place.getString("address")).contains(wanted))) {
                found.add(place);
            }
        }
        return found;
    }

    /** Held places whose name or address holds the text, the nearest to lat/lng first. */
    private String search(Map<String, String> form) throws JSONException {
        double lat = number(form, "lat");
        double lng = number(form, "lng");
        List<JSONObject> found = matching(form.get("text"));
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            found.sort(Comparator.comparingDouble(place -> metres(lat, lng, place.optDouble("loc_lat"), place.optDouble("loc_lng"))));
        }
        JSONArray data = new JSONArray();
        for (JSONObject place : found) {
            data.put(new JSONObject().put("description", place.getString("address")).put("main_text", place.getString("name"))
                    .put("loc_lat", place.getDouble("loc_lat")).put("loc_lng", place.getDouble("loc_lng")).put("place_id", place.getString("place_id")));
        }
        return data(data);
    }

    /** By address: the held places that match it; by coordinates: the held place within NEAR metres. */
    private String geocode(Map<String, String> form) throws JSONException {
        JSONArray data = new JSONArray();
        if (form.containsKey("address")) {
            for (JSONObject place : matching(form.get("address"))) {
                data.put(place);
            }
            return data(data);
        }
        double lat = number(form, "lat");
        double lng = number(form, "lng");
        JSONObject nearest = null;
        double best = NEAR;
        for (JSONObject place : places) {
            double distance = metres(lat, lng, place.getDouble("loc_lat"), place.getDouble("loc_lng"));
            if (distance <= best) {
                best = distance;
                nearest = place;
            }
        }
        if (nearest != null) {
            data.put(new JSONObject(nearest.toString()).put("loc_lat", lat).put("loc_lng", lng));
        }
        return data(data);
    }

    /**
     * The route from origin through the waypoints ("lat,lng|lat,lng") to the destination, in
     * straight legs: distance in metres and duration in seconds as decimal strings, and the
     * line's points encoded.
     */
    private String route(Map<String, String> form) throws JSONException {
        List<double[]> points = new ArrayList<>();
        points.add(new double[]{number(form, "origin_lat"), number(form, "origin_lng")});
        String waypoints = form.getOrDefault("waypoints", "");
        for (String waypoint : waypoints.isEmpty() ? new String[0] : waypoints.split("\\|")) {
            String[] latLng = waypoint.split(",");
            points.add(new double[]{Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())});
        }
        points.add(new double[]{number(form, "destination_lat"), number(form, "destination_lng")});
        for (double[] point : points) {
            if (Double.isNaN(point[0]) || Double.isNaN(point[1])) {
                return new JSONObject().put("code", 400).put("message", "INVALID_POINT").put("data", new JSONArray()).toString();
            }
        }
        double distance = 0;
        JSONArray legs = new JSONArray();
        for (int i = 1; i < points.size(); i++) {
            double leg = metres(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
            legs.put(String.valueOf(Math.round(leg)));
            distance += leg;
        }
        JSONObject route = new JSONObject()
                .put("distance", String.valueOf(Math.round(distance)))
                .put("duration", String.valueOf(Math.round(distance / CITY_SPEED)))
                .put("polyline", new JSONObject().put("points", encode(points)))
                .put("legs", legs);
        return data(new JSONArray().put(route));
    }

    /** The encoded-polyline format of map routes: each coordinate's change, 1e5 units, 5-bit chunks. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long shifted = value < 0 ? ~(value << 1) : value << 1;
        while (shifted >= 0x20) {
            out.append((char) ((0x20 | (shifted & 0x1f)) + 63));
            shifted >>= 5;
        }
        out.append((char) (shifted + 63));
    }
}
