package com.model;

/**
 * Coordinates are boxed Doubles, so they may be null when absent from the response.
 */
public class GVPlaceItem {
    private String description;
    private String main_text;
    private Double loc_lat;
    private Double loc_lng;
    private String place_id;

    public String getDescription() {
        return description;
    }

    public String getMainText() {
        return main_text;
    }

    public Double getLocLat() {
        return loc_lat;
    }

    public Double getLocLng() {
        return loc_lng;
    }

    public String getPlaceId() {
        return place_id;
    }
}
