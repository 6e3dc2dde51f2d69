package com.network;

import android.content.Context;

import com.App;
import com.torrovik.user.R;
import com.zenvitor.files.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Entry point to the app's Retrofit services:
 * the backend ({@link APIService}), the place server whose base URL the callers read from the
 * LBL_PLACE_API label ({@link GeoService}, {@link PlaceService}), uploads to URLs the backend
 * hands out ({@link UploadService}) and the hotel partner ({@link VnTripService}).
 * Each service is built once per base URL.
 */
public final class ApiClient {

    /**
     * Upload URLs are absolute (@Url), so this base is only what Retrofit requires and is never
     * called.
     */
    private static final String UPLOAD_BASE_URL = "http://localhost/";

    /**
     * All three caches are keyed by the normalized base URL. They are plain HashMaps, used only
     * inside the synchronized static methods.
     */
    private static final Map<String, GeoService> geoServices = new HashMap<>();
    private static final Map<String, PlaceService> placeServices = new HashMap<>();
    private static final Map<String, VnTripService> tripServices = new HashMap<>();
    private static UploadService uploadService;

    private ApiClient() {
    }

    /**
     * The backend service; the same instance as {@link ApiServiceFactory#create}.
     */
    public static APIService getService(Context context, GeneralFunctions generalFunc) {
        // The caching for the backend happens in ApiServiceFactory, not here.
        return ApiServiceFactory.create(context, generalFunc);
    }

    /**
     * Geocoding on the place server at baseUrl (the LBL_PLACE_API label).
     */
    public static synchronized GeoService getService(String baseUrl) {
        // Normalizing first lets a label written with or without its trailing slash reach the same
        // cached service.
        String url = ApiServiceFactory.normalizeBaseUrl(baseUrl);
        GeoService service = geoServices.get(url);
        if (service == null) {
            // The place server replies in JSON, so this uses Gson. The backend service uses
            // scalars instead.
            service = buildJson(url).create(GeoService.class);
            geoServices.put(url, service);
        }
        return service;
    }

    /**
     * Binary uploads to the absolute URLs the backend hands out.
     */
    public static synchronized UploadService getService() {
        // The no-argument getService returns the upload service, while getService(String) returns
        // GeoService; only the parameters tell them apart.
        if (uploadService == null) {
            uploadService = new Retrofit.Builder()
                    .baseUrl(UPLOAD_BASE_URL)
                    .client(ApiServiceFactory.getHttpClient())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(UploadService.class);
        }
        return uploadService;
    }

    /**
     * Place search and routes on the place server at baseUrl (the LBL_PLACE_API label).
     */
    public static synchronized PlaceService create(String baseUrl) {
        String url = ApiServiceFactory.normalizeBaseUrl(baseUrl);
        PlaceService service = placeServices.get(url);
        if (service == null) {
            service = buildJson(url).create(PlaceService.class);
            placeServices.put(url, service);
        }
        return service;
    }

    /**
     * The hotel partner service, reached through the app's backend address (server_base_url).
     */
    public static VnTripService getInstance() {
        return getInstance(App.getInstance());
    }

    public static synchronized VnTripService getInstance(Context context) {
        // The resource is read on every call, so the cache key always follows the current
        // server_base_url.
        String url = ApiServiceFactory.normalizeBaseUrl(context.getString(R.string.server_base_url));
        VnTripService service = tripServices.get(url);
        if (service == null) {
            service = buildJson(url).create(VnTripService.class);
            tripServices.put(url, service);
        }
        return service;
    }

    /**
     * Every JSON service shares the one OkHttpClient, with its timeouts and connection pool.
     */
    private static Retrofit buildJson(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(ApiServiceFactory.getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
