/*
 * Paging response adding enableTipModule as a string, so the reader decides which text means
 * enabled.
 */
package com.model.response;

public class SubmitRatingResponse extends PagingResponse {

    private String enableTipModule;

    public String getEnableTipModule() {
        return enableTipModule;
    }

    public void setEnableTipModule(String enableTipModule) {
        this.enableTipModule = enableTipModule;
    }
}
