/*
 * Opens the URL passed as the "url" intent extra in a WebView with JavaScript enabled, under a
 * fixed title and with a back button. PaymentWebViewClient loads each link the page follows in the
 * same WebView, so navigation stays on this screen.
 */
package com.gv.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.ui.ErrorView;

public class PaymentActivity extends AppCompatActivity {
    TextView titleText;
    ImageView backButton;

    WebView webView;

    GeneralFunctions appPrefs;

    ProgressBar loadingBar;
    ErrorView errorView;
    LinearLayout container;

    public String url = "";

    /**
     * loadPaymentUrl calls this right after loadUrl, which returns before the page has loaded, so
     * the bar is hidden while the page is still loading.
     */
    public void hideLoading() {
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    private class PaymentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String request) {
            view.loadUrl(request);
            return true;
        }
    }

    public void loadPaymentUrl() {
        webView.loadUrl(url);

        hideLoading();
    }

    public void setTitleText() {
        titleText.setText("Thanh toán tiền qua thẻ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);


        // getContextValue returns this activity, so GeneralFunctions gets the activity as its
        // context.
        appPrefs = new GeneralFunctions(getContextValue());

        titleText = findViewById(R.id.titleTxt);
        backButton = findViewById(R.id.backImgView);
        loadingBar = findViewById(R.id.loading);
        errorView = findViewById(R.id.errorView);
        container = findViewById(R.id.container);

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.getSettings().
                setJavaScriptEnabled(true);

        url = getIntent().getStringExtra("url");

        setTitleText();

        backButton.setOnClickListener(new BackClickListener());
        loadPaymentUrl();
    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only backImgView is handled. PaymentActivity.super.onBackPressed is the
            // AppCompatActivity implementation, reached from inside this inner class.
            switch (view.getId()) {
                case R.id.backImgView:
                    PaymentActivity.super.onBackPressed();
                    break;
            }
        }
    }

    public  Context getContextValue(){
        return this;
    }
}
