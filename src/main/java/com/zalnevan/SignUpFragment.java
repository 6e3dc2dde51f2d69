package com.zalnevan;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.AppConstants;
import com.common.AppPreferences;
import com.common.AppUtils;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.network.ApiSubscriber;
import com.torrovik.user.R;
import com.ui.MaterialRippleLayout;
import com.ui.editBox.MaterialEditText;
import com.zenvitor.files.GeneralFunctions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sign-up with name, e-mail, phone number and password (the server's signup). The phone field offers
 * the device's own numbers through the phone-number hint picker; its result reaches the hosting
 * activity, which hands it over with handleActivityResult. On success the new account is signed in.
 */
public class SignUpFragment extends BaseFragment {

    /** Request code of the phone-number hint picker (the hosting activity forwards this result). */
    public static final int PHONE_HINT_REQUEST = 124;

    private static final String PHONE_CODE = "84";
    private static final String COUNTRY_CODE = "VN";

    /** The sign-up form on screen, which receives the picked phone number. */
    private static SignUpFragment visibleInstance;

    MaterialEditText firstNameBox, lastNameBox, emailBox, mobileBox, passwordBox, inviteCodeBox;
    private String requiredErrorMessage = "", emailErrorMessage = "";
    private boolean phoneHintShown = false;

    /** Puts the number picked in the hint picker into the phone field of the form on screen. */
    public static void handleActivityResult(int requestCode, Intent data) {
        if (requestCode != PHONE_HINT_REQUEST || data == null || visibleInstance == null) {
            return;
        }
        Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
        if (credential != null && !TextUtils.isEmpty(credential.getId())) {
            visibleInstance.mobileBox.setText(toLocalNumber(credential.getId()));
        }
    }

    /** "+84901234567" becomes "0901234567"; other forms are kept. */
    static String toLocalNumber(String number) {
        String digits = number.replaceAll("[^0-9+]", "");
        if (digits.startsWith("+" + PHONE_CODE)) {
            return "0" + digits.substring(PHONE_CODE.length() + 1);
        }
        return digits;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        firstNameBox = view.findViewById(R.id.fNameBox);
        lastNameBox = view.findViewById(R.id.lNameBox);
        emailBox = view.findViewById(R.id.emailBox);
        mobileBox = view.findViewById(R.id.mobileBox);
        passwordBox = view.findViewById(R.id.passwordBox);
        inviteCodeBox = view.findViewById(R.id.vInviteCodeBox);
        View submitButton = ((MaterialRippleLayout) view.findViewById(R.id.btn_type2)).getChildView();

        firstNameBox.setBothText(generalFunc.getLabel("Tên", "LBL_FIRST_NAME_HEADER_TXT"));
        lastNameBox.setBothText(generalFunc.getLabel("Họ", "LBL_LAST_NAME_HEADER_TXT"));
        emailBox.setBothText(generalFunc.getLabel("E-mail", "LBL_EMAIL_LBL_TXT"));
        mobileBox.setBothText(generalFunc.getLabel("Số điện thoại", "LBL_MOBILE_NUMBER_HEADER_TXT"));
        mobileBox.setInputType(InputType.TYPE_CLASS_PHONE);
        passwordBox.setBothText(generalFunc.getLabel("Mật khẩu", "LBL_PASSWORD_LBL_TXT"));
        passwordBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inviteCodeBox.setBothText(generalFunc.getLabel("", "LBL_SIGNUP_REFERAL_CODE"));
        if (submitButton instanceof TextView) {
            ((TextView) submitButton).setText(generalFunc.getLabel("Đăng ký", "LBL_SIGNUP_SIGNUP"));
        }
        requiredErrorMessage = generalFunc.getLabel("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        emailErrorMessage = generalFunc.getLabel("", "LBL_FEILD_EMAIL_ERROR_TXT");

        String unusedReferralCode = AppPreferences.INSTANCE.getString(getContext(), "unusedReferralCode", "");
        if (!TextUtils.isEmpty(unusedReferralCode)) {
            inviteCodeBox.setText(unusedReferralCode);
        }
        // the hint picker is offered once, the first time the empty phone field gets focus
        mobileBox.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !phoneHintShown && !AppUtils.isMaterialTextFilled(mobileBox)) {
                phoneHintShown = true;
                requestPhoneHint();
            }
        });
        submitButton.setOnClickListener(v -> submit());
        visibleInstance = this;
        return view;
    }

    @Override
    public void onDestroyView() {
        if (visibleInstance == this) {
            visibleInstance = null;
        }
        super.onDestroyView();
    }

    private void requestPhoneHint() {
        if (getActivity() == null) {
            return;
        }
        try {
            HintRequest hintRequest = new HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build();
            PendingIntent intent = Credentials.getClient(getActivity()).getHintPickerIntent(hintRequest);
            getActivity().startIntentSenderForResult(intent.getIntentSender(), PHONE_HINT_REQUEST, null, 0, 0, 0);
        } catch (Exception e) {
            // no picker on this device: the number is typed
            util.log.Logger.logException(e);
        }
    }

    private void submit() {
        String email = AppUtils.getTrimmedText(emailBox);
        String password = passwordBox.getText() != null ? passwordBox.getText().toString() : "";
        if (!AppUtils.isMaterialTextFilled(firstNameBox)) {
            AppUtils.showFieldError(firstNameBox, requiredErrorMessage);
        } else if (!AppUtils.isMaterialTextFilled(emailBox)) {
            AppUtils.showFieldError(emailBox, requiredErrorMessage);
        } else if (!generalFunc.isValidEmail(email)) {
            AppUtils.showFieldError(emailBox, emailErrorMessage);
        } else if (!AppUtils.isMaterialTextFilled(mobileBox)) {
            AppUtils.showFieldError(mobileBox, requiredErrorMessage);
        } else if (TextUtils.isEmpty(password)) {
            AppUtils.showFieldError(passwordBox, requiredErrorMessage);
        } else {
            showLoader(true, null);
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task ->
                    signUp(email, password, SignInFragment.readToken(task)));
        }
    }

    private void signUp(String email, String password, String firebaseToken) {
        String inviteCode = AppUtils.getTrimmedText(inviteCodeBox);
        disposables.add(apiService.signup(AppUtils.getTrimmedText(firstNameBox), AppUtils.getTrimmedText(lastNameBox), email,
                        AppUtils.getTrimmedText(mobileBox), password, PHONE_CODE, COUNTRY_CODE, "Android", inviteCode,
                        AppConstants.USER_TYPE, generalFunc.retrieveValue(AppConstants.CURRENCY_CODE_KEY),
                        generalFunc.retrieveValue(AppConstants.LANGUAGE_CODE_KEY), firebaseToken, "", "Normal")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<String>() {
                    @Override
                    public void onNext(String response) {
                        showLoader(false, null);
                        // a used referral code is not offered again
                        if (getContext() != null && GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, response) && !TextUtils.isEmpty(inviteCode)
                                && inviteCode.equals(AppPreferences.INSTANCE.getString(getContext(), "unusedReferralCode", ""))) {
                            AppPreferences.INSTANCE.putString(getContext(), "unusedReferralCode", "");
                        }
                        SignInFragment.handleSignInResponse(getActivity(), generalFunc, response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoader(false, null);
                        generalFunc.showError();
                    }
                }));
    }
}
