package com.network;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Uploads a file's bytes to an upload URL that the backend handed out (getUploadIdUrl). The
 * caller checks the HTTP status of the raw response.
 */
public interface UploadService {

    /**
     * Wrapping the reply in Response makes a non-2xx status arrive through onNext, not onError, so
     * the caller must check isSuccessful.
     */
    @PUT
    Observable<Response<ResponseBody>> uploadBinaryFile(@Url String uploadUrl, @Header("Content-Type") String mimeType, @Body RequestBody body);
}
