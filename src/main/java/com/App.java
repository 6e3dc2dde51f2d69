/*
 * Sets up process-wide state at application start: publishes itself as the static instance,
 * creates a notification channel, ties a location task to the process lifecycle, loads the cached
 * config JSON and initialises Firebase. Each location fix from the task comes back through
 * onLocationUpdate and is rebroadcast as a sticky EventBus event, so screens can read the latest
 * position without holding the task.
 */
package com;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.common.AppConstants;
import com.event.LocationChangeEvent;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.LocationUpdateTask;
import com.zenvitor.files.MyApp;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.model.TaxInfo;
import com.torrovik.user.R;

import util.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class App extends MyApp implements LocationUpdateTask.LocationCallback {
    /**
     * Config text shared by the whole process; "{}" also serves as the not-yet-loaded marker that
     * onCreate checks.
     */
    public static String configJson = "{}";
    /**
     * Null until onCreate runs, so getInstance() returns null for any caller earlier than that.
     */
    private static App instance;
    private FirebaseAnalytics analytics;
    private TaxInfo taxInfo;

    public static App getInstance() {
        return instance;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the remaining setup so getInstance() is non-null for the rest of onCreate and
        // afterwards.
        instance = this;
        createNotificationChannel2();
        LocationUpdateTask task = new LocationUpdateTask(this, 10);
        task.setLocationCallback(this);
        // Registering with the process lifecycle lets the task receive lifecycle events of the
        // whole app process rather than of a single screen.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(task);

        // Stored config is read only when nothing real is in memory yet; a stored null or empty
        // value falls back to "{}", so configJson is never empty or null once this block ends.
        if (TextUtils.isEmpty(App.configJson) || "{}".equals(App.configJson)) {
            App.configJson = new GeneralFunctions(this).retrieveValue(AppConstants.CONFIG_JSON_KEY);
            if (TextUtils.isEmpty(App.configJson)) {
                App.configJson = "{}";
            }
        }

        FirebaseApp.initializeApp(this);
        analytics = FirebaseAnalytics.getInstance(this);

        // The subscription outcome is only logged; a failure is neither retried nor reported to
        // any caller.
        FirebaseMessaging.getInstance().subscribeToTopic("passenger_general")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "Subscribe to topic passenger_general succeeded";
                        if (!task.isSuccessful()) {
                            msg = "Subscribe to topic passenger_general failed";
                            Logger.error(msg);
                        } else {
                            Logger.info(msg);
                        }
                    }
                });

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        FirebaseMessaging.getInstance().unsubscribeFromTopic("passenger_general")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "Unsubscribe from topic passenger_general succeeded";
                        if (!task.isSuccessful()) {
                            msg = "Unsubscribe from topic passenger_general failed";
                            Logger.error(msg);
                        } else {
                            Logger.info(msg);
                        }
                    }
                });

    }

    public FirebaseAnalytics getAnalytics(){
        return analytics;
    }

    /**
     * The invoice (tax) details last saved by the user, kept for this process.
     */
    public void setTaxInfo(TaxInfo taxInfo) {
        this.taxInfo = taxInfo;
    }

    private void createNotificationChannel2() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            // IMPORTANCE_LOW shows notifications on this channel without sound; creating a channel
            // whose id already exists does not add a second one.
            NotificationChannel channel = new NotificationChannel("com.torrovik.user", name, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        // postSticky keeps the latest location on the bus, so subscribers that register later
        // still receive it; each new fix replaces the previous sticky LocationChangeEvent.
        EventBus.getDefault().postSticky(new LocationChangeEvent(location));
    }
}
