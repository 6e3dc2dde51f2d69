/*
 * Inflates activity_webview, wires the back image and asks the server for the page named by
 * pageId. The request runs on the io scheduler. The reply string becomes a PagingResponse on the
 * computation scheduler. On the main thread the subscriber then updates the progress bar and shows
 * either the error or the page. The subscription is added to disposables.
 */
package com.torrovik.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.AppConstants;
import com.model.response.PagingResponse;
import com.network.ApiSubscriber;
import com.zenvitor.files.GeneralFunctions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows one of the server's static pages (terms, policies). The page id comes in the "staticpage"
 * extra; the staticPage reply carries the page text as HTML in "page_desc" and its name in
 * "page_title".
 */
public class StaticPageActivity extends BaseActivity implements View.OnClickListener {

    WebView webView;
    ImageView backImage;
    TextView titleText;
    ProgressBar progressBar;
    /**
     * Stays empty when the extra is absent, and the request is still sent with it.
     */
    String pageId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.web_view);
        backImage = findViewById(R.id.backImgView);
        titleText = findViewById(R.id.titleTxt);
        progressBar = findViewById(R.id.loading_wallet_history);
        backImage.setOnClickListener(this);

        // With a WebViewClient set, links clicked in the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());

        if (getIntent().hasExtra("staticpage")) {
            pageId = getIntent().getStringExtra("staticpage");
        }
        loadPage();
    }

    /**
     * An empty reply is an error; otherwise the page text and title are taken from the reply.
     */
    public void loadPage() {
        disposables.add(apiService.staticPage(pageId, AppConstants.USER_TYPE, generalFunc.getMemberId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseString) {
                        PagingResponse response = new PagingResponse();
                        // A null or empty body marks an error, so onNext shows the generic error
                        // instead of a blank page.
                        if (responseString == null || responseString.equals("")) {
                            response.setError(true);
                        } else {
                            response.setTitle(GeneralFunctions.getJsonValue("page_title", responseString));
                            response.setMessage(GeneralFunctions.getJsonValue("page_desc", responseString));
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<PagingResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // The bar appears when the subscription starts; onNext and onError both
                        // hide it again.
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(PagingResponse response) {
                        progressBar.setVisibility(View.GONE);
                        if (response.isError()) {
                            generalFunc.showError();
                        } else {
                            showPage(response.getTitle(), response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        generalFunc.showError();
                    }
                }));
    }

    private void showPage(String title, String html) {
        // An empty title leaves the title view with whatever text it already has.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        // The page_desc text passes through buildHtml and is loaded as UTF-8 HTML with no base
        // URL.
        webView.loadDataWithBaseURL(null, generalFunc.buildHtml(this, html), "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backImgView) {
            onBackPressed();
        }
    }
}
