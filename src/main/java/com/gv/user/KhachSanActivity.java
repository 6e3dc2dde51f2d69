/*
 * Opens a web page in a WebView whose address comes from a two-step API exchange. onCreate binds
 * the views and then calls loadAccessToken. That call authenticates against the trip service on an
 * IO scheduler and, back on the main thread, passes the returned access_token to loadRedirectUrl.
 * loadRedirectUrl sends the token with the user id, email and phone from the intent's profile JSON
 * and loads the returned URL when status is "success". Both subscriptions are added to the
 * inherited disposables container. The loading bar is hidden by a request error or when a page
 * finishes loading.
 */
package com.gv.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.gson.JsonObject;
import com.network.VnTripService;

import api.PlaceApiClient;
import reactive.AndroidSchedulers;
import subscriber.ApiSubscriber;
import scheduler.SchedulerProvider;

public class KhachSanActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;

    ImageView backButton;

    ProgressBar loadingBar;

    public GeneralFunctions generalFunc;

    VnTripService tripService;
    String userProfileJson = "";

    /**
     * JavaScript and DOM storage are turned on, and the client is attached, before loadUrl, so the
     * first page already runs with them and its finish hides the loading bar.
     */
    private void openWebUrl(String url){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new LoadingWebViewClient());
        webView.loadUrl(url);
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.web_view);
        backButton = (ImageView) findViewById(R.id.backImgView);
        loadingBar = (ProgressBar) findViewById(R.id.loading_wallet_history);
        backButton.setOnClickListener(this);
    }

    void loadAccessToken() {
        disposables.add(tripService.authentication("service@mail.example", "YOUR_PASSWORD")
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ApiSubscriber<JsonObject>() {
                                       @Override
                                       public void onNext(JsonObject jsonObject) {

                                           // Runs on the main thread because of observeOn, so the
                                           // next request and the later WebView calls start from
                                           // the UI thread.
                                           String access_token = jsonObject.get("access_token").getAsString();
                                           loadRedirectUrl(access_token);
                                       }

                                       @Override
                                       public void onError(Throwable t) {
                                           // The check only avoids setting GONE twice; on error
                                           // the WebView stays empty.
                                           if (loadingBar.getVisibility() != View.GONE) {
                                               loadingBar.setVisibility(View.GONE);
                                           }
                                       }

                                       @Override
                                       public void onComplete() {

                                       }
                                   }

                        ));
    }

    void loadRedirectUrl(String token) {
        // The token is prefixed with "Bearer " as the first argument of the redirect request.
        String tokenBearer = "Bearer " + token;
        // Each field is read from the profile JSON string passed in the intent.
        disposables.add(tripService.redirectURL(tokenBearer,GeneralFunctions.getJsonValue("iUserId", userProfileJson),
                        GeneralFunctions.getJsonValue("vEmail", userProfileJson),
                        GeneralFunctions.getJsonValue("vPhone", userProfileJson))
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ApiSubscriber<JsonObject>() {
                                       @Override
                                       public void onNext(JsonObject jsonObject) {
                                           String status = jsonObject.get("status").getAsString();
                                           // Any other status leaves the WebView empty, and the
                                           // loading bar stays up, since only an error or a
                                           // finished page hides it.
                                           if(status.equals("success")){
                                               String url = jsonObject.get("data").getAsString();
                                               openWebUrl(url);
                                           }
                                       }

                                       @Override
                                       public void onError(Throwable t) {
                                           if (loadingBar.getVisibility() != View.GONE) {
                                               loadingBar.setVisibility(View.GONE);
                                           }
                                       }

                                       @Override
                                       public void onComplete() {

                                       }
                                   }

                        ));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backImgView) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khach_san);
        // tripService and userProfileJson must be set, and the views bound, before
        // loadAccessToken, because its callbacks use all of them.
        tripService = PlaceApiClient.getInstance();
        generalFunc = new GeneralFunctions(this);
        userProfileJson = getIntent().getStringExtra("UserProfileJson");
        bindViews();
        loadAccessToken();
    }

    /**
     * Keeps navigation inside this WebView and ties the loading bar to page completion.
     */
    private class LoadingWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(loadingBar.getVisibility() != View.GONE)
                loadingBar.setVisibility(View.GONE);
        }

        /**
         * Every link is loaded in this same WebView, and returning true stops the system from
         * opening it in another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
