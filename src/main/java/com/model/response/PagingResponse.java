package com.model.response;

import java.util.ArrayList;
import java.util.HashMap;

public class PagingResponse {

    /**
     * Both flags default to false, so a fresh response reads as not failed with no data.
     */
    private boolean isFailed = false;
    private boolean isDataAvailable = false;
    private String nextPage;
    private String message;
    /**
     * Rows as string maps; the list is returned without a copy and may be null.
     */
    private ArrayList<HashMap<String, String>> dataMap;
    private String action;
    /**
     * Raw response text kept beside the parsed fields.
     */
    private String originalResponse;


    public boolean getIsFailed() {
        return isFailed;
    }

    public void setIsFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public ArrayList<HashMap<String, String>> getDataMap() {
        return dataMap;
    }

    public void setDataMap(ArrayList<HashMap<String, String>> dataMap) {
        this.dataMap = dataMap;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getIsDataAvailable() {
        return isDataAvailable;
    }

    public void setIsDataAvailable(boolean isDataAvailable) {
        this.isDataAvailable = isDataAvailable;
    }

    public String getOriginalResponse() {
        return originalResponse;
    }

    public void setOriginalResponse(String originalResponse) {
        this.originalResponse = originalResponse;
    }

    /**
     * CheckPromoCodeResponse overrides this pair with its own field, so this copy stays unset
     * there.
     */
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
