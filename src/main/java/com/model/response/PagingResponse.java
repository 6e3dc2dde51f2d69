/*
 * Base reply that most response classes here extend. It holds a failure flag and a data-available
 * flag (both false by default), a next-page string, a message, a list of string-keyed rows, an
 * action, the raw reply text and a title. Alias accessors map several names onto the same fields,
 * so callers using different names share one state.
 */
package com.model.response;

import java.util.ArrayList;
import java.util.HashMap;

public class PagingResponse {

    private boolean isFailed = false;
    private boolean isDataAvailable = false;
    private String nextPage;
    private String message;
    /**
     * Rows of string key-value pairs; the setters store the caller's list itself, and it stays
     * null until set, so readers must check for null.
     */
    private ArrayList<HashMap<String, String>> dataMap;
    private String action;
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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    // Other names used by callers for the same flags and rows.
    public boolean isError() {
        return isFailed;
    }

    public void setError(boolean error) {
        this.isFailed = error;
    }

    /**
     * setNetworkError(true) also makes isError(), isSessionExpired() and getIsFailed() return
     * true, because all four read one flag; these cases cannot be told apart from this object.
     */
    public boolean isNetworkError() {
        return isFailed;
    }

    public void setNetworkError(boolean networkError) {
        this.isFailed = networkError;
    }

    public boolean isDataAvailable() {
        return isDataAvailable;
    }

    public void setDataAvailable(boolean dataAvailable) {
        this.isDataAvailable = dataAvailable;
    }

    /**
     * isSuccess reads isDataAvailable and is not the inverse of isFailed: with both flags left at
     * their defaults, isSuccess() and isError() both return false.
     */
    public boolean isSuccess() {
        return isDataAvailable;
    }

    public void setSuccess(boolean success) {
        this.isDataAvailable = success;
    }

    public ArrayList<HashMap<String, String>> getData() {
        return dataMap;
    }

    public void setData(ArrayList<HashMap<String, String>> data) {
        this.dataMap = data;
    }

    // An empty reply read as an expired session; the same flag as isFailed.
    public boolean isSessionExpired() {
        return isFailed;
    }

    public void setSessionExpired(boolean sessionExpired) {
        this.isFailed = sessionExpired;
    }

    public String getResponse() {
        return originalResponse;
    }

    public void setResponse(String response) {
        this.originalResponse = response;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
