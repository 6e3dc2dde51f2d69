/*
 * Runs the phone-number sign-in screen: the user types a local number, which loses one leading
 * zero, is checked for length, is saved to preferences and is sent to the server as a "SEND_SMS"
 * request. The server's "useFAK" reply picks the route. "0" opens ConfirmCodeActivity directly,
 * and "2" starts Firebase phone verification, whose callbacks either confirm the number at once
 * through verifyByServer or open the same code screen with the Firebase id and resend token.
 * Results from that screen under request code 102 go to an OtpVerifier or to verifyByServer, while
 * codes 1 and 124 go to Google sign-in and SignUpFragment handling. The Firebase callbacks and
 * openConfirmCodeScreen share state through verificationId, resendToken and codeScreenOpened.
 */
package com.gv.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.App;
import com.zalnevan.SignUpFragment;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.OtpVerifier;
import com.zenvitor.files.GoogleSignInHandler;
import com.torrovik.user.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.model.response.SMSVerificationResponse;
import com.ui.GenerateAlertBox;

import d4.DialogHelper;
import h5.ResponseMapper;

import java.util.concurrent.TimeUnit;

import u4.PreferenceHelper;
import u4.UrlLauncher;
import u5.ApiSubscriber;
import w5.SchedulerProvider;

/**
 * Acts as its own click listener, so taps on the next button reach onClick below; the Google API
 * connection-failure callback is implemented with an empty body.
 */
public class EntryActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {

    /**
     * These annotated fields are filled during ButterKnife.bind in onCreate and cleared by the
     * binding's unbind.
     */
    @BindView(R.id.text_agreement)
    MaterialTextView textAgreement;
    @BindView(R.id.next_button)
    MaterialButton btnSignIn;
    @BindView(R.id.inputPhoneNumber)
    TextInputLayout inputPhoneNumberLayout;
    /**
     * Not annotated, so ButterKnife does not fill it; setupViews takes it from the edit text
     * inside inputPhoneNumberLayout, and it is null until then.
     */
    TextInputEditText phoneInput;
    @BindView(R.id.nextProgress)
    ProgressBar nextProgress;
    @BindView(R.id.otp_radio_group)
    RadioGroup otpRadioGroup;

    // Firebase authentication
    private String verificationId;
    /**
     * Both verificationId and resendToken are cleared at the start of each Firebase attempt and
     * set only in onCodeSent; openConfirmCodeScreen refuses to open the screen while either is
     * missing.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Becomes true once the code screen is opened for the current Firebase attempt, so a later
     * timeout or failure callback does not open it a second time; startFirebaseVerification resets
     * it.
     */
    private boolean codeScreenOpened = false;

    /**
     * Replaced with a new instance each time a verification flow starts, either from
     * verifyByServer or from onActivityResult.
     */
    private OtpVerifier otpVerifier;

    public GeneralFunctions helper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_activity);
        // Binding must happen before setupViews, which reads the bound views; without it
        // textAgreement and the other annotated fields would still be null there.
        ButterKnife.bind(this);
        helper = new GeneralFunctions(this);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void setupViews() {
        // The template is formatted with the provider name before the span is set, so offset 45
        // counts characters of the formatted text; a formatted text shorter than 45 characters
        // would make setSpan throw.
        SpannableString policyAgreement = new SpannableString(String.format(getString(R.string.title_policy_agreement),
                getString(R.string.provider_name)));
        // The text from offset 45 to the end links to the policy page
        policyAgreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                UrlLauncher.openUrl(EntryActivity.this, getString(R.string.url_web_policy));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link colour from the superclass but removes the underline.
                ds.setUnderlineText(false);
            }
        }, 45, policyAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textAgreement.setText(policyAgreement);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        textAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        // Prefills the field with the last number that passed validation in submitPhoneNumber, or
        // with an empty string when none was saved.
        String lastPhone = PreferenceHelper.instance.getValue(this, "lastSavedPhoneNumber", "");

        // The cast assumes the layout's edit text is a TextInputEditText.
        phoneInput = (TextInputEditText) inputPhoneNumberLayout.getEditText();
        phoneInput.setText(lastPhone);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears any validation error as soon as the text changes, so a message set by
                // submitPhoneNumber does not linger while the user edits.
                inputPhoneNumberLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Next IME action submits, and returning true consumes it; other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    submitPhoneNumber();
                    return true;
                }
                return false;
            }
        });
        btnSignIn.setOnClickListener(this);
    }

    private void submitPhoneNumber() {
        // Removes only one leading zero: "0912345678" becomes "912345678", while "00912" becomes
        // "0912".
        String originalPhone = phoneInput.getText().toString();
        if (originalPhone.startsWith("0")) {
            originalPhone = originalPhone.replaceFirst("0", "");
        }
        // Writes the trimmed text back and moves the cursor to its end, so the checks below read
        // exactly what originalPhone holds.
        phoneInput.setText(originalPhone);
        phoneInput.setSelection(originalPhone.length());
        if (TextUtils.isEmpty(phoneInput.getText())) {
            inputPhoneNumberLayout.setError(getString(R.string.message_invalid_phone_required));
        } else if (phoneInput.getText().length() < 9) {
            inputPhoneNumberLayout.setError(getString(R.string.message_invalid_phone_number));
        } else {
            // Only a number that passes both checks is saved, and it is saved without its leading
            // zero, which is the form setupViews later puts back in the field.
            PreferenceHelper.instance.setValue(this, "lastSavedPhoneNumber", originalPhone);
            DialogHelper.getInstance(this).hide(this);
            // The zero is added back for the server request and the analytics event, so
            // "912345678" is sent as "0912345678".
            String phoneNumber = "0" + originalPhone;
            Bundle bundle = new Bundle();
            bundle.putString("phone", phoneNumber);
            App.getInstance().getFirebaseAnalytics().logEvent("passenger_login_phone_entered", bundle);
            requestSmsCode(phoneNumber);
        }
    }

    private void openConfirmCodeScreen(String phoneNumber) {
        // Both values come only from onCodeSent, so if Firebase times out or fails before sending
        // a code the user gets the general error instead of the screen.
        if (!TextUtils.isEmpty(verificationId) && resendToken != null) {
            Intent intent = new Intent(this, ConfirmCodeActivity.class);
            intent.putExtra("REQUEST_PHONE_NUMBER", phoneNumber);
            // The OTP channel is "1" when the otp_zalo option is checked and "0" otherwise; the
            // same rule is applied in both server requests.
            intent.putExtra("REQUEST_OTP_OPTION", otpRadioGroup.getCheckedRadioButtonId() == R.id.otp_zalo ? "1" : "0");
            // Verification type "2" makes onActivityResult pass a returned number to
            // verifyByServer rather than to a new OtpVerifier.
            intent.putExtra("REQUEST_VERIFICATION_TYPE", "2");
            intent.putExtra("REQUEST_FIREBASE_VERIFICATION_ID", verificationId);
            intent.putExtra("REQUEST_FIREBASE_RESENDING_TOKEN", resendToken);
            // The result comes back through onActivityResult under request code 102, the same code
            // used by the direct SMS route.
            startActivityForResult(intent, 102);
            codeScreenOpened = true;
        } else {
            showGeneralError();
        }
    }

    /**
     * Sends a "VERIFY_FAK" request for the number; a status of "1" in the reply hands the number
     * to a new OtpVerifier, and any other status ends in an error dialog.
     */
    private void verifyByServer(String phoneNumber) {
        requestHelper.add(apiService.sendVerificationSMS(phoneNumber, "VERIFY_FAK", "", null, null, otpRadioGroup.getCheckedRadioButtonId() == R.id.otp_zalo ? "1" : "0")
                .n(SchedulerProvider.subscribeScheduler())
                .i(SchedulerProvider.observeScheduler())
                .h(new ResponseMapper<String, SMSVerificationResponse>() {
                    @Override
                    public SMSVerificationResponse apply(String strResp) {
                        SMSVerificationResponse response = new SMSVerificationResponse();
                        // A null or empty body only sets the error flag and leaves the other
                        // fields unset; any other body is parsed for status, token and message.
                        if (strResp == null || strResp.equals("")) {
                            response.setError(true);
                        } else {
                            String status = GeneralFunctions.getJsonValue("status", strResp);
                            String token = GeneralFunctions.getJsonValue("token", strResp);
                            String errorMsg = GeneralFunctions.getJsonValue("message", strResp);
                            response.setStatus(status);
                            response.setToken(token);
                            response.setMessage(errorMsg);
                        }
                        return response;
                    }
                })
                .i(e5.a_2.a())
                .o(new ApiSubscriber<SMSVerificationResponse>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // The loader is shown when the subscription starts and hidden first thing
                        // in both onSuccess and onError.
                        showLoading(true, null);
                    }

                    @Override
                    public void onSuccess(SMSVerificationResponse infoResponse) {
                        showLoading(false, null);
                        if (!infoResponse.isError()) {
                            // The token is stored whenever the response is not flagged as an
                            // error, before the status is checked.
                            PreferenceHelper.instance.setValue(EntryActivity.this, "currentUserToken", infoResponse.getToken());
                            // Any status other than "1" shows the server's message, or the general
                            // error when that message is empty.
                            if ("1".equals(infoResponse.getStatus())) {
                                otpVerifier = new OtpVerifier(EntryActivity.this, requestHelper, apiService);
                                otpVerifier.start(phoneNumber);
                            } else {
                                if (!TextUtils.isEmpty(infoResponse.getMessage())) {
                                    showErrorDialog(infoResponse.getMessage());
                                } else {
                                    showGeneralError();
                                }
                            }
                        } else {
                            showGeneralError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showLoading(false, null);
                        showGeneralError();
                    }
                }));
    }

    /**
     * Asks the server to send a code for the number; the "useFAK" field of the reply decides
     * whether the code screen opens directly or Firebase verification runs first.
     */
    private void requestSmsCode(final String phoneNumber) {
        requestHelper.add(apiService.sendVerificationSMS(phoneNumber, "SEND_SMS", null, null, null, otpRadioGroup.getCheckedRadioButtonId() == R.id.otp_zalo ? "1" : "0")
                .n(SchedulerProvider.subscribeScheduler())
                .i(SchedulerProvider.observeScheduler())
                .h(new ResponseMapper<String, SMSVerificationResponse>() {
                    @Override
                    public SMSVerificationResponse apply(String strResp) {
                        SMSVerificationResponse response = new SMSVerificationResponse();
                        // Same parsing rule as in verifyByServer, but it reads useFAK instead of
                        // token.
                        if (strResp == null || strResp.equals("")) {
                            response.setError(true);
                        } else {
                            String status = GeneralFunctions.getJsonValue("status", strResp);
                            String useFAK = GeneralFunctions.getJsonValue("useFAK", strResp);
                            String errorMsg = GeneralFunctions.getJsonValue("message", strResp);
                            response.setStatus(status);
                            response.setUseFAK(useFAK);
                            response.setMessage(errorMsg);
                        }
                        return response;
                    }
                })
                .i(e5.a_2.a())
                .o(new ApiSubscriber<SMSVerificationResponse>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onSuccess(SMSVerificationResponse infoResponse) {
                        showLoading(false, null);
                        if (!infoResponse.isError()) {
                            if ("1".equals(infoResponse.getStatus())) {
                                // useFAK "0" opens the code screen with only the phone number and
                                // OTP channel and no Firebase extras; any useFAK other than "0" or
                                // "2" leaves the screen unchanged once the loader is hidden.
                                if ("0".equals(infoResponse.getUseFAK())) {
                                    // Open confirm code screen
                                    Intent intent = new Intent(EntryActivity.this, ConfirmCodeActivity.class);
                                    intent.putExtra("REQUEST_PHONE_NUMBER", phoneNumber);
                                    intent.putExtra("REQUEST_OTP_OPTION", otpRadioGroup.getCheckedRadioButtonId() == R.id.otp_zalo ? "1" : "0");
                                    startActivityForResult(intent, 102);
                                } else if ("2".equals(infoResponse.getUseFAK())) {
                                    // Reads the field again instead of using phoneNumber, so
                                    // Firebase receives the trimmed text without the zero, e.g.
                                    // "+84912345678".
                                    startFirebaseVerification("+84" + phoneInput.getText().toString());
                                }
                            } else {
                                if (!TextUtils.isEmpty(infoResponse.getMessage())) {
                                    showErrorDialog(infoResponse.getMessage());
                                } else {
                                    showGeneralError();
                                }
                            }
                        } else {
                            showGeneralError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike verifyByServer, this handler does not print the throwable; it
                        // only hides the loader and shows the general error.
                        showLoading(false, null);
                        showGeneralError();
                    }
                }));
    }



    private void showGeneralError() {
        showErrorDialog(getString(R.string.message_general_error));
    }

    private void showErrorDialog(String msg) {
        // A new alert box is built for each call, with one positive button labelled with the
        // try-again text.
        GenerateAlertBox generateAlertBox = new GenerateAlertBox(this);
        generateAlertBox.setContentMessage(getString(R.string.title_error), msg);
        generateAlertBox.setPositiveBtn(getString(R.string.text_try_again));
        generateAlertBox.showAlertBox();
    }

    // Firebase verify phone number
    private void startFirebaseVerification(final String phoneNumber) {
        // Stops another tap from starting a second attempt; the timeout, completion and failure
        // callbacks enable the button again, but onCodeSent does not.
        btnSignIn.setEnabled(false);
        nextProgress.setVisibility(View.VISIBLE);
        // Resets the shared state so values from an earlier attempt cannot open the code screen
        // for this one.
        codeScreenOpened = false;
        verificationId = null;
        resendToken = null;
        // Adds "+84" only when it is missing: "+84912345678" stays as it is and "912345678"
        // becomes "+84912345678".
        String firebasePhoneNumber = phoneNumber.startsWith("+84") ? phoneNumber : "+84" + phoneNumber;
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.setLanguageCode("vi");
        // Waits up to 30 seconds for automatic retrieval, and the activity is passed as the
        // context of the callbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                firebasePhoneNumber,
                30L,
                TimeUnit.SECONDS, this, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeAutoRetrievalTimeOut(String s) {
                        // Runs when automatic retrieval gives up; if the code screen is not open
                        // yet it opens now, or shows the general error if onCodeSent never
                        // supplied an id and token.
                        super.onCodeAutoRetrievalTimeOut(s);
                        nextProgress.setVisibility(View.GONE);
                        btnSignIn.setEnabled(true);
                        if (!codeScreenOpened) {
                            openConfirmCodeScreen(phoneNumber);
                        }
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        super.onCodeSent(id, token);
                        // These are the values openConfirmCodeScreen forwards to
                        // ConfirmCodeActivity; the screen itself is opened later by the timeout or
                        // failure callback, not here.
                        verificationId = id;
                        resendToken = token;
                        // Message notify
                        Toast toast = Toast.makeText(EntryActivity.this, String.format(getString(R.string.message_send_otp_succeeded), phoneNumber), Toast.LENGTH_LONG);
                        toast.show();
                    }

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        // Firebase confirmed the number without manual entry, so it goes straight
                        // to verifyByServer and the code screen is skipped.
                        nextProgress.setVisibility(View.GONE);
                        btnSignIn.setEnabled(true);
                        verifyByServer(phoneNumber);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        nextProgress.setVisibility(View.GONE);
                        btnSignIn.setEnabled(true);
                        // An invalid number or an exceeded quota ends in a dialog; any other
                        // failure still falls back to the code screen if none is open.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            // Invalid phone number
                            showErrorDialog(getString(R.string.message_invalid_phone_number));
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            // Quota exceeded
                            showGeneralError();
                        } else {
                            if (!codeScreenOpened) {
                                openConfirmCodeScreen(phoneNumber);
                            }
                        }
                    }
                });
    }


    public void replaceFragment(final Fragment frag) {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().m();
        fragmentTransaction.r(R.id.container, frag);
        fragmentTransaction.g(null);
        fragmentTransaction.i();

    }

    /**
     * Request 102 is handled only when a result intent carries a non-empty phone number; a missing
     * or empty verification type counts as "0", and types other than "0" and "2" are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                if (data != null) {
                    String phoneNumber = data.getStringExtra("REQUEST_PHONE_NUMBER");
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        String verificationType = data.getStringExtra("REQUEST_VERIFICATION_TYPE");
                        if (TextUtils.isEmpty(verificationType) || "0".equals(verificationType)) {
                            otpVerifier = new OtpVerifier(this, requestHelper, apiService);
                            otpVerifier.start(phoneNumber);
                        } else if ("2".equals(verificationType)) {
                            verifyByServer(phoneNumber);
                        }
                    }
                }

                break;
            case 1:
                // Google sign-in results are parsed from the intent and passed, together with the
                // shared request helper and API service, to a new GoogleSignInHandler.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                GoogleSignInHandler googleSignInHandler = new GoogleSignInHandler(this);
                googleSignInHandler.handleSignInResult(requestHelper, apiService, result);
                break;
            case 124:
                // Request 124 is handed with its data to SignUpFragment's static handler.
                SignUpFragment.handleActivityResult(requestCode, data);
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onClick(View v) {
        // btnSignIn is the only view that setupViews gives this listener, so the next-button case
        // is the only one handled.
        switch (v.getId()) {
            case R.id.next_button:
                submitPhoneNumber();
                break;
        }

    }
}
