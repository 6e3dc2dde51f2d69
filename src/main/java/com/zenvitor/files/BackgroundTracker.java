package com.zenvitor.files;

import android.app.Activity;
import android.location.Location;

import com.event.LocationChangeEvent;
import com.network.APIService;
import com.network.ApiServiceFactory;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reports the passenger's position to the server (updatePassengerLocation) while a ride screen is
 * open: the app-wide location fixes (LocationChangeEvent, the last one sticky) are sent when the
 * passenger has moved at least MIN_DISTANCE_METERS since the last report. stop() ends it.
 */
public class BackgroundTracker {

    static final float MIN_DISTANCE_METERS = 10;

    private final GeneralFunctions generalFunc;
    private final APIService apiService;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private volatile Location lastReported;

    public BackgroundTracker(Activity activity) {
        generalFunc = new GeneralFunctions(activity);
        apiService = ApiServiceFactory.create(activity, generalFunc);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLocationChanged(LocationChangeEvent event) {
        Location location = event == null ? null : event.getLocation();
        if (location == null || generalFunc.getMemberId().isEmpty()) {
            return;
        }
        if (lastReported != null && lastReported.distanceTo(location) < MIN_DISTANCE_METERS) {
            return;
        }
        lastReported = location;
        disposables.add(apiService.updatePassengerLocation(generalFunc.getMemberId(),
                String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()))
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String response) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed report is sent again with the next fix.
                        lastReported = null;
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
        disposables.clear();
    }
}
