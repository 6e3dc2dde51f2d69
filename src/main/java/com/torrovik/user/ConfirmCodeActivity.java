/*
 * Checks a one-time code sent to a phone number and, once the code is accepted, returns that
 * number to the caller. The verification type extra picks one of two paths. Type "0" sends and
 * checks codes through the app's API service. Type "2" uses Firebase phone authentication, with a
 * verification id and resend token that come from the intent or are replaced on each resend.
 * onCreate reads the extras, wires the code boxes and the Next and Resend buttons, and starts a
 * countdown that enables Resend; verifyOtp and sendOtp run the chosen path and end in
 * finishWithResult on success or an error dialog otherwise.
 */
package com.torrovik.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.App;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.model.response.SMSVerificationResponse;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.ui.GenerateAlertBox;

import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import com.common.AppPreferences;

/**
 * Uses disposables, apiService and showLoading, which are not declared here and so come from
 * BaseActivity; every Rx callback that touches views is moved to the main thread first.
 */
public class ConfirmCodeActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate; finishWithResult reuses the phone number and
     * verification type keys for its result, so callers read the result with the same strings.
     */
    private static final String REQUEST_PHONE_NUMBER = "REQUEST_PHONE_NUMBER";
    private static final String REQUEST_FIREBASE_VERIFICATION_ID = "REQUEST_FIREBASE_VERIFICATION_ID";
    private static final String REQUEST_FIREBASE_RESENDING_TOKEN = "REQUEST_FIREBASE_RESENDING_TOKEN";
    private static final String REQUEST_OTP_OPTION = "REQUEST_OTP_OPTION";
    private static final String REQUEST_VERIFICATION_TYPE = "REQUEST_VERIFICATION_TYPE";

    @BindView(R.id.toolbar)
    MaterialToolbar toolbar;
    @BindView(R.id.enter_otp_text)
    TextView textPhoneNumber;
    @BindView(R.id.resend_otp_button)
    MaterialButton buttonResendOtp;
    @BindView(R.id.next_button)
    MaterialButton nextButton;
    @BindView(R.id.otpView)
    OtpView otpView;

    /**
     * Local number expected to start with 0, because both the displayed text and the Firebase path
     * turn that first digit into +84, e.g. 0912345678 becomes +84912345678.
     */
    private String phoneNumber;
    /**
     * Delivery option kept as a string index; "0" preselects the first resend choice and any other
     * value, null included, the second.
     */
    private String otpOption;
    /**
     * Firebase verification id for type "2"; it comes from the intent and is replaced on each
     * onCodeSent, so verifyOtp builds its credential from the latest sent code.
     */
    private String verificationId;
    /**
     * Index last tapped in the resend dialog; it changes only when an item is tapped, so pressing
     * Send without a tap copies its earlier value (initially "0") into otpOption.
     */
    private String resendOption = "0";
    /**
     * Handed to verifyPhoneNumber so Firebase can resend to the same number; replaced on each
     * onCodeSent.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Gates the Resend button: created and started in onCreate, restarted after each successful
     * send.
     */
    private CountDownTimer resendTimer;
    /**
     * Selects the path: "0" for the API service with 4 code boxes, "2" for Firebase; any other
     * value makes verifyOtp and sendOtp do nothing.
     */
    private String verificationType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_code);
        ButterKnife.bind(this);

        phoneNumber = getIntent().getStringExtra(REQUEST_PHONE_NUMBER);
        otpOption = getIntent().getStringExtra(REQUEST_OTP_OPTION);

        // The phone extra must be present, since replaceFirst on null throws; the first "0"
        // becomes +84 and the number is formatted with Vietnamese rules before going into the
        // localized sentence.
        SpannableString phoneNumberSpan = new SpannableString(String.format(getString(R.string.input_otp_send_to_phone), PhoneNumberUtils.formatNumber(phoneNumber.replaceFirst("0", "+84"), "VN")));
        // Bold runs from character offset 24 to the end of the text, so the formatted sentence
        // must be longer than 24 characters or setSpan throws.
        phoneNumberSpan.setSpan(new StyleSpan(Typeface.BOLD), 24, phoneNumberSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textPhoneNumber.setText(phoneNumberSpan);

        // Only non-empty extras replace the defaults, so a missing or empty value keeps
        // verificationType at "0" and leaves verificationId null.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(REQUEST_VERIFICATION_TYPE))) {
            verificationType = getIntent().getStringExtra(REQUEST_VERIFICATION_TYPE);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra(REQUEST_FIREBASE_VERIFICATION_ID))) {
            verificationId = getIntent().getStringExtra(REQUEST_FIREBASE_VERIFICATION_ID);
        }

        // The token is read back with getSerializableExtra and cast, so the caller must put it
        // under this key in the same form.
        if (getIntent().getSerializableExtra(REQUEST_FIREBASE_RESENDING_TOKEN) != null) {
            resendToken = (PhoneAuthProvider.ForceResendingToken) getIntent().getSerializableExtra(REQUEST_FIREBASE_RESENDING_TOKEN);
        }

        // Focuses the code boxes and, on API 23 and later, forces the soft keyboard open so typing
        // can start at once.
        otpView.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        // Type "0" codes use 4 boxes; type "2" keeps the view's own box count and only sets a 40dp
        // box width and 8dp spacing.
        if ("0".equals(verificationType)) {
            otpView.setItemCount(4);
        } else if ("2".equals(verificationType)) {
            otpView.setItemWidth(getResources().getDimensionPixelSize(R.dimen.spacing_40dp));
            otpView.setItemSpacing(getResources().getDimensionPixelSize(R.dimen.spacing_8dp));
        }
        // Filling every box enables Next.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                nextButton.setEnabled(true);
            }
        });
        otpView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is how many characters this one change inserted, so Next is enabled here
                // only when a single change inserts a whole code, e.g. pasting 4 digits into 4
                // boxes; a smaller edit such as one typed digit disables it.
                nextButton.setEnabled(count == otpView.getItemCount());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Next submits whatever the boxes hold through verifyOtp.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp(otpView.getText().toString());
            }
        });
        // Both start disabled: Next until a full code is entered, Resend until the countdown ends.
        nextButton.setEnabled(false);
        buttonResendOtp.setEnabled(false);

        // Resend opens a dialog with two delivery choices; Send copies the tapped index into
        // otpOption and calls sendOtp, Cancel only closes it.
        buttonResendOtp.setOnClickListener(new View.OnClickListener() {
            private void onSendClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                otpOption = resendOption;
                sendOtp();
            }

            private void onCancelClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void onOptionSelected(DialogInterface dialog, int which) {
                resendOption = String.valueOf(which);
            }

            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(ConfirmCodeActivity.this);
                alertDialogBuilder.setTitle(R.string.title_resend_otp);
                alertDialogBuilder.setPositiveButton(R.string.text_send, (dialog, which) -> onSendClick(dialog, which));
                alertDialogBuilder.setNegativeButton(R.string.text_cancel, (dialog, which) -> onCancelClick(dialog, which));
                // Preselects index 0 when otpOption is "0" and index 1 for any other value,
                // including null.
                alertDialogBuilder.setSingleChoiceItems(
                        new String[]{getString(R.string.receive_otp_sms), getString(R.string.receive_otp_zalo)},
                        !"0".equals(otpOption) ? 1 : 0,
                        (dialog, which) -> onOptionSelected(dialog, which));
                alertDialogBuilder.show();
            }
        });

        // Counts down 31,000 ms in 1 s ticks, showing whole seconds by integer division, e.g.
        // 30,400 ms left shows 30; both callbacks skip view updates once the activity is finishing
        // or destroyed.
        resendTimer = new CountDownTimer(31 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isFinishing() && !isDestroyed()) {
                    buttonResendOtp.setText(String.format(getString(R.string.title_resend_otp_countdown), String.valueOf(millisUntilFinished / 1000)));
                }
            }

            // When the countdown ends, Resend is enabled and its label reset; sendOtp disables it
            // again and restarts this timer after a successful send.
            @Override
            public void onFinish() {
                if (!isFinishing() && !isDestroyed()) {
                    buttonResendOtp.setEnabled(true);
                    buttonResendOtp.setText(R.string.title_resend_otp);
                }
            }
        }.start();

        // The toolbar's up arrow is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without setting a result, so the caller gets the default cancelled
        // result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the entered code on the path chosen by verificationType; acceptance ends in
     * finishWithResult, rejection or failure in the invalid-code dialog.
     */
    private void verifyOtp(String otpCode) {
        if ("0".equals(verificationType)) {
            // The request runs on the io scheduler, the JSON parsing in map on the computation
            // scheduler and the callbacks on the main thread; the subscription is kept in
            // disposables.
            disposables.add(
                    apiService.sendVerificationSMS(phoneNumber, "VERIFY", otpCode, null, "Passenger")
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.schedulers.Schedulers.computation())
                            .map(new Function<String, SMSVerificationResponse>() {
                                @Override
                                public SMSVerificationResponse apply(String result) {
                                    SMSVerificationResponse sendVerificationSMSResponse = new SMSVerificationResponse();
                                    // A null or empty body is marked as an error instead of being
                                    // parsed, and onNext treats it like a rejected code.
                                    if (result != null && !result.equals("")) {
                                        String status = GeneralFunctions.getJsonValue("status", result);
                                        String token = GeneralFunctions.getJsonValue("token", result);
                                        String message = GeneralFunctions.getJsonValue("message", result);
                                        sendVerificationSMSResponse.setStatus(status);
                                        sendVerificationSMSResponse.setToken(token);
                                        sendVerificationSMSResponse.setMessage(message);
                                    } else {
                                        sendVerificationSMSResponse.setError(true);
                                    }
                                    return sendVerificationSMSResponse;
                                }
                            })
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeWith(new com.network.ApiSubscriber<SMSVerificationResponse>() {
                                @Override
                                protected void onStart() {
                                    super.onStart();
                                    showLoading(true, null);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    showLoading(false, null);
                                    showOtpError(true);
                                }

                                @Override
                                public void onNext(SMSVerificationResponse model) {
                                    showLoading(false, null);
                                    if (!model.isError()) {
                                        // The token is stored whenever the body was non-empty,
                                        // even when the status is not "1".
                                        AppPreferences.INSTANCE.putString(ConfirmCodeActivity.this, "currentUserToken", model.getToken());
                                        // Only status "1" counts as verified; an analytics event
                                        // carrying the phone number is logged before the result is
                                        // returned.
                                        if ("1".equals(model.getStatus())) {
                                            Bundle params = new Bundle();
                                            params.putString("phone", phoneNumber);
                                            App.getInstance().getAnalytics().logEvent("passenger_login_phone_verified", params);
                                            finishWithResult();
                                        } else {
                                            if (!TextUtils.isEmpty(model.getMessage())) {
                                                showErrorDialog(true, model.getMessage());
                                            } else {
                                                showOtpError(true);
                                            }
                                        }
                                    } else {
                                        showOtpError(true);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            })
            );
        } else if ("2".equals(verificationType)) {
            // Builds the credential from the stored verificationId and the typed code; passing
            // this activity ties the completion listener to it.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpCode);
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        finishWithResult();
                    } else {
                        showOtpError(true);
                    }
                }
            });
        }
    }

    /**
     * Sends a fresh code for phoneNumber on the path chosen by verificationType; in this class it
     * is called only from the Send button of the resend dialog.
     */
    private void sendOtp() {
        // Resend is hidden while the request runs. It becomes visible again when the request ends,
        // and is enabled at once if sending failed.
        buttonResendOtp.setEnabled(false);
        buttonResendOtp.setVisibility(View.INVISIBLE);
        if ("0".equals(verificationType)) {
            // Same scheduler chain as verifyOtp, with action "SEND_SMS" and no code; only status
            // and message are read from the body.
            disposables.add(
                    apiService.sendVerificationSMS(phoneNumber, "SEND_SMS", null, null, "Passenger")
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.schedulers.Schedulers.computation())
                            .map(new Function<String, SMSVerificationResponse>() {
                                @Override
                                public SMSVerificationResponse apply(String result) {
                                    SMSVerificationResponse sendVerificationSMSResponse = new SMSVerificationResponse();
                                    if (result != null && !result.equals("")) {
                                        String status = GeneralFunctions.getJsonValue("status", result);
                                        String message = GeneralFunctions.getJsonValue("message", result);
                                        sendVerificationSMSResponse.setStatus(status);
                                        sendVerificationSMSResponse.setMessage(message);
                                    } else {
                                        sendVerificationSMSResponse.setError(true);
                                    }
                                    return sendVerificationSMSResponse;
                                }
                            })
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeWith(new com.network.ApiSubscriber<SMSVerificationResponse>() {
                                @Override
                                protected void onStart() {
                                    super.onStart();
                                    showLoading(true, null);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    showLoading(false, null);
                                    restoreResendButton();
                                    showOtpError(false);
                                }

                                @Override
                                public void onNext(SMSVerificationResponse model) {
                                    showLoading(false, null);
                                    if (!model.isError()) {
                                        // Status "1" clears the boxes, shows the still-disabled
                                        // Resend button and restarts the countdown that enables
                                        // it.
                                        if ("1".equals(model.getStatus())) {
                                            otpView.setText("");
                                            buttonResendOtp.setVisibility(View.VISIBLE);
                                            resendTimer.start();
                                            Toast.makeText(ConfirmCodeActivity.this, String.format(getString(R.string.message_send_otp_succeeded), phoneNumber), Toast.LENGTH_LONG).show();
                                        } else {
                                            // Failures pass verify false, so a non-empty server
                                            // message is shown, or the general error text
                                            // otherwise.
                                            restoreResendButton();
                                            if (!TextUtils.isEmpty(model.getMessage())) {
                                                showErrorDialog(false, model.getMessage());
                                            } else {
                                                showOtpError(false);
                                            }
                                        }
                                    } else {
                                        restoreResendButton();
                                        showOtpError(false);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            })
            );
        } else if ("2".equals(verificationType)) {
            // Convert the phone number to international format
            String phoneNumberInternational = "+84" + phoneNumber.substring(1, phoneNumber.length());
            // Requests the verification SMS in Vietnamese; the number above drops the first
            // character, e.g. 0912345678 becomes +84912345678.
            FirebaseAuth.getInstance().setLanguageCode("vi");
            // Uses a 60-second timeout and callbacks bound to this activity; when resendToken is
            // not null it is passed so Firebase resends to the same number.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumberInternational,
                    60L,
                    TimeUnit.SECONDS,
                    ConfirmCodeActivity.this,
                    new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                        // Stores the new id and token for verifyOtp and the next resend, then
                        // shows Resend and restarts its countdown.
                        @Override
                        public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                            super.onCodeSent(id, token);
                            verificationId = id;
                            resendToken = token;
                            buttonResendOtp.setVisibility(View.VISIBLE);
                            resendTimer.start();
                            Toast.makeText(ConfirmCodeActivity.this, String.format(getString(R.string.message_send_otp_succeeded), phoneNumber), Toast.LENGTH_LONG).show();
                        }

                        // Called when Firebase verifies the number without the user typing a code,
                        // so the screen finishes at once.
                        @Override
                        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                            finishWithResult();
                        }

                        @Override
                        public void onVerificationFailed(FirebaseException e) {
                            // Invalid phone numbers get a specific message; too many requests and
                            // every other failure show the general error.
                            restoreResendButton();
                            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                                showErrorDialog(false, getString(R.string.message_invalid_phone_number));
                            } else if (e instanceof FirebaseTooManyRequestsException) {
                                showOtpError(false);
                            } else {
                                showOtpError(false);
                            }
                        }
                    },
                    resendToken);
        }
    }

    /**
     * Shorthand for showErrorDialog without a message: verify true gives the invalid-code text
     * with Try again, false the general error with OK.
     */
    private void showOtpError(boolean verify) {
        showErrorDialog(verify, null);
    }

    /**
     * Makes Resend visible and enabled after a failed send, without waiting for the countdown.
     */
    private void restoreResendButton() {
        buttonResendOtp.setVisibility(View.VISIBLE);
        buttonResendOtp.setEnabled(true);
    }

    /**
     * With verify true the content is always the invalid-code string and message is not used;
     * otherwise message is shown, or the general error when it is null or empty.
     */
    private void showErrorDialog(boolean verify, String message) {
        GenerateAlertBox alertBox = new GenerateAlertBox(this);
        alertBox.setContentMessage(
                getString(R.string.title_error),
                verify ? getString(R.string.message_error_invalid_otp) : (TextUtils.isEmpty(message) ? getString(R.string.message_general_error) : message)
        );
        alertBox.setPositiveBtn(verify ? getString(R.string.text_try_again) : getString(R.string.text_ok));
        alertBox.showAlertBox();
    }

    /**
     * Returns RESULT_OK with the phone number and verification type under the same keys as the
     * incoming extras, then closes the screen.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(ConfirmCodeActivity.REQUEST_PHONE_NUMBER, phoneNumber);
        intent.putExtra(ConfirmCodeActivity.REQUEST_VERIFICATION_TYPE, verificationType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
