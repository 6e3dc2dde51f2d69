/*
 * Upload reply extending DataResponse; getUrlUpload and setUrlUpload use url_upload, and
 * setUrlImage writes url_image.
 */
package com.model.response;

public class UploadImageResponse extends DataResponse {

    private String url_upload;
    private String url_image;

    public String getUrlUpload() {
        return url_upload;
    }

    public void setUrlUpload(String url) {
        url_upload = url;
    }

    public void setUrlImage(String url) {
        url_image = url;
    }
}
