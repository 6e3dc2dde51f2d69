/*
 * Reacts to the parsed sign-up result on behalf of RegisterActivity. c() turns on the progress
 * indicator when the request starts, and d and onError turn it off. A non-error reply whose
 * message is the inactive-account or deleted-account key shows a non-cancelable alert; any other
 * non-error reply stores the profile and redirects. Error replies and thrown errors bring the
 * complete button back and show a generic error so the user can retry.
 */
package com.gv.user;

import android.text.TextUtils;
import android.view.View;

import com.zenvitor.files.LoginRedirector;
import com.zenvitor.files.UserDataHandler;
import com.model.response.PagingResponse;
import com.ui.GenerateAlertBox;

import u5.a_2;
import utils.PreferenceHelper;

class SignUpResponseCallback extends a_2<PagingResponse> {
    final RegisterActivity activity;
    final String referralCode;

    SignUpResponseCallback(RegisterActivity activity, String referralCode) {
        this.activity = activity;
        this.referralCode = referralCode;
    }

    private void onAlertButtonResult(int btn_id) {
        // Only button id 1 clears the cache and restarts the app; any other id leaves the app as
        // it is.
        if (btn_id == 1) {
            activity.generalFunc.clearCache();
            activity.generalFunc.restartApp();
        }
    }

    @Override
    protected void c() {
        super.c();
        activity.showProgress(true, null);
    }

    @Override
    public void onComplete() {
        //do nothing
    }

    @Override
    public void d(PagingResponse pagingResponse) {
        activity.showProgress(false, null);
        if (!pagingResponse.isError()) {
            // Calling equalsIgnoreCase on the constant keeps a null message from throwing.
            if ("LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER".equalsIgnoreCase(pagingResponse.getMessage())
                    || "LBL_ACC_DELETE_TXT".equalsIgnoreCase(pagingResponse.getMessage())) {
                GenerateAlertBox generateAlertBox = activity.generalFunc.buildAlertBox("",
                        activity.generalFunc.getLangString("", pagingResponse.getMessage()));
                generateAlertBox.setCancelable(false);
                generateAlertBox.setOnButtonClickListener(this::onAlertButtonResult);
            } else {
                // The message is used as the user profile JSON, both for storage and for the
                // redirect.
                String userProfileJson = pagingResponse.getMessage();
                PreferenceHelper prefs = PreferenceHelper.INSTANCE;
                String rCode = prefs.get(activity, "unusedReferralCode", "");
                // For example, a stored "ABC" is cleared when "ABC" was sent, but kept when "XYZ"
                // was sent, so it can still be used later.
                if (!TextUtils.isEmpty(rCode) && rCode.equals(referralCode)) {
                    prefs.set(activity, "unusedReferralCode", "");
                }
                new UserDataHandler(pagingResponse.getMessageText(), activity.generalFunc, activity, true);
                activity.generalFunc.storeData("User_Profile", userProfileJson);
                new LoginRedirector(activity, userProfileJson, activity.generalFunc).redirect();
            }
        } else {
            // This undoes the hiding done by requestTokenAndRegister so the user can submit again.
            activity.completeButton.setVisibility(View.VISIBLE);
            activity.completeButton.setEnabled(true);
            activity.generalFunc.showError();
        }
    }

    @Override
    public void onError(Throwable e) {
        // As with an error response, a thrown error restores the complete button.
        activity.showProgress(false, null);
        activity.completeButton.setVisibility(View.VISIBLE);
        activity.completeButton.setEnabled(true);
        activity.generalFunc.showError();
    }
}
