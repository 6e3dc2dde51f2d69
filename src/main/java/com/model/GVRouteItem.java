package com.model;

import java.util.List;

/**
 * Read-only result; legs has no getter.
 */
public class GVRouteItem {
    private String distance;
    private String duration;
    /**
     * Polyline is left untyped, so callers must cast it.
     */
    private Object polyline;
    private List<String> legs;

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public Object getPolyline() {
        return polyline;
    }

    /**
     * The polyline as the route server sends it: an object with the encoded "points".
     */
    public Object getOverviewPolyline() {
        return polyline;
    }
}
