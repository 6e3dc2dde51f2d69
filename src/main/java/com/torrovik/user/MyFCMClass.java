/*
 * Rebroadcasts each received Firebase message within the app, turning its data map into a JSON
 * string extra under the action's own key.
 */
package com.torrovik.user;

import android.content.Intent;

import com.common.AppConstants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFCMClass extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(AppConstants.ACTION_PUSH_MESSAGE);
        JSONObject jsonObject = new JSONObject(remoteMessage.getData());
        intent.putExtra(AppConstants.ACTION_PUSH_MESSAGE, jsonObject.toString());
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
