/*
 * Wraps a flight-ticket web page in a WebView and bridges it to native features through a
 * JavaScript object named "totDevice". The page can close the screen, report that it finished
 * loading, start a VNPay payment and copy text. Bridge calls come in on a background thread, so
 * loading and payment results are re-sent as package-limited broadcasts. The receiver then updates
 * the progress bar or pushes a payment_success message back into the page. The receiver is
 * registered in onCreate and unregistered in onDestroy. Back navigation walks the page's history
 * before leaving the activity.
 */
package com.torrovik.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.common.AppConstants;
import com.zenvitor.files.GeneralFunctions;
import com.google.gson.Gson;
import com.vnpay.authentication.VNP_AuthenticationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MuaVeMayBayActivity extends AppCompatActivity {

    WebView webView;
    ImageView backButton;
    ProgressBar progressBar;
    GeneralFunctions generalFunc;
    BroadcastReceiver receiver;

    String userProfileJson = "";
    /**
     * Order codes already reported to the page, so each successful payment is delivered only once.
     */
    ArrayList<String> orderCodes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muavemaybay);

        initData();
        initViews();
        // Registered here and paired with unregisterReceiver2 in onDestroy, so it lives as long as
        // the activity.
        registerReceiver2();
    }

    private void initData() {
        userProfileJson = getIntent().getStringExtra("userProfileJson");

        generalFunc = new GeneralFunctions(this);
    }

    private void initViews() {
        webView = findViewById(R.id.web_view);
        backButton = findViewById(R.id.backImgView);
        progressBar = findViewById(R.id.loading);

        backButton.setOnClickListener(this::onBackClicked);
        setupWebView();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }


    private void registerReceiver2() {
        if (receiver == null) {
            // Created only once per instance, so a second registration call reuses the same
            // receiver object.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (AppConstants.ACTION_PAYMENT_SUCCESS.equals(intent.getAction())) {
                        String orderCode = intent.getStringExtra("orderCode");

                        // Skips empty codes and codes already sent. A second success broadcast for
                        // order "A1" therefore does nothing.
                        if (!"".equals(orderCode) && !orderCodes.contains(orderCode)) {
                            sendPaymentSuccess(orderCode);
                            orderCodes.add(orderCode);
                        }
                    }

                    // Hides the spinner once the page reports it has loaded; later reports change
                    // nothing.
                    if (AppConstants.ACTION_LOADING_SUCCESS.equals(intent.getAction())) {
                        if (progressBar.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }

            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.ACTION_PAYMENT_SUCCESS);
        intentFilter.addAction(AppConstants.ACTION_LOADING_SUCCESS);
        // Not exported, so only broadcasts from this app reach the receiver. The senders below
        // also limit themselves to this package.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterReceiver2() {
        if (receiver != null)
            this.unregisterReceiver(this.receiver);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver2();
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Discards cached files, including those on disk, so each launch fetches the page fresh.
        webView.clearCache(true);
        webView.setWebViewClient(new TicketWebViewClient());

        // Closing from the page calls finish directly, which skips the WebView history check in
        // onBackPressed.
        webView.addJavascriptInterface(new JavascriptBridge(this::finish), "totDevice");

        // The page receives the member id plus the phone and email read from the profile JSON
        // passed in the intent.
        String url = "https://flights.example/client/index.html?" +
                "userId=" + generalFunc.getMemberId() +
                "&phone=" + GeneralFunctions.getJsonValue("vPhone", userProfileJson) +
                "&email=" + GeneralFunctions.getJsonValue("vEmail", userProfileJson);

        webView.loadUrl(url);
    }

    /**
     * Builds a JSON object such as {"type":"payment_success","orderCode":"A1"} and passes it to
     * the page's sendDataFromNative function as a single-quoted string argument.
     */
    private void sendPaymentSuccess(String orderCode) {
        Map<String, String> message = new HashMap<>();
        message.put("type", "payment_success");
        message.put("orderCode", orderCode);
        String json = new Gson().toJson(message);

        webView.evaluateJavascript("javascript: sendDataFromNative('" + json + "')", null);
    }

    private class JavascriptBridge {
        private final BackPressListener backListener;

        public JavascriptBridge(BackPressListener backListener) {
            this.backListener = backListener;
        }

        @JavascriptInterface
        public void closeFlightTicket() {
            backListener.onBackPress();
        }

        @JavascriptInterface
        public void onLoadingSuccess() {
            // A broadcast rather than a direct view change, because this runs off the UI thread;
            // the receiver handles it on the main thread.
            Intent intent = new Intent(AppConstants.ACTION_LOADING_SUCCESS);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        /**
         * Reads the payment url, merchant code and order code from the page's JSON. It then opens
         * VNPay's authentication screen in production mode with the fixed return scheme.
         */
        @JavascriptInterface
        public void openUrlVnPay(String data) {
            String url = GeneralFunctions.getJsonValue("url", data);
            String tmn = GeneralFunctions.getJsonValue("code", data);
            String orderCode = GeneralFunctions.getJsonValue("orderCode", data);

            Intent openVnPay = new Intent(MuaVeMayBayActivity.this, VNP_AuthenticationActivity.class);
            openVnPay.putExtra("url", url);
            openVnPay.putExtra("tmn_code", tmn);
            openVnPay.putExtra("scheme", "vnpay_scheme");
            openVnPay.putExtra("is_sandbox", false);
            // The completion callback is set before the payment screen starts, so the result for
            // this order code can reach handleVnPayResult.
            VNP_AuthenticationActivity.setSdkCompletedCallback(result -> {
                handleVnPayResult(orderCode, result);
            });

            startActivity(openVnPay);
        }

        private void handleVnPayResult(String orderCode, String result) {
            // Only the "SuccessBackAction" result counts as paid; any other result sends nothing,
            // and the page gets no message.
            if ("SuccessBackAction".equals(result)) {
                Intent intent = new Intent(AppConstants.ACTION_PAYMENT_SUCCESS);
                intent.putExtra("orderCode", orderCode);
                intent.setPackage(getPackageName());
                MuaVeMayBayActivity.this.sendBroadcast(intent);
            }
        }

        @JavascriptInterface
        public void copyToClipboard(String text) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the given text to the system clipboard as plain text labelled "VeMayBay".
            ClipData clip = ClipData.newPlainText("VeMayBay", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    interface BackPressListener {
        void onBackPress();
    }

    /**
     * Keeps https pages on flights.example inside the WebView and hands every other link to
     * another app.
     */
    private static class TicketWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if ("https".equals(uri.getScheme()) && "flights.example".equals(uri.getHost())) {
                view.loadUrl(url);
                return true;
            }
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
            }
            // Always returns true, so the WebView never follows a link on its own; in-app loads
            // happen only through the explicit loadUrl above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page's history first, and closes only when there is none. The
        // null check covers a back press before initViews has run.
        if (webView == null || !webView.canGoBack())
            super.onBackPressed();
        else webView.goBack();
    }
}
