/*
 * Part of the stand-in for the app's backend server (not part of the app): vehicle types and their
 * fares, promo codes, surge prices, and the ride requests and bookings it holds (delivery requests
 * too, which DeliveryDesk checks and hands to sendRequest).
 */
package standin;

import static standin.BackendServer.copy;
import static standin.BackendServer.number;
import static standin.BackendServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class RideBookings {
    /** The areas served: centre latitude, longitude and radius in km (Hà Nội, TP. Hồ Chí Minh). */
    private static final double[][] SERVED_AREAS = {{21.0285, 105.8542, 40}, {10.7769, 106.7009, 40}};
    /** How far from the passenger the cabs offered may be, in km. */
    private static final double CAB_RADIUS_KM = 5;
    /** The static page that the vehicle-type list's info button opens: the fare table. */
    private static final String FARE_PAGE_ID = "35";

    private final BackendServer server;
    /** The trips that drivers took on, and what happens on them. */
    private final TripDesk trips;
    /** The delivery job: its drivers, fares and requests. */
    private final DeliveryDesk deliveries;
    private final List<JSONObject> vehicleTypes = new ArrayList<>();
    private final Map<String, JSONObject> drivers = new LinkedHashMap<>();
    /** Promo code (upper case) to {type ("percentage" or "flat"), discount}. */
    private final Map<String, String[]> promoCodes = new LinkedHashMap<>();
    /** Vehicle type id to surge factor, e.g. "1.5". */
    private final Map<String, String> surges = new HashMap<>();
    private final Map<String, JSONObject> openRequests = new HashMap<>();
    private final Map<String, List<JSONObject>> bookings = new HashMap<>();
    private int nextMsgCode = 1;
    private int nextBookingId = 1;

    RideBookings(BackendServer server) {
        this.server = server;
        this.trips = new TripDesk(server, this);
        this.deliveries = new DeliveryDesk(server, this);
        try {
            // id, car type (the home screen's button), name, seats, icon, then VND: base fare, per km, per minute, minimum
            addVehicleType("1", "gobike", "GoBike", 1, "Bike", 12000, 4300, 250, 12000);
            addVehicleType("2", "gocar", "GoCar 4 chỗ", 4, "Car", 25000, 9500, 400, 30000);
            addVehicleType("3", "gocar", "GoCar 7 chỗ", 7, "Car", 30000, 11500, 500, 35000);
            addVehicleType("4", "goelectric", "GoElectric", 4, "Car", 22000, 8500, 300, 25000);
            addVehicleType("5", "gotaxi", "GoTaxi", 4, "Car", 20000, 12000, 500, 25000);
            addVehicleType("6", "gotruck", "GoTruck 1 tấn", 2, "Truck", 150000, 18000, 1000, 200000);
            // the delivery service (DeliveryDesk): motorbikes that carry parcels to up to five receivers,
            // each receiver after the first for fPricePerStop more
            addVehicleType("7", "goship", "GoShip", 1, "Bike", 15000, 4500, 300, 15000);
            vehicleTypes.get(vehicleTypes.size() - 1).put("eType", "Deliver").put("fPricePerStop", "5000");
            // the cabs online around Hoàn Kiếm: id, vehicle type, name, last name, latitude, longitude, plate, make, model
            String[][] fleet = {
                    {"101", "1", "Hùng", "Nguyễn", "21.0302", "105.8521", "29B1-123.45", "Honda", "Wave Alpha"},
                    {"102", "1", "Lan", "Trần", "21.0251", "105.8580", "29B2-678.90", "Yamaha", "Sirius"},
                    {"201", "2", "Minh", "Lê", "21.0330", "105.8500", "30A-111.22", "Toyota", "Vios"},
                    {"202", "2", "Tuấn", "Phạm", "21.0240", "105.8610", "30E-333.44", "Hyundai", "Accent"},
                    {"301", "3", "Dũng", "Hoàng", "21.0360", "105.8470", "30F-555.66", "Toyota", "Innova"},
                    {"302", "3", "Nam", "Vũ", "21.0200", "105.8550", "30G-777.88", "Mitsubishi", "Xpander"},
                    {"401", "4", "Hà", "Đặng", "21.0310", "105.8590", "30H-121.21", "VinFast", "VF e34"},
                    {"402", "4", "Sơn", "Bùi", "21.0270", "105.8490", "30K-343.43", "VinFast", "VF 5"},
                    {"501", "5", "Long", "Đỗ", "21.0225", "105.8505", "30L-565.65", "Kia", "Morning"},
                    {"502", "5", "Thảo", "Ngô", "21.0345", "105.8575", "30M-787.87", "Toyota", "Vios"},
                    {"601", "6", "Quang", "Dương", "21.0190", "105.8620", "29C-909.09", "Hyundai", "Porter"},
                    {"602", "6", "Bình", "Lý", "21.0380", "105.8440", "29C-808.08", "Isuzu", "QKR"},
                    {"701", "7", "Khoa", "Mai", "21.0296", "105.8531", "29B3-246.80", "Honda", "Vision"},
                    {"702", "7", "Hạnh", "Trịnh", "21.0262", "105.8566", "29B4-135.79", "Yamaha", "Janus"},
            };
            for (String[] d : fleet) {
                drivers.put(d[0], new JSONObject().put("iDriverId", d[0]).put("iVehicleTypeId", d[1]).put("Name", d[2])
                        .put("LastName", d[3]).put("Latitude", d[4]).put("Longitude", d[5]).put("vLicencePlate", d[6])
                        .put("make_title", d[7]).put("model_title", d[8]).put("vPhone_driver", "0987" + d[0] + "000")
                        .put("average_rating", "4.8").put("iAppVersion", "1").put("driver_img", ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addVehicleType(String id, String cartype, String name, int seats, String icon, int baseFare,
                                int perKm, int perMinute, int minFare) throws JSONException {
        vehicleTypes.add(new JSONObject().put("iVehicleTypeId", id).put("cartype", cartype).put("vVehicleType", name)
                .put("vVehicleType_VN", name).put("iPersonSize", String.valueOf(seats)).put("eType", "Ride")
                .put("eIconType", icon).put("vLogo", cartype + ".png").put("vLogo1", cartype + "_selected.png")
                .put("iBaseFare", String.valueOf(baseFare)).put("fPricePerKM", String.valueOf(perKm))
                .put("fPricePerMin", String.valueOf(perMinute)).put("iMinFare", String.valueOf(minFare)));
    }

    // ---- data the server holds -------------------------------------------------------------

    /** A promo code: type "percentage" (discount 0-100) or "flat" (discount in VND). */
    public synchronized void addPromoCode(String code, String type, String discount) {
        double value = Double.parseDouble(discount);
        if (!("percentage".equals(type) && value >= 0 && value <= 100 || "flat".equals(type) && value >= 0)) {
            throw new IllegalArgumentException(type + " " + discount);
        }
        promoCodes.put(code.trim().toUpperCase(Locale.ROOT), new String[]{type, discount});
    }

    /** The driver side: accepting requests, the trips, and the pushes they send. */
    public TripDesk trips() {
        return trips;
    }

    /** The delivery job: whether it is taken, its drivers, fares and requests. */
    public DeliveryDesk deliveries() {
        return deliveries;
    }

    /** A car booked for the time given (yyyy-MM-dd HH:mm:ss), still pending. */
    public synchronized void addBooking(String userId, String pickup, String destination, String scheduleDate) {
        try {
            int id = nextBookingId++;
            bookings.computeIfAbsent(userId, k -> new ArrayList<>()).add(new JSONObject().put("iCabBookingId", String.valueOf(id))
                    .put("vBookingNo", String.valueOf(100000 + id)).put("eStatus", "Pending").put("eType", "Ride")
                    .put("iVehicleTypeId", "2").put("pickUpLocAdd", pickup).put("destLocAdd", destination).put("scheduleDate", scheduleDate));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code is withdrawn: the server no longer knows it. */
    public synchronized void removePromoCode(String code) {
        promoCodes.remove(code.trim().toUpperCase(Locale.ROOT));
    }

    /** The surge factor (e.g. "1.5") on a vehicle type; null or a factor of 1 or less ends it. */
    public synchronized void setSurge(String vehicleTypeId, String factor) {
        if (factor == null || new BigDecimal(factor).compareTo(BigDecimal.ONE) <= 0) {
            surges.remove(vehicleTypeId);
        } else {
            surges.put(vehicleTypeId, new BigDecimal(factor).stripTrailingZeros().toPlainString());
        }
    }

    /** The passenger's request out to drivers (the form sent, plus msgCode, eStatus and the drivers asked), or null. */
    public synchronized JSONObject openRequest(String userId) {
        JSONObject request = openRequests.get(userId);
        return request == null ? null : copy(request);
    }

    /** The rides the passenger booked for later, oldest first. */
    public synchronized List<JSONObject> bookings(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject booking : bookings.getOrDefault(userId, new ArrayList<>())) {
            list.add(copy(booking));
        }
        return list;
    }

    // ---- answers -------------------------------------------------------------------------------

    /** The JSON answer to the path, or null when the path is not a booking call. */
    synchronized String answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "loadAvailableCab":
                return availableCabs(form);
            case "estimateFareNew":
                return estimateFares(form);
            case "CheckPromoCode":
                return checkPromoCode(form);
            case "checkSurgePrice":
                return checkSurge(form);
            case "sendRequestToDrivers":
                return sendRequest(form);
            case "cancelCabRequest":
                return cancelRequest(form);
            case "ScheduleARide":
                return scheduleRide(form);
            case "checkBookings":
                return bookingPage(form);
            case "cancelBooking":
                return cancelBooking(form);
            case "getDriverLocations":
                return driverLocation(form);
            case "staticPage":
                return FARE_PAGE_ID.equals(form.get("iPageId")) ? farePage() : null;
            default:
                return trips.answer(path, form);
        }
    }

    /** The booking is called off with the user's reason; it leaves the upcoming list. */
    private String cancelBooking(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iUserId", "");
        if (server.user(userId) == null) {
            return reply(false, "SESSION_OUT");
        }
        if (form.getOrDefault("Reason", "").trim().isEmpty()) {
            return reply(false, "LBL_FEILD_REQUIRD_ERROR_TXT");
        }
        for (JSONObject booking : bookings.getOrDefault(userId, new ArrayList<>())) {
            if (booking.getString("iCabBookingId").equals(form.get("iCabBookingId")) && "Pending".equals(booking.getString("eStatus"))) {
                booking.put("eStatus", "Cancel").put("vCancelReason", form.get("Reason"));
                return reply(true, "LBL_BOOKING_CANCELED");
            }
        }
        return reply(false, "LBL_TRY_AGAIN_TXT");
    }

    /** The user's upcoming bookings (still pending), newest first, a page at a time. */
    private String bookingPage(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iUserId", "");
        if (server.user(userId) == null) {
            return reply(false, "SESSION_OUT");
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject booking : bookings.getOrDefault(userId, new ArrayList<>())) {
            if ("Pending".equals(booking.getString("eStatus"))) {
                all.add(0, booking);
            }
        }
        return BackendServer.page(all, form.get("page"), booking -> new JSONObject().put("iCabBookingId", booking.getString("iCabBookingId"))
                .put("vBookingNo", booking.getString("vBookingNo")).put("eStatus", booking.getString("eStatus"))
                .put("eType", booking.optString("eType")).put("dBooking_dateOrig", booking.optString("scheduleDate"))
                .put("vSourceAddresss", booking.optString("pickUpLocAdd")).put("tDestAddress", booking.optString("destLocAdd")),
                "LBL_NO_BOOKINGS_AVAIL");
    }

    /** Where the driver is now. */
    private String driverLocation(Map<String, String> form) throws JSONException {
        JSONObject driver = drivers.get(form.getOrDefault("iDriverId", ""));
        if (driver == null) {
            return reply(false, "LBL_NO_DRIVER_FOUND");
        }
        return new JSONObject(reply(true, "")).put("vLatitude", driver.getString("Latitude"))
                .put("vLongitude", driver.getString("Longitude")).toString();
    }

    private String availableCabs(Map<String, String> form) throws JSONException {
        if (server.user(form.getOrDefault("iUserId", "")) == null) {
            return reply(false, "SESSION_OUT");
        }
        double lat = number(form.get("PassengerLat"));
        double lng = number(form.get("PassengerLon"));
        boolean served = served(lat, lng);
        String cartype = form.getOrDefault("cartype", "");
        String selectedType = "1".equals(form.get("byVehicleType")) ? form.getOrDefault("iVehicleTypeId", "") : "";
        JSONArray types = new JSONArray();
        List<JSONObject> cabs = new ArrayList<>();
        for (JSONObject type : served ? vehicleTypes : new ArrayList<JSONObject>()) {
            String typeId = type.getString("iVehicleTypeId");
            if (!cartype.isEmpty() && !cartype.equals(type.getString("cartype"))) {
                continue;
            }
            types.put(type);
            for (JSONObject driver : drivers.values()) {
                double km = km(lat, lng, number(driver.getString("Latitude")), number(driver.getString("Longitude")));
                if (driver.getString("iVehicleTypeId").equals(typeId) && (selectedType.isEmpty() || selectedType.equals(typeId))
                        && km <= CAB_RADIUS_KM) {
                    cabs.add(copy(driver).put("DIST_TO_PICKUP", String.valueOf(km)));
                }
            }
        }
        cabs.sort((a, b) -> Double.compare(number(a.optString("DIST_TO_PICKUP")), number(b.optString("DIST_TO_PICKUP"))));
        return new JSONObject(reply(true, "")).put("stateAllow", served ? "1" : "0")
                .put("stateNotAllowMessage", served ? "" : "Rất tiếc, dịch vụ chưa hoạt động ở khu vực này.")
                .put("VehicleTypes", types).put("AvailableCabList", new JSONArray(cabs)).toString();
    }

    /** Fares from the route's distance (m) and duration (s); the applied promo code, when held, is taken off. */
    private String estimateFares(Map<String, String> form) throws JSONException {
        if (server.user(form.getOrDefault("iUserId", "")) == null) {
            return reply(false, "SESSION_OUT");
        }
        double meters = number(form.get("distance"));
        double seconds = number(form.get("time"));
        if (!(meters >= 0)) {
            return reply(false, "LBL_TRY_AGAIN_TXT");
        }
        String[] promo = promoCodes.get(form.getOrDefault("appliedPromoCode", "").trim().toUpperCase(Locale.ROOT));
        JSONArray fares = new JSONArray();
        for (JSONObject type : vehicleTypes) {
            long full = fare(type, meters, seconds >= 0 ? seconds : 0);
            long paid = promo == null ? full : discounted(full, promo);
            String total = String.valueOf(paid);
            String old = paid == full ? "" : String.valueOf(full);
            fares.put(new JSONObject().put("eType", type.getString("eType")).put("iVehicleTypeId", type.getString("iVehicleTypeId"))
                    .put("vVehicleType", type.getString("vVehicleType")).put("total_fare", total).put("total_fare_old", old)
                    .put("total_fare_ride_later", total).put("total_fare_old_ride_later", old)
                    .put("requestNow", "1").put("rideLate", "1"));
        }
        JSONObject answer = new JSONObject(reply(true, fares)).put("ridelater", "1");
        if (promo == null && !promoCodes.isEmpty()) {
            // the newest code the server holds is offered to the passenger
            String code = new ArrayList<>(promoCodes.keySet()).get(promoCodes.size() - 1);
            String[] offer = promoCodes.get(code);
            String text = "Bạn có mã khuyến mãi " + code + ": giảm " + offer[1] + ("percentage".equals(offer[0]) ? "%" : "đ")
                    + ". Áp dụng ngay?";
            answer.put("availablePromoCode", code).put("availablePromoMessage", text).put("availablePromoMessageRideLater", text);
        }
        return answer.toString();
    }

    static long fare(JSONObject type, double meters, double seconds) throws JSONException {
        double fare = number(type.getString("iBaseFare")) + number(type.getString("fPricePerKM")) * meters / 1000
                + number(type.getString("fPricePerMin")) * seconds / 60;
        return Math.max((long) number(type.getString("iMinFare")), Math.round(fare / 1000) * 1000);
    }

    static long discounted(long fare, String[] promo) {
        if ("percentage".equals(promo[0])) {
            return Math.round(fare * (100 - number(promo[1])) / 100 / 1000) * 1000;
        }
        return Math.max(0, fare - Math.round(number(promo[1])));
    }

    private String checkPromoCode(Map<String, String> form) throws JSONException {
        if (server.user(form.getOrDefault("iUserId", "")) == null) {
            return reply(false, "SESSION_OUT");
        }
        String[] promo = promoCodes.get(form.getOrDefault("PromoCode", "").trim().toUpperCase(Locale.ROOT));
        if (promo == null) {
            return reply(false, "LBL_PROMO_INVALIED");
        }
        return new JSONObject(reply(true, "LBL_PROMO_APPLIED")).put("eType", promo[0]).put("fDiscount", promo[1]).toString();
    }

    /** "0" with the factor when the vehicle type has a surge; the passenger then accepts it or not. */
    private String checkSurge(Map<String, String> form) throws JSONException {
        String factor = surges.get(form.getOrDefault("SelectedCarTypeID", ""));
        if (factor == null) {
            return reply(true, "");
        }
        return new JSONObject(reply(false, "LBL_FARE_SURGE_MSG")).put("SurgePrice", factor + "X").toString();
    }

    /** Why a ride for the user, vehicle type, pickup and destination cannot be taken, or null. */
    String refusal(String userId, String vehicleTypeId, String pickUpLat, String pickUpLng, String destLat,
                           String destLng) throws JSONException {
        JSONObject user = server.user(userId);
        if (user == null) {
            return "SESSION_OUT";
        }
        if (!"Yes".equalsIgnoreCase(user.optString("ePhoneVerified"))) {
            return "DO_PHONE_VERIFY";
        }
        if (vehicleType(vehicleTypeId) == null) {
            return "LBL_REQUEST_FAILED_PROCESS";
        }
        boolean pickUpServed = served(number(pickUpLat), number(pickUpLng));
        boolean hasDest = destLat != null && !destLat.trim().isEmpty();
        boolean destServed = !hasDest || served(number(destLat), number(destLng));
        if (!pickUpServed && !destServed) {
            return "LBL_PICK_DROP_LOCATION_NOT_ALLOW";
        }
        return !pickUpServed ? "LBL_PICKUP_LOCATION_NOT_ALLOW" : !destServed ? "LBL_DROP_LOCATION_NOT_ALLOW" : null;
    }

    /**
     * A request goes to the listed drivers of its vehicle type. Without msgCode it is a new request,
     * which replaces any open one; with the msgCode of the open request, the drivers are added to it
     * (the app's one-by-one and pair cycles).
     */
    String sendRequest(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("userId", "");
        String typeId = form.getOrDefault("SelectedCarTypeID", "");
        String refusal = refusal(userId, typeId, form.get("PickUpLatitude"), form.get("PickUpLongitude"),
                form.get("DestLatitude"), form.get("DestLongitude"));
        if (refusal != null) {
            return reply(false, refusal);
        }
        String msgCode = form.getOrDefault("msgCode", "");
        JSONObject request = openRequests.get(userId);
        if (!msgCode.isEmpty() && (request == null || !msgCode.equals(request.getString("msgCode")))) {
            return reply(false, "LBL_REQUEST_FAILED_PROCESS");
        }
        List<String> asked = new ArrayList<>();
        if (!msgCode.isEmpty()) {
            JSONArray before = request.getJSONArray("driverIds");
            for (int i = 0; i < before.length(); i++) {
                asked.add(before.getString(i));
            }
        }
        int reached = 0;
        for (String id : form.getOrDefault("driverIds", "").split(",")) {
            JSONObject driver = drivers.get(id.trim());
            if (driver != null && driver.getString("iVehicleTypeId").equals(typeId)) {
                reached++;
                if (!asked.contains(id.trim())) {
                    asked.add(id.trim());
                }
            }
        }
        if (reached == 0) {
            if (!msgCode.isEmpty()) {
                openRequests.remove(userId);
            }
            return reply(false, "LBL_NO_CAR_AVAIL_TXT");
        }
        if (msgCode.isEmpty()) {
            msgCode = String.valueOf(nextMsgCode++);
            request = new JSONObject(form).put("msgCode", msgCode).put("eStatus", "Requesting")
                    .put("vVehicleType", vehicleType(typeId).getString("vVehicleType"))
                    .put("ePayType", "false".equals(form.get("CashPayment")) ? "Card" : "Cash");
            openRequests.put(userId, request);
        }
        request.put("driverIds", new JSONArray(asked));
        return new JSONObject(reply(true, "")).put("msgCode", msgCode).toString();
    }

    private String cancelRequest(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iUserId", "");
        if (server.user(userId) == null) {
            return reply(false, "SESSION_OUT");
        }
        JSONObject request = openRequests.get(userId);
        String msgCode = form.getOrDefault("iMsgCode", "");
        if (request == null || !msgCode.isEmpty() && !msgCode.equals(request.getString("msgCode"))) {
            // no such request out any more (taken by a driver meanwhile): the app reloads its state
            return reply(false, "DO_RESTART");
        }
        openRequests.remove(userId);
        return reply(true, "LBL_REQUEST_CANCEL_SUCCESS");
    }

    /** A ride (or delivery) booked for a later time, in the user's time zone. */
    private String scheduleRide(Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iUserId", "");
        String refusal = refusal(userId, form.get("iVehicleTypeId"), form.get("pickUpLatitude"), form.get("pickUpLongitude"),
                form.get("destLatitude"), form.get("destLongitude"));
        if (refusal != null) {
            return reply(false, refusal);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        String zone = form.getOrDefault("TimeZone", "");
        format.setTimeZone(zone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
        Date when;
        try {
            when = format.parse(form.getOrDefault("scheduleDate", ""));
        } catch (ParseException e) {
            when = null;
        }
        if (when == null || !when.after(new Date())) {
            return reply(false, "LBL_INVALID_PICKUP_DATE");
        }
        int id = nextBookingId++;
        JSONObject booking = new JSONObject(form).put("iCabBookingId", String.valueOf(id))
                .put("vBookingNo", String.valueOf(100000 + id)).put("eStatus", "Pending")
                .put("vVehicleType", vehicleType(form.get("iVehicleTypeId")).getString("vVehicleType"))
                .put("ePayType", "false".equals(form.get("CashPayment")) ? "Card" : "Cash");
        bookings.computeIfAbsent(userId, k -> new ArrayList<>()).add(booking);
        return reply(true, "LBL_RIDE_BOOKED");
    }

    private String farePage() throws JSONException {
        StringBuilder html = new StringBuilder("<table><tr><th>Loại xe</th><th>Mở cửa</th><th>Mỗi km</th>"
                + "<th>Mỗi phút</th><th>Tối thiểu</th></tr>");
        for (JSONObject type : vehicleTypes) {
            html.append("<tr><td>").append(type.getString("vVehicleType")).append("</td><td>").append(type.getString("iBaseFare"))
                    .append("đ</td><td>").append(type.getString("fPricePerKM")).append("đ</td><td>")
                    .append(type.getString("fPricePerMin")).append("đ</td><td>").append(type.getString("iMinFare")).append("đ</td></tr>");
        }
        return new JSONObject(reply(true, "")).put("page_title", "Bảng giá").put("page_desc", html.append("</table>").toString()).toString();
    }

    // ---- for the trips (TripDesk) and the deliveries (DeliveryDesk) ----------------------------

    /** The passenger's open request as held (not a copy: DeliveryDesk adds a delivery's stops), or null. */
    synchronized JSONObject heldRequest(String userId) {
        return openRequests.get(userId);
    }

    /** Copies of the vehicle types, in the order held. */
    synchronized List<JSONObject> vehicleTypes() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject type : vehicleTypes) {
            list.add(copy(type));
        }
        return list;
    }

    /** Copies of the drivers, where they are now. */
    synchronized List<JSONObject> drivers() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject driver : drivers.values()) {
            list.add(copy(driver));
        }
        return list;
    }

    /** The promo codes held, the newest last: code to {type, discount}. */
    synchronized Map<String, String[]> promoCodes() {
        return new LinkedHashMap<>(promoCodes);
    }

    /** A driver took the passenger's open request: it is off the drivers' screens. The request, or null. */
    synchronized JSONObject takeOpenRequest(String userId) {
        return openRequests.remove(userId);
    }

    /** The driver as held (not a copy: a trip moves him), or null. */
    synchronized JSONObject driver(String id) {
        return drivers.get(id);
    }

    /** A copy of the vehicle type, or null. */
    synchronized JSONObject vehicleTypeOf(String id) throws JSONException {
        JSONObject type = vehicleType(id);
        return type == null ? null : copy(type);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private JSONObject vehicleType(String id) throws JSONException {
        for (JSONObject type : vehicleTypes) {
            if (type.getString("iVehicleTypeId").equals(id)) {
                return type;
            }
        }
        return null;
    }

    static boolean served(double lat, double lng) {
        for (double[] area : SERVED_AREAS) {
            if (km(lat, lng, area[0], area[1]) <= area[2]) {
                return true;
            }
        }
        return false;
    }

    /** The great-circle distance in km; NaN when a coordinate is missing. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        return RideDesk.metres(lat1, lng1, lat2, lng2) / 1000;
    }

}
