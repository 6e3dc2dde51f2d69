package com.network;

import com.model.response.GVPlaceResponse;
import com.model.response.GVRouteResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Place search and routing calls of the place server (base URL from the LBL_PLACE_API label, key
 * from LBL_PLACE_API_KEY). Replies are JSON: {"code", "message", "data": [...]}.
 */
public interface PlaceService {

    /**
     * The callers URL-encode the text themselves, so it is sent as it is.
     */
    @GET("search")
    Observable<GVPlaceResponse> search(@Query("key") String key, @Query(value = "text", encoded = true) String text, @Query("lat") String lat, @Query("lng") String lng);

    /**
     * waypoints: "lat,lng|lat,lng..." in visiting order; a null value is left out of the request.
     */
    @GET("route")
    Observable<GVRouteResponse> route(@Query("key") String key, @Query("origin_lat") String originLat, @Query("origin_lng") String originLng, @Query("destination_lat") String destinationLat, @Query("destination_lng") String destinationLng, @Query("vehicle") String vehicle, @Query("waypoints") String waypoints);
}
