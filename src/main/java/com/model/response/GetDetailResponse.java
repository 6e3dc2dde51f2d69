/*
 * Configuration reply plus a session-out flag that starts false, read by getIsSessionOut and
 * written by setIsSessionOut.
 */
package com.model.response;

public class GetDetailResponse extends GeneralConfigResponse {

    private boolean isSessionOut;

    public boolean getIsSessionOut() {
        return isSessionOut;
    }

    public void setIsSessionOut(boolean isSessionOut) {
        this.isSessionOut = isSessionOut;
    }
}
