/*
 * Shows a trip's status line and the driver's straight-line distance to his current target, and
 * keeps his marker on the host's map. onCreate reads the starting state from the TripData
 * argument, and onCreateView builds the views in code. After that, updateDriverLocation,
 * setDriverStatus, setTripStarted, setTripFinished and refreshDestination change the state, and
 * each ends in showStatus. Between onResume and onPause, a main-thread handler runs
 * checkDriverLocation every 5 seconds. That check asks the server for the position when
 * lastLocationUpdateTime is more than 15 seconds old. The two timestamps are static, so all
 * instances share them.
 */
package com.zalnevan;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.common.AppConstants;
import com.common.AppUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.network.APIService;
import com.network.ApiServiceFactory;
import com.torrovik.user.MainActivity;
import com.zenvitor.files.GeneralFunctions;

import java.util.HashMap;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import util.log.Logger;

/**
 * Header of the trip screen (placed in R.id.headerContainer): the trip status and the assigned
 * driver's distance to the point he is heading for (the pickup, or the destination once the trip
 * has started), with the driver's marker on the host's map. Trip data come from the "TripData"
 * map of the arguments. Driver positions arrive as location messages (updateDriverLocation); when
 * none has come for 15 seconds the position is asked from the server (getDriverLocations).
 */
public class DriverTimerMapFragment extends Fragment {

    /** When the last location message of any kind reached the app (ms). */
    public static long lastUpdateTime = 0;
    /** When the last driver location message reached the app (ms); set by the push services. */
    public static long lastLocationUpdateTime = 0;

    /**
     * Time between location checks.
     */
    private static final long CHECK_INTERVAL_MS = 5 * 1000;
    /**
     * Age of the last driver location message after which the server is asked.
     */
    private static final long STALE_AFTER_MS = 15 * 1000;

    /**
     * Set only when TripData says Arrived, and cleared by setTripStarted. Here it only picks the
     * opening label.
     */
    public boolean isDriverArrived = false;

    private boolean tripStarted = false;
    private boolean tripFinished = false;
    /**
     * checkDriverLocation tests this flag, so a run that comes after pauseUpdates neither requests
     * nor reschedules.
     */
    private boolean paused = false;
    private String driverId = "";
    private LatLng driverPosition;
    /**
     * Holds the pickup until the trip starts; after that, refreshDestination sets it to the
     * destination.
     */
    private LatLng targetPosition;
    private Marker driverMarker;
    private Marker destinationMarker;
    private String statusText = "";

    private TextView statusView;
    private TextView distanceView;
    private GeneralFunctions generalFunc;
    private APIService apiService;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks matches the one that was posted. A fresh
     * method reference each time would not match.
     */
    private final Runnable checkTask = this::checkDriverLocation;

    public DriverTimerMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generalFunc = new GeneralFunctions(requireContext());
        apiService = ApiServiceFactory.create(requireContext(), generalFunc);

        // With no TripData, every field keeps its default, and the status shows the en-route
        // label.
        HashMap<String, String> tripData = getArguments() != null
                ? (HashMap<String, String>) getArguments().getSerializable("TripData") : null;
        if (tripData != null) {
            driverId = tripData.get("iDriverId") == null ? "" : tripData.get("iDriverId");
            double driverLat = generalFunc.parseDouble(0.0, tripData.get("DriverLatitude"));
            double driverLng = generalFunc.parseDouble(0.0, tripData.get("DriverLongitude"));
            // A position of 0,0 counts as unknown. driverPosition stays null and the distance
            // stays hidden until a location arrives.
            if (driverLat != 0.0 || driverLng != 0.0) {
                driverPosition = new LatLng(driverLat, driverLng);
            }
            double pickUpLat = generalFunc.parseDouble(0.0, tripData.get("PickUpLatitude"));
            double pickUpLng = generalFunc.parseDouble(0.0, tripData.get("PickUpLongitude"));
            // Set whenever TripData is present, so showStatus needs only a driver position to show
            // a distance.
            targetPosition = new LatLng(pickUpLat, pickUpLng);
            String driverTripStatus = tripData.get("DriverTripStatus");
            // The match ignores case. Any other status leaves both flags false.
            if ("Arrived".equalsIgnoreCase(driverTripStatus)) {
                isDriverArrived = true;
            } else if ("On Going Trip".equalsIgnoreCase(driverTripStatus)) {
                tripStarted = true;
            }
        }
        // A started trip outranks an arrived driver when picking the label.
        if (tripStarted) {
            statusText = generalFunc.getLabel("Đang trong chuyến đi", "LBL_ON_GOING_TRIP_TXT");
        } else if (isDriverArrived) {
            statusText = generalFunc.getLabel("Tài xế đã đến", "LBL_DRIVER_ARRIVED_TXT");
        } else {
            statusText = generalFunc.getLabel("Tài xế đang đến", "LBL_EN_ROUTE_TXT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = AppUtils.dpToPx(requireContext(), 12);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xFFFFFFFF);

        statusView = new TextView(requireContext());
        statusView.setTypeface(Typeface.DEFAULT_BOLD);
        statusView.setTextSize(16);
        layout.addView(statusView);

        distanceView = new TextView(requireContext());
        distanceView.setTextSize(14);
        layout.addView(distanceView);

        // refreshDestination ends in showStatus, so the text views must exist first, as they do by
        // this point.
        if (tripStarted) {
            refreshDestination();
        }
        showStatus();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks run only while the fragment is resumed.
        resumeUpdates();
    }

    @Override
    public void onPause() {
        pauseUpdates();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the check loop and disposes any pending request, so no callback reaches the
        // fragment after this. The markers sit on the host's map, so they are removed by hand.
        handler.removeCallbacks(checkTask);
        disposables.dispose();
        if (driverMarker != null) {
            driverMarker.remove();
        }
        if (destinationMarker != null) {
            destinationMarker.remove();
        }
        super.onDestroy();
    }

    /**
     * A location message {"iDriverId", "vLatitude", "vLongitude"}; messages of other drivers are
     * ignored.
     */
    public void updateDriverLocation(String message) {
        String messageDriverId = GeneralFunctions.getJsonValue("iDriverId", message);
        // A message is dropped only when both ids are present and differ. A message without an id
        // is accepted.
        if (!TextUtils.isEmpty(messageDriverId) && !TextUtils.isEmpty(driverId) && !messageDriverId.equals(driverId)) {
            return;
        }
        double lat = generalFunc.parseDouble(0.0, GeneralFunctions.getJsonValue("vLatitude", message));
        double lng = generalFunc.parseDouble(0.0, GeneralFunctions.getJsonValue("vLongitude", message));
        // Zero coordinates leave both timestamps untouched, so the server check can still fire.
        if (lat == 0.0 && lng == 0.0) {
            return;
        }
        lastUpdateTime = System.currentTimeMillis();
        // This resets the 15-second staleness window.
        lastLocationUpdateTime = lastUpdateTime;
        moveDriver(new LatLng(lat, lng));
    }

    public void setDriverStatus(String status) {
        statusText = status == null ? "" : status;
        showStatus();
    }

    /**
     * Once the trip has started the driver heads for the destination.
     */
    public void setTripStarted(boolean started) {
        tripStarted = started;
        if (started) {
            // Once the trip starts, the driver no longer counts as arrived.
            isDriverArrived = false;
            statusText = generalFunc.getLabel("Đang trong chuyến đi", "LBL_ON_GOING_TRIP_TXT");
            refreshDestination();
        }
        showStatus();
    }

    /**
     * A finished (or cancelled) trip stops the location updates.
     */
    public void setTripFinished(boolean finished) {
        tripFinished = finished;
        if (finished) {
            // Stops the pending check; with tripFinished set, resumeUpdates will not post a new
            // one.
            handler.removeCallbacks(checkTask);
            statusText = generalFunc.getLabel("Chuyến đi đã kết thúc", "LBL_FINISHED_TXT");
        }
        showStatus();
    }

    /**
     * Reads the destination again from the host screen and marks it on the map; after the trip
     * has started it is the point the distance is measured to.
     */
    public void refreshDestination() {
        // Does nothing unless the host is MainActivity. It also does nothing when the destination
        // parses to 0,0.
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }
        MainActivity host = (MainActivity) getActivity();
        double lat = generalFunc.parseDouble(0.0, host.getDestLatitude());
        double lng = generalFunc.parseDouble(0.0, host.getDestLongitude());
        if (lat == 0.0 && lng == 0.0) {
            return;
        }
        LatLng destination = new LatLng(lat, lng);
        // Before the trip starts, the destination is only marked, and the distance is still
        // measured to the pickup.
        if (tripStarted) {
            targetPosition = destination;
        }
        GoogleMap map = host.getMap();
        if (map != null) {
            // The old marker is removed first, so only one destination marker exists.
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            destinationMarker = map.addMarker(new MarkerOptions().position(destination).title(host.getDestAddress())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        }
        showStatus();
    }

    public void pauseUpdates() {
        paused = true;
        handler.removeCallbacks(checkTask);
    }

    public void resumeUpdates() {
        paused = false;
        // Removing first means repeated resumes never queue two checks.
        handler.removeCallbacks(checkTask);
        if (!tripFinished) {
            handler.postDelayed(checkTask, CHECK_INTERVAL_MS);
        }
    }

    private void checkDriverLocation() {
        // Also stops the loop once the fragment is detached, since no repost follows.
        if (paused || tripFinished || !isAdded()) {
            return;
        }
        // Example: if the last message came at 100000 ms and the check runs at 116000 ms, 16000 >
        // 15000, so a request goes out. With no message yet, the timestamp is 0 and the first
        // check requests. A server position sets only lastUpdateTime, so the request repeats every
        // 5 seconds until a message arrives.
        if (System.currentTimeMillis() - lastLocationUpdateTime > STALE_AFTER_MS && !TextUtils.isEmpty(driverId)) {
            disposables.add(apiService.getDriverLocations(driverId, AppConstants.USER_TYPE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        public void onNext(String response) {
                            // Replies that fail the check on the action key are ignored.
                            if (!GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, response)) {
                                return;
                            }
                            String source = response;
                            // Coordinates are read from the top level, or from the message field
                            // when the top level has no latitude.
                            if (TextUtils.isEmpty(GeneralFunctions.getJsonValue("vLatitude", source))) {
                                source = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
                            }
                            double lat = generalFunc.parseDouble(0.0, GeneralFunctions.getJsonValue("vLatitude", source));
                            double lng = generalFunc.parseDouble(0.0, GeneralFunctions.getJsonValue("vLongitude", source));
                            if (lat != 0.0 || lng != 0.0) {
                                lastUpdateTime = System.currentTimeMillis();
                                moveDriver(new LatLng(lat, lng));
                            }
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
        // Reposts whether or not a request went out, which keeps the 5-second loop running.
        handler.postDelayed(checkTask, CHECK_INTERVAL_MS);
    }

    private void moveDriver(LatLng position) {
        driverPosition = position;
        // The first position adds the marker; later positions animate the existing one.
        GoogleMap map = getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getMap() : null;
        if (map != null) {
            if (driverMarker == null) {
                driverMarker = map.addMarker(new MarkerOptions().position(position).title("DriverId" + driverId)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            } else {
                AppUtils.animateMarkerMove(driverMarker, position, false, map, true);
            }
        }
        showStatus();
    }

    private void showStatus() {
        // Before onCreateView, the setters only update fields, and the text appears once the view
        // is built.
        if (statusView == null) {
            return;
        }
        statusView.setText(statusText);
        if (driverPosition != null && targetPosition != null && !tripFinished) {
            // Straight-line distance in kilometres, shown with one decimal. Locale.US keeps the
            // decimal point, so 2.345 displays as "2.3 km". A finished trip hides it.
            double km = AppUtils.computeHaversineDistanceKm(driverPosition.latitude, driverPosition.longitude,
                    targetPosition.latitude, targetPosition.longitude);
            distanceView.setText(String.format(Locale.US, "%.1f km", km));
            distanceView.setVisibility(View.VISIBLE);
        } else {
            distanceView.setVisibility(View.GONE);
        }
    }
}
