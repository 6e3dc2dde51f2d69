package com.zenvitor.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Starts screens and outside apps from any context. Results go to the context when it is an
 * Activity.
 */
public class ActivityLauncher {

    private final Context context;

    public ActivityLauncher(Context context) {
        this.context = context;
    }

    public void startAct(Class<?> cls) {
        startAct(cls, null);
    }

    public void startAct(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        open(intent);
    }

    public void startActForResult(Class<?> cls, int requestCode) {
        startActForResult(cls, null, requestCode);
    }

    public void startActForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startForResult(intent, requestCode);
    }

    /** Opens a screen named by an intent action, e.g. a system settings page. */
    public void startActForResult(String intentAction, int requestCode) {
        // An action no app handles throws ActivityNotFoundException to the caller.
        startForResult(new Intent(intentAction), requestCode);
    }

    /** Returns false when no installed app can open the address. */
    public boolean openURL(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        try {
            // Throws ActivityNotFoundException when no app handles the address, giving false.
            open(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public void openImage(String url) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url.trim()), "image/*");
        try {
            // The fallback's result is ignored; if no app opens the address either, nothing
            // happens.
            open(intent);
        } catch (ActivityNotFoundException e) {
            // no viewer: fall back to any app that opens the address
            openURL(url);
        }
    }

    /**
     * Ends the work of this screen with success: the screen that opened it for a result gets
     * RESULT_OK when it closes.
     */
    public void start() {
        // Only sets the result; the screen stays open until it is finished elsewhere. A
        // non-Activity context does nothing here.
        if (context instanceof Activity) {
            ((Activity) context).setResult(Activity.RESULT_OK);
        }
    }

    private void open(Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires a new task; without this
            // flag Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void startForResult(Intent intent, int requestCode) {
        // Only an Activity can receive results. From any other context the screen is just opened
        // and the request code is lost.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            open(intent);
        }
    }
}
