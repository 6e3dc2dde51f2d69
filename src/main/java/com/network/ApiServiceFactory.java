package com.network;

import android.content.Context;

import com.torrovik.user.R;
import com.zenvitor.files.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the one {@link APIService} of the app. The backend address is the string resource
 * server_base_url; one instance is kept per base URL and shared by every screen.
 */
public final class ApiServiceFactory {

    /**
     * Keyed by the normalized base URL. It is a plain HashMap, used only inside the synchronized
     * create.
     */
    private static final Map<String, APIService> services = new HashMap<>();
    private static OkHttpClient httpClient;

    private ApiServiceFactory() {
    }

    public static synchronized APIService create(Context context, GeneralFunctions generalFunc) {
        String baseUrl = normalizeBaseUrl(context.getString(R.string.server_base_url));
        APIService service = services.get(baseUrl);
        if (service == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(getHttpClient())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            service = retrofit.create(APIService.class);
            services.put(baseUrl, service);
        }
        return service;
    }

    /**
     * The OkHttp client shared by every Retrofit instance of the app (backend, place server,
     * uploads), so they share one connection pool.
     */
    static synchronized OkHttpClient getHttpClient() {
        // Built lazily under the class lock, so exactly one client and one connection pool exist.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    /**
     * Retrofit needs a base URL that ends with '/'.
     */
    static String normalizeBaseUrl(String baseUrl) {
        // Examples: " abc " becomes "abc/" and "abc/" stays as it is. null or blank becomes "/",
        // which Retrofit's baseUrl rejects because it is not an absolute URL.
        String url = baseUrl == null ? "" : baseUrl.trim();
        return url.endsWith("/") ? url : url + "/";
    }
}
