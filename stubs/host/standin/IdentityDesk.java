/*
 * Part of the stand-in for the app's backend server (not part of the app): the identity check
 * that opens cash on delivery. It hands out upload URLs on this server, stores the image bytes put
 * there, records each side (front, back, selfie) that verifyCod names, and marks the user verified
 * once all three are in. BackendServer hands it these calls under its lock.
 */
package standin;

import static standin.BackendServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IdentityDesk {
    /** The sides of the check, as verifyCod's typeImage names them. */
    private static final List<String> SIDES = Arrays.asList("front", "back", "selfie");

    private final BackendServer server;
    private int nextUpload = 1;
    /** Upload path to {user id, image name}, until its bytes arrive. */
    private final Map<String, String[]> pendingUploads = new HashMap<>();
    /** User id to image name ("image_verify_codfront"...) to the bytes received. */
    private final Map<String, Map<String, byte[]>> images = new HashMap<>();
    /** "user id/image name" to the URL of the image that arrived. */
    private final Map<String, String> imageUrls = new HashMap<>();
    /** User id to side to the URL of its image. */
    private final Map<String, Map<String, String>> sides = new HashMap<>();

    IdentityDesk(BackendServer server) {
        this.server = server;
    }

    /** The images the user's phone put on the server, by name. */
    public Map<String, byte[]> images(String userId) {
        synchronized (server) {
            return new LinkedHashMap<>(images.getOrDefault(userId, new HashMap<>()));
        }
    }

    String answer(String path, Map<String, String> form) throws JSONException {
        String userId = form.getOrDefault("userId", "");
        if (server.user(userId) == null) {
            return reply(false, "SESSION_OUT");
        }
        switch (path) {
            case "getUploadIdUrl":
                String upload = "upload/" + userId + "-" + nextUpload++;
                pendingUploads.put(upload, new String[]{userId, form.getOrDefault("vImageName", "")});
                return new JSONObject(reply(true, "")).put("url_upload", "http://127.0.0.1:" + BackendServer.PORT + "/" + upload)
                        .put("url_image", "http://127.0.0.1:" + BackendServer.PORT + "/" + upload + ".jpg").toString();
            case "verifyCod":
                return verify(userId, form.getOrDefault("typeImage", ""), form.getOrDefault("vImageName", ""));
            case "imageVerify":
                JSONArray data = new JSONArray();
                for (Map.Entry<String, String> side : sides.getOrDefault(userId, new HashMap<>()).entrySet()) {
                    data.put(new JSONObject().put("iUserId", userId).put("type", side.getKey()).put("image", side.getValue()));
                }
                return new JSONObject(reply(true, "")).put("data", data).toString();
            default:
                return null;
        }
    }

    /** The bytes put on an upload URL that getUploadIdUrl handed out; false for any other path. */
    boolean upload(String path, byte[] bytes) {
        String[] pending = pendingUploads.remove(path);
        if (pending == null || bytes.length == 0) {
            return false;
        }
        images.computeIfAbsent(pending[0], id -> new LinkedHashMap<>()).put(pending[1], bytes);
        imageUrls.put(pending[0] + "/" + pending[1], "http://127.0.0.1:" + BackendServer.PORT + "/" + path + ".jpg");
        return true;
    }

    /** The side counts once its image has arrived; all three make the user verified. */
    private String verify(String userId, String side, String imageName) throws JSONException {
        String url = imageUrls.get(userId + "/" + imageName);
        if (!SIDES.contains(side) || url == null || !imageName.equals("image_verify_cod" + side)) {
            return reply(false, "LBL_TRY_AGAIN_TXT");
        }
        Map<String, String> done = sides.computeIfAbsent(userId, id -> new LinkedHashMap<>());
        done.put(side, url);
        if (done.keySet().containsAll(SIDES)) {
            server.user(userId).put("eCodVerified", "Yes");
        }
        return new JSONObject(reply(true, "")).put("imageUrl", url).toString();
    }

    /** The sides recorded so far. */
    public List<String> sides(String userId) {
        synchronized (server) {
            return new ArrayList<>(sides.getOrDefault(userId, new HashMap<>()).keySet());
        }
    }
}
