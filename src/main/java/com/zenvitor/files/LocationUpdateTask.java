/*
 * Keeps a fused-location client from Google Play services tied to a lifecycle owner and delivers
 * high-accuracy position updates to a single callback. On resume it builds and connects a new
 * GoogleApiClient and a LocationRequest. Once connected, it hands the last known location to the
 * callback or to the fallback listener, then subscribes to periodic updates. Each update goes to
 * the callback and is remembered in lastLocation. On destroy it drops the fallback listener,
 * disconnects the client and unsubscribes.
 */
package com.zenvitor.files;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;

import util.log.Logger;

public class LocationUpdateTask implements LifecycleObserver, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public interface LocationCallback {
        void onLocationUpdate(Location location);
    }

    public interface FallbackListener {
        void onLocation(Location location);
        void onError(int errorCode);
    }

    /**
     * Held weakly so the task does not keep its context alive; get() returns null once that
     * context has been collected.
     */
    private WeakReference<Context> contextRef = null;
    /**
     * Passed to checkLocationPermission and set true whenever a permission check fails. Nothing in
     * this class sets it back to false.
     */
    private boolean permissionMissing = false;

    /**
     * Used as the request's smallest displacement in meters, so updates closer than this to the
     * previous one are not reported; 0 lets every update through.
     */
    private int minDistance = 0;
    private boolean connected = false;
    private Location lastLocation = null;
    private LocationRequest locationRequest = null;
    private GoogleApiClient apiClient = null;

    private LocationCallback locationCallback = null;
    private FallbackListener fallbackListener = null;

    public LocationUpdateTask(Context context, int minDistanceInMeters) {
        this.contextRef = new WeakReference<>(context);
        this.minDistance = minDistanceInMeters;
    }

    /**
     * This runs on every resume, so each resume builds and connects a new client, first removing
     * updates from the old one and disconnecting it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onCreate() {
        Logger.debug("Location update created");

        if (apiClient != null) {
            removeUpdates();
            apiClient.disconnect();
        }
        // connect() is asynchronous, so the location work waits until onConnected runs.
        createApiClient();
        createLocationRequest();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onStop() {
        Logger.debug("Location update stopped");

        // With the fallback listener gone, a later onConnected reports only to locationCallback.
        fallbackListener = null;

        if (apiClient != null) {
            apiClient.disconnect();
        }
        // removeUpdates catches whatever the removal call throws, so this line is reached even
        // when no client was ever built.
        removeUpdates();
    }

    private synchronized void createApiClient() {
        apiClient = new GoogleApiClient.Builder(contextRef.get())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        apiClient.connect();
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Both times are in milliseconds: updates come about every 4 seconds and never more often
        // than every 2 seconds, even when other requests produce fixes sooner.
        locationRequest.setInterval(4000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(minDistance);
    }

    public void requestUpdates() {
        if (new GeneralFunctions(contextRef.get()).checkLocationPermission(permissionMissing)) {
            try {
                // The Play services location API throws if the client is not yet connected. The
                // catch then calls connect(), and onConnected requests updates again once the
                // connection completes.
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } catch (Exception exception) {
                if (apiClient != null)
                    apiClient.connect();
            }
        } else {
            permissionMissing = true;
        }
    }

    public void removeUpdates() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (locationCallback != null) {
            locationCallback.onLocationUpdate(location);
        }
        // Stored after the callback runs, so while the callback is running lastLocation still
        // holds the previous update.
        lastLocation = location;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // No immediate reconnect; a new client is connected on the next resume.
    }

    @Override
    public void onConnected(Bundle bundle) {
        connected = true;
        if (new GeneralFunctions(contextRef.get()).checkLocationPermission(permissionMissing)) {
            Location loc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // The callback takes precedence whenever a last location exists. Otherwise the
            // fallback listener gets the location, or onError(0) when none is known. Example: with
            // a callback and a fallback both set but no cached location, the fallback receives
            // onError(0).
            if (locationCallback != null && loc != null) {
                locationCallback.onLocationUpdate(loc);
            } else if (fallbackListener != null) {
                if (loc != null) {
                    fallbackListener.onLocation(loc);
                } else {
                    fallbackListener.onError(0);
                }
            }
        } else {
            permissionMissing = true;
        }
        // Runs whether or not the permission check above passed; requestUpdates checks again and
        // only marks the permission missing if that check fails.
        requestUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects the same client, and onConnected then requests updates again.
        if (apiClient != null)
            apiClient.connect();
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        // May be set at any time; while it is null, updates are only stored in lastLocation.
        this.locationCallback = locationCallback;
    }
}
