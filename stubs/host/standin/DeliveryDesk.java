/*
 * Part of the stand-in for the app's backend server (not part of the app): the delivery job —
 * whether deliveries are taken, the delivery drivers near the sender, the fares of a delivery to
 * one or more receivers, and the delivery request, which RideBookings holds as the passenger's open
 * request (its pickup and stops in "delivery_info", in visiting order) until a driver takes it
 * (TripDesk.accept) or the passenger cancels it. The delivery vehicle types are RideBookings' types
 * of eType "Deliver". Its state is guarded by BackendServer's lock: requests hold it, and the test
 * methods take it first.
 */
package standin;

import static standin.BackendServer.number;
import static standin.BackendServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeliveryDesk {
    /** The eType of the delivery vehicle types and requests. */
    private static final String DELIVER = "Deliver";
    /** How far from the sender the drivers offered may be, in km. */
    private static final double DRIVER_RADIUS_KM = 5;
    /** The most receivers that one delivery takes. */
    private static final int MAX_STOPS = 5;
    /** How near the pickup the sender's entry (the first) of a request's placeArray lies, in metres. */
    private static final double AT_PICKUP = 50;

    private final BackendServer server;
    private final RideBookings bookings;
    /** Why deliveries are not taken now, as the passenger reads it; null while they are. */
    private String suspended;

    DeliveryDesk(BackendServer server, RideBookings bookings) {
        this.server = server;
        this.bookings = bookings;
    }

    // ---- data the server holds -------------------------------------------------------------

    /** Deliveries are not taken, for the reason given (shown to the passenger as it is); null takes them again. */
    public void suspend(String notice) {
        synchronized (server) {
            suspended = notice;
        }
    }

    /** A copy of the passenger's open request if it is a delivery (the form sent, msgCode, driverIds, delivery_info, fDistance), or null. */
    public JSONObject openDelivery(String userId) {
        synchronized (server) {
            JSONObject request = bookings.openRequest(userId);
            return request != null && request.has("delivery_info") ? request : null;
        }
    }

    /**
     * The stops of the passenger's open delivery in visiting order, after the pickup: index, status
     * (0: not delivered yet), name, phone, address, latitude, longitude, cod, weight, type, detail,
     * email. Empty when no delivery is open.
     */
    public List<JSONObject> stops(String userId) {
        synchronized (server) {
            List<JSONObject> stops = new ArrayList<>();
            JSONObject request = openDelivery(userId);
            JSONArray places = request == null ? new JSONArray() : request.optJSONArray("delivery_info");
            for (int i = 1; i < places.length(); i++) {
                stops.add(places.optJSONObject(i));
            }
            return stops;
        }
    }

    // ---- answers -------------------------------------------------------------------------------

    /** The JSON answer to the path, or null when the path is not a delivery call. */
    String answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "checkAvailableShip":
                return availability();
            case "getListShip":
                return drivers(form);
            case "estimateFareShip":
                return fares(form);
            case "requestToDrivers":
                return request(form);
            default:
                return null;
        }
    }

    /** The message of a refusal is shown to the passenger as it is (no label key). */
    private String availability() throws JSONException {
        if (suspended != null) {
            return reply(false, suspended);
        }
        return deliveryTypes("").isEmpty() ? reply(false, "Dịch vụ giao hàng chưa hoạt động.") : reply(true, "");
    }

    /**
     * The delivery drivers within DRIVER_RADIUS_KM of the sender, of one vehicle type: the nearest
     * driver's, which VehicleTypes lists first (the app requests that type).
     */
    private String drivers(Map<String, String> form) throws JSONException {
        if (server.user(form.getOrDefault("iUserId", "")) == null) {
            return reply(false, "SESSION_OUT");
        }
        double lat = number(form.get("PassengerLat"));
        double lng = number(form.get("PassengerLon"));
        boolean served = RideBookings.served(lat, lng);
        List<JSONObject> types = served ? deliveryTypes(form.getOrDefault("cartype", "")) : new ArrayList<>();
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject driver : bookings.drivers()) {
            double km = RideDesk.metres(lat, lng, number(driver.getString("Latitude")), number(driver.getString("Longitude"))) / 1000;
            if (km <= DRIVER_RADIUS_KM && type(types, driver.getString("iVehicleTypeId")) != null) {
                near.add(driver.put("DIST_TO_PICKUP", String.valueOf(km)));
            }
        }
        near.sort((a, b) -> Double.compare(number(a.optString("DIST_TO_PICKUP")), number(b.optString("DIST_TO_PICKUP"))));
        JSONArray cabs = new JSONArray();
        if (!near.isEmpty()) {
            String typeId = near.get(0).getString("iVehicleTypeId");
            JSONObject first = type(types, typeId);
            types.remove(first);
            types.add(0, first);
            for (JSONObject driver : near) {
                if (driver.getString("iVehicleTypeId").equals(typeId)) {
                    cabs.put(driver);
                }
            }
        }
        return new JSONObject(reply(true, "")).put("stateAllow", served ? "1" : "0")
                .put("VehicleTypes", new JSONArray(types)).put("AvailableCabList", cabs).toString();
    }

    /**
     * The fare of each delivery type (the one asked for first) from the route's distance (m) and
     * duration (s) through the receivers of placeArray, each receiver after the first adding the
     * type's fPricePerStop; the applied promo code, when held, is taken off, else the newest code held is offered.
     */
    private String fares(Map<String, String> form) throws JSONException {
        if (server.user(form.getOrDefault("iUserId", "")) == null) {
            return reply(false, "SESSION_OUT");
        }
        double meters = number(form.get("distance"));
        double seconds = number(form.get("time"));
        JSONArray receivers = array(form.get("placeArray"));
        if (!(meters >= 0) || receivers == null) {
            return reply(false, "LBL_TRY_AGAIN_TXT");
        }
        if (receivers.length() == 0) {
            return reply(false, "LBL_ADD_DEST_MSG_DELIVER_ITEM");
        }
        if (receivers.length() > MAX_STOPS) {
            return reply(false, "LBL_DELIVERY_MAX_STOPS");
        }
        List<JSONObject> types = deliveryTypes("");
        if (types.isEmpty()) {
            return reply(false, "LBL_NO_SERVICE_AVAILABLE_TXT");
        }
        JSONObject asked = type(types, form.getOrDefault("vehicleTypeId", ""));
        if (asked != null) {
            types.remove(asked);
            types.add(0, asked);
        }
        Map<String, String[]> codes = bookings.promoCodes();
        String[] promo = codes.get(form.getOrDefault("appliedPromoCode", "").trim().toUpperCase(Locale.ROOT));
        JSONArray fares = new JSONArray();
        for (JSONObject type : types) {
            long full = RideBookings.fare(type, meters, seconds >= 0 ? seconds : 0)
                    + Math.round(number(type.optString("fPricePerStop", "0"))) * (receivers.length() - 1);
            long paid = promo == null ? full : RideBookings.discounted(full, promo);
            fares.put(new JSONObject().put("vCarType", type.getString("cartype")).put("eType", type.getString("eType"))
                    .put("iVehicleTypeId", type.getString("iVehicleTypeId")).put("vVehicleType", type.getString("vVehicleType"))
                    .put("iStops", String.valueOf(receivers.length())).put("total_fare", String.valueOf(paid))
                    .put("total_fare_old", paid == full ? "" : String.valueOf(full)));
        }
        JSONObject answer = new JSONObject(reply(true, fares)).put("ridelater", "0");
        if (promo == null && !codes.isEmpty()) {
            String code = new ArrayList<>(codes.keySet()).get(codes.size() - 1);
            String[] offer = codes.get(code);
            answer.put("availablePromoCode", code).put("availablePromoMessage", "Bạn có mã khuyến mãi " + code + ": giảm "
                    + offer[1] + ("percentage".equals(offer[0]) ? "%" : "đ") + ". Áp dụng ngay?");
        }
        return answer.toString();
    }

    /**
     * A delivery request: placeArray holds the sender (at the pickup) and then the receivers in
     * visiting order, each with a phone and an address, each in a served area. It goes to the
     * drivers as RideBookings' ride requests do (msgCode, one-by-one and pair cycles), the last
     * receiver as its destination; a new one keeps the pickup and stops as delivery_info.
     */
    private String request(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("userId", "");
        String typeId = form.getOrDefault("SelectedCarTypeID", "");
        String pickUpLat = form.get("PickUpLatitude");
        String pickUpLng = form.get("PickUpLongitude");
        if (server.user(userId) == null) {
            return reply(false, "SESSION_OUT");
        }
        JSONArray places = array(form.get("placeArray"));
        JSONObject type = type(deliveryTypes(""), typeId);
        if (places == null || places.length() == 0 || type == null
                || !(RideDesk.metres(lat(places.getJSONObject(0)), lng(places.getJSONObject(0)), number(pickUpLat), number(pickUpLng)) <= AT_PICKUP)) {
            return reply(false, "LBL_REQUEST_FAILED_PROCESS");
        }
        if (places.length() == 1) {
            return reply(false, "LBL_ADD_DEST_MSG_DELIVER_ITEM");
        }
        if (places.length() > MAX_STOPS + 1) {
            return reply(false, "LBL_DELIVERY_MAX_STOPS");
        }
        JSONArray info = new JSONArray();
        double metres = 0;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double cod = number(place.optString("cod"));
            if (i > 0) {
                if (place.optString("phone").trim().isEmpty() || place.optString("address").trim().isEmpty()) {
                    return reply(false, "LBL_DELIVERY_RECEIVER_INFO_REQUIRED");
                }
                String refusal = bookings.refusal(userId, typeId, pickUpLat, pickUpLng, String.valueOf(lat(place)), String.valueOf(lng(place)));
                if (refusal != null) {
                    return reply(false, refusal);
                }
                metres += RideDesk.metres(lat(places.getJSONObject(i - 1)), lng(places.getJSONObject(i - 1)), lat(place), lng(place));
            }
            info.put(new JSONObject().put("index", i).put("status", 0).put("name", place.optString("name"))
                    .put("phone", place.optString("phone")).put("address", place.optString("address"))
                    .put("latitude", String.valueOf(lat(place))).put("longitude", String.valueOf(lng(place)))
                    .put("cod", cod > 0 ? (int) cod : 0)
                    .put("weight", place.optString("weight")).put("type", place.optString("type"))
                    .put("detail", place.optString("detail")).put("email", place.optString("email")));
        }
        JSONObject last = info.getJSONObject(info.length() - 1);
        Map<String, String> ride = new HashMap<>(form);
        ride.put("DestLatitude", last.getString("latitude"));
        ride.put("DestLongitude", last.getString("longitude"));
        ride.put("DestAddress", last.getString("address"));
        String answer = bookings.sendRequest(ride);
        if ("1".equals(new JSONObject(answer).optString("Action")) && form.getOrDefault("msgCode", "").isEmpty()) {
            bookings.heldRequest(userId).put("delivery_info", info).put("fDistance", String.format(Locale.ROOT, "%.2f", metres / 1000));
        }
        return answer;
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Copies of the delivery vehicle types, of the car type when one is given. */
    private List<JSONObject> deliveryTypes(String cartype) throws JSONException {
        List<JSONObject> types = new ArrayList<>();
        for (JSONObject type : bookings.vehicleTypes()) {
            if (DELIVER.equals(type.getString("eType")) && (cartype.isEmpty() || cartype.equals(type.getString("cartype")))) {
                types.add(type);
            }
        }
        return types;
    }

    private static JSONObject type(List<JSONObject> types, String id) throws JSONException {
        for (JSONObject type : types) {
            if (type.getString("iVehicleTypeId").equals(id)) {
                return type;
            }
        }
        return null;
    }

    /** The JSON array of objects in the text, or null. */
    private static JSONArray array(String text) {
        try {
            JSONArray array = new JSONArray(text == null ? "" : text);
            for (int i = 0; i < array.length(); i++) {
                array.getJSONObject(i);
            }
            return array;
        } catch (JSONException e) {
            return null;
        }
    }

    private static double lat(JSONObject place) {
        return place.optDouble("lat");
    }

    private static double lng(JSONObject place) {
        return place.optDouble("lon");
    }

}
