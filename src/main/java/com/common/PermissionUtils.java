/*
 * Asks at runtime for call, SMS-receive or phone-state permission, only on API 23 and later, and
 * only when that permission is not already granted. Each request uses the same request code, so a
 * result callback cannot tell the three apart by code alone. The Context passed in must be an
 * Activity, because the request call casts it.
 */
package com.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {
    /**
     * This code is shared by all three requests.
     */
    private static int requestCode = 100;

    /**
     * Throws ClassCastException if the context is not an Activity and the permission is missing.
     */
    public static void requestCallPermission(Context context) {
        // Below API 23, nothing is requested, because install-time grants apply there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check permission
            if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                //Request it
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
            }
        }
    }

    /**
     * This follows the same check-then-request steps as the call permission, for RECEIVE_SMS.
     */
    public static void requestReceiveSmsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //Check permission
            if (context.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                //Request it
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECEIVE_SMS}, requestCode);
            }
        }
    }

    /**
     * This follows the same check-then-request steps, for READ_PHONE_STATE.
     */
    public static void requestReadPhoneStatePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check permission
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //Request it
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
            }
        }
    }
}
