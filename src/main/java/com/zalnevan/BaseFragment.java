package com.zalnevan;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.network.APIService;
import com.network.ApiServiceFactory;
import com.ui.MyProgressDialog;

/**
 * {@link BaseFragment} shared resources
 */
public abstract class BaseFragment extends Fragment {

    /**
     * These helpers are created in onCreate and are null before it runs.
     */
    protected GeneralFunctions generalFunc;
    protected APIService apiService;
    /**
     * A {@link io.reactivex.disposables.CompositeDisposable} that clears observables when the fragment is destroyed.
     */
    protected final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * A second {@link io.reactivex.disposables.CompositeDisposable}, also cleared when the fragment is destroyed.
     */
    protected final io.reactivex.disposables.CompositeDisposable secondaryDisposables = new io.reactivex.disposables.CompositeDisposable();
    private MyProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generalFunc = new GeneralFunctions(getContext());
        apiService = ApiServiceFactory.create(getContext(), generalFunc);
        // The loader is built against the activity seen at onCreate time.
        progressDialog = new MyProgressDialog(getActivity(), true, LabelStrings.getInstance().loading);
    }

    @Override
    public void onDestroy() {
        // Both containers are released here, together, before super.onDestroy.
        disposables.clear();
        secondaryDisposables.clear();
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
        // Returns without any effect when the fragment is detached, so callbacks that finish late
        // cannot show or close the loader.
        if (isAdded() && getActivity() != null) {
            // A null or empty message keeps the previous loader text.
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
