/*
 * Loads one push notification by the id passed in the intent and shows its title, formatted date
 * and HTML body, then records that id in the stored read-id list. loadDetail sends the request and
 * maps the reply to a NotiDetailResponse. onResult fills the views, picks the body text and hands
 * it to showContent, which wraps it in a small HTML page for the WebView. The read-id list uses
 * the same preference key and JSON array format that NotiActivity reads.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.model.NotiModel;
import com.model.response.NotiDetailResponse;

import h5.g_2;

import java.util.ArrayList;

import network.ApiSubscriber;

import utils.AddressRequests;
import utils.AppConstants;
import utils.JsonHelper;

public class NotiDetailActivity extends BaseActivity {
    WebView webView;

    ImageView backButton;

    ProgressBar loadingBar;

    GeneralFunctions appPrefs;

    private MaterialToolbar toolbar;
    private TextView titleText;
    private TextView dateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_detail);

        appPrefs = new GeneralFunctions(this);
        webView = findViewById(R.id.wvNotiDetail);

        backButton = findViewById(R.id.backImgView);
        loadingBar = findViewById(R.id.loadingWebView);
        titleText = findViewById(R.id.tvTitle);
        dateText = findViewById(R.id.tvDatetime);

        toolbar = findViewById(R.id.toolbar);

        // The toolbar serves as the action bar, and a press on its home button reaches
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().s(true);
            getSupportActionBar().t(true);
        }

        // The id is only logged here and is read again for the request. A missing extra gives
        // null, which is then passed to loadDetail.
        Log.i("NotiID", "onCreate: " + getIntent().getStringExtra("iPushnotificationId"));

        loadDetail(getIntent().getStringExtra("iPushnotificationId"));

    }

    /**
     * Fetches the detail for notificationID. A null or empty body is marked as an error, and a
     * data-available reply is parsed with Gson from the MESSAGE_KEY value into a single NotiModel.
     */
    private void loadDetail(String notificationID) {
        disposables.c(apiService.getPushNotificationDetail(notificationID)
                .n(w5.a_2.b())
                .i(w5.a_2.a())
                .h(new g_2<String, NotiDetailResponse>() {
                    @Override
                    public NotiDetailResponse apply(String stringResponse) {
                        NotiDetailResponse response = new NotiDetailResponse();
                        if (stringResponse != null && !stringResponse.equals("")) {

                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.STATUS_KEY, stringResponse);
                            response.setDataAvailable(isDataAvail);

                            if (isDataAvail) {
                                String dataObj = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, stringResponse);

                                Gson g = new Gson();

                                NotiModel model = g.fromJson(dataObj, NotiModel.class);

                                response.setNotification(model);
                            }
                        } else {
                            response.setError(true);
                        }

                        return response;
                    }
                })
                .i(e5.a_2.a())
                .o(new ApiSubscriber<NotiDetailResponse>() {
                    @Override
                    public void onResult(NotiDetailResponse response) {
                        // Nothing is shown and no id is stored unless the reply is error-free,
                        // data-available and carries a model.
                        if (!response.isError()) {
                            if (response.isDataAvailable()) {
                                if (response.getNotification() != null) {
                                    titleText.setText(response.getNotification().getTMessage());
                                    dateText.setText(appPrefs.formatDate(response.getNotification().getDDateTime(),
                                            AddressRequests.SERVER_DATE_FORMAT, AddressRequests.DISPLAY_DATE_FORMAT));

                                    String contentStr = response.getNotification().getTContent();
                                    // tContent is used when it is non-empty; otherwise a non-empty
                                    // tDepscription replaces it. Example: content "" with
                                    // description "<p>Hi</p>" shows "<p>Hi</p>"; if both are
                                    // empty, contentStr stays as tContent.
                                    if (TextUtils.isEmpty(contentStr) && !TextUtils.isEmpty(response.getNotification().getTDepscription())) {
                                        contentStr = response.getNotification().getTDepscription();
                                    }
                                    showContent(contentStr);

                                    // The id is appended and written back only when it is absent,
                                    // so opening the same notification twice stores it once. A
                                    // missing stored value parses as an empty array.
                                    String storedJson = appPrefs.retrieveValue(AppConstants.READ_NOTIFICATION_IDS);
                                    if (TextUtils.isEmpty(storedJson)) {
                                        storedJson = "[]";
                                    }
                                    java.util.List<String> readIds = JsonHelper.fromJson(new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
                                    }.getType(), storedJson);
                                    if (readIds == null) {
                                        readIds = new ArrayList<>();
                                    }
                                    if (!readIds.contains(response.getNotification().getIPushnotificationId())) {
                                        readIds.add(response.getNotification().getIPushnotificationId());
                                        appPrefs.storeValue(AppConstants.READ_NOTIFICATION_IDS, JsonHelper.toJson(readIds));
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // loadingBar is hidden here on failure; after a successful load it is
                        // hidden in onPageFinished.
                        loadingBar.setVisibility(View.GONE);
                        appPrefs.showGeneralMessage("", getString(R.string.message_general_error));
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Wraps the content in an HTML page whose style limits images to the view width and stretches
     * iframes to full width. The body has no margin or padding, and the viewport disables user
     * zoom.
     */
    private void showContent(String content) {
        String mimeType = "text/html; charset=UTF-8";
        String cssString = "img {\n" +
                "    max-width:100%;\n" +
                "    height:auto !important;\n" +
                "    width:auto !important;\n" +
                "}\n" +
                "\n" +
                "iframe {\n" +
                "    width:100%;\n" +
                "}\n" +
                "\n" +
                ".embed-responsive .embed-responsive-item,\n" +
                ".embed-responsive iframe {\n" +
                "    width:100%\n" +
                "},\n" +
                ".embed-responsive embed,\n" +
                ".embed-responsive object,\n" +
                ".embed-responsive video {\n" +
                "  position: absolute;\n" +
                "  top: 0;\n" +
                "  bottom: 0;\n" +
                "  left: 0;\n" +
                "  width: 100%;\n" +
                "  height: 100%;\n" +
                "  border: 0;\n" +
                "}";

        String html = "<html><head><meta name=\"viewport\" content=\"user-scalable=no\"/><style>" + cssString + "</style></head><body style='margin:0; padding:0;'>" + content
                + "</body></html>";
        // The SINGLE_COLUMN layout and a default font size of 14 apply to the text of this page.
        webView.getSettings()
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings()
                .setDefaultFontSize(14);

        // The data is passed as-is, without URL encoding. The charset is given as the encoding.
        webView.loadDataWithBaseURL(null, html, mimeType, "UTF-8", null);

        // The client is set after loading the data; onPageFinished still hides the loader once
        // this load finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The web view becomes visible only once the page has finished, and loadingBar is
                // hidden at the same time.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                });

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
