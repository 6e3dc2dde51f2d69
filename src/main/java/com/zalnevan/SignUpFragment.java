package com.zalnevan;

import android.content.Context;
import android.content.Intent;

import com.common.AppPreferences;
import com.google.android.gms.auth.api.credentials.Credential;
import com.zenvitor.files.MyApp;

/**
 * Sign-up. EntryActivity hands it the result of the phone-number hint picker (request 124): the
 * number picked becomes the last entered phone number, which the entry screen fills in.
 */
public class SignUpFragment extends BaseFragment {

    public static void handleActivityResult(int requestCode, Intent data) {
        Context context = MyApp.getCurrentContext();
        // 124 must match the request code EntryActivity uses for the hint picker. Without a
        // current context nothing is stored.
        if (requestCode != 124 || data == null || context == null) {
            return;
        }
        Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
        // Only digits and '+' are kept. A number with another country code, or none, keeps its
        // digits as they are.
        if (credential != null && credential.getId() != null) {
            // "+84901234567" is kept in the local form "0901234567" that the entry screen takes
            String number = credential.getId().replaceAll("[^0-9+]", "").replaceFirst("^\\+84", "0");
            AppPreferences.INSTANCE.putString(context, "lastSavedPhoneNumber", number);
        }
    }
}
