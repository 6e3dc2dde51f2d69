/*
 * Receives push messages and forwards the whole data payload, turned into one JSON string, as a
 * location-update broadcast limited to this app's own package.
 */
package com.gv.user;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import u4.AppConstants;

public class MyFCMClass extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent intent = new Intent(AppConstants.LOCATION_UPDATE_ACTION);
        JSONObject json = new JSONObject(message.getData());
        intent.putExtra(AppConstants.LOCATION_UPDATE_ACTION, json.toString());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }


}
