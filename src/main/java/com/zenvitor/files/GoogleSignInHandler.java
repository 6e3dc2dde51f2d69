/*
 * Checks the Google result first: a cancelled picker ends silently, and any other failure or a
 * missing account shows the generic error. A valid account is sent to the server on an io thread,
 * and the reply is handled on the main thread. The caller's CompositeDisposable owns the request,
 * so clearing it drops the request and its callbacks. A BaseActivity shows a loading indicator
 * from subscription until the reply or the error.
 */
package com.zenvitor.files;

import android.app.Activity;
import android.text.TextUtils;

import com.common.AppConstants;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.network.APIService;
import com.network.ApiSubscriber;
import com.torrovik.user.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Finishes a Google sign-in: the Google account (id, name, e-mail) is sent to the server's social
 * login (LoginWithFB with eLoginType "Google"), which signs the account in or creates it. On
 * success ("Action" 1, the profile under "message") the session is stored and home opens.
 */
public class GoogleSignInHandler {

    private final Activity activity;
    private final GeneralFunctions generalFunc;

    public GoogleSignInHandler(Activity activity) {
        this.activity = activity;
        this.generalFunc = new GeneralFunctions(activity);
    }

    public void handleSignInResult(CompositeDisposable disposables, APIService apiService, GoogleSignInResult result) {
        // A null result, a failed result or a success without an account all take this branch, and
        // only a cancel stays quiet.
        if (result == null || !result.isSuccess() || result.getSignInAccount() == null) {
            // the user closed the account picker: nothing to report
            if (result != null && result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                return;
            }
            generalFunc.showError();
            return;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        // The request is added to the caller's container, so disposing that container also stops
        // showLoading and handleResponse from running on a closed screen.
        disposables.add(apiService.loginWithFB(account.getGivenName(), account.getFamilyName(), account.getEmail(), account.getId(),
                        "Google", "Android", AppConstants.USER_TYPE,
                        generalFunc.retrieveValue(AppConstants.CURRENCY_CODE_KEY),
                        generalFunc.retrieveValue(AppConstants.LANGUAGE_CODE_KEY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<String>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // onStart runs when the subscription is made, before the request leaves,
                        // so the indicator covers the whole round trip.
                        showLoading(true);
                    }

                    @Override
                    public void onNext(String response) {
                        // The indicator is hidden on both the success and the error path, so it is
                        // never left on screen.
                        showLoading(false);
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false);
                        generalFunc.showError();
                    }
                }));
    }

    private void handleResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            generalFunc.showError();
            return;
        }
        // A true return means PhoneLoginFlow took the response and nothing more is done here.
        // Otherwise the server's message is shown instead.
        if (PhoneLoginFlow.signIn(activity, generalFunc, response)) {
            return;
        }
        // A non-empty message is passed to getLabel as both arguments, and an empty or absent one
        // falls back to the generic error.
        String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
        if (!TextUtils.isEmpty(message)) {
            generalFunc.showGeneralMessage("", generalFunc.getLabel(message, message));
        } else {
            generalFunc.showError();
        }
    }

    private void showLoading(boolean show) {
        // Other activity types get no indicator, and no error is raised.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading(show, null);
        }
    }
}
