package com.zalnevan;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.AppConstants;
import com.common.AppUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.network.ApiSubscriber;
import com.torrovik.user.R;
import com.ui.GenerateAlertBox;
import com.ui.MaterialRippleLayout;
import com.ui.editBox.MaterialEditText;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MessageDialog;
import com.zenvitor.files.UserSessionSaver;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sign-in with e-mail and password (the server's signIn). On success ("Action" 1, the profile under
 * "message") the session is stored and home opens. "Forgot password" opens the passenger's
 * password page given by the server config.
 */
public class SignInFragment extends BaseFragment {

    MaterialEditText edtEmail;
    MaterialEditText edtPassword;
    MaterialRippleLayout btnSubmit;
    TextView tvForgetPassword;

    private Unbinder unbinder;
    private String requiredErrorMessage = "", emailErrorMessage = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        unbinder = ButterKnife.bind(this, view);

        edtEmail.setBothText(generalFunc.getLabel("E-mail", "LBL_EMAIL_LBL_TXT"));
        edtPassword.setBothText(generalFunc.getLabel("Mật khẩu", "LBL_PASSWORD_LBL_TXT"));
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tvForgetPassword.setText(generalFunc.getLabel("Quên mật khẩu?", "LBL_FORGET_PASS_TXT"));
        requiredErrorMessage = generalFunc.getLabel("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        emailErrorMessage = generalFunc.getLabel("", "LBL_FEILD_EMAIL_ERROR_TXT");

        View submitButton = btnSubmit.getChildView();
        if (submitButton instanceof TextView) {
            ((TextView) submitButton).setText(generalFunc.getLabel("Đăng nhập", "LBL_SIGN_IN_TXT"));
        }
        submitButton.setOnClickListener(v -> submit());
        tvForgetPassword.setOnClickListener(v -> openForgetPasswordPage());
        return view;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    private void submit() {
        String email = AppUtils.getTrimmedText(edtEmail);
        String password = edtPassword.getText() != null ? edtPassword.getText().toString() : "";
        if (!AppUtils.isMaterialTextFilled(edtEmail)) {
            AppUtils.showFieldError(edtEmail, requiredErrorMessage);
        } else if (!generalFunc.isValidEmail(email)) {
            AppUtils.showFieldError(edtEmail, emailErrorMessage);
        } else if (TextUtils.isEmpty(password)) {
            AppUtils.showFieldError(edtPassword, requiredErrorMessage);
        } else {
            showLoader(true, null);
            // Sent with the push token when it can be read, else without it.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> signIn(email, password, readToken(task)));
        }
    }

    private void signIn(String email, String password, String firebaseToken) {
        disposables.add(apiService.signIn(email, password, "Android", AppConstants.USER_TYPE,
                        generalFunc.retrieveValue(AppConstants.CURRENCY_CODE_KEY),
                        generalFunc.retrieveValue(AppConstants.LANGUAGE_CODE_KEY), firebaseToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<String>() {
                    @Override
                    public void onNext(String response) {
                        showLoader(false, null);
                        handleSignInResponse(getActivity(), generalFunc, response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoader(false, null);
                        generalFunc.showError();
                    }
                }));
    }

    private void openForgetPasswordPage() {
        String url = generalFunc.retrieveValue(AppConstants.forgetPassLinkKey);
        if (TextUtils.isEmpty(url) || !new ActivityLauncher(getActivity()).openURL(url)) {
            generalFunc.showError();
        }
    }

    static String readToken(Task<InstanceIdResult> task) {
        try {
            if (task.isSuccessful() && task.getResult() != null) {
                return task.getResult().getToken();
            }
        } catch (Exception e) {
            util.log.Logger.logException(e);
        }
        return null;
    }

    /** The reply of a sign-in or sign-up: signs in, reports a blocked account, or shows the message. */
    static void handleSignInResponse(Activity activity, GeneralFunctions generalFunc, String response) {
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(response)) {
            generalFunc.showError();
            return;
        }
        String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
        if (GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, response)) {
            new UserSessionSaver(response, generalFunc, activity, true);
            new MessageDialog(activity, message, generalFunc).show();
        } else if ("LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER".equalsIgnoreCase(message) || "LBL_ACC_DELETE_TXT".equalsIgnoreCase(message)) {
            GenerateAlertBox alertBox = generalFunc.showGeneralMessage("", generalFunc.getLabel("", message));
            alertBox.setCancelable(false);
            alertBox.setBtnClickListener(btnId -> {
                if (btnId == 1) {
                    generalFunc.logOutUser();
                    generalFunc.restartApp();
                }
            });
        } else if (!TextUtils.isEmpty(message)) {
            generalFunc.showGeneralMessage("", generalFunc.getLabel(message, message));
        } else {
            generalFunc.showError();
        }
    }
}
