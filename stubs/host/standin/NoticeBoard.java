/*
 * Part of the stand-in for the app's backend server (not part of the app): the notifications it
 * holds for the passengers, listed a page at a time (newest first) with whether they were marked
 * read (all at once), and opened one by one with their HTML. BackendServer hands it these calls
 * under its lock.
 */
package standin;

import static standin.BackendServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeBoard {
    private final BackendServer server;
    private final List<JSONObject> notices = new ArrayList<>();

    NoticeBoard(BackendServer server) {
        this.server = server;
    }

    /** A notification for every passenger: its title, its summary and its page (HTML). */
    public void add(String title, String summary, String html, String dateTime) {
        synchronized (server) {
            try {
                notices.add(0, new JSONObject().put("iPushnotificationId", String.valueOf(notices.size() + 1))
                        .put("eUserType", "Passenger").put("tMessage", title).put("tDepscription", summary)
                        .put("tContent", html).put("type", "text").put("dDateTime", dateTime).put("isRead", "false"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    String answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "getListPushNotification":
                // pages are counted from 0
                double asked = BackendServer.number(form.get("page"));
                double pageSize = BackendServer.number(form.get("page_size"));
                int page = Double.isNaN(asked) ? 0 : Math.max(0, (int) asked);
                int size = Double.isNaN(pageSize) ? BackendServer.PAGE_SIZE : Math.max(1, (int) pageSize);
                JSONArray list = new JSONArray();
                for (int i = page * size; i < Math.min(notices.size(), (page + 1) * size); i++) {
                    list.put(summaryOf(notices.get(i)));
                }
                return reply(true, list);
            case "getPushNotificationDetail":
                for (JSONObject notice : notices) {
                    if (notice.getString("iPushnotificationId").equals(form.get("iPushnotificationId"))) {
                        return reply(true, notice);
                    }
                }
                return reply(false, "LBL_NO_DATA_AVAIL");
            case "checkAllPushnotification":
                for (JSONObject notice : notices) {
                    notice.put("isRead", "true");
                }
                return reply(true, "");
            default:
                return null;
        }
    }

    /** The list shows a notification without its page. */
    private static JSONObject summaryOf(JSONObject notice) {
        JSONObject summary = BackendServer.copy(notice);
        summary.remove("tContent");
        return summary;
    }
}
