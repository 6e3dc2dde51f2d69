/*
 * Fetches the drivers around a pickup point, hands them to the ride screen and redraws their map
 * markers, then sets up a delayed reload. Every load goes through loadNearbyCabs, which first
 * cancels any pending reload. Every outcome then ends in finishLoad, which posts the refresh event
 * when asked and re-arms the timer through scheduleRefresh. Three conditions gate that timer:
 * resumed (pause/resume), requestSent (setRequestSent) and the activity finishing. handleResponse
 * replaces the screen's vehicle types, moves the location tracker from the old driver channels to
 * the new ones, and rebuilds driverMarkers, which this object alone adds to and removes from the
 * map.
 */
package com.zenvitor.files;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.AppConstants;
import com.common.AppUtils;
import com.event.RefreshCabsFinishedEvent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.network.APIService;
import com.network.ApiServiceFactory;
import com.torrovik.user.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import util.log.Logger;

/**
 * Loads the cabs near the pickup point of the ride screen (loadAvailableCab) and shows them on its
 * map. The reply's VehicleTypes fill MainActivity.driverIds (one JSON string per type, read by the
 * ride information panel) and its AvailableCabList becomes MainActivity's nearby-driver list: each
 * driver's fields, plus "driver_id" and "DIST_TO_PICKUP" (km) when the reply lacks them. Each
 * driver gets a marker titled "DriverId" plus its id. While the screen is resumed and no request
 * is out, the cabs are reloaded every 30 seconds. The profile JSON argument is not read.
 */
public class AvailableCabLoader {

    /**
     * Counted from the end of the previous load, because finishLoad re-arms the timer; it is not
     * counted from the start of the previous load.
     */
    private static final long REFRESH_INTERVAL_MS = 30 * 1000;

    private final MainActivity activity;
    private final GeneralFunctions generalFunc;
    private final APIService apiService;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Bound to the main looper, so refreshTask runs on the UI thread, the same thread the replies
     * are observed on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A timed reload: no loader is shown and no RefreshCabsFinishedEvent is posted.
     */
    private final Runnable refreshTask = () -> loadCabs(false);
    /**
     * The markers drawn for the last handled reply. The getter returns this live list, not a copy.
     */
    private final ArrayList<Marker> driverMarkers = new ArrayList<>();

    /**
     * Sent as the pickup address with every request. Callers set it directly; it is empty by
     * default.
     */
    public String pickUpAddress = "";
    /**
     * Never null, because the constructor and the setter turn null into "". An empty id makes the
     * request's last argument "0" instead of "1".
     */
    private String selectedCabTypeId;
    private Location pickUpLocation;
    private GoogleMap map;
    private boolean requestSent = false;
    /**
     * Starts true, so a loader that has not yet seen resume() still re-arms after its first load.
     */
    private boolean resumed = true;

    public AvailableCabLoader(MainActivity activity, GeneralFunctions generalFunc, String selectedCabTypeId,
                              Location pickUpLocation, GoogleMap map, String userProfileJson) {
        this.activity = activity;
        this.generalFunc = generalFunc;
        this.selectedCabTypeId = selectedCabTypeId == null ? "" : selectedCabTypeId;
        this.pickUpLocation = pickUpLocation;
        this.map = map;
        // Each loader builds its own service from the screen and the helper.
        apiService = ApiServiceFactory.create(activity, generalFunc);
    }

    public void setPickUpLocation(Location pickUpLocation) {
        // Takes effect on the next load. toDriverMap also reads it to compute missing distances.
        this.pickUpLocation = pickUpLocation;
    }

    public void setSelectedCabTypeId(String selectedCabTypeId) {
        this.selectedCabTypeId = selectedCabTypeId == null ? "" : selectedCabTypeId;
    }

    public String getSelectedCabTypeId() {
        return selectedCabTypeId;
    }

    public ArrayList<Marker> getDriverMarkers() {
        return driverMarkers;
    }

    /**
     * While a request is out the cabs are not reloaded, so the driver list it was sent to stays.
     */
    public void setRequestSent(boolean requestSent) {
        this.requestSent = requestSent;
        if (requestSent) {
            // Only the pending reload is dropped; a load already in flight still completes and is
            // handled. Its finishLoad will not re-arm while requestSent is true.
            handler.removeCallbacks(refreshTask);
        } else {
            scheduleRefresh();
        }
    }

    public void resume() {
        // Nothing is loaded now; the first reload comes after the full interval.
        resumed = true;
        scheduleRefresh();
    }

    public void pause() {
        resumed = false;
        // A request in flight is still handled, and because resumed is false its finishLoad does
        // not re-arm the timer.
        handler.removeCallbacks(refreshTask);
    }

    /**
     * @param refreshRequested true when a caller waits for this load: RefreshCabsFinishedEvent is
     *                         posted when it ends, whatever the outcome
     */
    public void loadCabs(boolean refreshRequested) {
        // No loader is shown, and the screen's own state and country names are used.
        loadNearbyCabs(false, refreshRequested, null, null);
    }

    /**
     * @param showLoader       shows the screen's loader during the request
     * @param refreshRequested posts RefreshCabsFinishedEvent when the load ends
     * @param stateName        the pickup's state; null takes the screen's
     * @param countryName      the pickup's country; null takes the screen's
     */
    public void loadNearbyCabs(boolean showLoader, boolean refreshRequested, String stateName, String countryName) {
        // Cancelling first keeps a manual load and a timed reload from both firing; finishLoad
        // re-arms the timer when this load ends.
        handler.removeCallbacks(refreshTask);
        // Without a pickup point nothing is requested, but finishLoad still runs, so waiters get
        // their event and the timer keeps going.
        if (pickUpLocation == null) {
            finishLoad(refreshRequested);
            return;
        }
        // A passed name wins over the screen's. For example, loadNearbyCabs(true, false, null,
        // "X") sends the screen's state with country X.
        String state = stateName != null ? stateName : activity.stateName;
        String country = countryName != null ? countryName : activity.countryName;
        // The subscription joins disposables. The request runs on the io scheduler and its reply
        // is handled on the main thread.
        disposables.add(apiService.loadAvailableCab(
                String.valueOf(pickUpLocation.getLatitude()),
                String.valueOf(pickUpLocation.getLongitude()),
                generalFunc.getMemberId(),
                pickUpAddress,
                state,
                country,
                activity.cartype,
                selectedCabTypeId,
                "Ride",
                TextUtils.isEmpty(selectedCabTypeId) ? "0" : "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // onStart runs on the subscribing thread before the request goes out.
                        if (showLoader) {
                            activity.showLoading(true, null);
                        }
                    }

                    @Override
                    public void onNext(String response) {
                        if (showLoader) {
                            activity.showLoading(false, null);
                        }
                        // The reply is handled before finishLoad, so the event is posted only
                        // after the driver list and markers are updated.
                        handleResponse(response);
                        finishLoad(refreshRequested);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (showLoader) {
                            activity.showLoading(false, null);
                        }
                        Logger.error(e, "Loading nearby cabs failed");
                        // A failed load still posts the event and re-arms the timer, so periodic
                        // reloading continues after errors.
                        finishLoad(refreshRequested);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void finishLoad(boolean refreshRequested) {
        // finishLoad is the single exit of every load: success, failure or missing pickup.
        if (refreshRequested) {
            EventBus.getDefault().post(new RefreshCabsFinishedEvent());
        }
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // Removing first keeps at most one reload pending, however often this is called.
        handler.removeCallbacks(refreshTask);
        if (resumed && !requestSent && !activity.isFinishing()) {
            handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
        }
    }

    private void handleResponse(String response) {
        // An empty reply, or a screen that is closing, leaves the previous drivers and markers
        // unchanged.
        if (TextUtils.isEmpty(response) || activity.isFinishing()) {
            return;
        }
        String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
        // On a session-out message nothing changes on the map or in the lists;
        // handleSessionExpired tells the user, signs out and restarts the app.
        if (message.contains("SESSION_OUT")) {
            generalFunc.handleSessionExpired();
            return;
        }
        // Only a stateAllow of "1" allows the service in the pickup's area.
        activity.setDriverAvailable("1".equals(GeneralFunctions.getJsonValue("stateAllow", response)),
                GeneralFunctions.getJsonValue("stateNotAllowMessage", response));

        // getJsonArray also accepts the array when it arrives as a JSON string.
        JSONArray vehicleTypes = GeneralFunctions.getJsonArray("VehicleTypes", response);
        // Cleared even when VehicleTypes is missing, so the panel then sees no types; entries that
        // are not objects are skipped.
        activity.driverIds.clear();
        if (vehicleTypes != null) {
            for (int i = 0; i < vehicleTypes.length(); i++) {
                JSONObject type = GeneralFunctions.getJsonObject(vehicleTypes, i);
                if (type != null) {
                    activity.driverIds.add(type.toString());
                }
            }
        }
        // The panel is refreshed only while it has a view.
        if (activity.rideInfoFragment != null && activity.rideInfoFragment.getView() != null) {
            activity.rideInfoFragment.updateNoService();
        }

        // The new list is built completely before it replaces the screen's list.
        ArrayList<HashMap<String, String>> drivers = new ArrayList<>();
        JSONArray cabList = GeneralFunctions.getJsonArray("AvailableCabList", response);
        if (cabList != null) {
            for (int i = 0; i < cabList.length(); i++) {
                JSONObject item = GeneralFunctions.getJsonObject(cabList, i);
                if (item != null) {
                    drivers.add(toDriverMap(item));
                }
            }
        }

        // The old channels are unsubscribed before setNearbyDrivers, and the new ones are
        // subscribed after it. This order moves the tracker from the previous drivers to the
        // drivers of this reply.
        if (activity.driverLocationTracker != null && activity.nearbyDrivers != null) {
            activity.driverLocationTracker.unsubscribe(activity.getOnlineDriverChannels());
        }
        activity.setNearbyDrivers(drivers);
        if (activity.driverLocationTracker != null) {
            activity.driverLocationTracker.subscribe(activity.buildDriverChannels(drivers));
        }
        showDriverMarkers(drivers);
    }

    /**
     * Each key becomes text through getJsonValue: JSON null becomes "", and nested objects or
     * arrays become their JSON text.
     */
    private HashMap<String, String> toDriverMap(JSONObject item) {
        HashMap<String, String> driver = new HashMap<>();
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            driver.put(key, GeneralFunctions.getJsonValue(key, item));
        }
        // For example, {"iDriverId":"42"} gets driver_id "42". A non-empty driver_id that is
        // already present is kept.
        if (TextUtils.isEmpty(driver.get("driver_id"))) {
            driver.put("driver_id", GeneralFunctions.getJsonValue("iDriverId", item));
        }
        // The distance is filled in only when it is missing and a pickup point is known.
        // Coordinates that cannot be parsed become 0.0, and a driver at 0,0 gets no distance.
        if (TextUtils.isEmpty(driver.get("DIST_TO_PICKUP")) && pickUpLocation != null) {
            double lat = generalFunc.parseDouble(0.0, driver.get("Latitude"));
            double lng = generalFunc.parseDouble(0.0, driver.get("Longitude"));
            if (lat != 0.0 || lng != 0.0) {
                double km = AppUtils.computeHaversineDistanceKm(pickUpLocation.getLatitude(), pickUpLocation.getLongitude(), lat, lng);
                driver.put("DIST_TO_PICKUP", String.valueOf(km));
            }
        }
        return driver;
    }

    private void showDriverMarkers(ArrayList<HashMap<String, String>> drivers) {
        // Old markers are removed even when no map is available, so drivers from an earlier reply
        // do not stay on screen.
        for (Marker marker : driverMarkers) {
            marker.remove();
        }
        driverMarkers.clear();
        // Falls back to the screen's map and keeps it for later replies once one is found.
        GoogleMap googleMap = map != null ? map : activity.getMap();
        if (googleMap == null) {
            return;
        }
        map = googleMap;
        for (HashMap<String, String> driver : drivers) {
            double lat = generalFunc.parseDouble(0.0, driver.get("Latitude"));
            double lng = generalFunc.parseDouble(0.0, driver.get("Longitude"));
            // A driver without usable coordinates gets no marker but stays in the nearby list.
            if (lat == 0.0 && lng == 0.0) {
                continue;
            }
            // The title is "DriverId" plus the id, for example "DriverId42"; an empty id gives
            // just "DriverId".
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .title("DriverId" + driver.get("driver_id"))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            // addMarker can return null, so only real markers are kept for later removal.
            if (marker != null) {
                driverMarkers.add(marker);
            }
        }
    }
}
