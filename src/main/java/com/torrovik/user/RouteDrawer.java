package com.torrovik.user;

import com.google.android.gms.maps.model.LatLng;

/**
 * Implementations draw a route between two map coordinates.
 */
public interface RouteDrawer {
    /**
     * Draws a route from one point to another.
     */

    void draw(String travelMode, LatLng startPoint, LatLng endPoint);
}
