package com.zenvitor.files;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.App;
import com.bumptech.glide.Glide;
import com.common.AppConstants;
import com.common.AppUtils;
import com.event.CheckLocationPermsEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrovik.user.BaseActivity;
import com.torrovik.user.HomeActivity;
import com.torrovik.user.LauncherActivity;
import com.torrovik.user.R;
import com.ui.ErrorView;
import com.ui.GenerateAlertBox;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import util.log.Logger;

/**
 * The app's common helpers: stored values (the default SharedPreferences), language labels, JSON
 * reading, alerts, validation and the session (sign-out, restart).
 */
public class GeneralFunctions {

    /** Request code of the location permission request (LauncherActivity listens for it). */
    public static final int LOCATION_PERMISSION_REQUEST = 51;

    /**
     * clearSession removes these three keys and the app session id.
     */
    public static final String MEMBER_ID_KEY = "iMemberId";
    public static final String USER_PROFILE_KEY = "User_Profile";
    public static final String USER_TOKEN_KEY = "currentUserToken";

    /**
     * This is used with find(), so a single such character anywhere is enough.
     */
    private static final Pattern INVALID_CHARS = Pattern.compile("[<>{}\\[\\]\\\\\"|^~$*#%=;`]");
    /**
     * For example, "Anne-Marie O'Neil" passes, but "-Ann" fails because it does not start with a
     * letter.
     */
    private static final Pattern VALID_NAME = Pattern.compile("^[\\p{L}][\\p{L} .'-]*$");
    /**
     * The star also allows the empty string, so "" is valid text.
     */
    private static final Pattern VALID_TEXT = Pattern.compile("^[\\p{L}\\p{N}\\s.,\\-/()&'+:@!?_]*$");
    /**
     * "0101234567-1" fails, because the branch number must be exactly 3 digits.
     */
    private static final Pattern TAX_ID = Pattern.compile("^[0-9]{10}(-[0-9]{3})?$");

    /**
     * This is a one-entry cache keyed by the string itself. A label missing from the stored set
     * makes getLabel parse App.configJson, and the next call parses the stored set again.
     */
    private static String cachedLabelsSource = null;
    private static JSONObject cachedLabels = null;

    private final Context mContext;
    private final SharedPreferences prefs;

    public GeneralFunctions(Context context) {
        // A null context falls back to the application instance.
        this.mContext = context != null ? context : MyApp.getInstance();
        // This is the same default preferences file whichever context is given.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext.getApplicationContext() != null
                ? this.mContext.getApplicationContext() : this.mContext);
    }

    // ------------------------------------------------------------------ stored values

    public String retrieveValue(String key) {
        if (key == null) {
            return "";
        }
        // Never null: a missing key gives "".
        String value = prefs.getString(key, "");
        return value == null ? "" : value;
    }

    public void storeData(String key, String value) {
        if (key == null) {
            return;
        }
        // Null is stored as "", so retrieveValue cannot tell it from a missing key.
        prefs.edit().putString(key, value == null ? "" : value).apply();
    }

    public void removeValue(String key) {
        if (key == null) {
            return;
        }
        prefs.edit().remove(key).apply();
    }

    /** Removes what identifies the signed-in user; settings such as the language stay. */
    public void clearSession() {
        // apply() updates memory at once and writes to disk later, so this process sees the
        // sign-out immediately.
        prefs.edit()
                .remove(MEMBER_ID_KEY)
                .remove(USER_PROFILE_KEY)
                .remove(USER_TOKEN_KEY)
                .remove(AppUtils.appSessionId)
                .apply();
    }

    /** Same as clearSession (the name used where a sign-up is refused). */
    public void clearCache() {
        clearSession();
    }

    public String getMemberId() {
        return retrieveValue(MEMBER_ID_KEY);
    }

    public boolean isUserLoggedIn() {
        // Both the id and the profile are required, and whitespace alone counts as missing.
        return !getMemberId().trim().isEmpty() && !retrieveValue(USER_PROFILE_KEY).trim().isEmpty();
    }

    /** Whether the given profile has passed the COD (identity) verification. */
    public boolean isUserLoggedIn(String userProfileJson) {
        // Only "Yes", in any case, counts; an absent field gives false.
        return "Yes".equalsIgnoreCase(getJsonValue("eCodVerified", userProfileJson));
    }

    // ------------------------------------------------------------------ labels

    /**
     * The text of a language label from the stored labels (falling back to App.configJson), or
     * defaultValue when the label is missing or empty.
     */
    public String getLabel(String defaultValue, String labelKey) {
        String def = defaultValue == null ? "" : defaultValue;
        if (TextUtils.isEmpty(labelKey)) {
            return def;
        }
        String value = getJsonValue(labelKey, labels(retrieveValue(AppConstants.languageLabelsKey)));
        // A label stored as "" counts as missing and falls back.
        if (TextUtils.isEmpty(value)) {
            value = getJsonValue(labelKey, labels(App.configJson));
        }
        return TextUtils.isEmpty(value) ? def : value;
    }

    private static synchronized JSONObject labels(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        // The identity check avoids comparing long strings when the same instance is passed again.
        if (source == cachedLabelsSource || source.equals(cachedLabelsSource)) {
            return cachedLabels;
        }
        // Invalid JSON is cached as null, so the same bad source is not parsed again.
        cachedLabels = toJsonObject(source);
        cachedLabelsSource = source;
        return cachedLabels;
    }

    // ------------------------------------------------------------------ JSON

    private static JSONObject toJsonObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            // A valid top-level array, string or number also gives null.
            return value instanceof JSONObject ? (JSONObject) value : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The value under key as text; "" when the JSON or the key is missing or the value is null. */
    public static String getJsonValue(String key, String json) {
        return getJsonValue(key, toJsonObject(json));
    }

    public static String getJsonValue(String key, JSONObject obj) {
        if (obj == null || key == null) {
            return "";
        }
        Object value = obj.opt(key);
        // A JSON null gives "", not "null".
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        // Numbers come back as text: 5 gives "5", 2.50 gives "2.5". A nested object or array gives
        // its JSON text.
        return value.toString();
    }

    public static JSONArray getJsonArray(String key, String json) {
        JSONObject obj = toJsonObject(json);
        if (obj == null || key == null) {
            return null;
        }
        Object value = obj.opt(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        // An array sent as a string, such as "[1,2]", is parsed as well.
        if (value instanceof String) {
            return parseJsonArray((String) value);
        }
        return null;
    }

    public static JSONObject getJsonObject(String key, String json) {
        JSONObject obj = toJsonObject(json);
        if (obj == null || key == null) {
            return null;
        }
        Object value = obj.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return toJsonObject((String) value);
        }
        return null;
    }

    public static JSONObject getJsonObject(JSONArray arr, int index) {
        // An index out of range gives null, not an exception.
        if (arr == null || index < 0 || index >= arr.length()) {
            return null;
        }
        Object value = arr.opt(index);
        // A non-object element gives null; callers skip it.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONArray parseJsonArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            return value instanceof JSONArray ? (JSONArray) value : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean hasJsonKey(String key, String json) {
        JSONObject obj = toJsonObject(json);
        return obj != null && key != null && obj.has(key);
    }

    /** True when json[key] is true, "true" or "1" (the success flag of a response). */
    public static boolean checkDataAvail(String key, String json) {
        JSONObject obj = toJsonObject(json);
        if (obj == null || key == null) {
            return false;
        }
        Object value = obj.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null || value == JSONObject.NULL) {
            return false;
        }
        // A numeric 1 reads as "1" and passes, but 1.0 reads as "1.0" and does not.
        String text = value.toString().trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    /**
     * A field of a vehicle type of the profile: the entry of the array arrayKey whose
     * iVehicleTypeId is id. Accepts the id and the profile JSON in either position.
     */
    public String getVehicleTypeValue(String json, String arrayKey, String field, String id) {
        String profile = json;
        String typeId = id;
        // The arguments are swapped only when the first is not an object but the second is.
        if (toJsonObject(profile) == null && toJsonObject(typeId) != null) {
            profile = id;
            typeId = json;
        }
        JSONArray types = getJsonArray(arrayKey, profile);
        if (types == null || typeId == null) {
            return "";
        }
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = getJsonObject(types, i);
            // Ids are compared as text, so 5 and "5" match.
            if (type != null && typeId.equals(getJsonValue("iVehicleTypeId", type))) {
                return getJsonValue(field, type);
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ alerts and views

    /** The context a dialog can be shown in: this context when it is an Activity, else the screen in front. */
    private Context dialogContext() {
        if (mContext instanceof Activity) {
            return mContext;
        }
        // Without an activity the dialog gets the plain context, and a failure to show it is
        // caught below.
        Activity current = MyApp.getCurrentActivity();
        return current != null ? current : mContext;
    }

    /** Shows an alert with an OK button and returns it, so callers can add a listener. */
    public GenerateAlertBox showGeneralMessage(String title, String message) {
        GenerateAlertBox alertBox = new GenerateAlertBox(dialogContext());
        alertBox.setContentMessage(title, message);
        alertBox.setPositiveBtn(getLabel("OK", "LBL_BTN_OK_TXT"));
        Context context = dialogContext();
        // Nothing is shown on a finishing screen, but the box is still returned so callers can
        // attach listeners.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            try {
                alertBox.showAlertBox();
            } catch (RuntimeException e) {
                Logger.error(e, "Cannot show the alert");
            }
        }
        return alertBox;
    }

    /** The general "please try again" alert. */
    public void showError() {
        showGeneralMessage("", getLabel(mContext.getString(R.string.message_general_error), "LBL_TRY_AGAIN_TXT"));
    }

    /** Title of the alert that reports a result on the given screen: the screen's title. */
    public String getDialogContext(Activity activity) {
        // A null screen or title gives "".
        CharSequence title = activity == null ? null : activity.getTitle();
        return title == null ? "" : title.toString();
    }

    public String getErrorTitle(Activity activity) {
        Context context = activity != null ? activity : mContext;
        return getLabel(context.getString(R.string.title_error), "LBL_ERROR_TXT");
    }

    public void generateErrorView(ErrorView view, String titleLabelKey, String noInternetLabelKey) {
        if (view == null) {
            return;
        }
        view.setTitle(getLabel(mContext.getString(R.string.message_general_error), titleLabelKey));
        // The subtitle is empty when online and the no-internet label when offline.
        view.setSubtitle(NetworkUtils.isNetworkAvailable(mContext) ? "" : getLabel("", noInternetLabelKey));
        view.setRetryButtonText(getLabel(mContext.getString(R.string.retry), "LBL_RETRY_TXT"));
    }

    public View getCurrentView(Activity activity) {
        return activity == null ? null : activity.findViewById(android.R.id.content);
    }

    /** Hides the loader of the screen this helper belongs to. */
    public void hideLoading() {
        // This does nothing unless the context is a BaseActivity.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showLoading(false, null);
        }
    }

    /** Keeps the screen on while the given screen is shown. */
    public void setScreenActive(boolean active) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        if (active) {
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Loads the profile picture (profile field key; a file name under the member's upload folder or a full address). */
    public void setUserImage(ImageView imageView, String json, String key) {
        if (imageView == null) {
            return;
        }
        String image = getJsonValue(key, json);
        // "NONE" means no picture, and the view keeps what it had.
        if (TextUtils.isEmpty(image) || "NONE".equalsIgnoreCase(image)) {
            return;
        }
        String url = image;
        // A full address is loaded as is. Otherwise file "a.jpg" of member "12" becomes "<server
        // base>/webimages/upload/Passenger/12/a.jpg".
        if (!image.startsWith("http://") && !image.startsWith("https://")) {
            String base = mContext.getString(R.string.server_base_url);
            // The slash is added so a base with or without a trailing slash both work.
            if (!base.endsWith("/")) {
                base = base + "/";
            }
            // The profile's own iUserId is used first, else the signed-in member.
            String memberId = getJsonValue("iUserId", json);
            if (TextUtils.isEmpty(memberId)) {
                memberId = getMemberId();
            }
            url = base + "webimages/upload/Passenger/" + memberId + "/" + image;
        }
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /** Wraps an HTML fragment in a page that uses the layout direction of the language. */
    public String buildHtml(Context context, String body) {
        String dir = isRtlMode() ? "rtl" : "ltr";
        return "<html dir=\"" + dir + "\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<meta charset=\"UTF-8\"></head><body style=\"margin:0;padding:0;\">"
                + (body == null ? "" : body) + "</body></html>";
    }

    public void logScreen(String screenName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            // Analytics failures are logged and never reach the caller.
            FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (RuntimeException e) {
            Logger.error(e, "Cannot log the screen " + screenName);
        }
    }

    // ------------------------------------------------------------------ layout direction

    public boolean isRtlMode() {
        return AppConstants.LAYOUT_DIRECTION_RTL.equalsIgnoreCase(retrieveValue(AppConstants.languageIsRtlKey));
    }

    public void forceRtl(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public boolean shouldAdjustDialog() {
        // This is true exactly when adjustDialog should be applied.
        return isRtlMode();
    }

    public void adjustDialog(Dialog dialog) {
        // This forces right to left whatever the language, so callers check shouldAdjustDialog
        // first.
        forceRtl(dialog);
    }

    // ------------------------------------------------------------------ formatting

    /** Numbers as shown in the app's language (digits are localised for right-to-left languages). */
    public String formatAmount(String value) {
        if (value == null) {
            return "";
        }
        if (!isRtlMode()) {
            // Left-to-right languages get the text unchanged.
            return value;
        }
        String language = retrieveValue(AppConstants.languageCodeKey);
        // Each digit is formatted alone, so "1,250.5" keeps its comma and dot and only the digits
        // change.
        NumberFormat nf = NumberFormat.getInstance(TextUtils.isEmpty(language) ? Locale.getDefault() : new Locale(language));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                out.append(nf.format(c - '0'));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Re-formats a date; the input is returned unchanged when it does not match inFormat. */
    public String formatDate(String date, String inFormat, String outFormat) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            // This parses with the device locale, so month names follow the device language, and
            // SimpleDateFormat is lenient by default.
            Date parsed = new SimpleDateFormat(inFormat, Locale.getDefault()).parse(date);
            if (parsed == null) {
                return date;
            }
            return new SimpleDateFormat(outFormat, Locale.getDefault()).format(parsed);
        } catch (ParseException | IllegalArgumentException e) {
            return date;
        }
    }

    public double parseDouble(double defaultValue, String value) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Every comma is dropped: "1,250.50" gives 1250.5. Text that is not a number gives
            // defaultValue.
            return Double.parseDouble(value.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int parseInt(int defaultValue, String value) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // There is no comma handling here: "1,000" gives defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // ------------------------------------------------------------------ validation

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** Letters (any alphabet), spaces, dots, apostrophes and hyphens, starting with a letter. */
    public boolean isValidName(String name) {
        return !TextUtils.isEmpty(name) && VALID_NAME.matcher(name.trim()).matches();
    }

    /** A Vietnamese tax code: 10 digits, or 10 digits and a 3-digit branch number ("0101234567-001"). */
    public boolean isValidTaxId(String taxId) {
        return !TextUtils.isEmpty(taxId) && TAX_ID.matcher(taxId.trim()).matches();
    }

    /** True when the text holds markup or code characters such as &lt; &gt; { } [ ] " | $ *. */
    public boolean hasInvalidChars(CharSequence text) {
        return text != null && INVALID_CHARS.matcher(text).find();
    }

    /** True when the text holds anything but letters, digits, spaces and ordinary punctuation (e.g. emoji). */
    public boolean hasInvalidText(CharSequence text) {
        return text != null && !VALID_TEXT.matcher(text).matches();
    }

    /** True when an address holds spaces, non-ASCII characters or two dots in a row. */
    public boolean hasInvalidEmailChars(CharSequence email) {
        if (email == null) {
            return false;
        }
        String text = email.toString().trim();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any character above 127 counts, for example "é".
            if (c > 127 || Character.isWhitespace(c)) {
                return true;
            }
        }
        return text.contains("..");
    }

    // ------------------------------------------------------------------ permissions and device

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether location may be read. When it may not and requestIfMissing is set, the screen in
     * front is asked to request it (CheckLocationPermsEvent; without a subscriber the permission
     * is requested here, code 51).
     */
    public boolean checkLocationPermission(boolean requestIfMissing) {
        // Either fine or coarse permission is enough.
        boolean hasPermission = granted(Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!hasPermission && requestIfMissing) {
            EventBus bus = EventBus.getDefault();
            if (bus.hasSubscriberForEvent(CheckLocationPermsEvent.class)) {
                bus.post(new CheckLocationPermsEvent());
            } else {
                Context context = dialogContext();
                // Without a screen in front, nothing is requested.
                if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
                }
            }
        }
        // This is the state before any request; the outcome of a request arrives separately.
        return hasPermission;
    }

    /** Files taken by the camera may be stored and read (needs a permission only before Android 10). */
    public boolean isImageSizeCheckEnabled() {
        // From Android 10 (Q), no storage permission is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return granted(Manifest.permission.READ_EXTERNAL_STORAGE) && granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean hasCameraPermission() {
        return granted(Manifest.permission.CAMERA) && isImageSizeCheckEnabled();
    }

    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Opens the system settings page of this app (to grant a permission). */
    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mContext.getPackageName(), null));
        // Starting an activity from a non-activity context needs a new task.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    // ------------------------------------------------------------------ session

    public void logOutUser() {
        // This only clears the stored session on the device.
        clearSession();
    }

    /** Starts the app again at the launcher, closing every screen. */
    public void restartApp() {
        Intent intent = new Intent(mContext, LauncherActivity.class);
        // The task is cleared so that Back cannot return to the screens of the ended session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    /** The server ended the session: tells the user, then signs out and restarts. */
    public void handleSessionExpired() {
        // The Vietnamese text is only the fallback when the label is missing.
        GenerateAlertBox alertBox = showGeneralMessage("", getLabel(
                "Phiên đăng nhập đã hết hạn. Vui lòng đăng nhập lại.", "LBL_SESSION_TIME_OUT"));
        // The alert cannot be cancelled, so sign-out and restart always follow the button.
        alertBox.setCancelable(false);
        alertBox.setBtnClickListener(btnId -> {
            // The alert is closed before the session is cleared and the app restarts.
            alertBox.closeAlertBox();
            logOutUser();
            restartApp();
        });
    }

    /** Back to a fresh home screen, closing the screens above it. */
    public void reloadHome() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
}
