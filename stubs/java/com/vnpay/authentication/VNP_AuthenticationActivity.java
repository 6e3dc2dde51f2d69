// Stand-in for the VNPay payment SDK's screen (com.vnpay.authentication, vendor AAR, not served on Maven).
// It reads the SDK's extras ("url", "tmn_code", "scheme", "is_sandbox") and answers every payment as
// cancelled ("AppBackAction"); only a test's own call to succeedNextPaymentForTest makes the next answer
// "SuccessBackAction".
package com.vnpay.authentication;

import android.app.Activity;
import android.os.Bundle;

public class VNP_AuthenticationActivity extends Activity {

    private static VNP_SdkCompletedCallback sdkCompletedCallback;
    private static boolean succeedNext = false;

    public static void setSdkCompletedCallback(VNP_SdkCompletedCallback callback) {
        sdkCompletedCallback = callback;
    }

    /** Test-only: the next payment is answered as paid. */
    public static synchronized void succeedNextPaymentForTest() {
        succeedNext = true;
    }

    private static synchronized boolean takeSuccess() {
        boolean success = succeedNext;
        succeedNext = false;
        return success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");
        String action;
        if (url == null || url.isEmpty()) {
            action = "FaildBackAction";
        } else if (takeSuccess()) {
            action = "SuccessBackAction";
        } else {
            action = "AppBackAction";
        }
        if (sdkCompletedCallback != null) {
            sdkCompletedCallback.sdkAction(action);
        }
        finish();
    }
}
