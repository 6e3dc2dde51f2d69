/*
 * Holds one geocode result whose snake_case fields have no setters or constructor, so values come
 * in by field-level mapping and leave through camelCase getters.
 */
package com.model;

public class GVGeocodeItem {
    private String address;
    private double loc_lat;
    private double loc_lng;
    private String state_name;
    private String name;

    public String getAddress() {
        return address;
    }

    public double getLocLat() {
        return loc_lat;
    }

    public double getLocLng() {
        return loc_lng;
    }

    public String getStateName() {
        return state_name;
    }
}
