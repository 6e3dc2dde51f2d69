/*
 * Stand-in for OtpView (com.github.mukeshsolanki:android-otpview-pinview, not served on Maven):
 * the listener told when every box of the OtpView is filled.
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
