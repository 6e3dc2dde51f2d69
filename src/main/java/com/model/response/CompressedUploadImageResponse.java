/*
 * Pairs an UploadImageResponse with an OkHttp RequestBody so both can be carried together; there
 * is no constructor setting them, so both start null.
 */
package com.model.response;

import okhttp3.RequestBody;

public class CompressedUploadImageResponse {

    private UploadImageResponse response;
    private RequestBody requestBody;

    public UploadImageResponse getResponse() {
        return response;
    }

    public void setResponse(UploadImageResponse response) {
        this.response = response;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }
}
