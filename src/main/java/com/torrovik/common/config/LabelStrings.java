/*
 * Holds the app's display labels, which Gson parses from the JSON string in App.configJson, with
 * one public String per key. getInstance builds and caches a single shared object, and after each
 * parse fillAliases copies some labels into extra transient fields under other names. The cached
 * object is rebuilt on every call while the configuration is null, empty or an empty JSON object.
 * Once the configuration holds more than that, the object is kept for all later calls.
 */
package com.torrovik.common.config;

import android.text.TextUtils;

import com.App;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LabelStrings {
    /**
     * True while the last parse used a null, empty or "{}" configuration, so the next getInstance
     * call parses again. Only getInstance writes it. Gson skips static fields, so neither this
     * flag nor instance is ever filled from the JSON.
     */
    private static boolean reloadNeeded = true;
    /**
     * The shared object that getInstance returns; it stays null when parsing yields nothing.
     */
    private static LabelStrings instance;

    /**
     * Synchronized so that two threads never parse at once and replace the shared object under
     * each other.
     */
    public static synchronized LabelStrings getInstance() {
        // The check covers both the first call, when instance is still null, and a configuration
        // that was empty at the last parse.
        if (instance == null || reloadNeeded) {
            // A new object replaces the old one, so callers that kept a reference to the old
            // object keep its old values. A malformed string makes Gson throw, which leaves
            // instance and reloadNeeded as they were.
            instance = new Gson().fromJson(App.configJson, LabelStrings.class);
            // fillAliases must run after parsing because it copies from the parsed fields. It is
            // skipped when Gson returns null, for example when App.configJson is null.
            if (instance != null) {
                instance.fillAliases();
            }
            // Example: with configJson "{}", the call builds an object whose fields are all null
            // and leaves the flag true. Once configJson holds {"LBL_DONE_TXT":"Done"}, the next
            // call parses again, sets done to "Done" and clears the flag. From then on, later
            // changes to configJson are not seen.
            reloadNeeded = TextUtils.isEmpty(App.configJson) || "{}".equals(App.configJson);
        }
        // May be null, in which case callers get no labels at all.
        return instance;
    }

    @SerializedName("LBL_DONE_TXT")
    public String done;

    @SerializedName("LBL_FIRST_NAME_HEADER_TXT")
    public String firstNameHeader;

    @SerializedName("LBL_LAST_NAME_HEADER_TXT")
    public String lastNameHeader;

    @SerializedName("LBL_COUNTRY_TXT")
    public String country;

    @SerializedName("LBL_MOBILE_NUMBER_HEADER_TXT")
    public String mobileNumberHeader;

    @SerializedName("LBL_SIGNUP_REFERAL_CODE")
    public String signupReferralCode;

    @SerializedName("LBL_ALREADY_HAVE_ACC")
    public String alreadyHaveAccount;

    @SerializedName("LBL_HEADER_TOPBAR_SIGN_IN_TXT")
    public String signInHeader;

    @SerializedName("LBL_BTN_NEXT_TXT")
    public String nextButton;

    @SerializedName("LBL_BTN_REGISTER_TXT")
    public String registerButton;

    @SerializedName("LBL_INVITE_CODE_HINT")
    public String inviteCodeHint;

    @SerializedName("LBL_REFERAL_SCHEME")
    public String referralScheme;

    @SerializedName("LBL_REFERAL_SCHEME_TXT")
    public String referralSchemeText;

    @SerializedName("LBL_REQUESTING_TXT")
    public String requesting;

    @SerializedName("LBL_NOTE_NO_DRIVER_REQUEST")
    public String noDriverRequestNote;

    @SerializedName("LBL_CONFIRM_REQUEST_CANCEL_TXT")
    public String confirmRequestCancel;

    @SerializedName("LBL_BTN_TRIP_CANCEL_CONFIRM_TXT")
    public String tripCancelConfirmButton;

    @SerializedName("LBL_CANCELING_TXT")
    public String canceling;

    @SerializedName("LBL_GOOGLE_ANDROID_SERVER_KEY1")
    public String googleAndroidServerKey;

    @SerializedName("LBL_REQUEST_NOW")
    public String requestNow;

    @SerializedName("LBL_CALL_TXT")
    public String call;

    @SerializedName("LBL_BTN_CANCEL_TRIP_TXT")
    public String cancelTripButton;

    @SerializedName("LBL_CASH_TXT")
    public String cash;

    @SerializedName("LBL_DRIVER_ARRIVED_TXT")
    public String driverArrived;

    @SerializedName("LBL_ENTER_REASON")
    public String enterReason;

    @SerializedName("LBL_MESSAGE_TXT")
    public String message;

    @SerializedName("LBL_OTHER")
    public String other;

    @SerializedName("LBL_BOOKING")
    public String booking;

    @SerializedName("LBL_CANCEL_BOOKING")
    public String cancelBooking;

    @SerializedName("LBL_BOOKING_CANCEL_REASON")
    public String bookingCancelReason;

    /**
     * This key mixes upper and lower case, and matching is case-sensitive, so the JSON must spell
     * it LBL_Status exactly as written.
     */
    @SerializedName("LBL_Status")
    public String status;

    @SerializedName("LBL_PICK_UP_LOCATION")
    public String pickUpLocation;

    @SerializedName("LBL_DELIVERY_CONFIRMATION_CODE_TXT")
    public String deliveryConfirmationCode;

    @SerializedName("LBL_SEND_STATUS_CONTENT_TXT")
    public String sendStatusContent;

    /**
     * fillAliases also copies this value into cancelTripMessage and cancelDialogTitle.
     */
    @SerializedName("LBL_TRIP_CANCEL_TXT")
    public String tripCancel;

    /**
     * fillAliases also copies this value into confirmCancelText and cancelDialogNegative.
     */
    @SerializedName("LBL_CANCEL_TRIP_NOW")
    public String cancelTripNow;

    /**
     * fillAliases also copies this value into dismissText and cancelDialogPositive.
     */
    @SerializedName("LBL_CONTINUE_TRIP_TXT")
    public String continueTrip;

    @SerializedName("LBL_EN_ROUTE_TXT")
    public String enRoute;

    @SerializedName("LBL_ADD_DESTINATION_BTN_TXT")
    public String addDestinationButton;

    @SerializedName("LBL_DRIVER_ARRIVED_NOTIFICATION")
    public String driverArrivedNotification;

    @SerializedName("LBL_ARRIVING_TXT")
    public String arriving;

    @SerializedName("LBL_MIN_SMALL_TXT")
    public String minuteShort;

    @SerializedName("LBL_EDIT_PROFILE_TXT")
    public String editProfile;

    @SerializedName("LBL_LANGUAGE_TXT")
    public String language;

    @SerializedName("LBL_CURRENCY_TXT")
    public String currency;

    @SerializedName("LBL_BTN_PROFILE_UPDATE_PAGE_TXT")
    public String profileUpdateButton;

    @SerializedName("LBL_SELECT_CURRENCY")
    public String selectCurrency;

    @SerializedName("LBL_SELECT_LANGUAGE_HINT_TXT")
    public String selectLanguageHint;

    @SerializedName("LBL_PAST")
    public String past;

    @SerializedName("LBL_UPCOMING")
    public String upcoming;

    @SerializedName("LBL_DEST_LOCATION")
    public String destLocation;

    @SerializedName("LBL_FINISHED_TXT")
    public String finished;

    @SerializedName("LBL_INVITE_FRIEND_TXT")
    public String inviteFriend;

    @SerializedName("LBL_NO_SERVICE_AVAILABLE_TXT")
    public String noServiceAvailable;

    @SerializedName("LBL_PRMO_TXT")
    public String promo;

    @SerializedName("LBL_PROMO_APPLIED")
    public String promoApplied;

    @SerializedName("LBL_PROMO_INVALIED")
    public String promoInvalid;

    @SerializedName("LBL_PROMO_USED")
    public String promoUsed;

    @SerializedName("LBL_REASON")
    public String reason;

    /**
     * fillAliases also copies this value into cancelFailedMessage and cancelTripFailed.
     */
    @SerializedName("LBL_REQUEST_FAILED_PROCESS")
    public String requestFailed;

    @SerializedName("LBL_SHARE_BTN_TXT")
    public String shareButton;

    @SerializedName("LBL_SLIDE_UP_DETAIL")
    public String slideUpDetail;

    @SerializedName("LBL_STATE_NOT_ALLOW")
    public String stateNotAllowed;

    @SerializedName("LBL_UPDATE_PLAY_SERVICE_NOTE")
    public String playServiceUpdateNote;

    @SerializedName("LBL_GOOGLE_SERVER_KEY_PLACE")
    public String googleServerKeyPlace;

    @SerializedName("LBL_BTN_SEND_TXT")
    public String sendButton;

    @SerializedName("LBL_ADD_CARD")
    public String addCard;

    @SerializedName("LBL_CHANGE_CARD")
    public String changeCard;

    @SerializedName("LBL_CARD_NUMBER_HEADER_TXT")
    public String cardNumberHeader;

    @SerializedName("LBL_CARD_NUMBER_HINT_TXT")
    public String cardNumberHint;

    @SerializedName("LBL_CVV_HEADER_TXT")
    public String cvvHeader;

    @SerializedName("LBL_CVV_HINT_TXT")
    public String cvvHint;

    @SerializedName("LBL_EXP_MONTH_HINT_TXT")
    public String expMonthHint;

    @SerializedName("LBL_EXP_YEAR_HINT_TXT")
    public String expYearHint;

    @SerializedName("LBL_INVALID")
    public String invalid;

    @SerializedName("LBL_ASSIGNED")
    public String assigned;

    @SerializedName("LBL_CANCELLED")
    public String cancelled;

    @SerializedName("LBL_PENDING")
    public String pending;

    @SerializedName("LBL_CANCELLED_BY_DRIVER")
    public String cancelledByDriver;

    @SerializedName("LBL_OR")
    public String or;

    @SerializedName("LBL_NO_CARD_AVAIL_HEADER_NOTE")
    public String noCardAvailHeaderNote;

    @SerializedName("LBL_NOTES")
    public String notes;

    @SerializedName("LBL_DEMO_CARD_DESC")
    public String demoCardDesc;

    @SerializedName("LBL_DIS_ALLOW_EDIT_CARD")
    public String disallowEditCard;

    @SerializedName("LBL_TRIP_NO")
    public String tripNo;

    @SerializedName("LBL_BALANCE_TYPE")
    public String balanceType;

    @SerializedName("LBL_DESCRIPTION")
    public String description;

    @SerializedName("LBL_AMOUNT")
    public String amount;

    @SerializedName("LBL_USER_BALANCE")
    public String userBalance;

    @SerializedName("LBL_NOTIFY_RESTART_APP_TO_CHANGE")
    public String restartAppToChange;

    @SerializedName("LBL_SESSION_TIME_OUT")
    public String sessionTimeout;

    @SerializedName("LBL_VERIFY_MOBILE_CONFIRM_MSG")
    public String verifyMobileConfirm;

    @SerializedName("LBL_LESS_TXT")
    public String less;

    @SerializedName("LBL_VIEW_MORE_TXT")
    public String viewMore;

    @SerializedName("LBL_SEND_REQ")
    public String sendRequest;

    @SerializedName("LBL_MORE_INFO")
    public String moreInfo;

    @SerializedName("LBL_AWAY")
    public String away;

    @SerializedName("LBL_KM_DISTANCE_TXT")
    public String kmDistance;

    @SerializedName("LBL_ACC_SUB_INFO")
    public String accountSubInfo;

    @SerializedName("LBL_ARRIVED_DIALOG_BTN_CONTINUE_TXT")
    public String arrivedDialogContinue;

    @SerializedName("LBL_ADD_RECIPIENT_TXT")
    public String addRecipient;

    /**
     * fillAliases copies this value into promotionNote.
     */
    @SerializedName("LBL_WALLET_PROMO_NOTE")
    public String walletPromoNote;

    @SerializedName("LBL_DETAILS")
    public String details;

    @SerializedName("LBL_INVITE_FRIEND_SHARE_TXT")
    public String inviteFriendShare;

    /**
     * The only key here without the LBL_ prefix; it is matched exactly as written.
     */
    @SerializedName("SHARE_CONTENT")
    public String shareContent;

    @SerializedName("LBL_SOURCE_CONFIRM_HEADER_TXT")
    public String sourceConfirmHeader;

    @SerializedName("LBL_PROFILE_TITLE_TXT")
    public String profileTitle;

    @SerializedName("LBL_ADD_HOME_PLACE_TXT")
    public String addHomePlace;

    @SerializedName("LBL_ADD_WORK_PLACE_TXT")
    public String addWorkPlace;

    @SerializedName("LBL_HOME_PLACE")
    public String homePlace;

    @SerializedName("LBL_WORK_PLACE")
    public String workPlace;

    @SerializedName("LBL_PLACES_HEADER_TXT")
    public String placesHeader;

    @SerializedName("LBL_CONFIRM_BOOKING")
    public String confirmBooking;

    @SerializedName("LBL_BTN_REQUEST_PICKUP_TXT")
    public String requestPickupButton;

    @SerializedName("LBL_PAY_BY_CASH_TXT")
    public String payByCash;

    @SerializedName("LBL_FARE_ESTIMATE_TXT")
    public String fareEstimate;

    @SerializedName("LBL_CARD")
    public String card;

    @SerializedName("LBL_PROMO_CODE_ENTER_TITLE")
    public String promoCodeEnterTitle;

    @SerializedName("LBL_PROMO_REMOVED")
    public String promoRemoved;

    @SerializedName("LBL_ENTER_PROMO")
    public String enterPromo;

    @SerializedName("LBL_SKIP_TXT")
    public String skip;

    @SerializedName("LBL_TITLE_PAYMENT_ALERT")
    public String paymentAlertTitle;

    @SerializedName("LBL_CHANGE")
    public String change;

    @SerializedName("LBL_SELECTING_LOCATION_TXT")
    public String selectingLocation;

    @SerializedName("LBL_ADD_DEST_MSG_DELIVER_ITEM")
    public String addDestMsgDeliverItem;

    @SerializedName("LBL_CARD_PAYMENT_DETAILS")
    public String cardPaymentDetails;

    @SerializedName("LBL_CARD_INFO_SECURE_NOTE")
    public String cardInfoSecureNote;

    @SerializedName("LBL_NO_CARD_AVAIL_NOTE")
    public String noCardAvailNote;

    @SerializedName("LBL_TRY_AGAIN_TXT")
    public String tryAgain;

    @SerializedName("LBL_NO_INTERNET_TXT")
    public String noInternet;

    @SerializedName("LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER")
    public String contactUsNotActivePassenger;

    @SerializedName("LBL_ACC_DELETE_TXT")
    public String accountDelete;

    @SerializedName("LBL_ENABLE_GPS")
    public String enableGps;

    /**
     * fillAliases copies this value into both okButtonText and okText.
     */
    @SerializedName("LBL_BTN_OK_TXT")
    public String okButton;

    @SerializedName("LBL_CANCEL_TXT")
    public String cancel;

    @SerializedName("LBL_ALLOW_PERMISSIONS_APP")
    public String allowPermissionsApp;

    @SerializedName("LBL_UPDATE")
    public String update;

    @SerializedName("LBL_RETRY_TXT")
    public String retry;

    @SerializedName("LBL_NEW_UPDATE_AVAIL")
    public String newUpdateAvailable;

    @SerializedName("LBL_PHONE_EMAIL")
    public String phoneEmail;

    @SerializedName("LBL_PASSWORD_LBL_TXT")
    public String password;

    @SerializedName("LBL_FORGET_PASS_TXT")
    public String forgetPassword;

    @SerializedName("LBL_LOGIN")
    public String login;

    @SerializedName("LBL_FEILD_REQUIRD_ERROR_TXT")
    public String fieldRequiredError;

    @SerializedName("LBL_FEILD_EMAIL_ERROR_TXT")
    public String fieldEmailError;

    @SerializedName("LBL_ERROR_NO_SPACE_IN_PASS")
    public String passwordNoSpaceError;

    @SerializedName("LBL_ERROR_PASS_LENGTH_PREFIX")
    public String passwordLengthPrefix;

    @SerializedName("LBL_ERROR_PASS_LENGTH_SUFFIX")
    public String passwordLengthSuffix;

    @SerializedName("LBL_LOADING_TXT")
    public String loading;

    @SerializedName("LBL_FIILL_NAME_EMAIL_TXT")
    public String fillNameEmail;

    @SerializedName("LBL_SIGNUP_SIGNUP")
    public String signup;

    @SerializedName("LBL_EMAIL_LBL_TXT")
    public String email;

    @SerializedName("LBL_HEADER_TITLE")
    public String headerTitle;

    @SerializedName("LBL_BACK")
    public String backButtonText;

    @SerializedName("LBL_PROMO_EXPIRED")
    public String promoExpired;

    /*
     * Other names used by some screens for labels declared above. They are not read from the JSON
     * (a key may be bound to one field only); fillAliases copies them after parsing.
     */
    public transient String promotionNote;
    /**
     * Each alias holds the same String reference that its source field had at the last parse.
     * Assigning a new value to the source field afterwards does not update the alias.
     */
    public transient String okButtonText;
    public transient String okText;
    public transient String cancelTripMessage;
    public transient String confirmCancelText;
    public transient String dismissText;
    public transient String cancelDialogTitle;
    public transient String cancelDialogNegative;
    public transient String cancelDialogPositive;
    public transient String cancelFailedMessage;
    /**
     * Being transient, these fields are also left out if the object is ever written back to JSON
     * with Gson, and they hold values only after fillAliases has run.
     */
    public transient String cancelTripFailed;

    /**
     * Called only from getInstance, on a freshly parsed object. Example: if LBL_BTN_OK_TXT is
     * "OK", then okButton, okButtonText and okText all read "OK"; if the key is absent, all three
     * stay null.
     */
    private void fillAliases() {
        promotionNote = walletPromoNote;
        okButtonText = okButton;
        okText = okButton;
        // cancelling a trip or a booking asks with the same texts
        cancelTripMessage = tripCancel;
        confirmCancelText = cancelTripNow;
        dismissText = continueTrip;
        cancelDialogTitle = tripCancel;
        cancelDialogNegative = cancelTripNow;
        cancelDialogPositive = continueTrip;
        cancelFailedMessage = requestFailed;
        cancelTripFailed = requestFailed;
    }
}
