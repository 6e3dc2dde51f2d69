/*
 * Keeps a set of driver ids and polls the server for each of them on a main-thread timer.
 * subscribe fills the set from channel names; unsubscribe and release empty it. Adding the first
 * id starts polling at once. Emptying the set cancels the timer, and poll re-arms itself only
 * while ids remain. deliver turns each reply into a location message for the ride screen and drops
 * it if that driver was removed in the meantime. release also disposes the requests, after which
 * poll never sends again.
 */
package com.zenvitor.files;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.AppConstants;
import com.network.APIService;
import com.network.ApiServiceFactory;
import com.torrovik.user.BaseRideActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import util.log.Logger;

/**
 * Follows the positions of the nearby drivers. A channel is named "ONLINE_DRIVER_LOC_" plus the
 * driver id. While at least one channel is subscribed, each driver's position is asked from the
 * server (getDriverLocations) every 10 seconds and handed to the ride screen as a realtime
 * message {"MsgType":"LocationUpdate","iDriverId":..,"vLatitude":..,"vLongitude":..}.
 */
public class DriverLocationTracker {

    private static final String CHANNEL_PREFIX = "ONLINE_DRIVER_LOC_";
    private static final long POLL_INTERVAL_MS = 10 * 1000;

    private final Activity activity;
    private final GeneralFunctions generalFunc;
    private final APIService apiService;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Insertion-ordered with no duplicates, so a driver subscribed twice is polled once.
     */
    private final Set<String> driverIds = new LinkedHashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same Runnable instance is posted and removed, so removeCallbacks always finds it.
     */
    private final Runnable pollTask = this::poll;

    public DriverLocationTracker(Activity activity) {
        this.activity = activity;
        generalFunc = new GeneralFunctions(activity);
        apiService = ApiServiceFactory.create(activity, generalFunc);
    }

    public void subscribe(List<String> channels) {
        // Only a change from empty to non-empty polls immediately; otherwise the running timer
        // picks up the new ids on its next tick.
        boolean wasIdle = driverIds.isEmpty();
        for (String channel : channels) {
            // Strips the prefix, so "ONLINE_DRIVER_LOC_42" becomes "42". A name without the prefix
            // is used whole, and the bare prefix yields "" and is skipped.
            String driverId = channel.startsWith(CHANNEL_PREFIX) ? channel.substring(CHANNEL_PREFIX.length()) : channel;
            if (!TextUtils.isEmpty(driverId)) {
                driverIds.add(driverId);
            }
        }
        if (wasIdle && !driverIds.isEmpty()) {
            poll();
        }
    }

    public void unsubscribe(List<String> channels) {
        for (String channel : channels) {
            driverIds.remove(channel.startsWith(CHANNEL_PREFIX) ? channel.substring(CHANNEL_PREFIX.length()) : channel);
        }
        // Requests in flight are not cancelled, but deliver drops their replies once the id is
        // gone.
        if (driverIds.isEmpty()) {
            handler.removeCallbacks(pollTask);
        }
    }

    public void release() {
        handler.removeCallbacks(pollTask);
        driverIds.clear();
        // After disposal, poll returns at once, so a released tracker cannot start again.
        disposables.dispose();
    }

    private void poll() {
        // Clears a pending tick, so a direct call from subscribe does not leave two timers
        // running.
        handler.removeCallbacks(pollTask);
        if (driverIds.isEmpty() || disposables.isDisposed()) {
            return;
        }
        // Iterates over a copy of the ids; each tick sends one request per driver.
        for (String driverId : new ArrayList<>(driverIds)) {
            disposables.add(apiService.getDriverLocations(driverId, AppConstants.USER_TYPE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        public void onNext(String response) {
                            deliver(driverId, response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.error(e, "Driver location request failed");
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        }
        // Re-armed right after the requests are sent, so ticks stay 10 seconds apart however long
        // the replies take.
        handler.postDelayed(pollTask, POLL_INTERVAL_MS);
    }

    /**
     * The coordinates are read at the top level of the reply, or inside its message object.
     */
    private void deliver(String driverId, String response) {
        // Drops replies without a true action flag, and replies for drivers unsubscribed since the
        // request was sent.
        if (TextUtils.isEmpty(response) || !GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, response)
                || !driverIds.contains(driverId)) {
            return;
        }
        String source = response;
        // When the reply has no top-level latitude, the coordinates are read from the object under
        // the message key instead.
        if (TextUtils.isEmpty(GeneralFunctions.getJsonValue("vLatitude", source))) {
            source = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
        }
        String latitude = GeneralFunctions.getJsonValue("vLatitude", source);
        String longitude = GeneralFunctions.getJsonValue("vLongitude", source);
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return;
        }
        // Only a ride screen that is not finishing receives the update.
        if (!(activity instanceof BaseRideActivity) || activity.isFinishing()) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("MsgType", "LocationUpdate");
            message.put("iDriverId", driverId);
            message.put("vLatitude", latitude);
            message.put("vLongitude", longitude);
            ((BaseRideActivity) activity).onRealtimeMessage(message.toString());
        } catch (JSONException e) {
            // The error is logged and nothing is delivered.
            Logger.logException(e);
        }
    }
}
