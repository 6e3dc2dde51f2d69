/*
 * Paging response with phone and email verification codes and user details, each a string with
 * plain accessors. userDetails is one string, so the reader must parse any structure it carries;
 * all three stay null until set.
 */
package com.model.response;

public class VerifyInfoResponse extends PagingResponse {

    private String phoneVerificationCode;
    private String emailVerificationCode;
    private String userDetails;

    public String getPhoneVerificationCode() {
        return phoneVerificationCode;
    }

    public void setPhoneVerificationCode(String phoneVerificationCode) {
        this.phoneVerificationCode = phoneVerificationCode;
    }

    public String getEmailVerificationCode() {
        return emailVerificationCode;
    }

    public void setEmailVerificationCode(String emailVerificationCode) {
        this.emailVerificationCode = emailVerificationCode;
    }

    public String getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(String userDetails) {
        this.userDetails = userDetails;
    }
}
