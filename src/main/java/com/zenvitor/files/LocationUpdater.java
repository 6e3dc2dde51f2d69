/*
 * Registers with EventBus in the constructor and throttles the positions it receives using the
 * last sent location and time. The instance stays registered, and so stays referenced by EventBus,
 * until stop() unregisters it and disposes pending requests.
 */
package com.zenvitor.files;

import android.app.Activity;
import android.location.Location;

import com.event.LocationChangeEvent;
import com.network.APIService;
import com.network.ApiServiceFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import util.log.Logger;

/**
 * Sends the passenger's position to the server (updatePassengerLocation) while a ride screen is
 * open, so drivers can see where the passenger is. Positions come from the app's
 * LocationChangeEvent; one is sent at most every 30 seconds, or sooner after a move of more than
 * 50 metres. stop() ends the updates.
 */
public class LocationUpdater {

    /**
     * This is 30,000 ms, compared against the wall-clock difference since the last send.
     */
    private static final long MIN_INTERVAL_MS = 30 * 1000;
    private static final float MIN_DISTANCE_M = 50;

    private final GeneralFunctions generalFunc;
    private final APIService apiService;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * This stays null until the first send, which makes the first non-null position always go out.
     */
    private Location lastSent;
    private long lastSentTime;

    public LocationUpdater(Activity activity) {
        generalFunc = new GeneralFunctions(activity);
        apiService = ApiServiceFactory.create(activity, generalFunc);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Because the subscription is sticky, the last posted event is delivered as soon as the
     * constructor registers. MAIN mode keeps lastSent and lastSentTime on one thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationChangeEvent(LocationChangeEvent event) {
        Location location = event.getLocation();
        if (location == null) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean moved = lastSent == null || lastSent.distanceTo(location) > MIN_DISTANCE_M;
        // For example, 20 s after the last send a 40 m move is skipped, while a 60 m move is sent.
        // A 10 m move 35 s after the last send is also sent.
        if (!moved && now - lastSentTime < MIN_INTERVAL_MS) {
            return;
        }
        // The state is updated before the request, so a failed send is not retried until the next
        // threshold is crossed.
        lastSent = location;
        lastSentTime = now;
        // Without observeOn the callbacks run on the io thread. The reply is ignored and errors
        // are only logged.
        disposables.add(apiService.updatePassengerLocation(generalFunc.getMemberId(),
                String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()))
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String response) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(e, "Passenger location update failed");
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // clear() disposes in-flight requests, and no new ones start because the bus subscription
        // is gone.
        disposables.clear();
    }
}
