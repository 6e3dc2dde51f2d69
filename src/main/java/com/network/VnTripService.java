package com.network;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The hotel partner calls: a login that returns {"access_token": ...}, then a per-user redirect
 * {"status": "success", "data": url} asked for with that token as a Bearer header.
 */
public interface VnTripService {

    @FormUrlEncoded
    @POST("partner/authentication")
    Observable<JsonObject> authentication(@Field("username") String username, @Field("password") String password);

    /**
     * bearer is the whole header value, so the caller adds the "Bearer " prefix to the
     * access_token. A null field is left out of the form.
     */
    @FormUrlEncoded
    @POST("partner/redirectURL")
    Observable<JsonObject> redirectURL(@Header("Authorization") String bearer, @Field("user_id") String userId, @Field("email") String email, @Field("phone") String phone);
}
