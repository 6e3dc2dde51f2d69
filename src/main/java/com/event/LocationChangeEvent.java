package com.event;

import android.location.Location;

/**
 * A new device location (EventBus; the last one is kept as a sticky event).
 */
public class LocationChangeEvent {

    private final Location location;

    /**
     * The Location is kept by reference, so a sticky subscriber gets the object that was posted.
     */
    public LocationChangeEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
