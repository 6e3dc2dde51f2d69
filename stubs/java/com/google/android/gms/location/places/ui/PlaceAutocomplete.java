// Stand-in for the PlaceAutocomplete of play-services-places (com.google.android.gms:play-services-places),
// which is not served. Only the members the app calls: the error result code and reading the status
// of a failed autocomplete result.
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class PlaceAutocomplete {

    /** The result code of an autocomplete screen that ended with an error. */
    public static final int RESULT_ERROR = 2;

    /** The extra under which a failed autocomplete result carries its status message. */
    public static final String EXTRA_STATUS_MESSAGE = "status_message";

    private PlaceAutocomplete() {
    }

    /**
     * The status of a failed autocomplete result: an error status with the message the result
     * carries, if any.
     */
    public static Status getStatus(Context context, Intent intent) {
        String message = intent != null ? intent.getStringExtra(EXTRA_STATUS_MESSAGE) : null;
        return new Status(CommonStatusCodes.ERROR, message);
    }
}
