/*
 * Gives dialog fragments shared helpers created in onCreate: a GeneralFunctions, an APIService
 * built from it, an Rx CompositeDisposable and a progress dialog labelled with the loading string.
 * onDestroy clears the subscriptions and closes the dialog, and showLoader shows or hides that
 * dialog. Every helper except disposables is null until onCreate runs, so subclasses must not use
 * them earlier.
 */
package com.zalnevan;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.network.APIService;
import com.network.ApiServiceFactory;
import com.ui.MyProgressDialog;

public abstract class BaseDialogFragment extends DialogFragment {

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
    public void showLoader(boolean show, String msg) {
        // Does nothing while the fragment is detached. A null or empty msg keeps the dialog's
        // previous text.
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
