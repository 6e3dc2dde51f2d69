/*
 * Paging response with useFAK, token and status strings. The constants SUCCESS_STATUS and
 * USE_FAK_CODE both hold "1" but are separate names, so changing one leaves the other as it is.
 */
package com.model.response;

public class SMSVerificationResponse extends PagingResponse {

    public static final String SUCCESS_STATUS = "1";
    public static final String USE_FAK_CODE = "1";
    private String useFAK;
    private String token;
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUseFAK() {
        return useFAK;
    }

    public void setUseFAK(String useFAK) {
        this.useFAK = useFAK;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
