/*
 * Handles messages delivered to the GcmListenerService with the same routing as the Firebase
 * service. The "message" extra is treated as JSON, which gets chat handling and a chat broadcast,
 * or as plain text, which is checked for repeats, broadcast and shown. Dialogs and alerts are
 * posted to the UI thread of MyApp.getInstance(). Unlike the Firebase path, chat messages show a
 * message dialog instead of a notification, a plain-text message with the screen on always shows
 * some dialog, and a missing hidepopup value counts as true.
 */
package com.gv.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.zenvitor.files.MyApp;
import com.zenvitor.files.GeneralFunctions;
import com.google.android.gms.gcm.GcmListenerService;
import com.ui.GenerateAlertBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import u4.AppConstants;
import u4.PreferenceHelper;
import u4.AddressRequests;

import v7.AppLogger;

public class MyGcmListenerService extends GcmListenerService {


    /**
     * Recreated from the application context on each onMessageReceived; the static helpers build
     * their own instance from MyApp instead.
     */
    GeneralFunctions generalFunctions = null;

    /**
     * Shows the text through GeneralFunctions.showMessage on the MyApp UI thread, with an empty
     * title.
     */
    private void runMessageDialogOnUiThread(String message) {
        MyApp.getInstance().runOnUiThread(() -> showMessageDialog(message));
    }

    private void showPopupOnUiThread(final String message, boolean isWithDismiss) {
        MyApp.getInstance().runOnUiThread(() -> showAlertBox(message));
    }

    private static void showMessageDialog(String message) {
        GeneralFunctions generalFunctions = new GeneralFunctions(MyApp.getInstance());
        generalFunctions.showMessage("", message);
    }

    private static void openNotiActivity(int btnClickedId) {
        Intent intent = new Intent(MyApp.getInstance(), NotiActivity.class);
        MyApp.getInstance().startActivity(intent);
    }

    /**
     * The same alert as in the Firebase service; it is static because it relies only on the MyApp
     * instance. Exceptions are logged.
     */
    private static void showAlertBox(String message) {
        GeneralFunctions generalFunctions = new GeneralFunctions(MyApp.getInstance());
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
     * Accepts a JSON object or, failing that, a JSON array.
     */
    public boolean isJsonValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the value as any type through toString. A missing key gives true; otherwise only text
     * equal to "true" in any case does, so "TRUE" gives true and "1" gives false.
     */
    private static boolean readHidePopup(Bundle data) {
        Object value = data.get("hidepopup");
        return value == null || Boolean.parseBoolean(value.toString());
    }


    /**
     * The sender is ignored. Routing depends only on the "message" string extra, and nothing
     * happens when it is null or fails isValidString.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        final String message = data.getString("message");
        generalFunctions = new GeneralFunctions(getApplicationContext());


        if (message != null && AddressRequests.isValidString(message)) {
            if (isJsonValid(message)) {
                if (GeneralFunctions.getJsonValue("Message", message).equals("Chated")) {


                    try {
                        // PowerManager is fetched through the MyApp instance, so a null instance
                        // throws here; that exception is caught and the chat notification is
                        // cancelled.
                        PowerManager powerManager = (PowerManager) MyApp.getInstance().getSystemService(Context.POWER_SERVICE);
                        if (powerManager.isScreenOn()) {
                            // With the screen on, the sender's chat notification is always
                            // cancelled, and the text is shown as a dialog unless the message
                            // detail screen is open.
                            AddressRequests.cancelChatNotification(getApplicationContext(), GeneralFunctions.getJsonValue("Content", message));
                            if (!MyApp.getInstance().toString().contains("MesDetailActivity")) {
                                runMessageDialogOnUiThread(GeneralFunctions.getJsonValue("Text", message));
                            }
                        } else {
                            // With the screen off, the extracted text goes to the dialog.
                            runMessageDialogOnUiThread(GeneralFunctions.getJsonValue("Text", message));
                            AddressRequests.cancelChatNotification(getApplicationContext(), GeneralFunctions.getJsonValue("Content", message));
                        }


                    } catch (Exception e) {
                        AddressRequests.cancelChatNotification(getApplicationContext(), GeneralFunctions.getJsonValue("Content", message));
                    }

                }
                // Each JSON message that gets this far is broadcast unchanged, chat or not.
                Intent broadcastIntent = new Intent(AppConstants.CHAT_MESSAGE_ACTION);
                broadcastIntent.setPackage(getPackageName());
                broadcastIntent.putExtra((AppConstants.MESSAGE_EXTRA), message);
                sendBroadcast(broadcastIntent);
            } else {

                try {
                    PreferenceHelper preferencesHelper = PreferenceHelper.INSTANCE;

                    // Broadcast only when the lowercased text differs from the stored last
                    // message; the display steps below run either way.
                    if (!preferencesHelper.getPref(MyGcmListenerService.this, "mesnotif", "").equals(message.toLowerCase())) {
                        Intent broadcastIntent = new Intent(AppConstants.NOTIFICATION_ACTION);
                        broadcastIntent.setPackage(getPackageName());
                        broadcastIntent.putExtra((AppConstants.MESSAGE_EXTRA), message);
                        sendBroadcast(broadcastIntent);
                    }
                    preferencesHelper.setPref(MyGcmListenerService.this, "mesnotif", message.toLowerCase());
                    preferencesHelper.setPref(MyGcmListenerService.this, "bmesnotif", "1");
                    // readHidePopup is called again below on the same bundle, so both calls give
                    // the same value.
                    preferencesHelper.setPref(MyGcmListenerService.this, "hidepopup", readHidePopup(data) + "");
                    PowerManager powerManager = (PowerManager) MyApp.getInstance().getSystemService(Context.POWER_SERVICE);
                    // With the screen on, hidepopup true shows the alert box whose button opens
                    // NotiActivity, and false shows a plain message dialog; both also post the
                    // notification. With the screen off, or on any exception, only the
                    // notification is shown.
                    if (powerManager.isScreenOn()) {
                        if (readHidePopup(data)) {
                            showPopupOnUiThread(message, true);
                            AddressRequests.showMessageNotification(getApplicationContext(), message);
                        } else {
                            runMessageDialogOnUiThread(message);
                            AddressRequests.showMessageNotification(getApplicationContext(), message);
                        }


                    } else {
                        AddressRequests.showMessageNotification(getApplicationContext(), message);
                    }
                } catch (Exception e) {
                    AddressRequests.showMessageNotification(getApplicationContext(), message);
                }

            }
        }


    }

}
