/*
 * Forwards push messages to a ride activity. When a broadcast's action equals the app's FCM
 * action, ignoring case, the string extra stored under that same key is passed to onFcmMessage,
 * and a null string is dropped.
 */
package com.zenvitor.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.AppConstants;
import com.torrovik.user.BaseRideActivity;

public class FcmBroadCaseReceiver extends BroadcastReceiver {
    BaseRideActivity activity;

    public FcmBroadCaseReceiver(BaseRideActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConstants.ACTION_FCM_MESSAGE.equalsIgnoreCase(intent.getAction())) {
            String message = intent.getExtras().getString(AppConstants.ACTION_FCM_MESSAGE);
            if (message != null) {
                activity.onFcmMessage(message);
            }
        }
    }

}
