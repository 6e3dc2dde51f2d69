/*
 * Opens the page named by the "url" intent extra in a WebView with JavaScript on, keeps the links
 * it follows inside that view, and gives a back button.
 */
package com.torrovik.user;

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
import com.ui.ErrorView;

public class PaymentActivity extends AppCompatActivity {

    WebView webView;
    ImageView backButton;
    GeneralFunctions prefs;
    TextView titleText;
    ProgressBar loadingBar;
    ErrorView errorView;
    LinearLayout container;
    public String url ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        prefs = new GeneralFunctions(getActivityContext());
        titleText = (TextView) findViewById(R.id.titleTxt);
        backButton = (ImageView) findViewById(R.id.backImgView);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        errorView = (ErrorView) findViewById(R.id.errorView);
        container = (LinearLayout) findViewById(R.id.container);
        webView = (WebView)findViewById(R.id.webview);
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // A missing extra replaces the empty default with null.
        url = getIntent().getStringExtra("url");

        setTitleText();
        backButton.setOnClickListener(new BackClickListener());
        loadPaymentUrl();

    }

    public void setTitleText() {
        titleText.setText("Thanh to\u00e1n ti\u1ec1n qua th\u1ebb");
    }

    private class PaymentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the new address in this view and returning true keeps navigation inside the
            // WebView instead of handing the link to another app.
            view.loadUrl(url);
            return true;
        }
    }
    public class BackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // Only the back image's id is handled, and it calls the superclass's onBackPressed
            // directly.
            switch (view.getId()){
                case R.id.backImgView:
                    PaymentActivity.super.onBackPressed();
                    break;
            }
        }
    }
    public void loadPaymentUrl(){
        webView.loadUrl(url);
        // loadUrl only starts the load, so the bar is hidden at once rather than when the page has
        // finished.
        hideLoading();
    }
    public void hideLoading() {
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
    }
    public Context getActivityContext() {
        return PaymentActivity.this;
    }
}
