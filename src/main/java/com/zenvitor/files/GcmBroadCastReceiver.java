package com.zenvitor.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.AppConstants;
import com.torrovik.user.BaseRideActivity;

/**
 * Passes the trip messages of the GCM broadcast to the ride screen that registered it.
 */
public class GcmBroadCastReceiver extends BroadcastReceiver {
    BaseRideActivity activity;

    public GcmBroadCastReceiver(BaseRideActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConstants.BROADCAST_GCM_ACTION.equalsIgnoreCase(intent.getAction())) {
            String message = intent.getStringExtra(AppConstants.BROADCAST_GCM_ACTION);
            if (message != null) {
                activity.onGcmMessage(message);
            }
        }
    }
}
