/*
 * Route result with hasRoute (false by default), status, start and end addresses, LatLng points,
 * distance and time; SUCCEEDED_STATUS holds "OK".
 */
package com.model.response;

import com.google.android.gms.maps.model.LatLng;

public class FindRouteResponse extends PagingResponse {

    public static String SUCCEEDED_STATUS = "OK";
    private boolean hasRoute = false;
    private String status;
    private String startAddress;
    private String endAddress;
    private LatLng sourceLocation;
    private LatLng destLocation;
    private String distance;
    private String time;
}
