/*
 * Part of the stand-in for the app's backend server (not part of the app): the driver side of the
 * ride requests that RideBookings holds — a driver accepts, drives, starts and ends the trip or
 * cancels it — with the push messages each step sends to the passenger's phone, and the trip calls
 * of the passenger app (trip detail, cancel, chat, SOS, passenger position, rating).
 * Its state is guarded by BackendServer's lock: requests hold it, and the driver-side methods take
 * it first, so a test's call cannot deadlock with a request in flight.
 */
package standin;

import static standin.BackendServer.copy;
import static standin.BackendServer.now;
import static standin.BackendServer.number;
import static standin.BackendServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TripDesk {
    /** A trip's status (iActive), as the trip screens read it. */
    private static final String ACTIVE = "Active", ON_GOING = "On Going Trip", FINISHED = "Finished", CANCELED = "Canceled";
    /** The passenger's vTripStatus after a trip ended until it is rated, and when no trip is on. */
    private static final String NOT_RATED = "Not Rated", NO_TRIP = "NONE";

    private final BackendServer server;
    private final RideBookings bookings;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> trips = new LinkedHashMap<>();
    /** User id to the id of the user's current or last trip. */
    private final Map<String, String> lastTrip = new HashMap<>();
    private final Map<String, List<JSONObject>> chats = new HashMap<>();
    private final List<JSONObject> ratings = new ArrayList<>();
    private final List<JSONObject> alerts = new ArrayList<>();
    private final Map<String, JSONObject> passengerLocations = new HashMap<>();
    private final Map<String, List<JSONObject>> emergencyContacts = new HashMap<>();
    private int nextTripId = 1;
    private int nextContactId = 1;
    /** How many emergency contacts a user may have. */
    private static final int MAX_CONTACTS = 5;

    TripDesk(BackendServer server, RideBookings bookings) {
        this.server = server;
        this.bookings = bookings;
    }

    // ---- the driver side: each returns the push's "message" JSON that the phone gets --------------

    /** The first driver asked takes the user's open request: it becomes a trip. Push "CabRequestAccepted". */
    public String accept(String userId) {
        synchronized (server) {
            try {
                JSONObject request = bookings.openRequest(userId);
                if (request == null) {
                    throw new IllegalStateException("user " + userId + " has no request out");
                }
                if (liveTrip(userId) != null) {
                    throw new IllegalStateException("user " + userId + " is on a trip already");
                }
                String driverId = request.getJSONArray("driverIds").getString(0);
                for (JSONObject other : trips.values()) {
                    if (live(other) && other.getString("iDriverId").equals(driverId)) {
                        throw new IllegalStateException("driver " + driverId + " is on trip " + other.getString("iTripId"));
                    }
                }
                bookings.takeOpenRequest(userId);
                JSONObject type = bookings.vehicleTypeOf(request.getString("SelectedCarTypeID"));
                double fare = number(request.optString("total_fare"));
                int id = nextTripId++;
                JSONObject trip = new JSONObject().put("iTripId", String.valueOf(id)).put("vRideNo", String.valueOf(300000 + id))
                        .put("iUserId", userId).put("iDriverId", driverId).put("iMsgCode", request.getString("msgCode"))
                        .put("eType", request.optString("eType").isEmpty() ? "Ride" : request.getString("eType"))
                        .put("iVehicleTypeId", type.getString("iVehicleTypeId")).put("vVehicleType", type.getString("vVehicleType"))
                        .put("carTypeName", type.getString("vVehicleType")).put("eIconType", type.getString("eIconType"))
                        .put("iActive", ACTIVE).put("vDriverStatus", ACTIVE).put("tTripRequestDateOrig", now())
                        .put("tStartDate", "").put("tEndDate", "")
                        .put("tSaddress", request.optString("PickUpAddress")).put("tStartLat", request.optString("PickUpLatitude"))
                        .put("tStartLong", request.optString("PickUpLongitude")).put("tDaddress", "").put("tEndLat", "").put("tEndLong", "")
                        .put("iFare", String.valueOf(Math.round(fare >= 0 ? fare : number(type.getString("iMinFare")))))
                        .put("vTripPaymentMode", request.optString("ePayType", "Cash")).put("vCouponCode", request.optString("PromoCode"))
                        .put("vNoteToDriver", request.optString("noteToDriver")).put("iPackageTypeId", request.optString("iPackageTypeId"))
                        .put("vDeliveryConfirmCode", "").put("is_rating", "No").put("eCancelled", "No").put("eCancelledBy", "")
                        .put("vCancelReason", "");
                double destLat = number(request.optString("DestLatitude"));
                double destLng = number(request.optString("DestLongitude"));
                if (Math.abs(destLat) <= 90 && Math.abs(destLng) <= 180 && !request.optString("DestAddress").trim().isEmpty()) {
                    trip.put("tDaddress", request.getString("DestAddress")).put("tEndLat", request.getString("DestLatitude"))
                            .put("tEndLong", request.getString("DestLongitude"));
                    double metres = RideDesk.metres(number(trip.getString("tStartLat")), number(trip.getString("tStartLong")), destLat, destLng);
                    if (!Double.isNaN(metres)) {
                        trip.put("fDistance", String.format(Locale.ROOT, "%.2f", metres / 1000));
                    }
                }
                if (request.has("delivery_info")) {
                    // a delivery (DeliveryDesk): the pickup and every stop, and the distance through them
                    trip.put("delivery_info", request.getJSONArray("delivery_info")).put("fDistance", request.getString("fDistance"));
                }
                trips.put(trip.getString("iTripId"), trip);
                lastTrip.put(userId, trip.getString("iTripId"));
                publish(trip, ACTIVE);
                return push(trip, "Message", "CabRequestAccepted").put("vRideNo", trip.getString("vRideNo"))
                        .put("eType", trip.getString("eType")).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The driver is at the pickup point. Push "MsgType":"DriverArrived". */
    public String arrive(String userId) {
        synchronized (server) {
            try {
                JSONObject trip = liveTrip(userId, ACTIVE);
                if (!ACTIVE.equals(trip.getString("vDriverStatus"))) {
                    throw new IllegalStateException("the driver of trip " + trip.getString("iTripId") + " has arrived already");
                }
                trip.put("vDriverStatus", "Arrived");
                driverTo(trip, "tStartLat", "tStartLong");
                publish(trip, ACTIVE);
                return push(trip, "MsgType", "DriverArrived").toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The passenger is on board (the driver arrived first). Push "TripStarted" with the trip's verification code. */
    public String start(String userId) {
        synchronized (server) {
            try {
                JSONObject trip = liveTrip(userId, ACTIVE);
                if (!"Arrived".equals(trip.getString("vDriverStatus"))) {
                    throw new IllegalStateException("the driver of trip " + trip.getString("iTripId") + " has not arrived");
                }
                String code = String.format("%04d", random.nextInt(10_000));
                trip.put("iActive", ON_GOING).put("vDriverStatus", ON_GOING).put("tStartDate", now()).put("vDeliveryConfirmCode", code);
                publish(trip, ON_GOING);
                return push(trip, "Message", "TripStarted").put("VerificationCode", code).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The driver ends the started trip at the destination. The passenger's vTripStatus is "Not
     * Rated" (the trip stays in the profile for the rating screen) until submitRating. Push "TripEnd".
     */
    public String finish(String userId) {
        synchronized (server) {
            try {
                JSONObject trip = liveTrip(userId, ON_GOING);
                trip.put("iActive", FINISHED).put("vDriverStatus", FINISHED).put("tEndDate", now());
                if (!trip.getString("tEndLat").isEmpty()) {
                    driverTo(trip, "tEndLat", "tEndLong");
                }
                publish(trip, NOT_RATED);
                return push(trip, "Message", "TripEnd").put("eType", trip.getString("eType")).put("iFare", trip.getString("iFare"))
                        .put("sMessage", "Chuyến đi đã kết thúc. Cảm ơn quý khách đã đi cùng Torrovik!").put("Reason", "").toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The driver cancels the trip, started or not. Push "TripCancelledByDriver". */
    public String cancelByDriver(String userId, String reason) {
        synchronized (server) {
            try {
                JSONObject trip = liveTrip(userId, null);
                boolean started = ON_GOING.equals(trip.getString("iActive"));
                trip.put("iActive", CANCELED).put("vDriverStatus", "Cancelled").put("eCancelled", "Yes").put("eCancelledBy", "Driver")
                        .put("vCancelReason", reason == null ? "" : reason).put("tEndDate", now());
                clear(server.user(userId));
                return push(trip, "Message", "TripCancelledByDriver").put("Reason", trip.getString("vCancelReason"))
                        .put("isTripStarted", String.valueOf(started)).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The driver writes to the passenger in the trip's chat. Push "Chated" ("Content" the title, "Text" the text). */
    public String driverSays(String userId, String text) {
        synchronized (server) {
            try {
                if (text == null || text.trim().isEmpty()) {
                    throw new IllegalArgumentException("empty message");
                }
                JSONObject trip = liveTrip(userId, null);
                JSONObject driver = bookings.driver(trip.getString("iDriverId"));
                String name = driver.getString("Name") + " " + driver.getString("LastName");
                record(trip, trip.getString("iDriverId"), userId, "Driver", text);
                return push(trip, "Message", "Chated").put("iFromMemberId", trip.getString("iDriverId")).put("iToMemberId", userId)
                        .put("eUserType", "Driver").put("FromMemberName", name).put("tMessage", text)
                        .put("Content", "Tin nhắn từ " + name).put("Text", text).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---- data the server holds -------------------------------------------------------------

    /** A ride the user took before, finished and rated, from one address to another. */
    public void addPastTrip(String userId, String pickup, String destination, String fare, String date) {
        synchronized (server) {
            try {
                int id = nextTripId++;
                trips.put(String.valueOf(id), new JSONObject().put("iTripId", String.valueOf(id)).put("vRideNo", String.valueOf(300000 + id))
                        .put("iUserId", userId).put("iDriverId", "201").put("eType", "Ride").put("iActive", FINISHED)
                        .put("tTripRequestDateOrig", date).put("tSaddress", pickup).put("tDaddress", destination)
                        .put("iFare", fare).put("vTripPaymentMode", "Cash").put("is_rating", "Yes").put("eCancelled", "No"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A copy of the user's current or last trip, or null. */
    public JSONObject trip(String userId) {
        synchronized (server) {
            String id = lastTrip.get(userId);
            return id == null ? null : copy(trips.get(id));
        }
    }

    /** The trip's chat, both ways, oldest first: iFromMemberId, iToMemberId, eUserType, tMessage, tSentDate. */
    public List<JSONObject> messages(String tripId) {
        synchronized (server) {
            return copies(chats.getOrDefault(tripId, new ArrayList<>()));
        }
    }

    /** The passengers' ratings of their trips: iTripId, iUserId, iDriverId, rating, message, tDate. */
    public List<JSONObject> ratings() {
        synchronized (server) {
            return copies(ratings);
        }
    }

    /** The SOS alerts sent: iUserId, iTripId, iDriverId, vLicencePlate, vLatitude, vLongitude, contacts, tDate. */
    public List<JSONObject> alerts() {
        synchronized (server) {
            return copies(alerts);
        }
    }

    /** The passenger's last reported position {vLatitude, vLongitude, tDate}, or null. */
    public JSONObject passengerLocation(String userId) {
        synchronized (server) {
            JSONObject location = passengerLocations.get(userId);
            return location == null ? null : copy(location);
        }
    }

    /** A person the passenger's SOS alerts go to. */
    public void addEmergencyContact(String userId, String name, String phone) {
        synchronized (server) {
            if (server.user(userId) == null) {
                throw new IllegalArgumentException("no user " + userId);
            }
            try {
                addContact(userId, name, phone);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The user's emergency contacts, as the server lists them. */
    public List<JSONObject> emergencyContacts(String userId) {
        synchronized (server) {
            return new ArrayList<>(emergencyContacts.getOrDefault(userId, new ArrayList<>()));
        }
    }

    private JSONObject addContact(String userId, String name, String phone) throws JSONException {
        JSONObject contact = new JSONObject().put("iEmergencyId", String.valueOf(nextContactId++)).put("vName", name).put("vPhone", phone);
        emergencyContacts.computeIfAbsent(userId, k -> new ArrayList<>()).add(contact);
        return contact;
    }

    /** The emergency contacts of the account screen: listed, added (five at most) and deleted. */
    private String contacts(String path, Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iUserId", "");
        if (server.user(userId) == null) {
            return reply(false, "SESSION_OUT");
        }
        List<JSONObject> mine = emergencyContacts.computeIfAbsent(userId, k -> new ArrayList<>());
        switch (path) {
            case "loadEmergencyContacts":
                return mine.isEmpty() ? reply(false, "LBL_NO_EMERGENCY_CONTACTS") : reply(true, new JSONArray(mine));
            case "addEmergencyContacts":
                String phone = form.getOrDefault("Phone", "").replaceAll("[^0-9+]", "");
                if (phone.length() < 9) {
                    return reply(false, "LBL_INVALID_MOBILE_NO");
                }
                if (mine.size() >= MAX_CONTACTS) {
                    return reply(false, "LBL_EMERGENCY_CONTACTS_LIMIT");
                }
                addContact(userId, form.getOrDefault("vName", "").trim(), phone);
                return reply(true, "LBL_EMERGENCY_CONTACT_ADDED");
            default:
                boolean removed = mine.removeIf(contact -> contact.optString("iEmergencyId").equals(form.get("iEmergencyId")));
                return removed ? reply(true, "LBL_EMERGENCY_CONTACT_DELETED") : reply(false, "LBL_TRY_AGAIN_TXT");
        }
    }

    // ---- answers -------------------------------------------------------------------------------

    /** The JSON answer to the path; other paths go to the deliveries (null when no call of theirs either). */
    synchronized String answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "getRideDetail":
                return rideDetail(form);
            case "getRideHistory":
                return rideHistory(form);
            case "loadEmergencyContacts":
            case "addEmergencyContacts":
            case "deleteEmergencyContacts":
                return contacts(path, form);
            case "cancelTrip":
                return cancelTrip(form);
            case "sendAlertToEmergencyContacts":
                return sendAlert(form);
            case "updatePassengerLocation":
                return passengerAt(form);
            case "SendTripMessageNotification":
                return chat(form);
            case "submitRating":
                return rate(form);
            default:
                return bookings.deliveries().answer(path, form);
        }
    }

    /** The trip as the history detail screen reads it, with its fare rows (the last one the total). */
    private String rideDetail(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iUserId", "");
        if (server.user(userId) == null) {
            return reply(false, "SESSION_OUT");
        }
        JSONObject trip = usersTrip(userId, form.get("iTripId"));
        if (trip == null) {
            return reply(false, "LBL_TRIP_NOT_FOUND");
        }
        return reply(true, withFares(trip));
    }

    /** A copy of the trip with its fare rows (the last one the total), as the trip screens read it. */
    private JSONObject withFares(JSONObject trip) throws JSONException {
        JSONArray fares = new JSONArray();
        if (trip.has("fDistance")) {
            fares.put(new JSONObject().put("Quãng đường", trip.getString("fDistance").replace('.', ',') + " km"));
        }
        String total = CANCELED.equals(trip.getString("iActive")) ? "0" : trip.getString("iFare");
        fares.put(new JSONObject().put("Tổng cộng", NumberFormat.getIntegerInstance(new Locale("vi", "VN")).format(Long.parseLong(total)) + " đ"));
        return copy(trip).put("HistoryFareDetailsNewArr", fares);
    }

    /** The user's trips, newest first, a page at a time. */
    private String rideHistory(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iUserId", "");
        if (server.user(userId) == null) {
            return reply(false, "SESSION_OUT");
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject trip : trips.values()) {
            if (trip.getString("iUserId").equals(userId)) {
                mine.add(0, trip);
            }
        }
        return BackendServer.page(mine, form.get("page"), this::withFares, "LBL_NO_DATA_AVAIL");
    }

    /** The passenger cancels the trip; only before it started. */
    private String cancelTrip(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iUserId", "");
        JSONObject user = server.user(userId);
        if (user == null) {
            return reply(false, "SESSION_OUT");
        }
        JSONObject trip = usersTrip(userId, form.get("iTripId"));
        String driverId = form.getOrDefault("iDriverId", "");
        if (trip == null || !driverId.isEmpty() && !driverId.equals(trip.getString("iDriverId"))) {
            return reply(false, "LBL_TRIP_NOT_FOUND");
        }
        if (!ACTIVE.equals(trip.getString("iActive"))) {
            return reply(false, "LBL_TRIP_CANCEL_NOT_ALLOWED");
        }
        trip.put("iActive", CANCELED).put("vDriverStatus", "Cancelled").put("eCancelledBy", "Passenger")
                .put("vCancelReason", form.getOrDefault("cancel_reason", "")).put("tEndDate", now());
        clear(user);
        return reply(true, "LBL_TRIP_CANCELLED_SUCCESS");
    }

    /** SOS: the alert goes to the passenger's emergency contacts, with where the passenger is. */
    private String sendAlert(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iUserId", "");
        if (server.user(userId) == null) {
            return reply(false, "SESSION_OUT");
        }
        JSONObject trip = usersTrip(userId, form.get("iTripId"));
        if (trip == null) {
            return reply(false, "LBL_TRIP_NOT_FOUND");
        }
        if (!live(trip)) {
            return reply(false, "LBL_TRIP_NOT_ACTIVE");
        }
        List<JSONObject> contacts = emergencyContacts.getOrDefault(userId, new ArrayList<>());
        if (contacts.isEmpty()) {
            return reply(false, "LBL_NO_EMERGENCY_CONTACTS");
        }
        JSONObject at = passengerLocations.get(userId);
        JSONObject driver = bookings.driver(trip.getString("iDriverId"));
        alerts.add(new JSONObject().put("iUserId", userId).put("iTripId", trip.getString("iTripId"))
                .put("iDriverId", trip.getString("iDriverId")).put("vLicencePlate", driver.getString("vLicencePlate"))
                .put("vLatitude", at != null ? at.getString("vLatitude") : driver.getString("Latitude"))
                .put("vLongitude", at != null ? at.getString("vLongitude") : driver.getString("Longitude"))
                .put("contacts", new JSONArray(copies(contacts))).put("tDate", now()));
        return reply(true, "LBL_EMERGENCY_ALERT_SENT");
    }

    private String passengerAt(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iUserId", "");
        if (server.user(userId) == null) {
            return reply(false, "SESSION_OUT");
        }
        double lat = number(form.get("latitude"));
        double lng = number(form.get("longitude"));
        if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
            return reply(false, "LBL_TRY_AGAIN_TXT");
        }
        passengerLocations.put(userId, new JSONObject().put("vLatitude", form.get("latitude").trim())
                .put("vLongitude", form.get("longitude").trim()).put("tDate", now()));
        return reply(true, "");
    }

    /** The passenger writes to the trip's driver. */
    private String chat(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iFromMemberId", "");
        if (server.user(userId) == null) {
            return reply(false, "SESSION_OUT");
        }
        String text = form.getOrDefault("tMessage", "");
        if (text.trim().isEmpty()) {
            return reply(false, "LBL_ENTER_MESSAGE");
        }
        JSONObject trip = usersTrip(userId, form.get("iTripId"));
        if (trip == null || !trip.getString("iDriverId").equals(form.get("iToMemberId"))) {
            return reply(false, "LBL_TRIP_NOT_FOUND");
        }
        if (!live(trip)) {
            return reply(false, "LBL_TRIP_NOT_ACTIVE");
        }
        record(trip, userId, trip.getString("iDriverId"), "Passenger", text);
        return reply(true, "");
    }

    /** One to five stars for a finished trip, once; the passenger is then off trips. */
    private String rate(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iGeneralUserId", "");
        JSONObject user = server.user(userId);
        if (user == null) {
            return reply(false, "SESSION_OUT");
        }
        JSONObject trip = usersTrip(userId, form.get("tripID"));
        if (trip == null) {
            return reply(false, "LBL_TRIP_NOT_FOUND");
        }
        if (!FINISHED.equals(trip.getString("iActive"))) {
            return reply(false, "LBL_TRIP_NOT_FINISHED");
        }
        if ("Yes".equals(trip.getString("is_rating"))) {
            return reply(false, "LBL_TRIP_ALREADY_RATED");
        }
        double stars = number(form.get("rating"));
        if (!(stars >= 1 && stars <= 5 && stars == Math.rint(stars))) {
            return reply(false, "LBL_ERROR_RATING_DIALOG_TXT");
        }
        ratings.add(new JSONObject().put("iTripId", trip.getString("iTripId")).put("iUserId", userId)
                .put("iDriverId", trip.getString("iDriverId")).put("rating", String.valueOf((int) stars))
                .put("message", form.getOrDefault("message", "")).put("tDate", now()));
        trip.put("is_rating", "Yes").put("fRating", String.valueOf((int) stars));
        if (trip.getString("iTripId").equals(lastTrip.get(userId))) {
            clear(user);
        }
        return reply(true, "LBL_TRIP_RATING_SUCCESS");
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static boolean live(JSONObject trip) throws JSONException {
        return ACTIVE.equals(trip.getString("iActive")) || ON_GOING.equals(trip.getString("iActive"));
    }

    /** The user's trip in progress, or null. */
    private JSONObject liveTrip(String userId) throws JSONException {
        JSONObject trip = trips.get(lastTrip.getOrDefault(userId, ""));
        return trip != null && live(trip) ? trip : null;
    }

    /** The user's trip in progress, in the given status (null: either); a driver-side step out of turn throws. */
    private JSONObject liveTrip(String userId, String status) throws JSONException {
        JSONObject trip = liveTrip(userId);
        if (trip == null) {
            throw new IllegalStateException("user " + userId + " is on no trip");
        }
        if (status != null && !status.equals(trip.getString("iActive"))) {
            throw new IllegalStateException("trip " + trip.getString("iTripId") + " is " + trip.getString("iActive"));
        }
        return trip;
    }

    /** The trip if it is the user's, else null. */
    private JSONObject usersTrip(String userId, String tripId) throws JSONException {
        JSONObject trip = trips.get(tripId == null ? "" : tripId);
        return trip != null && trip.getString("iUserId").equals(userId) ? trip : null;
    }

    private JSONObject push(JSONObject trip, String typeKey, String type) throws JSONException {
        return new JSONObject().put(typeKey, type).put("iTripId", trip.getString("iTripId")).put("iDriverId", trip.getString("iDriverId"));
    }

    /** The driver moves to the trip's point (pickup or destination). */
    private void driverTo(JSONObject trip, String latKey, String lngKey) throws JSONException {
        bookings.driver(trip.getString("iDriverId")).put("Latitude", trip.getString(latKey)).put("Longitude", trip.getString(lngKey));
    }

    /** The passenger's profile (getDetail) shows the trip, its driver and car, as the trip screen restores them. */
    private void publish(JSONObject trip, String userStatus) throws JSONException {
        JSONObject driver = bookings.driver(trip.getString("iDriverId"));
        server.user(trip.getString("iUserId")).put("vTripStatus", userStatus).put("TripDetails", copy(trip))
                .put("DriverDetails", new JSONObject().put("iDriverId", driver.getString("iDriverId"))
                        .put("vName", driver.getString("Name")).put("vLastName", driver.getString("LastName"))
                        .put("vPhone", driver.getString("vPhone_driver")).put("vAvgRating", driver.getString("average_rating"))
                        .put("iAppVersion", driver.getString("iAppVersion")).put("vImage", driver.optString("driver_img"))
                        .put("vLatitude", driver.getString("Latitude")).put("vLongitude", driver.getString("Longitude"))
                        .put("vTripStatus", trip.getString("vDriverStatus")).put("vCompany", ""))
                .put("DriverCarDetails", new JSONObject().put("iVehicleTypeId", trip.getString("iVehicleTypeId"))
                        .put("vLicencePlate", driver.getString("vLicencePlate")).put("make_title", driver.getString("make_title"))
                        .put("model_title", driver.getString("model_title")));
    }

    /** The passenger is off trips again. */
    private static void clear(JSONObject user) throws JSONException {
        user.put("vTripStatus", NO_TRIP);
        user.remove("TripDetails");
        user.remove("DriverDetails");
        user.remove("DriverCarDetails");
    }

    private void record(JSONObject trip, String from, String to, String fromType, String text) throws JSONException {
        chats.computeIfAbsent(trip.getString("iTripId"), k -> new ArrayList<>()).add(new JSONObject()
                .put("iTripId", trip.getString("iTripId")).put("iFromMemberId", from).put("iToMemberId", to)
                .put("eUserType", fromType).put("tMessage", text).put("tSentDate", now()));
    }

    private static List<JSONObject> copies(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : list) {
            out.add(copy(item));
        }
        return out;
    }

}
