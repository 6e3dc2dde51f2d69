package com.common;

/**
 * Keys and action names shared by the app. Names that stand for the same key (one per naming
 * dialect of the code) hold the same value.
 */
public class AppConstants {

    // ---- user type sent with every request ----
    public static final String USER_TYPE = "Passenger";
    public static final String userType = USER_TYPE;
    public static final String APP_TYPE = USER_TYPE;
    public static final String appType = USER_TYPE;

    // ---- response keys ----
    /** The status flag of a server response ("true" / "false"). */
    public static final String ACTION_KEY = "Action";
    public static final String STATUS_KEY = ACTION_KEY;
    public static final String SUCCESS_KEY = ACTION_KEY;
    public static final String RESPONSE_ACTION = ACTION_KEY;
    public static final String KEY_IS_SUCCESS = ACTION_KEY;
    public static final String RESPONSE_STATUS_KEY = ACTION_KEY;
    public static final String KEY_ACTION = ACTION_KEY;
    public static final String successKey = ACTION_KEY;

    /** The payload / message of a server response. */
    public static final String MESSAGE_KEY = "message";
    public static final String KEY_MESSAGE = MESSAGE_KEY;
    public static final String RESPONSE_MESSAGE = MESSAGE_KEY;
    public static final String RESPONSE_MESSAGE_KEY = MESSAGE_KEY;
    public static final String DATA_KEY = MESSAGE_KEY;
    public static final String KEY_DATA = MESSAGE_KEY;
    public static final String RESPONSE_DATA_KEY = MESSAGE_KEY;
    public static final String RESPONSE_KEY = MESSAGE_KEY;
    public static final String detailMessageKey = MESSAGE_KEY;

    public static final String KEY_TITLE = "title";

    /** Messages of a failed request that end the session (the FCM/GCM token is no longer valid). */
    public static final String GCM_FAILED_KEY = "GCM_FAILED";
    public static final String SESSION_EXPIRED_MESSAGE = GCM_FAILED_KEY;
    public static final String FCM_FAILED_KEY = "FCM_FAILED";
    public static final String ACCOUNT_BLOCKED_MESSAGE = FCM_FAILED_KEY;

    // ---- broadcast actions and extras ----
    /** Pushed realtime messages (driver location, trip status) forwarded to the ride screens. */
    public static final String ACTION_FCM_MESSAGE = "com.torrovik.user.ACTION_FCM_MESSAGE";
    public static final String BROADCAST_FCM_ACTION = ACTION_FCM_MESSAGE;
    public static final String FCM_ACTION = ACTION_FCM_MESSAGE;
    public static final String ACTION_PUSH_MESSAGE = ACTION_FCM_MESSAGE;
    public static final String BROADCAST_LOCATION_UPDATE = ACTION_FCM_MESSAGE;
    public static final String LOCATION_UPDATE_ACTION = ACTION_FCM_MESSAGE;

    /** The JSON pushes (trip statuses, chat) that the push services hand to the ride screens. */
    public static final String BROADCAST_GCM_ACTION = "com.torrovik.user.ACTION_GCM_MESSAGE";
    public static final String GCM_ACTION = BROADCAST_GCM_ACTION;
    public static final String BROADCAST_JSON_MESSAGE = BROADCAST_GCM_ACTION;
    public static final String CHAT_MESSAGE_ACTION = BROADCAST_JSON_MESSAGE;

    public static final String BROADCAST_TEXT_MESSAGE = "com.torrovik.user.ACTION_NOTIFICATION";
    public static final String NOTIFICATION_ACTION = BROADCAST_TEXT_MESSAGE;
    public static final String NOTI_BROADCAST_ACTION = BROADCAST_TEXT_MESSAGE;

    public static final String ACTION_PAYMENT_SUCCESS = "com.torrovik.user.ACTION_PAYMENT_SUCCESS";
    public static final String BROADCAST_PAYMENT_TICKET_SUCCESS = ACTION_PAYMENT_SUCCESS;
    public static final String PAYMENT_SUCCESS_ACTION = ACTION_PAYMENT_SUCCESS;

    public static final String ACTION_LOADING_SUCCESS = "com.torrovik.user.ACTION_LOADING_SUCCESS";

    public static final String EXTRA_MESSAGE = "message";
    public static final String MESSAGE_EXTRA = EXTRA_MESSAGE;

    // ---- stored preferences ----
    public static final String languageLabelsKey = "LANG_LABELS";
    /** App.configJson holds the language labels, so it is read back from the same key. */
    public static final String CONFIG_JSON_KEY = languageLabelsKey;
    public static final String languageCodeKey = "LANG_CODE";
    public static final String LANGUAGE_CODE_KEY = languageCodeKey;
    public static final String languageIsRtlKey = "LANG_IS_RTL";
    public static final String LAYOUT_DIRECTION_KEY = languageIsRtlKey;
    public static final String LAYOUT_DIRECTION_RTL = "rtl";
    public static final String defaultLanguageValueKey = "DEFAULT_LANGUAGE_VALUE";
    public static final String listLanguagesKey = "LIST_LANGUAGES";
    public static final String defaultCurrencyValueKey = "DEFAULT_CURRENCY_VALUE";
    public static final String CURRENCY_CODE_KEY = defaultCurrencyValueKey;
    public static final String listCurrencyKey = "LIST_CURRENCY";
    public static final String mapLanguageCodeKey = "GOOGLE_MAP_LANG_CODE";
    public static final String appIdKey = "APP_ID";
    public static final String facebookAppIdKey = "FACEBOOK_APP_ID";
    public static final String forgetPassLinkKey = "LINK_FORGET_PASS_PAGE_PASSENGER";
    public static final String googleSenderIdKey = "GOOGLE_SENDER_ID";
    public static final String mobileVerificationKey = "MOBILE_VERIFICATION_ENABLE";
    public static final String referralSchemeKey = "REFERRAL_SCHEME_ENABLE";
    public static final String siteTypeKey = "SITE_TYPE";
    public static final String DEVICE_ID_KEY = "DEVICE_ID";
    public static final String APP_VERSION_KEY = "APP_VERSION";

    public static final String READ_NOTI_IDS_KEY = "READ_NOTI_IDS";
    public static final String READ_IDS_KEY = READ_NOTI_IDS_KEY;
    public static final String READ_NOTIFICATION_IDS = READ_NOTI_IDS_KEY;

    /** Whether a booking needs a destination ("Strict") or not ("None"). */
    public static final String PREF_KEY_DESTINATION = "APP_DESTINATION_MODE";
    public static final String DESTINATION_MODE_KEY = PREF_KEY_DESTINATION;
    public static final String NO_DESTINATION_VALUE = "None";
    public static final String DESTINATION_MODE_REQUIRED = "Strict";

    public static final String SAVED_DATA_KEY = "SAVED_DATA";
    public static final String SCREEN_NAME = "screen_name";
}
