/*
 * Paging response carrying latitude, longitude and trip status as strings; callers must parse the
 * coordinates before any numeric use, and all three stay null until set.
 */
package com.model.response;

public class DriverLocationResponse extends PagingResponse {

    private String vLatitude;
    private String vLongitude;
    private String vTripStatus;

    public String getVLatitude() {
        return vLatitude;
    }

    public void setVLatitude(String vLatitude) {
        this.vLatitude = vLatitude;
    }

    public String getVLongitude() {
        return vLongitude;
    }

    public void setVLongitude(String vLongitude) {
        this.vLongitude = vLongitude;
    }

    public String getVTripStatus() {
        return vTripStatus;
    }

    public void setVTripStatus(String vTripStatus) {
        this.vTripStatus = vTripStatus;
    }
}
