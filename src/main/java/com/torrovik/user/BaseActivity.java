package com.torrovik.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.common.AppUtils;
import com.network.APIService;
import com.network.ApiSubscriber;
import com.network.ApiServiceFactory;
import com.zenvitor.files.GeneralFunctions;

import java.util.function.Consumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the app's screens: creates the shared helpers in onCreate, clears the requests of the
 * screen in onDestroy and owns one loading dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so subclasses may use them after super.onCreate has returned.
     */
    protected GeneralFunctions generalFunc;
    protected APIService apiService;
    /**
     * Requests started by the screen; cleared when it is destroyed.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generalFunc = new GeneralFunctions(this);
        // The factory returns the shared instance, so a new screen does not build another Retrofit
        // or HTTP client.
        apiService = ApiServiceFactory.create(this, generalFunc);
    }

    @Override
    protected void onDestroy() {
        // Requests are disposed first, so no reply reaches a screen that is going away. The dialog
        // is dismissed before super.onDestroy, because a dialog still showing when its activity is
        // destroyed leaks its window.
        disposables.clear();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Sends a backend request with the loader on view: the answer goes to onAnswer on the main
     * thread, and a request that fails shows the general error.
     */
    protected void sendWithLoader(Observable<String> request, Consumer<String> onAnswer) {
        disposables.add(request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<String>() {
                    @Override
                    protected void onStart() {
                        // This runs on the thread that calls sendWithLoader, before the request is
                        // sent, so callers must call it from the main thread.
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(String response) {
                        // The loader is hidden before onAnswer, so onAnswer can start another
                        // loader that stays on view.
                        showLoading(false, null);
                        onAnswer.accept(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error, onNext is not called, so the loader has to be hidden
                        // here as well.
                        showLoading(false, null);
                        generalFunc.showError();
                    }
                }));
    }

    /**
     * @param show true shows the loader, false hides it
     * @param msg  the loader text; null or empty keeps the previous text
     */
    public void showLoading(boolean show, String msg) {
        // A dialog cannot be shown on a finishing or destroyed activity. Hiding is skipped too,
        // because onDestroy dismisses the dialog anyway.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (show) {
            // One dialog is made and reused. It is not cancelable, so the back key cannot dismiss
            // it while a request runs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
            }
            if (!TextUtils.isEmpty(msg)) {
                progressDialog.setMessage(msg);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null) {
            // The message is also set when hiding, so a later show without a message displays this
            // text.
            if (!TextUtils.isEmpty(msg)) {
                progressDialog.setMessage(msg);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public Context getActivityContext() {
        return this;
    }

    public GeneralFunctions getGeneralFunc() {
        return generalFunc;
    }

    /** A padded column headed by a bold title, for the screens that build their views in code. */
    protected LinearLayout createTitledContent(String titleText) {
        int padding = AppUtils.dpToPx(this, 16);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // The size is in sp, so it follows the user's font scale.
        title.setTextSize(20);
        title.setText(titleText);
        content.addView(title);
        return content;
    }
}
