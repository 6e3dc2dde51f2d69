/*
 * Sends the member to the payment gateway's card page and reports whether a card is on file
 * afterwards. onCreate reads the extras and calls loadCardPage, which asks GetURLNL for the page
 * address off the main thread and loads it into the WebView; a failed request shows a retryable
 * error view and a refusal shows the server's message. Back presses walk back through the
 * WebView's pages first. Once none remain, checkCardAndFinish asks CheckCard, and finishWithCard
 * sets the result from the answer and closes the screen.
 */
package com.torrovik.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.AppConstants;
import com.model.response.GetNLResponse;
import com.model.response.PagingResponse;
import com.network.ApiSubscriber;
import com.ui.ErrorView;
import com.zenvitor.files.GeneralFunctions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Adds the member's payment card. Opened for result 131 when a card is needed but none is on file
 * (the wallet top-up answered LBL_NO_CARD_AVAIL_NOTE, or a card ride found no saved card). The card
 * is entered on the payment gateway's page, whose address comes from GetURLNL as for the wallet
 * top-up ("amount" extra, "0" when only a card is added), shown in a WebView. Leaving the screen
 * asks the server (CheckCard) whether a card is on file now: if so the screen finishes with
 * RESULT_OK and the callers re-read the stored profile, otherwise with RESULT_CANCELED.
 */
public class CardPaymentActivity extends BaseActivity {

    WebView webView;
    ImageView backButton;
    TextView titleText;
    ProgressBar loadingBar;
    ErrorView errorView;
    LinearLayout container;
    String userProfileJson = "";
    /**
     * Sent to GetURLNL as the amount. It stays "0" unless a non-empty "amount" extra is given.
     */
    String amount = "0";
    /**
     * Returned in the RESULT_OK data, so the caller gets back the flag it passed in.
     */
    boolean isFromCabSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        titleText = findViewById(R.id.titleTxt);
        backButton = findViewById(R.id.backImgView);
        loadingBar = findViewById(R.id.loading);
        errorView = findViewById(R.id.errorView);
        container = findViewById(R.id.container);
        webView = findViewById(R.id.webview);
        // Scripts and DOM storage are switched on for the gateway's page, which runs inside this
        // view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new CardWebViewClient());

        // The passed profile is used first; the stored one is read when the extra is missing or
        // empty.
        userProfileJson = getIntent().getStringExtra("UserProfileJson");
        if (TextUtils.isEmpty(userProfileJson)) {
            userProfileJson = generalFunc.retrieveValue("User_Profile");
        }
        isFromCabSelection = getIntent().getBooleanExtra("fromcabselection", false);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("amount"))) {
            amount = getIntent().getStringExtra("amount");
        }

        titleText.setText(generalFunc.getLabel("Thêm thẻ", "LBL_ADD_CARD"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loadCardPage();
    }

    /**
     * Asks the server for the gateway page and loads it; a refusal shows the server's message.
     */
    public void loadCardPage() {
        // A retry from the error view comes back here, so the page area is shown again before the
        // new request goes out.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }

        // The request runs on the io scheduler and the reply is parsed on the computation
        // scheduler. Views are touched only on the main thread. The subscription is kept in the
        // screen's disposables.
        disposables.add(apiService.getURLNL(generalFunc.getMemberId(), amount, AppConstants.USER_TYPE)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, GetNLResponse>() {
                    @Override
                    public GetNLResponse apply(String responseString) {
                        GetNLResponse response = new GetNLResponse();
                        // A null or empty reply is marked failed, which onNext turns into the
                        // error view rather than a message.
                        if (responseString == null || responseString.equals("")) {
                            response.setIsFailed(true);
                            return response;
                        }
                        boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);
                        response.setIsDataAvailable(isDataAvail);
                        // With data, the gateway address is read from "url". Without it, the
                        // server's message is kept for display.
                        if (isDataAvail) {
                            response.setUrl(GeneralFunctions.getJsonValue("url", responseString));
                        } else {
                            response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString));
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<GetNLResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // The bar stays up until the WebView's client reports the page finished,
                        // or until an error or a refusal hides it.
                        loadingBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(GetNLResponse response) {
                        if (response.getIsFailed()) {
                            showErrorView();
                        } else if (response.getIsDataAvailable() && !TextUtils.isEmpty(response.getUrl())) {
                            webView.loadUrl(response.getUrl());
                        } else {
                            loadingBar.setVisibility(View.GONE);
                            // The server's message is passed as the label key with an empty
                            // default.
                            generalFunc.showGeneralMessage("", generalFunc.getLabel("", response.getMessage()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorView();
                    }
                }));
    }

    /**
     * Hides the page area and offers a retry that runs loadCardPage again.
     */
    private void showErrorView() {
        loadingBar.setVisibility(View.GONE);
        generalFunc.generateErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
        errorView.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                loadCardPage();
            }
        });
    }

    /**
     * Leaving the screen checks with the server whether a card is on file now.
     */
    @Override
    public void onBackPressed() {
        // While the WebView has history, back walks through the gateway's pages instead of
        // leaving. The card check therefore runs only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        checkCardAndFinish();
    }

    private void checkCardAndFinish() {
        // Whatever the answer, the screen finishes. A missing reply, a reply without data and a
        // network error all end with RESULT_CANCELED.
        disposables.add(apiService.checkCard(generalFunc.getMemberId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseString) {
                        PagingResponse response = new PagingResponse();
                        if (responseString == null || responseString.equals("")) {
                            response.setError(true);
                        } else {
                            response.setDataAvailable(GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString));
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<PagingResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(PagingResponse response) {
                        showLoading(false, null);
                        finishWithCard(!response.isError() && response.isDataAvailable());
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false, null);
                        finishWithCard(false);
                    }
                }));
    }

    /**
     * RESULT_OK carries only the fromcabselection flag; no card details come back in the data.
     */
    private void finishWithCard(boolean hasCard) {
        if (hasCard) {
            Intent data = new Intent();
            data.putExtra("fromcabselection", isFromCabSelection);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Keeps the gateway's pages inside this WebView and hides the progress bar once a page is
     * shown.
     */
    private class CardWebViewClient extends WebViewClient {
        /**
         * Every link and redirect is loaded in this same view and reported as handled, so the
         * gateway's pages are not handed to an outside browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingBar.setVisibility(View.GONE);
        }
    }
}
