/*
 * Handles incoming push data messages along two independent paths. The first reads the "message"
 * field: JSON messages are routed on their "Message" key to chat notifications, payment and pickup
 * system notifications, and a chat broadcast, while plain text is checked against a stored
 * preference, broadcast, and shown as a notification and sometimes a popup. The second fires when
 * "MsgType" is a location update: it stamps the static DriverTimerMapFragment.lastUpdateTime and
 * rebroadcasts the whole payload. UI work is posted through MyApp.getInstance().runOnUiThread,
 * because onMessageReceived is not called on the main thread. Each broadcast is limited to this
 * app's package through setPackage.
 */
package com.gv.user;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.n_2;

import com.zalnevan.DriverDetailFragment;
import com.zalnevan.DriverTimerMapFragment;
import com.zenvitor.files.MyApp;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ui.GenerateAlertBox;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import u4.AppConstants;
import u4.PreferenceHelper;
import u4.AddressRequests;

import v.ContextColors;

import v7.AppLogger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Posts showAlertBox to the UI thread of the MyApp instance, which must be non-null here; the
     * alert also uses that instance as its context.
     */
    private void showPopupOnUiThread(String message, boolean isWithDismiss) {
        MyApp.getInstance().runOnUiThread(() -> {
            showAlertBox(message);
        });
    }

    /**
     * Called from the alert box's button listener; starts NotiActivity with the MyApp instance as
     * the starting context.
     */
    private static void openNotiActivity(int btnClickedId) {
        Intent intent = new Intent(MyApp.getInstance(), NotiActivity.class);
        MyApp.getInstance().startActivity(intent);
    }

    /**
     * Builds an alert with an empty title, the raw message as body and a localized OK label from
     * getLanguageLabel. Any exception while building or showing it is logged, so message handling
     * carries on.
     */
    private void showAlertBox(String message) {
        GeneralFunctions generalFunctions = new GeneralFunctions(this);
        try {
            GenerateAlertBox generateAlert = new GenerateAlertBox(MyApp.getInstance());
            generateAlert.setContentMessage("", message);
            generateAlert.setPositiveButtonText(generalFunctions.getLanguageLabel("Ok", "LBL_BTN_OK_TXT"));

            generateAlert.setButtonClickListener(btnId ->
                    openNotiActivity(btnId));

            generateAlert.showAlertBox();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Checks the current screen by testing whether the MyApp instance's toString contains
     * "MainActivity". That check must pass before the cast to MainActivity; otherwise the method
     * returns without effect.
     */
    private static void refreshDriverFragment() {
        if (MyApp.getInstance() == null || !MyApp.getInstance().toString().contains("MainActivity")) {
            return;
        }

        DriverDetailFragment driverDetailFragment = ((MainActivity) MyApp.getInstance()).getDriverDetailFragment();
        if (driverDetailFragment != null) {
            driverDetailFragment.reloadDetails();
        }
    }


    /**
     * Shows the chat notification first, then reloads the driver details on the UI thread, because
     * the fragment code has to run on the main thread.
     */
    private void notifyChatAndRefresh(String senderId, String message) {
        AddressRequests.showChatNotification(this, senderId, message);
        if (MyApp.getInstance() != null) {
            MyApp.getInstance().runOnUiThread(MyFirebaseMessagingService::refreshDriverFragment);
        }
    }


    /**
     * Takes the title from the JSON "Content" field and the body from "Text", then posts a
     * notification. Tapping it opens the intent supplied by AddressRequests, or the app's launch
     * intent when that intent is null.
     */
    private void showNotification(Context context, String notificationMessage) {
        String title = GeneralFunctions.getJsonValue("Content", notificationMessage);
        String message = GeneralFunctions.getJsonValue("Text", notificationMessage);

        // Handle notification intent
        Intent intent;
        if (AddressRequests.getNotificationIntent(context) != null) {
            intent = AddressRequests.getNotificationIntent(context);
        } else {
            // If no notification intent is available, open the application
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK lets the activity start from outside an activity context; REORDER_TO_FRONT
            // brings an existing instance forward instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // On API 23 and above, the next line ORs FLAG_IMMUTABLE with FLAG_UPDATE_CURRENT. Below
        // API 23 this value is FLAG_UPDATE_CURRENT itself, so ORing it in changes nothing.
        int flag = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 0 is fixed, so each call reuses the same PendingIntent slot, and
        // FLAG_UPDATE_CURRENT replaces the previous intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT | flag);

        // Build notification
        n_2.e_2 notificationBuilder = new n_2.e_2(context, AddressRequests.getNotificationChannelId(context))
                .u(R.mipmap.ic_launcher)
                .o(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .h(ContextColors.getColor(context, R.color.white))
                .k(title)
                .j(message)
                .i(pendingIntent)
                .w(new n_2.c_2())
                .l(-1)
                .f(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed at 11, each notification from this method replaces the one
        // before rather than adding another.
        int notificationId = 11;
        Notification notification = notificationBuilder.b();
        notificationManager.notify(notificationId, notification);

    }




    /**
     * Returns true if the string parses as a JSON object or, failing that, as a JSON array; for
     * example "{\"a\":1}" and "[1]" give true and "hello" gives false. The parsed values are
     * thrown away.
     */
    public boolean isJsonValid(String test) {
        try {
            new JSONObject(test);
        }
        catch (JSONException ex) {
            try {
                new JSONArray(test);
            }
            catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


    /**
     * Only data messages are handled, so an empty data map does nothing. The "message" branch and
     * the location-update branch are separate, so one payload can trigger both.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        AppLogger.logDebug("From: %s", remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            AppLogger.logDebug("Firebase message content:.....");

            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                AppLogger.logDebug("%s: %s", entry.getKey(), entry.getValue());
            }


            String message = remoteMessage.getData().get("message");
            // parseBoolean gives true only for "true" in any case, so a missing hidepopup key
            // reads as false here, unlike readHidePopup in the GCM service.
            boolean isHidePopUP = Boolean.parseBoolean(remoteMessage.getData().get("hidepopup"));
            AppLogger.logError("onMessageReceived (data message): %s", remoteMessage.getData().toString());

            if (message != null && AddressRequests.isValidString(message)) {
                AppLogger.logError("onMessageReceived message: %s", message);
                if (isJsonValid(message)) {
                    // Chat messages carry the sender id in "Content" and the chat text in "Text".
                    if (GeneralFunctions.getJsonValue("Message", message).equals("Chated")) {
                        String senderId = GeneralFunctions.getJsonValue("Content", message);
                        String msg = GeneralFunctions.getJsonValue("Text", message);

                        try {
                            // Attempt to display notification
                            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            // When the screen is off, or any step throws, the sender's chat
                            // notification is cancelled instead of shown.
                            if (powerManager.isScreenOn()) {
                                // The message detail screen is detected through the MyApp
                                // instance's toString. Anywhere else, the notification is shown
                                // and the driver fragment refreshed. On that screen, non-empty
                                // text shows the notification and empty text cancels it.
                                if (MyApp.getInstance() == null || !MyApp.getInstance().toString().contains("MesDetailActivity")) {
                                    notifyChatAndRefresh(senderId, msg);
                                } else {
                                    if (!TextUtils.isEmpty(msg)) {
                                        AddressRequests.showChatNotification(this, senderId, msg);
                                    } else {
                                        AddressRequests.cancelChatNotification(getApplication(), senderId);
                                    }

                                }

                            } else {
                                AddressRequests.cancelChatNotification(getApplication(), senderId);
                            }
                        } catch (Exception e) {
                            AddressRequests.cancelChatNotification(getApplication(), senderId);
                        }

                    }

                    // The literal-first equals gives false rather than throwing when the field is
                    // null. A successful payment posts a system notification and broadcasts the
                    // JSON "orderCode" value to in-app receivers.
                    if ("PaymentTicketSuccess".equals(GeneralFunctions.getJsonValue("Message", message))) {
                        showNotification(MyFirebaseMessagingService.this, message);
                        Intent paymentSuccessIntent = new Intent(AppConstants.PAYMENT_SUCCESS_ACTION);
                        paymentSuccessIntent.putExtra("orderCode", GeneralFunctions.getJsonValue("orderCode", message));
                        paymentSuccessIntent.setPackage(getPackageName());
                        sendBroadcast(paymentSuccessIntent);

                    }
                    if ("DriverPickUpLocationNearBy".equals(GeneralFunctions.getJsonValue("Message", message))) {
                        showNotification(MyFirebaseMessagingService.this, message);

                    }

                    // Each JSON message that gets this far is also broadcast unchanged as a chat
                    // message, whatever its "Message" type.
                    Intent broadcastIntent = new Intent(AppConstants.CHAT_MESSAGE_ACTION);
                    broadcastIntent.setPackage(getPackageName());
                    broadcastIntent.putExtra((AppConstants.MESSAGE_EXTRA), message);
                    sendBroadcast(broadcastIntent);

                } else {

                    try {

                        PreferenceHelper preferencesHelper = PreferenceHelper.INSTANCE;

                        // The broadcast fires only when the lowercased message differs from the
                        // last one stored. For example, "Hello" arriving after "hello" is not
                        // broadcast again, but the notification below still shows.
                        if (!preferencesHelper.getPref(MyFirebaseMessagingService.this, "mesnotif", "").equals(message.toLowerCase())) {
                            Intent broadcastIntent = new Intent(AppConstants.NOTIFICATION_ACTION);
                            broadcastIntent.setPackage(getPackageName());
                            broadcastIntent.putExtra((AppConstants.MESSAGE_EXTRA), message);
                            sendBroadcast(broadcastIntent);
                        }
                        // Stored after the comparison, so an identical next message is held back;
                        // hidepopup is saved as the text "true" or "false".
                        preferencesHelper.setPref(MyFirebaseMessagingService.this, "mesnotif", message.toLowerCase());
                        preferencesHelper.setPref(MyFirebaseMessagingService.this, "bmesnotif", "1");
                        preferencesHelper.setPref(MyFirebaseMessagingService.this, "hidepopup", isHidePopUP + "");

                        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        // With the screen on and hidepopup true, both the popup and the
                        // notification are shown. In every other case only the notification
                        // appears, and an exception anywhere in this block also falls back to the
                        // notification.
                        if (powerManager.isScreenOn()) {
                            if (isHidePopUP) {
                                showPopupOnUiThread(message, true);
                                AddressRequests.showMessageNotification(this, message);
                            } else {
                                AddressRequests.showMessageNotification(this, message);
                            }
                        } else {
                            AddressRequests.showMessageNotification(this, message);
                        }

                    } catch (Exception e) {
                        AddressRequests.showMessageNotification(this, message);
                    }

                }
            }

            // Runs whatever the "message" field holds. It records the current time in the static
            // lastUpdateTime and rebroadcasts the full data map as JSON under
            // LOCATION_UPDATE_ACTION, in the same form MyFCMClass sends.
            if ("LocationUpdate".equals(remoteMessage.getData().get("MsgType")) || "LocationUpdateOnTrip".equals(remoteMessage.getData().get("MsgType"))) {
                DriverTimerMapFragment.lastUpdateTime = System.currentTimeMillis();
                Intent intent = new Intent(AppConstants.LOCATION_UPDATE_ACTION);
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());
                intent.putExtra(AppConstants.LOCATION_UPDATE_ACTION, jsonObject.toString());
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }


    }

    /**
     * Only the fact of a refresh is logged; the token value is neither logged nor stored.
     */
    @Override
    public void onNewToken(String token) {
        AppLogger.logDebug("FCM token refreshed");
    }


}
