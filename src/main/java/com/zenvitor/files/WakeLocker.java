package com.zenvitor.files;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen while a notification is shown; release() lets it sleep again.
 */
public class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public static synchronized void acquire(Context context) {
        // Any earlier lock is released first, so at most one lock is held at a time.
        release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        // ACQUIRE_CAUSES_WAKEUP turns the screen on. ON_AFTER_RELEASE keeps it lit a little longer
        // once released.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "torrovik:WakeLock");
        // at most a minute, so a missed release cannot keep the device awake
        wakeLock.acquire(60 * 1000L);
    }

    public static synchronized void release() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // The field is cleared even when the timeout already released the lock, so the next
            // acquire starts fresh.
            wakeLock = null;
        }
    }
}
