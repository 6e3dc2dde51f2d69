package com.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Small values kept across launches. Uses the same default SharedPreferences file as
 * GeneralFunctions.storeData / retrieveValue, so both see the same values.
 */
public class AppPreferences {

    /**
     * All three fields hold the same object, so callers may use whichever name they were written
     * against.
     */
    public static final AppPreferences INSTANCE = new AppPreferences();
    public static final AppPreferences Companion = INSTANCE;
    public static final AppPreferences instance = INSTANCE;

    private static final String KEY_POPUP_CHECKED = "popupChecked";
    private static final String KEY_LAUNCH_STATE = "launchState";
    private static final String KEY_PAGE_VIEWED = "pageViewed";
    private static final String KEY_USER_PROFILE = "User_Profile";

    private AppPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        // Falls back to the passed context when getApplicationContext returns null; either way the
        // default preferences file is the same one.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value is visible to getString in
        // this process at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public boolean isPopupChecked(Context context) {
        // Flags are stored as the strings "true" or "false", not as booleans; a missing key or any
        // other text reads as false.
        return "true".equals(getString(context, KEY_POPUP_CHECKED, "false"));
    }

    public void setPopupChecked(Context context, boolean checked) {
        // Written with String.valueOf so that isPopupChecked can compare the stored text with
        // "true".
        putString(context, KEY_POPUP_CHECKED, String.valueOf(checked));
    }

    /** The profile JSON stored at sign-in ("User_Profile"), "" when none. */
    public String getUserProfileJson(Context context) {
        return getString(context, KEY_USER_PROFILE, "");
    }

    /** Whether the app has passed the launcher; the launcher sets it to false when it starts. */
    public void setLaunchState(Context context, boolean launched) {
        putString(context, KEY_LAUNCH_STATE, String.valueOf(launched));
    }

    /** A key made once for this installation and kept afterwards. */
    public String getDeviceKey(Context context) {
        String key = getString(context, AppConstants.DEVICE_ID_KEY, "");
        // A stored empty string counts as no key, so a new UUID replaces it and is kept from then
        // on.
        if (key == null || key.isEmpty()) {
            key = UUID.randomUUID().toString();
            putString(context, AppConstants.DEVICE_ID_KEY, key);
        }
        return key;
    }

    public void setPageViewed(Context context, boolean viewed) {
        putString(context, KEY_PAGE_VIEWED, String.valueOf(viewed));
    }
}
