/*
 * Receives Firebase Cloud Messaging data messages and turns them into notifications, in-app
 * dialogs and package-local broadcasts. onMessageReceived reads the "message" field. JSON text is
 * routed by its "Message" value (chat, payment ticket success, driver near pickup) and is then
 * always rebroadcast as a JSON message. Plain text is deduplicated against the last text kept in
 * AppPreferences and shown as an app notification. Separately, a location-update "MsgType" stamps
 * DriverTimerMapFragment and is rebroadcast as JSON. Dialogs and badge refreshes run on the UI
 * thread of MyApp's current activity, so they depend on MyApp reporting one.
 */
package com.torrovik.user;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.common.AppConstants;
import com.common.AppUtils;
import com.common.AppPreferences;
import com.zalnevan.DriverDetailFragment;
import com.zalnevan.DriverTimerMapFragment;
import com.zenvitor.files.ChatDataStore;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MyApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ui.GenerateAlertBox;

import util.log.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Handle data messages from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Log the from address
        Logger.debug("From: %s", message.getFrom());

        // Check if message contains data payload
        if (message.getData().size() > 0) {
            Logger.debug("Firebase message content:.....");
            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                Logger.debug("%s: %s", entry.getKey(), entry.getValue());
            }

            // Both values come from the data map. A missing "hidepopup" parses to false, because
            // Boolean.parseBoolean returns false for null and for any text other than a
            // case-insensitive "true".
            String msgText = message.getData().get("message");
            boolean hidePopup = Boolean.parseBoolean(message.getData().get("hidepopup"));

            Logger.info("onMessageReceived (data message): %s", message.getData().toString());

            // Payloads without a non-blank "message" field skip straight to the location check
            // below.
            if (msgText != null && AppUtils.isNonBlank(msgText)) {
                Logger.info("onMessageReceived message: %s", msgText);
                // JSON objects and arrays both take this branch; anything else is treated as plain
                // text.
                if (isJsonMessage(msgText)) {
                    // The chat is stored under a "passenger_" key built from the member id before
                    // any notification, so the store is updated even if notifying later throws.
                    if (GeneralFunctions.getJsonValue("Message", msgText).equals("Chated")) {
                        ChatDataStore.getInstance().addIncoming(msgText, "passenger_" + new GeneralFunctions(MyFirebaseMessagingService.this).getMemberId());
                        String content = GeneralFunctions.getJsonValue("Content", msgText);
                        String alertMsg = GeneralFunctions.getJsonValue("Text", msgText);
                        try {
                            // How the chat is surfaced depends on the screen state and on whether
                            // the current activity's toString names MesDetailActivity. With the
                            // screen on elsewhere, it shows a notification and refreshes the
                            // badge. With the screen on in that activity, it shows Text when
                            // non-empty, or else a simple Content notification. With the screen
                            // off, it shows a simple notification.
                            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            boolean isScreenOn = pm.isScreenOn();
                            if (isScreenOn) {
                                if (!MyApp.getCurrentActivity().toString().contains("MesDetailActivity")) {
                                    showChatNotification(content, alertMsg);
                                } else {
                                    if (!TextUtils.isEmpty(alertMsg)) {
                                        AppUtils.showNotification(MyFirebaseMessagingService.this,
                                                content, alertMsg);
                                    } else {
                                        AppUtils.showSimpleNotification(getApplication(), content);
                                    }
                                }
                            } else {
                                AppUtils.showSimpleNotification(getApplication(), content);
                            }
                        } catch (Exception e) {
                            // Any exception from the checks above, such as there being no current
                            // activity to call toString on, falls back to the simple Content
                            // notification.
                            AppUtils.showSimpleNotification(getApplication(), content);
                        }
                    }
                    // The "Message" checks are independent of each other, and every JSON message
                    // still reaches the generic broadcast below.
                    if ("PaymentTicketSuccess".equals(GeneralFunctions.getJsonValue("Message", msgText))) {
                        showNotification(MyFirebaseMessagingService.this, msgText);
                        // setPackage limits delivery to receivers inside this app, and the JSON
                        // "orderCode" value travels as an extra.
                        Intent broadcastIntent = new Intent(AppConstants.BROADCAST_PAYMENT_TICKET_SUCCESS);
                        broadcastIntent.setPackage(getPackageName());
                        broadcastIntent.putExtra("orderCode", GeneralFunctions.getJsonValue("orderCode", msgText));
                        sendBroadcast(broadcastIntent);
                    }
                    if ("DriverPickUpLocationNearBy".equals(GeneralFunctions.getJsonValue("Message", msgText))) {
                        showNotification(MyFirebaseMessagingService.this, msgText);
                    }
                    // Sent for every JSON message, including chat and payment ones already handled
                    // above.
                    Intent broadcastIntent = new Intent(AppConstants.BROADCAST_JSON_MESSAGE);
                    broadcastIntent.setPackage(getPackageName());
                    broadcastIntent.putExtra(AppConstants.EXTRA_MESSAGE, msgText);
                    sendBroadcast(broadcastIntent);
                } else {
                    try {
                        // Case-insensitive dedup against the last plain text stored under
                        // "mesnotif". If "Hello" arrives after "hello", the lowercased texts match
                        // and no text broadcast is sent, though the notification below is still
                        // posted.
                        if (!AppPreferences.INSTANCE.getString(MyFirebaseMessagingService.this, "mesnotif", "").equals(msgText.toLowerCase())) {
                            Intent broadcastIntent = new Intent(AppConstants.BROADCAST_TEXT_MESSAGE);
                            broadcastIntent.setPackage(getPackageName());
                            broadcastIntent.putExtra(AppConstants.EXTRA_MESSAGE, msgText);
                            sendBroadcast(broadcastIntent);
                        }

                        // Written after the comparison, so the next message is compared with this
                        // one. "bmesnotif" becomes "1" and the popup flag is saved as "true" or
                        // "false".
                        AppPreferences.INSTANCE.putString(MyFirebaseMessagingService.this, "mesnotif", msgText.toLowerCase());
                        AppPreferences.INSTANCE.putString(MyFirebaseMessagingService.this, "bmesnotif", "1");
                        AppPreferences.INSTANCE.putString(MyFirebaseMessagingService.this, "hidepopup", "" + hidePopup);

                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        boolean isScreenOn = pm.isScreenOn();
                        if (isScreenOn) {
                            // With the screen on, a true hidepopup flag adds the alert dialog to
                            // the notification. With the flag false or the screen off, only the
                            // notification appears.
                            if (hidePopup) {
                                showAlertOnUiThread(msgText, true);
                            }
                            AppUtils.showAppNotification(MyFirebaseMessagingService.this, msgText);
                        } else {
                            AppUtils.showAppNotification(MyFirebaseMessagingService.this, msgText);
                        }
                    } catch (Exception e) {
                        // If preferences, the power service or posting the dialog throws, the app
                        // notification is still shown.
                        AppUtils.showAppNotification(MyFirebaseMessagingService.this, msgText);
                    }
                }
            }
            //If the key containing the current location updating message then broadcast that message to the your app screen
            if ("LocationUpdate".equals(message.getData().get("MsgType")) || "LocationUpdateOnTrip".equals(message.getData().get("MsgType"))) {
                // Runs whether or not a "message" field was present. The static timestamp is set
                // before broadcasting, and the whole data map is serialized to a JSON object
                // string under the same key as the action.
                DriverTimerMapFragment.lastLocationUpdateTime = System.currentTimeMillis();
                Intent broadcastIntent = new Intent(AppConstants.BROADCAST_LOCATION_UPDATE);
                broadcastIntent.setPackage(getPackageName());
                JSONObject jObj = new JSONObject(message.getData());
                broadcastIntent.putExtra(AppConstants.BROADCAST_LOCATION_UPDATE, jObj.toString());
                sendBroadcast(broadcastIntent);
            }
        }
    }

    /**
     * The refreshed token is only logged; nothing here stores or sends it.
     */
    @Override
    public void onNewToken(String token) {
        // Log the new token
        Logger.debug("FCM token refreshed: %s", token);
    }

    /**
     * Returns true when the text parses as a JSON object or, failing that, as a JSON array. For
     * example, "{\"a\":1}" and "[1]" give true, while "hi" gives false.
     */
    public boolean isJsonMessage(String msgText) {
        try {
            new JSONObject(msgText);
        } catch (JSONException ex) {
            try {
                new JSONArray(msgText);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the chat notification from the service, then moves to the current activity's UI thread
     * for the badge update, which works on a fragment.
     */
    private void showChatNotification(String msg, String alertMsg) {
        AppUtils.showNotification(MyFirebaseMessagingService.this, msg, alertMsg);

        MyApp.getCurrentActivity().runOnUiThread(() -> {
            refreshDriverDetail();
        });
    }

    /**
     * Acts only when the current activity's toString contains "MainActivity", and the cast to
     * MainActivity relies on that check. Without a DriverDetailFragment, nothing happens.
     */
    private static void refreshDriverDetail() {
        if (MyApp.getCurrentActivity() != null) {
            if (MyApp.getCurrentActivity().toString().contains("MainActivity")) {
                DriverDetailFragment currentFragment = ((MainActivity) MyApp.getCurrentActivity()).getDriverDetailFragment();
                if (currentFragment != null) {
                    currentFragment.showBadge();
                }
            }
        }
    }

    /**
     * Dialogs need an activity window, so the alert is built on the current activity's UI thread.
     */
    private void showAlertOnUiThread(String msgText, boolean isFunc) {
        MyApp.getCurrentActivity().runOnUiThread(() -> showAlertBox(msgText));
    }

    /**
     * Shows a single-button alert with the message text, whose button label comes from getLabel.
     * Pressing the button opens NotiActivity, and any failure while building or showing the alert
     * is logged instead of propagating.
     */
    private void showAlertBox(String msgText) {
        GeneralFunctions gn = new GeneralFunctions(this);
        try {
            GenerateAlertBox generateAlert = new GenerateAlertBox(MyApp.getCurrentActivity());
            generateAlert.setContentMessage("", msgText);
            generateAlert.setPositiveBtn(gn.getLabel("Ok", "LBL_BTN_OK_TXT"));
            generateAlert.setBtnClickListener(btnId -> openNotiActivity(btnId));
            generateAlert.showAlertBox();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Started from the current activity, which is an activity context, so the intent needs no
     * new-task flag.
     */
    private static void openNotiActivity(int btnId) {
        Intent notification = new Intent(MyApp.getCurrentActivity(), NotiActivity.class);
        MyApp.getCurrentActivity().startActivity(notification);
    }

    /**
     * The notification title is the JSON "Content" field and its text is "Text", posted on the
     * driver channel id from AppUtils.
     */
    private void showNotification(Context context, String message) {
        String content = GeneralFunctions.getJsonValue("Content", message);
        String text = GeneralFunctions.getJsonValue("Text", message);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                AppUtils.getDriverNotificationChannelId(context))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(context, R.color.white))
                .setContentTitle((CharSequence) content)
                .setContentText(text);

        // Tapping reopens the recent app intent when AppUtils has one. Otherwise the launcher
        // intent is flagged to start the app's task or bring it forward.
        Intent notificationIntent;
        if (AppUtils.getRecentAppIntent(context) != null) {
            notificationIntent = AppUtils.getRecentAppIntent(context);
        } else {
            notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each call. FLAG_IMMUTABLE is added only from API 23, where the flag exists.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle());
        notificationBuilder.setPriority(-1);
        notificationBuilder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 11 means each new notification from this method replaces the previous one
        // instead of stacking.
        notificationManager.notify(11, notificationBuilder.build());
    }

}
