/*
 * Gates app startup. On creation it checks Google Play services, location permission, network and
 * location services in that order, and the first failing check shows the one shared alert dialog.
 * The dialog's button handler then retries the checks, opens settings or a store page, or finishes
 * the activity. When every check passes, routeNextScreen either fetches the general config and
 * opens EntryActivity, or runs an auto-login that gets an FCM token and then the member detail.
 * Both requests parse on a computation thread and act on the main thread, and their subscriptions
 * go into the inherited disposables. The fields alertType, startTime and detailsRespJson carry
 * state between those requests, the dialog and handleBtnClick.
 */
package com.torrovik.user;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.App;
import com.common.AppConstants;
import com.common.AppUtils;
import com.common.AppPreferences;
import com.event.CheckLocationPermsEvent;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MessageDialog;
import com.zenvitor.files.NetworkUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.model.response.GeneralConfigResponse;
import com.model.response.GetDetailResponse;
import com.ui.GenerateAlertBox;
import com.ui.widgets.ellipsis.EllipsisProgress;

import util.log.Logger;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class is its own click callback for the shared dialog, so every button press on that dialog
 * arrives in handleBtnClick.
 */
public class LauncherActivity extends BaseActivity implements GenerateAlertBox.HandleAlertBtnClick {

    private GeneralFunctions generalFunctions;
    private ActivityLauncher activityLauncher;
    private EllipsisProgress progressBar;
    /**
     * The single dialog reused by every show*Alert method. Each of them closes it, rewrites its
     * text and buttons and shows it again, so only one of these alerts is visible at a time.
     */
    private GenerateAlertBox currentCustomDialog;
    /**
     * Names the alert now in the shared dialog, and handleBtnClick branches on it. A new alert
     * type needs a value here and a branch there. While it is still empty, a negative press
     * finishes the activity and any other press falls into the plain retry branch.
     */
    private String alertType = "";
    /**
     * Milliseconds at which autoLogin began, or 0. Failure paths reset it to 0, which makes any
     * later elapsed-time comparison exceed two seconds, so no delay is applied.
     */
    private long startTime = 0;
    /**
     * Raw body of the last non-empty detail response. It is written on the computation thread
     * inside the map step and read later on the main thread by the APP_UPDATE button path and
     * showUpdateMessage.
     */
    private String detailsRespJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);

        progressBar = findViewById(R.id.loading_indicator);
        activityLauncher = new ActivityLauncher(this);

        // The launch state is written as false on every creation, before any check or request
        // runs.
        AppPreferences.INSTANCE.setLaunchState(this, false);

        generalFunctions = new GeneralFunctions(this);

        // The "isInLauncher" flag reads "true" from here until onDestroy writes "false".
        generalFunctions.storeData("isInLauncher", "true");

        // The dialog is built and wired before checkRequirements runs, because that call may show
        // it at once.
        currentCustomDialog = new GenerateAlertBox(this);
        currentCustomDialog.setBtnClickListener(this);
        configureAlertButtons();
        currentCustomDialog.setCancelable(false);

        // Only this first pass and one branch of the NO_PERMISSION handler pass true; every other
        // retry passes false to checkLocationPermission.
        checkRequirements(true);

        // The dynamic link lookup runs alongside the checks and never affects routing; it can only
        // store a referral code.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String referralCode = "";
                                        // Example: a link ending in "?referral_code=AB12" splits
                                        // into two parts, and "AB12" is stored. Any text after the
                                        // marker, including further parameters, stays in the code.
                                        // A link without the marker gives one part, and nothing is
                                        // stored.
                                        String[] splits = deepLink.toString().split("referral_code=");
                                        if (splits.length > 1) {
                                            referralCode = splits[1];
                                            if (TextUtils.isEmpty(referralCode) == false) {
                                                // Overwrites any earlier unused referral code.
                                                AppPreferences.INSTANCE.putString(LauncherActivity.this, "unusedReferralCode", referralCode);
                                            }
                                        }
                                    }
                                });

                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }

    /**
     * Sets the default Retry/Cancel pair. The ERROR and NO_INTERNET alerts call it before setting
     * their text, while the other alerts set their own pair.
     */
    public void configureAlertButtons() {
        currentCustomDialog.resetButtons();
        currentCustomDialog.setPositiveBtn(getString(R.string.retry));
        currentCustomDialog.setNegativeBtn(getString(R.string.cancel));
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing its alert. Routing
     * happens only when all checks pass. For example, with no network and no location permission,
     * the permission alert shows, and the network alert appears only on a later pass.
     */
    public void checkRequirements(boolean checkForPermission) {
        int playServiceAvailableStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // An outdated Play services version and any other non-success status both lead to the same
        // NO_PLAY_SERVICE alert and message.
        if (playServiceAvailableStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            showPlayServicesAlert(getString(R.string.message_require_update_google_play_service));
        } else if (playServiceAvailableStatus != ConnectionResult.SUCCESS) {
            showPlayServicesAlert(getString(R.string.message_require_update_google_play_service));
        } else if (!generalFunctions.checkLocationPermission(checkForPermission)) {
            showLocationPermissionAlert();
        } else if (!NetworkUtils.isNetworkAvailable(getApplication())) {
            showNoInternetAlert();
        } else if (!generalFunctions.isLocationEnabled()) {
            showGpsDisabledAlert();
        } else {
            routeNextScreen();
        }
    }

    /**
     * Shows the loading indicator, then picks the flow. A user who is not logged in, or is logged
     * in without a stored "currentUserToken", gets the general config fetch; everyone else gets
     * auto-login.
     */
    public void routeNextScreen() {
        showProgress();
        if (generalFunctions.isUserLoggedIn() == false) {
            fetchGeneralConfig();
        } else {
            String currentUserToken = AppPreferences.INSTANCE.getString(this, "currentUserToken", "");
            if (TextUtils.isEmpty(currentUserToken)) {
                fetchGeneralConfig();
            } else {
                autoLogin();
            }
        }
    }

    /**
     * Requests the general config with the app type and version. The map step turns the raw string
     * into a GeneralConfigResponse on a computation thread, and a null or empty body is marked
     * failed rather than raised as an error. The main-thread observer then stores settings and
     * routes or alerts.
     */
    public void fetchGeneralConfig() {
        io.reactivex.Observable generalConfigData = apiService.generalConfigData(AppConstants.appType, AppUtils.getAppVersion());
        disposables.add((io.reactivex.disposables.Disposable) generalConfigData.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(new io.reactivex.functions.Function<String, GeneralConfigResponse>() {
                    @Override
                    public GeneralConfigResponse apply(String responseString) {
                        GeneralConfigResponse generalConfigResponse = new GeneralConfigResponse();
                        if (responseString != null && responseString.equals("") == false) {
                            // isDataAvail decides whether the detailed fields are read. The update
                            // flag, update message and app id are read whether or not it is true.
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.successKey, responseString);

                            generalConfigResponse.setIsDataAvailable(isDataAvail);
                            String isAppUpdate = GeneralFunctions.getJsonValue("isAppUpdate", responseString);
                            // Only the exact string "true" counts, so "True", "1" or a missing key
                            // (empty) all give false.
                            generalConfigResponse.setIsAppUpdate(!"".equals(isAppUpdate) && "true".equals(isAppUpdate));
                            generalConfigResponse.setMessageUpdate(GeneralFunctions.getJsonValue("message_update", responseString));
                            generalConfigResponse.setNewAppId(GeneralFunctions.getJsonValue(AppConstants.appIdKey, responseString));
                            if (isDataAvail == true) {
                                generalConfigResponse.setFacebookAppId(GeneralFunctions.getJsonValue("FACEBOOK_APP_ID", responseString));
                                generalConfigResponse.setLinkForgetPassPagePassenger(GeneralFunctions.getJsonValue("LINK_FORGET_PASS_PAGE_PASSENGER", responseString));
                                generalConfigResponse.setGoogleSenderId(GeneralFunctions.getJsonValue("GOOGLE_SENDER_ID", responseString));
                                generalConfigResponse.setMobileVerificationEnable(GeneralFunctions.getJsonValue("MOBILE_VERIFICATION_ENABLE", responseString));

                                generalConfigResponse.setListCurrency(GeneralFunctions.getJsonValue("LIST_CURRENCY", responseString));
                                // Nested lookup: the inner call extracts the DefaultLanguageValues
                                // object as a string, and the outer call reads vGMapLangCode from
                                // it. The language lines below use the same pattern with eType,
                                // vCode and vTitle, and the currency line uses
                                // DefaultCurrencyValues and vName.
                                generalConfigResponse.setGoogleMapLanguageCodeKey(GeneralFunctions.getJsonValue("vGMapLangCode", GeneralFunctions.getJsonValue("DefaultLanguageValues", responseString)));
                                generalConfigResponse.setReferralSchemeEnable(GeneralFunctions.getJsonValue("REFERRAL_SCHEME_ENABLE", responseString));

                                generalConfigResponse.setSiteType(GeneralFunctions.getJsonValue("SITE_TYPE", responseString));

                                generalConfigResponse.setLanguageLabels(GeneralFunctions.getJsonValue("LanguageLabels", responseString));

                                generalConfigResponse.setListLanguages(GeneralFunctions.getJsonValue("LIST_LANGUAGES", responseString));
                                generalConfigResponse.setLanguageIsRtlKey(GeneralFunctions.getJsonValue("eType", GeneralFunctions.getJsonValue("DefaultLanguageValues", responseString)));
                                generalConfigResponse.setLanguageCodeKey(GeneralFunctions.getJsonValue("vCode", GeneralFunctions.getJsonValue("DefaultLanguageValues", responseString)));
                                generalConfigResponse.setDefaultLanguageValue(GeneralFunctions.getJsonValue("vTitle", GeneralFunctions.getJsonValue("DefaultLanguageValues", responseString)));
                                generalConfigResponse.setDefaultCurrencyValue(GeneralFunctions.getJsonValue("vName", GeneralFunctions.getJsonValue("DefaultCurrencyValues", responseString)));

                            }
                        } else {
                            generalConfigResponse.setIsFailed(true);
                        }

                        return generalConfigResponse;

                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object obj) {
                        GeneralConfigResponse registerResponse = (GeneralConfigResponse) obj;
                        hideProgress();
                        // isFailed is set only for a null or empty body, while request errors
                        // reach onError. Both end in the ERROR alert.
                        if (registerResponse.getIsFailed() == false) {

                            // The app id is stored even when no data is available, because the
                            // APP_UPDATE button uses it as the package for the store page.
                            generalFunctions.storeData(AppConstants.appIdKey, registerResponse.getNewAppId());

                            if (registerResponse.getIsDataAvailable()) {

                                generalFunctions.storeData(AppConstants.facebookAppIdKey, registerResponse.getFacebookAppId());
                                generalFunctions.storeData(AppConstants.forgetPassLinkKey, registerResponse.getLinkForgetPassPagePassenger());
                                generalFunctions.storeData(AppConstants.googleSenderIdKey, registerResponse.getGoogleSenderId());
                                generalFunctions.storeData(AppConstants.mobileVerificationKey, registerResponse.getMobileVerificationEnable());

                                generalFunctions.storeData(AppConstants.listCurrencyKey, registerResponse.getListCurrency());
                                generalFunctions.storeData(AppConstants.mapLanguageCodeKey, registerResponse.getGoogleMapLanguageCodeKey());
                                generalFunctions.storeData(AppConstants.referralSchemeKey, registerResponse.getReferralSchemeEnable());
                                generalFunctions.storeData(AppConstants.siteTypeKey, registerResponse.getSiteType());



                                // Language settings are written only while no language code is
                                // stored, so a language kept from earlier survives a config
                                // refresh. The labels still go to App.configJson on every
                                // response.
                                if (generalFunctions.retrieveValue(AppConstants.languageCodeKey).equalsIgnoreCase("")) {

                                    generalFunctions.storeData(AppConstants.languageLabelsKey, registerResponse.getLanguageLabels());

                                    generalFunctions.storeData(AppConstants.listLanguagesKey, registerResponse.getListLanguages());
                                    generalFunctions.storeData(AppConstants.languageIsRtlKey, registerResponse.getLanguageIsRtlKey());
                                    generalFunctions.storeData(AppConstants.languageCodeKey, registerResponse.getLanguageCodeKey());
                                    generalFunctions.storeData(AppConstants.defaultLanguageValueKey, registerResponse.getDefaultLanguageValue());
                                }

                                App.configJson = registerResponse.getLanguageLabels();

                                // The default currency follows the same rule: it is written only
                                // when none is stored.
                                if (generalFunctions.retrieveValue(AppConstants.defaultCurrencyValueKey).equalsIgnoreCase("")) {
                                    generalFunctions.storeData(AppConstants.defaultCurrencyValueKey, registerResponse.getDefaultCurrencyValue());
                                }

                                // The locale is applied after the stored values are updated and
                                // before routing.
                                AppUtils.setVietnameseLocale(LauncherActivity.this);

                                if (registerResponse.getIsAppUpdate()) {

                                    // In this branch the stored update message is parsed again for
                                    // a message_update key, and the result becomes the second
                                    // argument of getLabel, with the English sentence as the
                                    // first.
                                    String message = GeneralFunctions.getJsonValue("message_update", registerResponse.getMessageUpdate());
                                    showAppUpdateAlert(generalFunctions.getLabel("New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.", message));

                                } else {
                                    Bundle bn = new Bundle();
                                    bn.putString("type", "login");
                                    // EntryActivity receives type "login", and finish removes the
                                    // launcher from the back stack.
                                    activityLauncher.startAct(EntryActivity.class, bn);
                                    LauncherActivity.this.finish();

                                }


                            } else {

                                // Without data, only the update flag matters: it shows the update
                                // alert, and otherwise the ERROR alert.
                                if (registerResponse.getIsAppUpdate()) {

                                    String message = registerResponse.getMessageUpdate();

                                    showAppUpdateAlert(generalFunctions.getLabel("New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.", message));

                                } else {
                                    showErrorAlert();
                                }
                            }

                        } else {
                            showErrorAlert();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request or a failed mapping step ends here and shows the ERROR
                        // alert, whose Retry reruns all checks.
                        hideProgress();
                        showErrorAlert();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    /**
     * Logs only. autoLogin's completion listener still runs for a failed task, so the detail
     * request is sent even when this fires.
     */
    private static void logFcmTokenError(Exception error) {
        Logger.error(error, "Error occurred when getting firebase message token");
    }

    /**
     * Uses a separate alert from generalFunctions instead of the shared dialog, so alertType is
     * left unchanged. Button 1 closes it and reruns the checks with false. Any other button id
     * does nothing, and the alert stays open.
     */
    private void showRetryAlert() {
        GenerateAlertBox generateAlert = generalFunctions.showGeneralMessage("", generalFunctions.getLabel("Vui lòng thử lại.", ""));
        generateAlert.setCancelable(false);
        generateAlert.setBtnClickListener(btnId -> {

            if (btnId == 1) {
                generateAlert.closeAlertBox();
                checkRequirements(false);
            }
        });
    }

    public void hideProgress() {

    }

    /**
     * Called at the start of routeNextScreen, before either network flow begins.
     */
    public void showProgress() {

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * ERROR alert: Retry reruns every check from the start, and Cancel finishes the activity.
     */
    public void showErrorAlert() {
        currentCustomDialog.closeAlertBox();

        alertType = "ERROR";
        configureAlertButtons();
        currentCustomDialog.setContentMessage("", "Vui lòng thử lại.");
        currentCustomDialog.showAlertBox();
    }

    /**
     * NO_INTERNET alert: Retry reruns the whole chain, including the Play services and permission
     * checks, not only the network check.
     */
    public void showNoInternetAlert() {
        currentCustomDialog.closeAlertBox();

        alertType = "NO_INTERNET";
        configureAlertButtons();
        currentCustomDialog.setContentMessage("", generalFunctions.getLabel("Xin vui lòng kiểm tra kết nối Internet của bạn.", "LBL_NO_INTERNET_TXT"));
        currentCustomDialog.showAlertBox();
    }

    /**
     * NO_GPS alert: OK opens the location source settings for result 2425 and leaves this dialog
     * open. onActivityResult closes it and rechecks. Cancel finishes the activity.
     */
    public void showGpsDisabledAlert() {
        currentCustomDialog.closeAlertBox();

        alertType = "NO_GPS";
        currentCustomDialog.setContentMessage("", "Your GPS seems to be disabled, do you want to enable it?");
        currentCustomDialog.resetButtons();
        currentCustomDialog.setPositiveBtn("OK");
        currentCustomDialog.setNegativeBtn(getString(R.string.cancel));
        currentCustomDialog.showAlertBox();
    }

    /**
     * NO_PERMISSION alert: the positive button goes through the rationale logic in handleBtnClick,
     * and the negative one finishes the activity.
     */
    public void showLocationPermissionAlert() {
        currentCustomDialog.closeAlertBox();

        alertType = "NO_PERMISSION";
        currentCustomDialog.setContentMessage("", "Ứng dụng cần truy cập thông tin vị trí của thiết bị để đặt / gọi xe.\n" +
                "Vui lòng cho phép ứng dụng lấy thông tin vị trí để ứng dụng có thể hoạt động ổn định!");
        currentCustomDialog.resetButtons();
        currentCustomDialog.setPositiveBtn(generalFunctions.getLabel("Đồng ý", "LBL_BTN_OK_TXT"));
        currentCustomDialog.setNegativeBtn(generalFunctions.getLabel("Hủy", "LBL_CANCEL_TXT"));
        currentCustomDialog.showAlertBox();
    }

    /**
     * NO_PLAY_SERVICE alert: neither button ends the activity. "update" opens the Play services
     * store page and rechecks, while the negative "retry" rechecks, because handleBtnClick treats
     * button 0 as a retry for this type.
     */
    public void showPlayServicesAlert(String message) {
        currentCustomDialog.closeAlertBox();

        alertType = "NO_PLAY_SERVICE";
        currentCustomDialog.setContentMessage("", message);
        currentCustomDialog.resetButtons();
        currentCustomDialog.setPositiveBtn(getString(R.string.update));
        currentCustomDialog.setNegativeBtn(getString(R.string.retry));
        currentCustomDialog.showAlertBox();
    }

    /**
     * APP_UPDATE alert: the title and buttons go through getLabel, with resource strings as
     * fallback text. The negative "retry" reruns the checks, and the positive button opens the
     * store.
     */
    public void showAppUpdateAlert(String message) {
        currentCustomDialog.closeAlertBox();

        alertType = "APP_UPDATE";
        currentCustomDialog.setContentMessage(generalFunctions.getLabel(getString(R.string.message_new_update_available), "LBL_NEW_UPDATE_AVAIL"), message);
        currentCustomDialog.resetButtons();
        currentCustomDialog.setPositiveBtn(generalFunctions.getLabel(getString(R.string.update), "LBL_UPDATE"));
        currentCustomDialog.setNegativeBtn(generalFunctions.getLabel(getString(R.string.retry), "LBL_RETRY_TXT"));
        currentCustomDialog.showAlertBox();
    }

    @Override
    public void handleBtnClick(int btn_id) {
        if (btn_id == 0) {
            currentCustomDialog.closeAlertBox();
            if (!alertType.equals("NO_PLAY_SERVICE") && !alertType.equals("APP_UPDATE")) {
                finish();
            } else {
                checkRequirements(false);
            }
        } else {
            if (alertType.equals("NO_PLAY_SERVICE")) {
                // The store app URI is tried first, and the web store page is opened only when
                // openURL reports false. The checks rerun straight away, so the alert returns if
                // Play services are still unavailable.
                boolean isPlayServiceIntentOpened = activityLauncher.openURL("market://details?id=com.google.android.gms");
                if (!isPlayServiceIntentOpened) {
                    activityLauncher.openURL("http://play.google.com/store/apps/details?id=com.google.android.gms");
                }
                currentCustomDialog.closeAlertBox();
                checkRequirements(false);
            } else if (alertType.equals("NO_PERMISSION")) {
                // the system dialog can still be shown for the location permissions: check again, otherwise open the settings
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Both rationales are true here. If the permission is still missing, it is
                    // requested and the checks rerun with false. If it is already granted, the
                    // checks rerun with true.
                    if (generalFunctions.checkLocationPermission(false) == false) {
                        generalFunctions.checkLocationPermission(true);
                        currentCustomDialog.closeAlertBox();
                        checkRequirements(false);
                    } else {
                        currentCustomDialog.closeAlertBox();
                        checkRequirements(true);
                    }
                } else {
                    // At least one rationale is false, so the user goes to the settings screen.
                    // The dialog closes, and nothing in this branch reruns the checks.
                    generalFunctions.openSettings();
                    currentCustomDialog.closeAlertBox();
                }

            } else if (alertType.equals("APP_UPDATE")) {
                // The package comes from the app id stored from the last config or detail
                // response, or this app's own package when that is empty.
                String packageName = generalFunctions.retrieveValue(AppConstants.appIdKey);
                if (TextUtils.isEmpty(packageName)) {
                    packageName = getPackageName();
                }
                // Logged-in (auto-login) path. It shows a MessageDialog with the message from
                // detailsRespJson and opens the web store page only, with no recheck. Example:
                // startTime 10,000 and a press at 11,200 gives 1,200 < 2,000, so the message is
                // posted 2,000 ms later.
                if (generalFunctions.isUserLoggedIn()) {
                    currentCustomDialog.closeAlertBox();
                    if (Calendar.getInstance().getTimeInMillis() - startTime < 2 * 1000) {
                        new Handler().postDelayed(() -> showUpdateMessage(), 2000L);
                    } else {
                        new MessageDialog(LauncherActivity.this, GeneralFunctions.getJsonValue(AppConstants.detailMessageKey, detailsRespJson), generalFunctions).show();
                    }
                    activityLauncher.openURL("http://play.google.com/store/apps/details?id=" + packageName);
                } else {
                    // Not logged in: the store app is tried first, then the web page, and the
                    // checks rerun. That fetches the config again and may show this alert again.
                    boolean isMarketIntentOpened = activityLauncher.openURL("market://details?id=" + packageName);
                    if (!isMarketIntentOpened) {
                        activityLauncher.openURL("http://play.google.com/store/apps/details?id=" + packageName);
                    }
                    currentCustomDialog.closeAlertBox();
                    checkRequirements(false);
                }
            } else {
                // ERROR, NO_INTERNET and an empty type retry the checks. NO_GPS opens settings and
                // keeps the dialog, which onActivityResult closes for request 2425.
                if (!alertType.equals("NO_GPS")) {
                    currentCustomDialog.closeAlertBox();
                    checkRequirements(false);
                } else {
                    activityLauncher.startActForResult(Settings.ACTION_LOCATION_SOURCE_SETTINGS, 2425);
                }
            }
        }
    }

    /**
     * Reads detailsRespJson when it runs, after the delay, so it uses the latest detail response
     * body.
     */
    private void showUpdateMessage() {
        new MessageDialog(LauncherActivity.this, GeneralFunctions.getJsonValue(AppConstants.detailMessageKey, detailsRespJson), generalFunctions).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog closes for every result. Request 52 and request 2425 also rerun the checks
        // with false, and other codes only close it.
        currentCustomDialog.closeAlertBox();
        if (requestCode == 52) {
            currentCustomDialog.closeAlertBox();
            checkRequirements(false);
        } else if (requestCode == 2425) {
            checkRequirements(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 51 is the request code used by onCheckLocationPermissionEvent. Its result reruns the
        // checks whether or not the permissions were granted, and other codes are ignored.
        if (requestCode == 51) {
            currentCustomDialog.closeAlertBox();
            checkRequirements(false);
        }
    }

    @Override
    protected void onDestroy() {

        // Closes the shared dialog before the activity goes away.
        if (currentCustomDialog != null) {

            currentCustomDialog.closeAlertBox();
        }

        super.onDestroy();

        // The flag is reset after super.onDestroy, so "isInLauncher" reads "false" once this
        // activity is gone.
        generalFunctions.storeData("isInLauncher", "false");
    }

    /**
     * EventBus subscriber run on the main thread. It asks for fine and coarse location together
     * under request code 51.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckLocationPermissionEvent(CheckLocationPermsEvent event) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 51);
    }

    public void autoLogin() {
        // Recorded before the token fetch, so the two-second window covers both the token fetch
        // and the detail request.
        startTime = Calendar.getInstance().getTimeInMillis();
        Logger.debug("autoLogin: " + generalFunctions.getMemberId() + " Android " + AppUtils.getAppVersion() + " " + AppConstants.appType);

        // The completion listener fires on both success and failure, so onFcmTokenFetched, and
        // with it the detail request, runs either way. The failure listener only logs.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> onFcmTokenFetched(task))
                .addOnFailureListener(error -> logFcmTokenError(error));
    }

    /**
     * The token stays null when the task failed, its result is null, or getResult throws. The
     * detail request is then sent with a null token.
     */
    private void onFcmTokenFetched(@NonNull Task<InstanceIdResult> task) {
        String refreshedToken = null;
        try {
            if (task.isSuccessful() && task.getResult() != null) {
                InstanceIdResult result = task.getResult();
                refreshedToken = result.getToken();
            }
        } catch (Exception e) {
            refreshedToken = null;
            e.fillInStackTrace();
        }

        // Requests member detail with the member id, the platform "Android", the app version, the
        // app type and the FCM token.
        io.reactivex.Observable detailApi = apiService.getDetail(generalFunctions.getMemberId(), "Android", AppUtils.getAppVersion(), AppConstants.appType, refreshedToken);
        disposables.add((io.reactivex.disposables.Disposable) detailApi.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(new io.reactivex.functions.Function<String, GetDetailResponse>() {
                    @Override
                    public GetDetailResponse apply(String responseString) {
                        GetDetailResponse generalDetailResponse = new GetDetailResponse();
                        if (responseString != null && responseString.equals("") == false) {
                            // Stored before parsing, so even a response without data leaves its
                            // body here for the APP_UPDATE button path.
                            detailsRespJson = responseString;

                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.successKey, responseString);
                            generalDetailResponse.setIsDataAvailable(isDataAvail);

                            String messageStr = GeneralFunctions.getJsonValue(AppConstants.detailMessageKey, responseString);
                            generalDetailResponse.setMessage(messageStr);
                            // Session-out is a substring test, so any message containing
                            // "SESSION_OUT" anywhere sets it.
                            generalDetailResponse.setIsSessionOut(messageStr.contains("SESSION_OUT"));

                            String isAppUpdate = GeneralFunctions.getJsonValue("isAppUpdate", responseString);
                            // Same rule as the config response: only the exact "true" counts.
                            generalDetailResponse.setIsAppUpdate(!"".equals(isAppUpdate) && "true".equals(isAppUpdate));
                            generalDetailResponse.setMessageUpdate(GeneralFunctions.getJsonValue("message_update", responseString));
                            generalDetailResponse.setNewAppId(GeneralFunctions.getJsonValue(AppConstants.appIdKey, responseString));

                            if (isDataAvail == true) {
                                generalDetailResponse.setLanguageLabels(GeneralFunctions.getJsonValue("LanguageLabels", responseString));
                            }

                        } else {
                            generalDetailResponse.setIsFailed(true);
                        }

                        return generalDetailResponse;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object obj) {
                        GetDetailResponse getDetailResponse = (GetDetailResponse) obj;
                        hideProgress();
                        // isFailed again means only a null or empty body; request errors go to
                        // onError instead.
                        if (getDetailResponse.getIsFailed() == false) {
                            generalFunctions.storeData(AppConstants.appIdKey, getDetailResponse.getNewAppId());

                            // Removing the language code and default currency makes the next
                            // config fetch write them again. Processing continues below, so a
                            // session-out response can also show the update alert or a
                            // MessageDialog next to this alert.
                            if (getDetailResponse.getIsSessionOut()) {
                                generalFunctions.removeValue(AppConstants.languageCodeKey);
                                generalFunctions.removeValue(AppConstants.defaultCurrencyValueKey);

                                startTime = 0;
                                GenerateAlertBox generateAlert = generalFunctions.showGeneralMessage("", generalFunctions.getLabel("Vui lòng thử lại.", ""));
                                generateAlert.setCancelable(false);
                                generateAlert.setBtnClickListener(btnId -> {
                                    if (btnId == 1) {
                                        generalFunctions.logOutUser();
                                        generalFunctions.restartApp();
                                    }
                                });
                            }

                            if (getDetailResponse.getIsDataAvailable()) {
                                // The message field is stored as "User_Profile" and is also the
                                // text given to MessageDialog below.
                                generalFunctions.storeData("User_Profile", getDetailResponse.getMessage());
                                generalFunctions.storeData(AppConstants.languageLabelsKey, getDetailResponse.getLanguageLabels());
                                if (getDetailResponse.getIsAppUpdate()) {
                                    String message = getDetailResponse.getMessageUpdate();
                                    showAppUpdateAlert(generalFunctions.getLabel("New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.", message));
                                } else {
                                    // keep the launcher on screen for at least two seconds after the auto-login started
                                    if (Calendar.getInstance().getTimeInMillis() - startTime < 2 * 1000) {
                                        // The delay is a flat 2,000 ms, not the remainder. Started
                                        // at 10,000 with the response at 10,800, the dialog shows
                                        // at 12,800.
                                        new Handler().postDelayed(() -> new MessageDialog(LauncherActivity.this, getDetailResponse.getMessage(), generalFunctions).show(), 2000L);
                                    } else {
                                        new MessageDialog(LauncherActivity.this, getDetailResponse.getMessage(), generalFunctions).show();
                                    }
                                }
                            } else {
                                // Zeroing startTime means a later APP_UPDATE button press shows
                                // its message without the two-second delay.
                                startTime = 0;
                                if (getDetailResponse.getIsAppUpdate()) {
                                    String message = getDetailResponse.getMessageUpdate();
                                    showAppUpdateAlert(generalFunctions.getLabel("New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.", message));
                                } else if ("LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER".equalsIgnoreCase(getDetailResponse.getMessage()) || "LBL_ACC_DELETE_TXT".equalsIgnoreCase(getDetailResponse.getMessage())) {
                                    GenerateAlertBox generateAlert = generalFunctions.showGeneralMessage("", generalFunctions.getLabel("", getDetailResponse.getMessage()));
                                    generateAlert.setCancelable(false);
                                    generateAlert.setBtnClickListener(btnId -> {
                                        if (btnId == 1) {
                                            generalFunctions.logOutUser();
                                            generalFunctions.restartApp();
                                        }
                                    });
                                } else {
                                    // Any other message: the server message is used as the label
                                    // key, with the retry label as its default. Button 1 logs out
                                    // and restarts the app.
                                    GenerateAlertBox generateAlert = generalFunctions.showGeneralMessage("", generalFunctions.getLabel(generalFunctions.getLabel("Vui lòng thử lại.", ""), getDetailResponse.getMessage()));
                                    generateAlert.setCancelable(false);
                                    generateAlert.setBtnClickListener(btnId -> {
                                        if (btnId == 1) {
                                            generalFunctions.logOutUser();
                                            generalFunctions.restartApp();
                                        }
                                    });
                                }
                            }

                            // Runs after either branch. When no data came back, it reloads
                            // whatever labels were stored earlier.
                            App.configJson = generalFunctions.retrieveValue(AppConstants.languageLabelsKey);
                        } else {
                            // Empty body: startTime is reset, and the retry alert reruns the
                            // checks with false.
                            startTime = 0;
                            showRetryAlert();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request or mapping errors show the same retry alert but leave startTime
                        // unchanged.
                        hideProgress();
                        showRetryAlert();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
