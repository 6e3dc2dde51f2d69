// Stand-in for the VNPay payment SDK (com.vnpay.authentication, vendor AAR, not served on Maven).
// The callback receives the SDK's action names: "AppBackAction", "WebBackAction", "FaildBackAction",
// "SuccessBackAction", "CallMobileBankingApp".
package com.vnpay.authentication;

public interface VNP_SdkCompletedCallback {
    void sdkAction(String action);
}
