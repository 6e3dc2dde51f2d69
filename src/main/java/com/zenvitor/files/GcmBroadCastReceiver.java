package com.zenvitor.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.AppConstants;
import com.torrovik.user.BaseRideActivity;

/**
 * Passes the JSON pushes that the push services broadcast (trip statuses, the driver's arrival) to
 * the ride screen that registered it, on the screen's fullest message path.
 */
public class GcmBroadCastReceiver extends BroadcastReceiver {
    BaseRideActivity activity;

    public GcmBroadCastReceiver(BaseRideActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared ignoring case; other broadcasts are ignored.
        if (AppConstants.BROADCAST_GCM_ACTION.equalsIgnoreCase(intent.getAction())) {
            String message = intent.getStringExtra(AppConstants.EXTRA_MESSAGE);
            // A broadcast without the message extra passes nothing on.
            if (message != null) {
                activity.onRealtimeMessage(message);
            }
        }
    }
}
