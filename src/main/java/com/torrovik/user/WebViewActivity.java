/*
 * Shows one of two fixed external sites in a WebView, picked by the "PAGE" intent extra, with a
 * back button and a progress bar. onCreate inflates the layout, initViews binds the views and
 * reads the extra, then loadSite configures the WebView and loads the URL. PageClient keeps link
 * navigation inside the same WebView and hides the progress bar once a page finishes.
 */
package com.torrovik.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener{

    WebView webView;
    ImageView backImage;
    TextView titleText;
    ProgressBar progressBar;
    String page = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
    }

    private void initViews() {
        webView = findViewById(R.id.web_view);
        backImage = findViewById(R.id.backImgView);
        titleText = findViewById(R.id.titleTxt);
        progressBar = findViewById(R.id.loading_wallet_history);
        backImage.setOnClickListener(this);
        page = getIntent().getStringExtra("PAGE");
        loadSite();
    }

    private void loadSite() {
        // Settings and the client are applied before loadUrl so the first page already runs with
        // JavaScript and DOM storage and reports its finish to PageClient.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new PageClient());
        // A value other than the two cases matches nothing, so no page loads and the title keeps
        // its layout value.
        switch (page) {
            case "vexere":
                webView.loadUrl("https://vexere.com");
                titleText.setText("Vé xe rẻ");
                break;
            case "gotruck":
                webView.loadUrl("https://taxi-tai.com");
                titleText.setText("TAXI-TẢI.COM");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backImgView) {
            onBackPressed();
        }
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link in this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is only ever hidden here and never shown again, so later navigations show no
            // progress.
            if(progressBar.getVisibility() != View.GONE)
                progressBar.setVisibility(View.GONE);
        }
    }
}
