/*
 * Serializable base reply with failure and data-available flags, both false by default and reached
 * through getIsFailed/setIsFailed and getIsDataAvailable/setIsDataAvailable. nextPage, message and
 * dataList are protected, so subclasses such as UploadImageResponse can reach them directly.
 */
package com.model.response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class DataResponse implements Serializable {

    protected boolean isFailed = false;
    protected String nextPage;
    protected String message;
    protected boolean isDataAvailable = false;
    protected List<HashMap<String, String>> dataList;
    private String originalResponse;

    public boolean getIsFailed() {
        return isFailed;
    }

    public void setIsFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }

    public boolean getIsDataAvailable() {
        return isDataAvailable;
    }

    public void setIsDataAvailable(boolean isDataAvailable) {
        this.isDataAvailable = isDataAvailable;
    }
}
