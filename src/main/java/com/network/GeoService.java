package com.network;

import com.model.response.GVGeocodeResponse;
import com.model.response.GVRouteResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Geocoding calls of the place server (base URL from the LBL_PLACE_API label, key from
 * LBL_PLACE_API_KEY). Replies are JSON: {"code", "message", "data": [...]}.
 */
public interface GeoService {

    @GET("geocode")
    Observable<GVGeocodeResponse> getGeocodeLocationByLatlng(@Query("key") String key, @Query("lat") double lat, @Query("lng") double lng, @Query("language") String language);

    /**
     * The address is sent as given; Retrofit encodes it.
     */
    @GET("geocode")
    Observable<GVGeocodeResponse> getGeocodeLocationByName(@Query("key") String key, @Query("address") String address, @Query("language") String language);

    /**
     * The same route call as {@link PlaceService#route}; null query values (no waypoints) are
     * left out of the request.
     */
    @GET("route")
    Observable<GVRouteResponse> route(@Query("key") String key, @Query("origin_lat") String originLat, @Query("origin_lng") String originLng, @Query("destination_lat") String destinationLat, @Query("destination_lng") String destinationLng, @Query("vehicle") String vehicle, @Query("waypoints") String waypoints);
}
