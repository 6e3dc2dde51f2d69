/*
 * Handles messages from the GCM listener with the same split as the Firebase service. JSON text is
 * checked for chat messages and always rebroadcast, while plain text is deduplicated via
 * AppPreferences and shown as a notification, with a dialog when the screen is on. Here a missing
 * "hidepopup" counts as true, and the PowerManager is taken from MyApp's current activity. Dialogs
 * are either GeneralFunctions' message dialog or an alert box that opens NotiActivity, and both
 * run on the current activity's UI thread.
 */
package com.torrovik.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.common.AppConstants;
import com.common.AppUtils;
import com.common.AppPreferences;
import com.zenvitor.files.ChatDataStore;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MyApp;
import com.google.android.gms.gcm.GcmListenerService;
import com.ui.GenerateAlertBox;

import util.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    GeneralFunctions utils = null;

    /**
     * An absent key means true. Otherwise the value's text is parsed, so "TRUE" gives true, while
     * "1" or "yes" give false.
     */
    private static boolean readHidePopup(Bundle data) {
        Object value = data.get("hidepopup");
        return value == null || Boolean.parseBoolean(value.toString());
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs. For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");

        utils = new GeneralFunctions(getApplicationContext());
        // Bundles with a null or blank "message" are ignored entirely.
        if (message != null && AppUtils.isNonBlank(message)) {
            if (isJsonMessage(message)) {

                // The chat is stored under the "passenger_" member key before any UI work, so it
                // is kept even when notifying throws.
                if (GeneralFunctions.getJsonValue("Message", message).equals("Chated")) {
                    ChatDataStore.getInstance().addIncoming(message, "passenger_" + new GeneralFunctions(MyGcmListenerService.this).getMemberId());
                    try {
                        // The screen state comes from the current activity's power service. With
                        // no current activity this throws, and the catch below falls back to a
                        // simple Content notification.
                        PowerManager pm = (PowerManager) MyApp.getCurrentActivity().getSystemService(Context.POWER_SERVICE);
                        boolean isScreenOn = pm.isScreenOn();
                        // With the screen on, it posts a Content notification, plus a Text dialog
                        // unless the current activity's toString names MesDetailActivity. With the
                        // screen off, both the dialog and the notification are shown.
                        if (isScreenOn) {
                            AppUtils.showSimpleNotification(getApplicationContext(), GeneralFunctions.getJsonValue("Content", message));

                            if (!MyApp.getCurrentActivity().toString().contains("MesDetailActivity")) {
                                showMessageDialogOnUiThread(GeneralFunctions.getJsonValue("Text", message));
                            }

                        } else {
                            // With the screen off, the dialog also gets the message's "Text"
                            // field.
                            showMessageDialogOnUiThread(GeneralFunctions.getJsonValue("Text", message));
                            AppUtils.showSimpleNotification(getApplicationContext(), GeneralFunctions.getJsonValue("Content", message));
                        }
                    } catch (Exception e) {
                        AppUtils.showSimpleNotification(getApplicationContext(), GeneralFunctions.getJsonValue("Content", message));
                    }
                }

                // Every JSON message, chats included, is broadcast to receivers in this package
                // only.
                Intent broadcastIntent = new Intent(AppConstants.BROADCAST_JSON_MESSAGE);
                broadcastIntent.setPackage(getPackageName());
                broadcastIntent.putExtra(AppConstants.EXTRA_MESSAGE, message);
                sendBroadcast(broadcastIntent);
            } else {
                try {

                    // Same case-insensitive dedup as the Firebase service. The broadcast is
                    // skipped when the lowercased text equals the last stored one, but the
                    // notification below is still posted.
                    if (!AppPreferences.INSTANCE.getString(MyGcmListenerService.this, "mesnotif", "").equals(message.toLowerCase())) {
                        Intent broadcastIntent = new Intent(AppConstants.BROADCAST_TEXT_MESSAGE);
                        broadcastIntent.setPackage(getPackageName());
                        broadcastIntent.putExtra(AppConstants.EXTRA_MESSAGE, message);
                        sendBroadcast(broadcastIntent);
                    }


                    AppPreferences.INSTANCE.putString(this, "mesnotif", message.toLowerCase());
                    AppPreferences.INSTANCE.putString(MyGcmListenerService.this, "bmesnotif", "1");
                    // readHidePopup is evaluated here and again below; both reads give the same
                    // result for the same bundle.
                    AppPreferences.INSTANCE.putString(MyGcmListenerService.this, "hidepopup", readHidePopup(data) + "");


                    PowerManager pm = (PowerManager) MyApp.getCurrentActivity().getSystemService(Context.POWER_SERVICE);
                    boolean isScreenOn = pm.isScreenOn();
                    if (isScreenOn) {

                        // A true flag shows the alert box leading to NotiActivity, and a false one
                        // shows the plain message dialog; either way an app notification follows.
                        if (readHidePopup(data)) {
                            showAlertOnUiThread(message, true);
                            AppUtils.showAppNotification(getApplicationContext(), message);
                        } else {
                            showMessageDialogOnUiThread(message);
                            AppUtils.showAppNotification(getApplicationContext(), message);
                        }


                    } else {
                        AppUtils.showAppNotification(getApplicationContext(), message);
                    }
                } catch (Exception e) {
                    AppUtils.showAppNotification(getApplicationContext(), message);
                }
            }
        }
    }

    public boolean isJsonMessage(String jsonCode) {
        try {
            new JSONObject(jsonCode);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonCode);
            } catch (JSONException ex1) {
                return false;
            }

        }
        return true;
    }

    private void showMessageDialogOnUiThread(String msgText) {

        // Dialogs need an activity window, so both dialog helpers post to the current activity's
        // UI thread.
        MyApp.getCurrentActivity().runOnUiThread(() -> showMessageDialog(msgText));
    }

    private static void showMessageDialog(String msgText) {

        GeneralFunctions gn = new GeneralFunctions(MyApp.getCurrentActivity());
        gn.showGeneralMessage("", msgText);
    }

    private void showAlertOnUiThread(String msgText, boolean isFunc) {


        MyApp.getCurrentActivity().runOnUiThread(() -> showAlertBox(msgText));
    }

    /**
     * Button presses open NotiActivity from the current activity; failures while building or
     * showing the box are only logged.
     */
    private static void showAlertBox(String msgText) {

        GeneralFunctions gn = new GeneralFunctions(MyApp.getCurrentActivity());

        try {
            GenerateAlertBox generateAlert = new GenerateAlertBox(MyApp.getCurrentActivity());
            generateAlert.setContentMessage("", msgText);
            generateAlert.setPositiveBtn(gn.getLabel("Ok", "LBL_BTN_OK_TXT"));
            generateAlert.setBtnClickListener(btn_id -> openNotiActivity(btn_id));

            generateAlert.showAlertBox();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static void openNotiActivity(int btnId) {

        Intent notification = new Intent(MyApp.getCurrentActivity(), NotiActivity.class);
        MyApp.getCurrentActivity().startActivity(notification);

    }
}
