/*
 * Shows one push notification's body in a WebView and adds that notification's id to the stored
 * read list that NotiActivity checks. onCreate takes the id from the "iPushnotificationId" extra
 * and fetches the detail. The reply is parsed off the main thread into a NotiModel. On the main
 * thread its content, or its description when the content is empty, is wrapped in a fixed HTML
 * page. The progress bar is hidden when that page finishes loading or when the request fails.
 */
package com.torrovik.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.common.AppConstants;
import com.common.JsonUtils;
import com.zenvitor.files.GeneralFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.model.NotiModel;
import com.model.response.NotiDetailResponse;

import java.util.ArrayList;
import java.util.List;

public class NotiDetailActivity extends BaseActivity {

    WebView webView;
    ImageView backButton;
    ProgressBar loadingView;
    GeneralFunctions prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_detail);
        // prefs must exist before the request returns, because the response handler reads and
        // writes the read list through it.
        prefs = new GeneralFunctions(this);

        webView = (WebView) findViewById(R.id.wvNotiDetail);
        backButton = (ImageView) findViewById(R.id.backImgView);
        loadingView = (ProgressBar) findViewById(R.id.loadingWebView);

        Log.i("NotiID", "onCreate: " + getIntent().getStringExtra("iPushnotificationId"));
        // A missing extra sends null as the id.
        fetchDetail(getIntent().getStringExtra("iPushnotificationId"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void showContent(String content) {
        // The CSS caps images at the page width with automatic sizing and stretches iframes and
        // embedded media to the full width, so wide content fits the view.
        String style = "img {\n" + "    max-width:100%;\n" + "    height:auto !important;\n" + "    width:auto !important;\n" + "}\n" + "\n" + "iframe {\n" + "    width:100%;\n" + "}\n" + "\n" + ".embed-responsive .embed-responsive-item,\n" + ".embed-responsive iframe {\n" + "    width:100%\n" + "},\n" + ".embed-responsive embed,\n" + ".embed-responsive object,\n" + ".embed-responsive video {\n" + "  position: absolute;\n" + "  top: 0;\n" + "  bottom: 0;\n" + "  left: 0;\n" + "  width: 100%;\n" + "  height: 100%;\n" + "  border: 0;\n" + "}";
        // The viewport meta turns off user zoom, and the body gets padding but no margin. Style
        // and content are format arguments, so a '%' inside them is not read as a specifier, and a
        // null content prints as the text null.
        content = String.format("<html>" + "<head>" + "<meta name=\"viewport\" content=\"user-scalable=no\"/>" + "<style>%s</style>" + "</head>" + "<body style='margin:0; padding:10;'>%s</body></html>", style, content);

        // SINGLE_COLUMN asks the WebView to lay content out in one column at the view's width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // loadDataWithBaseURL takes the content as is, so raw '#' or '%' characters need no
        // URL encoding.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

        // When the page finishes, the client hides the progress bar and makes the web view
        // visible.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    private void fetchDetail(String id) {
        // The body is parsed on a computation thread. Only a null or empty body sets the error
        // flag, and a body that passes the action check is mapped straight to a NotiModel.
        disposables.add(apiService.getPushNotificationDetail(id).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.computation()).map(new io.reactivex.functions.Function < String, NotiDetailResponse > () {
            @Override
            public NotiDetailResponse apply(String responseString) {
                NotiDetailResponse response = new NotiDetailResponse();
                if (responseString != null && !responseString.equals("")) {
                    boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);
                    response.setDataAvailable(isDataAvail);
                    if (isDataAvail) {
                        String messageStr = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString);
                        NotiModel noti = new Gson().fromJson(messageStr, NotiModel.class);
                        response.setNoti(noti);
                    }
                } else {
                    response.setError(true);
                }
                return response;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
            @Override
            public void onNext(Object obj) {
                handleResponse((NotiDetailResponse) obj);
            }

            public void handleResponse(NotiDetailResponse response) {
                // An error response, or one without data or a model, leaves the progress bar
                // showing and stores nothing.
                if (!response.isError()) {
                    if (response.isDataAvailable() && response.getNoti() != null) {
                        String content = response.getNoti().getTContent();
                        // The description is used only when the content is empty and the
                        // description is not. If both are empty, the content value is passed on as
                        // it is.
                        if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(response.getNoti().getTDepscription())) {
                            content = response.getNoti().getTDepscription();
                        }
                        showContent(content);

                        // Save Read Status
                        String existingIdsJson = prefs.retrieveValue(AppConstants.READ_NOTI_IDS_KEY);
                        if (TextUtils.isEmpty(existingIdsJson)) existingIdsJson = "[]";
                        List < String > savedIds = (List < String > ) JsonUtils.fromJson2(new TypeToken < ArrayList < String >> () {}.getType(), existingIdsJson);
                        if (savedIds == null) savedIds = new ArrayList < > ();

                        if (!savedIds.contains(response.getNoti().getIPushnotificationId())) {
                            savedIds.add(response.getNoti().getIPushnotificationId());
                            prefs.storeData(AppConstants.READ_NOTI_IDS_KEY, JsonUtils.toJson2(savedIds));
                        }
                    }
                }
            }

            @Override
            public void onComplete() {}

            // On a failed request the progress bar is hidden and the error is shown.
            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                prefs.showError();
            }
        }));
    }
}
