/*
 * Part of the stand-in for the app's backend server (not part of the app): the passengers' wallets.
 * It holds each user's transactions of the main and the promotion wallet (newest first) beside
 * their balances in the user's profile, lists them a page at a time, gives the MoMo merchant settings (their web address on this server), credits
 * a MoMo top-up once for each token the MoMo app handed the phone, opens card top-ups as orders
 * with a checkout address on this server, and shows the wallet's terms. BackendServer hands it these calls under its lock.
 */
package standin;

import static standin.BackendServer.reply;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WalletDesk {
    /** The smallest top-up, in đồng. */
    static final int MIN_TOP_UP = 10000;
    /** The static page of the wallet's terms. */
    static final String TERMS_PAGE_ID = "4";

    private final BackendServer server;
    private final Map<String, List<JSONObject>> transactions = new HashMap<>();
    /** The promotion wallet's transactions (points earned and spent), newest first. */
    private final Map<String, List<JSONObject>> promoTransactions = new HashMap<>();
    private final Set<String> usedMomoTokens = new HashSet<>();
    /** The card top-ups opened: order code to {user id, amount}. */
    private final Map<String, String[]> cardOrders = new HashMap<>();

    WalletDesk(BackendServer server) {
        this.server = server;
    }

    /** Adds the amount (negative for a payment) to the user's main wallet, with its line. */
    public void addTransaction(String userId, double amount, String description) {
        record(transactions, "total_user_available_balance", userId, amount, description);
    }

    /** Adds the amount (negative when spent) to the user's promotion wallet, with its line. */
    public void addPromoTransaction(String userId, double amount, String description) {
        record(promoTransactions, "user_available_fPromotion_wallet", userId, amount, description);
    }

    private void record(Map<String, List<JSONObject>> ledger, String balanceKey, String userId, double amount, String description) {
        synchronized (server) {
            try {
                JSONObject user = server.user(userId);
                double balance = BackendServer.number(user.optString(balanceKey)) + amount;
                user.put(balanceKey, String.valueOf((long) balance));
                ledger.computeIfAbsent(userId, id -> new ArrayList<>()).add(0, new JSONObject()
                        .put("iBalance", String.valueOf((long) Math.abs(amount)))
                        .put("eType", amount < 0 ? "Debit" : "Credit").put("tDescription", description)
                        .put("dDateOrig", BackendServer.now()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The card top-ups opened, by order code: {user id, amount}. */
    public Map<String, String[]> cardOrders() {
        synchronized (server) {
            return new HashMap<>(cardOrders);
        }
    }

    String answer(String path, Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("iMemberId", form.getOrDefault("iUserId", ""));
        JSONObject user = server.user(userId);
        if ("getInfoMomo".equals(path)) {
            return momoSettings();
        }
        if (user == null) {
            return reply(false, "SESSION_OUT");
        }
        double amount = BackendServer.number(form.getOrDefault("Amount", form.get("fAmount")));
        switch (path) {
            case "getTransactionHistory":
                return history(transactions, userId, form)
                        .put("user_available_main_wallet", user.optString("total_user_available_balance", "0"))
                        .put("user_available_fPromotion_wallet", user.optString("user_available_fPromotion_wallet", "0")).toString();
            case "getPromoTransactionHistory":
                return history(promoTransactions, userId, form)
                        .put("user_available_balance", user.optString("user_available_fPromotion_wallet", "0")).toString();
            case "sendRequestToMomo":
                // the token stands for a payment that the MoMo app made; each pays once
                String token = form.getOrDefault("tokendata", "");
                if (token.isEmpty() || !usedMomoTokens.add(token) || !(amount >= MIN_TOP_UP)) {
                    return reply(false, "Giao dịch MoMo không hợp lệ.");
                }
                addTransaction(userId, amount, "Nạp tiền qua MoMo " + form.getOrDefault("phonenumber", ""));
                return reply(true, "Nạp tiền thành công " + (long) amount + " đ.");
            case "staticPage":
                return new JSONObject(reply(true, "")).put("page_title", "Điều khoản sử dụng ví")
                        .put("page_desc", "<p>Số tiền nạp tối thiểu là " + MIN_TOP_UP + " đ.</p>").toString();
            case "GetURLNL":
                if (!(amount >= MIN_TOP_UP)) {
                    return reply(false, "LBL_ADD_CORRECT_DETAIL_TXT");
                }
                String order = "NL" + (cardOrders.size() + 1);
                cardOrders.put(order, new String[]{userId, String.valueOf((long) amount)});
                String site = "http://127.0.0.1:" + BackendServer.PORT + "/nganluong/";
                return new JSONObject(reply(true, "")).put("MemberBalance", user.optString("total_user_available_balance", "0"))
                        .put("url", site + "checkout?order_code=" + order + "&total_amount=" + (long) amount
                                + "&return_url=" + URLEncoder.encode(site + "return?order_code=" + order, StandardCharsets.UTF_8)).toString();
            default:
                return null;
        }
    }

    /**
     * The asked page of the user's lines in the ledger: all of them, or only the "Credit" or the
     * "Debit" ones when ListType names that type.
     */
    private static JSONObject history(Map<String, List<JSONObject>> ledger, String userId, Map<String, String> form) throws JSONException {
        String type = form.getOrDefault("ListType", "All");
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject line : ledger.getOrDefault(userId, new ArrayList<>())) {
            if ("All".equalsIgnoreCase(type) || line.getString("eType").equalsIgnoreCase(type)) {
                lines.add(line);
            }
        }
        return new JSONObject(BackendServer.page(lines, form.get("page"), BackendServer::copy, "LBL_NO_TRANSACTION_AVAIL"));
    }

    /** The merchant settings of MoMo payments; the web SDK's address is on this server. */
    private static String momoSettings() throws JSONException {
        return new JSONObject(reply(true, "")).put("merchantName", "Torrovik").put("merchantCode", "TORROVIK")
                .put("merchantNameLabel", "Nhà cung cấp").put("description", "Nạp tiền vào ví")
                .put("MOMO_WEB_SDK_DEV", "http://127.0.0.1:" + BackendServer.PORT + "/momo/payment/request")
                .put("fee", "0").put("minAmount", String.valueOf(MIN_TOP_UP)).put("environment", "1").put("momo", "1").toString();
    }
}
