/*
 * Opens a web page in a WebView after two chained network calls. onCreate gets the API client,
 * reads the profile JSON from the intent and binds the views, then authenticate requests a token.
 * Its response feeds loadRedirect, which sends the bearer token with the user id, email and phone
 * from the JSON, and loads the returned "data" string as the URL when "status" is "success". Both
 * requests subscribe on the io scheduler, deliver on the main thread and are added to disposables,
 * a field from BaseActivity. The loading bar is hidden when either request fails or when a page
 * finishes loading.
 */
package com.torrovik.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvitor.files.GeneralFunctions;
import com.google.gson.JsonObject;
import com.network.ApiClient;
import com.network.VnTripService;

public class KhachSanActivity extends BaseActivity implements View.OnClickListener {

    WebView webView;
    ImageView backImage;
    String userProfileJson = "";
    public GeneralFunctions localeHelper;
    VnTripService tripService;
    ProgressBar loadingBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khach_san);
        tripService = ApiClient.getInstance();
        localeHelper = new GeneralFunctions(this);

        userProfileJson = getIntent().getStringExtra("UserProfileJson");
        // initViews must run before authenticate, because the error and page-finished callbacks
        // use loadingBar and loadRedirect's success path uses webView.
        initViews();
        authenticate();
    }
    void authenticate(){
        disposables.add(tripService.authentication("user@example.com", "PASSWORD_PLACEHOLDER")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Expects each emitted value to be a JsonObject holding an "access_token"
                        // string; nothing else in the chain reads the value.
                        handleResponse((JsonObject) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The bar is hidden only if it is not already GONE; the same check appears
                        // in every place that hides it.
                        if(!(loadingBar.getVisibility() == loadingBar.GONE))
                            loadingBar.setVisibility(loadingBar.GONE);
                    }

                    public void handleResponse(JsonObject jsonObject){
                        String accessToken = jsonObject.get("access_token").getAsString();
                        loadRedirect(accessToken);
                    }
                }));
    }

    void loadRedirect(String access_token){
        // The token is sent with a "Bearer " prefix, and the id, email and phone are read fresh
        // from userProfileJson for each call.
        disposables.add(tripService.redirectURL("Bearer " + access_token,
                GeneralFunctions.getJsonValue("iUserId", userProfileJson),
                GeneralFunctions.getJsonValue("vEmail", userProfileJson),
                GeneralFunctions.getJsonValue("vPhone", userProfileJson))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object o) {
                handleRedirect((JsonObject) o);
            }

            @Override
            public void onError(Throwable e) {
                if(!(loadingBar.getVisibility() == loadingBar.GONE))
                    loadingBar.setVisibility(loadingBar.GONE);
            }

            public void handleRedirect(JsonObject jsonObject){
                String status = jsonObject.get("status").getAsString();
                // Any other status leaves the WebView empty and changes nothing else.
                if (status.equals("success")){
                    loadWebUrl(jsonObject.get("data").getAsString());

                }
            }
        }));
    }

    private void initViews(){
        webView = findViewById(R.id.web_view);
        backImage = findViewById(R.id.backImgView);
        loadingBar = findViewById(R.id.loading_wallet_history);
        backImage.setOnClickListener(this);
    }

    private void loadWebUrl(String url){
        // JavaScript and DOM storage are enabled before loadUrl so that the first page already
        // runs with them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new HotelWebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.backImgView){
            onBackPressed();
        }
    }

    private class HotelWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded into this same WebView and reported as handled by
            // returning true, so links stay inside the screen.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(!(loadingBar.getVisibility() == loadingBar.GONE))
                loadingBar.setVisibility(loadingBar.GONE);

        }
    }
}
