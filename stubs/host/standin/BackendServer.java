/*
 * Stand-in for the app's backend server (not part of the app). A small HTTP server on this machine
 * (JDK com.sun.net.httpserver, in-memory state) that answers the form-encoded POSTs of
 * com.network.APIService that the app's jobs call, in the JSON shape the app's parsers read:
 * {"Action": "1"|"0", "message": ...} plus the keys each caller reads. It also answers the
 * place/route calls that go to the LBL_PLACE_API base URL: the labels it hands out point that URL
 * at this server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    /** The port that the app's server_base_url string resource names. */
    public static final int PORT = 8089;
    /** How many items a page of a list answer holds. */
    static final int PAGE_SIZE = 10;

    private static BackendServer running;

    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextUserId = new AtomicInteger(1);
    private final Map<String, JSONObject> usersById = new LinkedHashMap<>();
    private final Map<String, String> userIdByPhone = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JSONObject> banners = new ArrayList<>();
    private final Map<String, String> popups = new HashMap<>();
    private final List<Map<String, String>> contactQueries = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private String otpChannel = "0";
    private HttpServer server;
    /** The places, routes and ride requests. */
    private final RideDesk rides = new RideDesk(this);
    /** The identity check of cash on delivery. */
    private final IdentityDesk identity = new IdentityDesk(this);
    private final NoticeBoard notices = new NoticeBoard(this);
    private final WalletDesk wallets = new WalletDesk(this);

    /** Starts the one server of this JVM (again after stop()), and returns it. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer();
            running.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            running.server.createContext("/", running::handle);
            running.server.start();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    // ---- data the server holds -------------------------------------------------------------

    /** Adds a registered passenger and returns its id. */
    public synchronized String addUser(String phone, String firstName, String lastName, String email) {
        String id = String.valueOf(nextUserId.getAndIncrement());
        JSONObject user = new JSONObject();
        try {
            user.put("iUserId", id);
            user.put("vName", firstName);
            user.put("vLastName", lastName);
            user.put("vEmail", email);
            user.put("vPhone", phone);
            user.put("vTripStatus", "NONE");
            user.put("APP_TYPE", "Ride");
            user.put("user_accumlate", "0");
            user.put("total_user_available_balance", "0");
            user.put("user_available_fPromotion_wallet", "0");
            user.put("vRefCode", "TV" + id);
            user.put("vLang", "vi");
            user.put("vCurrencyPassenger", "VND");
            user.put("ePhoneVerified", "Yes");
            user.put("eEmailVerified", email == null || email.isEmpty() ? "No" : "Yes");
            user.put("eCodVerified", "No");
            user.put("APP_PAYMENT_MODE", "Cash");
            user.put("ENABLE_PUBNUB", "Yes");
            user.put("WALLET_FIXED_AMOUNT_1", "50000");
            user.put("WALLET_FIXED_AMOUNT_2", "100000");
            user.put("WALLET_FIXED_AMOUNT_3", "200000");
            user.put("VehicleTypes", new JSONArray(rides.bookings().vehicleTypes()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        usersById.put(id, user);
        userIdByPhone.put(phone, id);
        return id;
    }

    public NoticeBoard notices() {
        return notices;
    }

    public WalletDesk wallets() {
        return wallets;
    }

    public IdentityDesk identity() {
        return identity;
    }

    /** The rides side of the server: places, routes, vehicle types, fares and requests. */
    public RideDesk rides() {
        return rides;
    }

    public synchronized JSONObject user(String id) {
        return usersById.get(id);
    }

    public synchronized String userIdByPhone(String phone) {
        return userIdByPhone.get(phone);
    }

    /** The code last "sent" by SMS to the phone, as the user reads it from the message. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The login token issued to the phone on a successful verification. */
    public synchronized String tokenOf(String phone) {
        return tokens.get(phone);
    }

    /** "0": codes go out by SMS (ConfirmCodeActivity); "2": the app verifies by Firebase Auth. */
    public synchronized void setOtpChannel(String useFAK) {
        otpChannel = useFAK;
    }

    public synchronized void addBanner(String title, String description, String url, String row) {
        JSONObject banner = new JSONObject();
        try {
            banner.put("vTitle", title);
            banner.put("tDescription", description);
            banner.put("vUrl", url);
            banner.put("vRow", row);
            banner.put("vImage", "");
            banner.put("vActionText", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        banners.add(banner);
    }

    /** The HTML popup shown once to the given user. */
    public synchronized void setPopup(String userId, String html) {
        popups.put(userId, html);
    }

    public synchronized List<Map<String, String>> contactQueries() {
        return new ArrayList<>(contactQueries);
    }

    /** Paths of the requests received, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        requests.add(path);
        String body;
        int status = 200;
        if ("PUT".equals(exchange.getRequestMethod())) {
            // a file's bytes on an upload URL that the server handed out
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                body = identity.upload(path, bytes) ? "" : null;
            }
        } else {
            Map<String, String> form = parseForm(exchange);
            try {
                synchronized (this) {
                    body = answer(path, form);
                }
            } catch (JSONException e) {
                body = null;
            }
        }
        if (body == null) {
            status = 404;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buffer);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String raw = buffer.toString(StandardCharsets.UTF_8);
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            query = query == null ? raw : query + "&" + raw;
        } else if (type != null && type.startsWith("multipart/form-data")) {
            // the text parts (Retrofit's @Part values), each: headers, a blank line, the value, CRLF
            String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            Pattern named = Pattern.compile("(?i)content-disposition:\\s*form-data;\\s*name=\"([^\"]*)\"([^\r\n]*)");
            for (String part : raw.split(Pattern.quote(boundary))) {
                int blank = part.indexOf("\r\n\r\n");
                Matcher name = named.matcher(blank < 0 ? "" : part.substring(0, blank));
                if (name.find() && !name.group(2).toLowerCase(Locale.ROOT).contains("filename=")) {
                    String value = part.substring(blank + 4);
                    form.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
        }
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                form.put(key, value);
            }
        }
        return form;
    }

    private String answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "generalConfigData":
                return generalConfig();
            case "getDetail":
                return detail(form);
            case "sendVerificationSMS":
                return verification(form);
            case "CheckPhoneNumber":
                return checkPhoneNumber(form);
            case "LoginWithPhoneNumber":
                return loginWithPhoneNumber(form);
            case "getBanners":
                return reply(true, new JSONArray(banners));
            case "checkPopup":
                return checkPopup(form);
            case "sendContactQuery":
                return contactQuery(form);
            case "getListPushNotification":
            case "getPushNotificationDetail":
            case "checkAllPushnotification":
                return notices.answer(path, form);
            case "updateUserProfileDetail":
                return updateProfile(form);
            case "getUploadIdUrl":
            case "verifyCod":
            case "imageVerify":
                return identity.answer(path, form);
            case "getTransactionHistory":
            case "getInfoMomo":
            case "sendRequestToMomo":
            case "GetURLNL":
            case "getPromoTransactionHistory":
                return wallets.answer(path, form);
            case "staticPage":
                return WalletDesk.TERMS_PAGE_ID.equals(form.get("iPageId")) ? wallets.answer(path, form) : rides.answer(path, form);
            default:
                return rides.answer(path, form);
        }
    }

    /** The number in the text, or NaN when there is none. */
    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The server's time, as the app reads dates (yyyy-MM-dd HH:mm:ss). */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** A copy that the caller may change without touching the data the server holds. */
    static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How one held item shows in a list answer. */
    interface Row {
        JSONObject of(JSONObject item) throws JSONException;
    }

    /**
     * The asked page (from 1, the first when none is asked) of the items, PAGE_SIZE a page, each
     * shown as row gives it; NextPage is "0" after the last page, and an empty page is refused
     * with noneLabel.
     */
    static String page(List<JSONObject> items, String askedPage, Row row, String noneLabel) throws JSONException {
        double asked = number(askedPage);
        int page = Double.isNaN(asked) ? 1 : Math.max(1, (int) asked);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            list.put(row.of(items.get(i)));
        }
        if (list.length() == 0) {
            return reply(false, noneLabel);
        }
        return new JSONObject(reply(true, list)).put("NextPage", items.size() > page * PAGE_SIZE ? String.valueOf(page + 1) : "0").toString();
    }

    static String reply(boolean ok, Object message) throws JSONException {
        return new JSONObject().put("Action", ok ? "1" : "0").put("message", message).toString();
    }

    private JSONObject labels() throws JSONException {
        JSONObject labels = new JSONObject();
        labels.put("LBL_PLACE_API", "http://127.0.0.1:" + PORT + "/");
        labels.put("LBL_PLACE_API_KEY", "standin");
        labels.put("LBL_BTN_OK_TXT", "Đồng ý");
        labels.put("LBL_CANCEL_TXT", "Hủy");
        labels.put("LBL_NO_INTERNET_TXT", "Xin vui lòng kiểm tra kết nối Internet của bạn.");
        labels.put("LBL_ERROR_TXT", "Đã có lỗi xảy ra");
        labels.put("LBL_RETRY_TXT", "Thử lại");
        labels.put("LBL_RIDE", "Đi xe");
        labels.put("LBL_DELIVER", "Giao hàng");
        labels.put("LBL_OTHER", "Khác");
        labels.put("LBL_ADD_DESTINATION_BTN_TXT", "Thêm điểm đến");
        labels.put("LBL_ADD_DEST_MSG_BOOK_RIDE", "Vui lòng chọn điểm đến trước khi đặt xe.");
        labels.put("LBL_SELECTING_LOCATION_TXT", "Đang chọn vị trí...");
        labels.put("LBL_ACCOUNT_VERIFY_ALERT_RIDER_TXT", "Vui lòng xác minh tài khoản để đặt xe.");
        labels.put("LBL_NO_SERVICE_AVAILABLE_TXT", "Chưa có dịch vụ tại khu vực này.");
        labels.put("LBL_CASH_TXT", "Tiền mặt");
        labels.put("LBL_PRMO_TXT", "Khuyến mãi");
        labels.put("LBL_PROMO_APPLIED", "Đã áp dụng mã khuyến mãi.");
        labels.put("LBL_PROMO_INVALIED", "Mã khuyến mãi không hợp lệ.");
        labels.put("LBL_PROMO_USED", "Bạn đã dùng mã khuyến mãi này.");
        labels.put("LBL_FARE_SURGE_MSG", "Giá cước đang tăng do nhu cầu cao.");
        labels.put("LBL_PAYABLE_AMOUNT", "Số tiền phải trả");
        labels.put("LBL_ACCEPT_SURGE", "Đồng ý giá mới");
        labels.put("LBL_TRY_LATER", "Thử lại sau");
        labels.put("LBL_NO_CAR_AVAIL_TXT", "Hiện không có xe nào gần bạn.");
        labels.put("LBL_REQUEST_FAILED_PROCESS", "Không thể gửi yêu cầu, vui lòng thử lại.");
        labels.put("LBL_PICKUP_LOCATION_NOT_ALLOW", "Chưa phục vụ tại điểm đón này.");
        labels.put("LBL_DROP_LOCATION_NOT_ALLOW", "Chưa phục vụ tại điểm đến này.");
        labels.put("LBL_PICK_DROP_LOCATION_NOT_ALLOW", "Chưa phục vụ tại điểm đón và điểm đến này.");
        labels.put("LBL_INVALID_PICKUP_DATE", "Giờ đón phải sau thời điểm hiện tại.");
        labels.put("LBL_REQUEST_CANCEL_SUCCESS", "Đã hủy yêu cầu đặt xe.");
        labels.put("LBL_BOOKING_SUCESS", "Đặt xe thành công");
        labels.put("LBL_TRY_AGAIN_TXT", "Vui lòng thử lại.");
        labels.put("LBL_DRIVER_ARRIVED_TXT", "Tài xế đã đến điểm đón");
        labels.put("LBL_START_TRIP_DIALOG_TXT", "Chuyến đi đã bắt đầu");
        labels.put("LBL_PREFIX_TRIP_CANCEL_DRIVER", "Tài xế đã hủy chuyến. Lý do:");
        labels.put("LBL_TRIP_NOT_FOUND", "Không tìm thấy chuyến đi.");
        labels.put("LBL_TRIP_NOT_ACTIVE", "Chuyến đi đã kết thúc.");
        labels.put("LBL_TRIP_CANCEL_NOT_ALLOWED", "Không thể hủy chuyến đi đã bắt đầu.");
        labels.put("LBL_TRIP_CANCELLED_SUCCESS", "Đã hủy chuyến đi.");
        labels.put("LBL_NO_EMERGENCY_CONTACTS", "Bạn chưa có liên hệ khẩn cấp nào.");
        labels.put("LBL_EMERGENCY_ALERT_SENT", "Đã gửi cảnh báo đến các liên hệ khẩn cấp.");
        labels.put("LBL_ENTER_MESSAGE", "Vui lòng nhập tin nhắn.");
        labels.put("LBL_TRIP_NOT_FINISHED", "Chuyến đi chưa kết thúc.");
        labels.put("LBL_TRIP_ALREADY_RATED", "Bạn đã đánh giá chuyến đi này.");
        labels.put("LBL_ERROR_RATING_DIALOG_TXT", "Vui lòng chọn số sao.");
        labels.put("LBL_TRIP_RATING_SUCCESS", "Cảm ơn bạn đã đánh giá.");
        labels.put("LBL_RECEIPT_HEADER_TXT", "Chi tiết chuyến đi");
        // the trip screen sets the text before the colon in bold
        labels.put("LBL_EMAIL_INVOICE", "Hóa đơn: gửi qua email của bạn sau chuyến đi");
        labels.put("LBL_THANKS_RIDING_TXT", "Cảm ơn bạn đã đi cùng chúng tôi");
        labels.put("LBL_BOOKING", "Mã chuyến");
        labels.put("LBL_TRIP_REQUEST_DATE_TXT", "Thời gian đặt");
        labels.put("LBL_FINISHED_TRIP_TXT", "Đã hoàn thành");
        labels.put("LBL_CANCELLED", "Đã hủy");
        labels.put("LBL_FEILD_REQUIRD_ERROR_TXT", "Vui lòng nhập thông tin này");
        labels.put("LBL_FEILD_EMAIL_ERROR_TXT", "Email không hợp lệ");
        labels.put("LBL_EMERGENCY_CONTACTS_LIMIT", "Bạn chỉ có thể thêm tối đa 5 liên hệ khẩn cấp.");
        labels.put("LBL_EMERGENCY_CONTACT_ADDED", "Đã thêm liên hệ khẩn cấp.");
        labels.put("LBL_EMERGENCY_CONTACT_DELETED", "Đã xóa liên hệ khẩn cấp.");
        labels.put("LBL_INVALID_MOBILE_NO", "Số điện thoại không hợp lệ");
        labels.put("LBL_CONTACT_US_HEADER_TXT", "Liên hệ");
        labels.put("LBL_PHONENUMBER_STRING", "02430000000");
        labels.put("LBL_ZALO_OA", "https://zalo.example/oa/hotro");
        labels.put("LBL_CALL_SWITCHBOARD_BTN_TXT", "Gọi tổng đài");
        labels.put("LBL_SEND_QUERY_BTN_TXT", "Gửi");
        labels.put("LBL_OR_TXT", "hoặc");
        labels.put("LBL_ADD_SUBJECT_HINT_CONTACT_TXT", "Tiêu đề");
        labels.put("LBL_CONTACT_US_WRITE_EMAIL_TXT", "Nội dung cần hỗ trợ");
        labels.put("LBL_RES_TO_CONTACT", "Lý do liên hệ");
        labels.put("LBL_YOUR_QUERY", "Nội dung");
        labels.put("LBL_PROFILE_TITLE_TXT", "Cá nhân");
        labels.put("LBL_VIEW_TRANS_HISTORY", "Lịch sử giao dịch");
        labels.put("LBL_SENT_CONTACT_QUERY_SUCCESS_TXT", "Yêu cầu của bạn đã được gửi.");
        labels.put("MY_REFERAL_CODE", "Mã giới thiệu");
        labels.put("LBL_NO_TRANSACTION_AVAIL", "Chưa có giao dịch nào.");
        labels.put("LBL_RECHARGE_AMOUNT_TXT", "Số tiền nạp");
        labels.put("LBL_ADD_MONEY_TXT", "Nhập số tiền cần nạp");
        labels.put("LBL_ADD_MONEY_TXT1", "Nạp tiền vào ví");
        labels.put("LBL_WITHDRAW_MONEY_TXT", "Rút tiền");
        labels.put("LBL_PRIVACY_POLICY", "Chính sách bảo mật");
        labels.put("LBL_PRIVACY_POLICY1", "Điều khoản sử dụng");
        labels.put("LBL_ADD_CORRECT_DETAIL_TXT", "Vui lòng nhập đúng thông tin");
        labels.put("LBL_PHONENUMBER_RENTCAR", "02430000001");
        labels.put("LBL_WALLET_PROMO_NOTE", "Điểm tích lũy dùng để giảm giá chuyến đi.");
        labels.put("LBL_FREE_RIDE", "Mời bạn bè, nhận chuyến đi miễn phí");
        labels.put("LBL_INVITE_FRIEND_TXT", "Mời bạn bè");
        labels.put("LBL_INVITE_FRIEND_SHARE", "Mã giới thiệu của bạn");
        labels.put("LBL_INVITE_FRIEND_SHARE_TXT", "Chia sẻ mã giới thiệu để cả hai cùng nhận ưu đãi");
        labels.put("LBL_DETAILS", "Chi tiết");
        labels.put("SHARE_CONTENT", "Cùng đi xe với Torrovik! Nhập mã giới thiệu khi đăng ký");
        labels.put("LBL_CONFIRM_MSG_DELETE_EME_CONTACT", "Xóa liên hệ khẩn cấp này?");
        labels.put("LBL_GOODS_TYPES", "Thực phẩm;Quần áo;Giấy tờ;Đồ điện tử;Hàng khác");
        labels.put("LBL_ADD_DEST_MSG_DELIVER_ITEM", "Vui lòng thêm người nhận trước khi đặt giao hàng.");
        labels.put("LBL_DELIVERY_RECEIVER_INFO_REQUIRED", "Mỗi người nhận cần có số điện thoại và địa chỉ.");
        labels.put("LBL_DELIVERY_MAX_STOPS", "Mỗi đơn giao tối đa 5 người nhận.");
        labels.put("LBL_PAST", "Đã đi");
        labels.put("LBL_UPCOMING", "Sắp tới");
        labels.put("LBL_PENDING", "Đang chờ xử lý");
        labels.put("LBL_ASSIGNED", "Đã nhận");
        labels.put("LBL_CANCELLED_BY_DRIVER", "Tài xế đã hủy");
        labels.put("LBL_Status", "Trạng thái");
        labels.put("LBL_PICK_UP_LOCATION", "Điểm đón");
        labels.put("LBL_DEST_LOCATION", "Điểm đến");
        labels.put("LBL_CANCEL_BOOKING", "Hủy đặt xe");
        labels.put("LBL_BOOKING_CANCEL_REASON", "Vui lòng cho biết lý do hủy");
        labels.put("LBL_BOOKING_CANCELED", "Đã hủy chuyến đặt trước.");
        labels.put("LBL_NO_BOOKINGS_AVAIL", "Bạn chưa đặt chuyến nào.");
        labels.put("LBL_NO_DATA_AVAIL", "Chưa có chuyến đi nào.");
        labels.put("LBL_CALL_TXT", "Gọi");
        labels.put("LBL_MESSAGE_TXT", "Nhắn tin");
        labels.put("LBL_BTN_CANCEL_TRIP_TXT", "Hủy chuyến");
        labels.put("LBL_TRIP_CANCEL_TXT", "Bạn có chắc muốn hủy chuyến đi này?");
        labels.put("LBL_CANCEL_TRIP_NOW", "Hủy ngay");
        labels.put("LBL_CONTINUE_TRIP_TXT", "Tiếp tục chuyến đi");
        labels.put("LBL_BTN_TRIP_CANCEL_CONFIRM_TXT", "Xác nhận hủy");
        labels.put("LBL_CANCEL_TRIP_REASONS", "Tài xế đến quá lâu;Tôi muốn đổi điểm đón;Tôi không còn nhu cầu");
        labels.put("LBL_BTN_SEND_TXT", "Gửi");
        labels.put("LBL_EN_ROUTE_TXT", "Tài xế đang đến");
        labels.put("LBL_ON_GOING_TRIP_TXT", "Đang trong chuyến đi");
        labels.put("LBL_FINISHED_TXT", "Đã kết thúc");
        labels.put("LBL_SEND_STATUS_CONTENT_TXT", "Mình đang đi xe, theo dõi vị trí của mình tại:");
        // the booking dialog sets characters 52 to 126 of this text in bold: the driver-info sentence
        labels.put("LBL_RIDE_BOOKED", "Quý khách đã đặt trước chuyến đi thành công. Lưu ý: "
                + "thông tin tài xế sẽ được gửi tới quý khách bằng thông báo trước giờ đón xe. Xin cảm ơn!");
        return labels;
    }

    private String generalConfig() throws JSONException {
        JSONObject config = new JSONObject();
        config.put("Action", "1");
        config.put("isAppUpdate", "false");
        config.put("message_update", "");
        config.put("FACEBOOK_APP_ID", "");
        config.put("LINK_FORGET_PASS_PAGE_PASSENGER", "");
        config.put("GOOGLE_SENDER_ID", "");
        config.put("MOBILE_VERIFICATION_ENABLE", "Yes");
        config.put("LIST_CURRENCY", new JSONArray().put(new JSONObject().put("vName", "VND")).toString());
        config.put("REFERRAL_SCHEME_ENABLE", "Yes");
        config.put("SITE_TYPE", "Live");
        config.put("LanguageLabels", labels().toString());
        config.put("LIST_LANGUAGES", new JSONArray().put(new JSONObject().put("vCode", "vi").put("vTitle", "Tiếng Việt")).toString());
        config.put("DefaultLanguageValues", new JSONObject().put("vCode", "vi").put("vTitle", "Tiếng Việt")
                .put("eType", "ltr").put("vGMapLangCode", "vi").toString());
        config.put("DefaultCurrencyValues", new JSONObject().put("vName", "VND").toString());
        return config.toString();
    }

    private String detail(Map<String, String> form) throws JSONException {
        JSONObject user = usersById.get(form.getOrDefault("iUserId", ""));
        if (user == null) {
            return reply(false, "SESSION_OUT");
        }
        JSONObject detail = new JSONObject(reply(true, user));
        detail.put("isAppUpdate", "false");
        detail.put("LanguageLabels", labels().toString());
        return detail.toString();
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("\\+?[0-9]{9,12}");
    }

    private String verification(Map<String, String> form) throws JSONException {
        String phone = form.getOrDefault("mobileNo", "");
        String type = form.getOrDefault("reqType", "");
        JSONObject result = new JSONObject();
        if (!validPhone(phone)) {
            return result.put("status", "0").put("message", "LBL_INVALID_MOBILE_NO").toString();
        }
        switch (type) {
            case "SEND_SMS":
                smsCodes.put(phone, String.format("%04d", random.nextInt(10_000)));
                return result.put("status", "1").put("useFAK", otpChannel).put("message", "LBL_VERIFICATION_CODE_SENT").toString();
            case "VERIFY":
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(form.get("code"))) {
                    return result.put("status", "0").put("message", "LBL_VERIFICATION_CODE_INVALID").toString();
                }
                smsCodes.remove(phone);
                return result.put("status", "1").put("token", issueToken(phone)).put("message", "").toString();
            case "VERIFY_FAK":
                return result.put("status", "1").put("token", issueToken(phone)).put("message", "").toString();
            default:
                return result.put("status", "0").put("message", "LBL_TRY_AGAIN_TXT").toString();
        }
    }

    private String issueToken(String phone) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(phone, token.toString());
        return token.toString();
    }

    private String checkPhoneNumber(Map<String, String> form) throws JSONException {
        String id = userIdByPhone.get(form.getOrDefault("vPhone", ""));
        return id == null ? reply(false, "DO_REGISTER") : reply(true, usersById.get(id));
    }

    private String loginWithPhoneNumber(Map<String, String> form) throws JSONException {
        String phone = form.getOrDefault("vPhone", "");
        if (!validPhone(phone) || !tokens.containsKey(phone)) {
            return reply(false, "LBL_TRY_AGAIN_TXT");
        }
        String id = userIdByPhone.get(phone);
        if (id == null) {
            if (form.getOrDefault("vName", "").trim().isEmpty()) {
                return reply(false, "DO_REGISTER");
            }
            id = addUser(phone, form.get("vName"), form.getOrDefault("vLastName", ""), form.getOrDefault("vEmail", ""));
            // the user who invited the new one, by the referral code sent
            for (JSONObject referrer : usersById.values()) {
                if (referrer.getString("vRefCode").equalsIgnoreCase(form.getOrDefault("vInviteCode", "").trim())) {
                    usersById.get(id).put("iRefUserId", referrer.getString("iUserId"));
                }
            }
        }
        return reply(true, usersById.get(id));
    }

    /** The user's name and e-mail change; the answer is the whole profile. */
    private String updateProfile(Map<String, String> form) throws JSONException {
        JSONObject user = usersById.get(form.getOrDefault("iMemberId", ""));
        if (user == null) {
            return reply(false, "SESSION_OUT");
        }
        String email = form.getOrDefault("vEmail", "").trim();
        if (form.getOrDefault("vName", "").trim().isEmpty()) {
            return reply(false, "LBL_FEILD_REQUIRD_ERROR_TXT");
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return reply(false, "LBL_FEILD_EMAIL_ERROR_TXT");
        }
        user.put("vName", form.get("vName").trim()).put("vLastName", form.getOrDefault("vLastName", "").trim()).put("vEmail", email);
        return reply(true, user);
    }

    private String checkPopup(Map<String, String> form) throws JSONException {
        String html = popups.remove(form.getOrDefault("iUserId", ""));
        return html == null ? reply(false, "") : reply(true, html);
    }

    private String contactQuery(Map<String, String> form) throws JSONException {
        String message = form.getOrDefault("message", "");
        if (message.trim().isEmpty() || !usersById.containsKey(form.getOrDefault("UserId", ""))) {
            return reply(false, "LBL_TRY_AGAIN_TXT");
        }
        Map<String, String> query = new HashMap<>();
        query.put("UserId", form.get("UserId"));
        query.put("subject", form.getOrDefault("subject", ""));
        query.put("message", message);
        contactQueries.add(query);
        return reply(true, "LBL_SENT_CONTACT_QUERY_SUCCESS_TXT");
    }
}
