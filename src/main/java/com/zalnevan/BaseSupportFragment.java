/*
 * Provides shared setup for fragments built on the fragmentation library's SupportFragment.
 * onCreate creates a GeneralFunctions, an APIService built from it and a progress dialog with the
 * loading label. onDestroy clears Rx subscriptions and closes the dialog, and showLoader shows or
 * hides it for subclasses.
 */
package com.zalnevan;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.network.APIService;
import com.network.ApiServiceFactory;
import com.ui.MyProgressDialog;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * {@link BaseSupportFragment} shared resources
 */
public abstract class BaseSupportFragment extends SupportFragment {

    protected GeneralFunctions generalFunc;
    protected APIService apiService;
    protected final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private MyProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generalFunc = new GeneralFunctions(getContext());
        apiService = ApiServiceFactory.create(getContext(), generalFunc);
        progressDialog = new MyProgressDialog(getActivity(), true, LabelStrings.getInstance().loading);
    }

    @Override
    public void onDestroy() {
        // clear disposes every added subscription but leaves the container usable, so adding to it
        // afterwards still works.
        disposables.clear();
        if (progressDialog != null) {
            progressDialog.closeDialog();
        }
        super.onDestroy();
    }

    /**
     * @param show true - show loader, false hide
     * @param msg  text to show in the loader
     */
    protected void showLoader(boolean show, String msg) {
        // Ignored while detached. A null or empty msg keeps the previous message, so passing null
        // just toggles visibility.
        if (isAdded() && getActivity() != null) {
            if (!TextUtils.isEmpty(msg)) {
                progressDialog.setMessage(msg);
            }
            if (show) {
                progressDialog.showDialog();
            } else {
                progressDialog.closeDialog();
            }
        }
    }
}
