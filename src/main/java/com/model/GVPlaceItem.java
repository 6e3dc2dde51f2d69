/*
 * Holds one place suggestion with snake_case fields and camelCase accessors, plus a screen-only
 * saved flag. The coordinates are boxed so a reply without them leaves them null.
 */
package com.model;

public class GVPlaceItem {
    private String description;
    private String main_text;
    /**
     * A null here throws if the getter's result is unboxed into a double, so callers check before
     * using it.
     */
    private Double loc_lat;
    private Double loc_lng;
    private String place_id;
    /** Set on screen when the place is among the user's saved places; not part of the reply. */
    private transient boolean saved;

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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMainText(String mainText) {
        this.main_text = mainText;
    }

    public void setLocLat(Double locLat) {
        this.loc_lat = locLat;
    }

    public void setLocLng(Double locLng) {
        this.loc_lng = locLng;
    }

    public void setPlaceId(String placeId) {
        this.place_id = placeId;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
