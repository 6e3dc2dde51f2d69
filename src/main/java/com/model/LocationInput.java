/*
 * Holds one point with its address, state and country names. It is Serializable so it can travel
 * inside the serializable DeliveryInfoInput.
 */
package com.model;

import java.io.Serializable;

public class LocationInput implements Serializable {
    /**
     * Both coordinates start at 0, and 0,0 is a real point, so zero alone doesn't show that a
     * location was never set.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String stateName;
    private String countryName;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
