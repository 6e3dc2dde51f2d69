package com.zenvitor.files;

import android.app.Activity;

/**
 * Reports the passenger's position to the server while the delivery screen is open; the same
 * reporting as LocationUpdater (the ride screen's). stop() ends it.
 */
public class BackgroundTracker extends LocationUpdater {

    /**
     * This adds nothing: all of its behaviour comes from LocationUpdater.
     */
    public BackgroundTracker(Activity activity) {
        super(activity);
    }
}
