package com.zenvitor.files;

import android.app.Activity;
import android.content.Intent;

import com.torrovik.user.HomeActivity;

import util.log.Logger;

/**
 * The step after a successful sign-in (auto-login at launch or registration): opens the home
 * screen as a new task and closes the calling screen. The home screen reads the stored profile
 * and opens the ride screen itself when the profile has an active trip.
 */
public class MessageDialog {

    private final Activity activity;
    private final String userProfileJson;
    private final GeneralFunctions generalFunc;

    public MessageDialog(Activity activity, String userProfileJson, GeneralFunctions generalFunc) {
        this.activity = activity;
        this.userProfileJson = userProfileJson;
        this.generalFunc = generalFunc;
    }

    public void show() {
        // Nothing happens once the screen is gone or closing, so home is not started from a dead
        // activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The profile's iUserId is logged. The stored member id is logged when the profile has
        // none.
        Logger.debug("Signed in as %s, opening home", GeneralFunctions.getJsonValue("iUserId", userProfileJson).isEmpty()
                ? generalFunc.getMemberId() : GeneralFunctions.getJsonValue("iUserId", userProfileJson));
        Intent intent = new Intent(activity, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK removes every earlier screen, so Back from home cannot return
        // to sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
