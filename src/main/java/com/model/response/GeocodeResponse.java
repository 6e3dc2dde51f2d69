/*
 * Geocode result with a formatted address, latitude and longitude as doubles, and state and
 * country names. The coordinates start at 0.0, so an unset reply reads as the point 0,0 rather
 * than null, and these getters cannot tell a missing value from a real zero.
 */
package com.model.response;

public class GeocodeResponse extends PagingResponse {

    private String formattedAddress;
    private double locationLat;
    private double locationLon;
    private String stateName;
    private String countryName;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    /**
     * Returns the double as stored; no range check is made here.
     */
    public double getLocationLat() {
        return locationLat;
    }

    public void setLocationLat(double locationLat) {
        this.locationLat = locationLat;
    }

    public double getLocationLon() {
        return locationLon;
    }

    public void setLocationLon(double locationLon) {
        this.locationLon = locationLon;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
