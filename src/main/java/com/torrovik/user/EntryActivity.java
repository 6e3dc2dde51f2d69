/*
 * Signs a user in by phone number. The number field enables the Next button only at exactly ten
 * characters. Submitting asks the backend for an SMS code, and its reply leads to a code screen,
 * to Firebase phone verification or to an error dialog. Backend replies arrive on the main thread
 * through RxJava chains added to disposables, and the code screen reports back through
 * onActivityResult with request code 102. Firebase callbacks share verificationId, resendingToken
 * and confirmScreenShown, so the code screen opens at most once per attempt and only after a code
 * was sent.
 */
package com.torrovik.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.App;
import com.common.IntentUtils;
import com.common.AppPreferences;
import com.zalnevan.SignUpFragment;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.GoogleSignInHandler;
import com.zenvitor.files.PhoneLoginFlow;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.model.response.SMSVerificationResponse;
import com.ui.GenerateAlertBox;

import java.util.concurrent.TimeUnit;

/**
 * One onClick serves both the Next button and the agreement text, told apart by view id.
 */
public class EntryActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    @BindView(R.id.buttonNext)
    RelativeLayout btnSignIn;
    @BindView(R.id.textViewAgreement)
    TextView textViewAgreement;
    @BindView(R.id.inputPhoneNumber)
    EditText inputPhoneNumber;
    @BindView(R.id.textNext)
    TextView textNext;
    @BindView(R.id.imageForward)
    ImageView imageForward;
    @BindView(R.id.nextProgress)
    ProgressBar nextProgress;

    /**
     * Created in onCreate with this activity; the response parsing below uses the static
     * GeneralFunctions.getJsonValue instead of this instance.
     */
    public GeneralFunctions generalFunctions;

    /**
     * Replaced by a new PhoneLoginFlow each time a number is confirmed, either from the VERIFY_FAK
     * reply or from the code screen's result.
     */
    private PhoneLoginFlow phoneLoginFlow;
    /**
     * Set by onCodeSent and cleared at the start of each Firebase attempt; openConfirmCodeScreen
     * refuses to open without it.
     */
    private String verificationId;
    /**
     * Paired with verificationId: both must be set before the code screen can open, and the code
     * screen receives it as an extra.
     */
    private PhoneAuthProvider.ForceResendingToken resendingToken;
    /**
     * Reset to false per attempt and set true once the code screen opens, so a later failure or
     * timeout callback does not open a second one.
     */
    private boolean confirmScreenShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_activity);
        // Must follow setContentView, because binding looks the views up in the inflated layout;
        // until then the @BindView fields are null.
        ButterKnife.bind(this);

        generalFunctions = new GeneralFunctions(this);

        setupViews();
    }

    private void setupViews() {
        String string = String.format(getString(R.string.title_policy_agreement), getString(R.string.app_name));
        SpannableString spannableString = new SpannableString(string);
        // Colours the agreement text from character index 15 to its end; the click listener set
        // next covers the whole TextView, not just the coloured part.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ak_button_color)), 15, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewAgreement.setText(spannableString);
        textViewAgreement.setOnClickListener(this);

        // previous login phone number
        String lastSavedPhoneNumber = AppPreferences.INSTANCE.getString(this, "lastSavedPhoneNumber", "");
        // Restores the number that submitPhoneNumber saved on the last attempt.
        inputPhoneNumber.setText(lastSavedPhoneNumber);
        // The first state checks only that the saved number is non-empty, while the watcher below
        // needs exactly ten characters, so a saved number of another length keeps the button
        // enabled until the text is edited.
        setNextButtonEnabled(!TextUtils.isEmpty(lastSavedPhoneNumber));

        inputPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // For example "0912345678" (10 characters) enables Next, while 9 or 11 characters
                // disable it.
                if (!TextUtils.isEmpty(charSequence.toString()) && charSequence.toString().length() == 10) {
                    setNextButtonEnabled(true);
                } else {
                    setNextButtonEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Enabling attaches this activity as click listener and disabling removes it, so a disabled
     * button still takes touches but does nothing; the background and colours only show the state.
     */
    private void setNextButtonEnabled(boolean enabled) {
        if (enabled) {
            btnSignIn.setOnClickListener(this);
            btnSignIn.setBackgroundResource(R.drawable.bg_btn_login_phone);
            textNext.setTextColor(getResources().getColor(R.color.colorWhite));
            imageForward.setColorFilter(getResources().getColor(R.color.colorWhite));
        } else {
            btnSignIn.setOnClickListener(null);
            btnSignIn.setBackgroundResource(R.drawable.bg_btn_disabled);
            textNext.setTextColor(getResources().getColor(R.color.black));
            imageForward.setColorFilter(getResources().getColor(R.color.black));
        }
    }

    /**
     * Adds the fragment into R.id.container on the back stack, so Back removes it again instead of
     * closing the activity.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    /**
     * Confirms a verified number with the backend using the VERIFY_FAK type; a status of "1"
     * continues to PhoneLoginFlow.login, anything else shows the reply's message or the general
     * error.
     */
    private void checkFakVerification(final String phoneNumber) {
        // The request runs on the io scheduler, the JSON is parsed on computation, and the
        // observer runs on the main thread so it can touch views.
        disposables.add(apiService.sendVerificationSMS(phoneNumber, "VERIFY_FAK", "", null, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(new io.reactivex.functions.Function<String, SMSVerificationResponse>() {
                    @Override
                    public SMSVerificationResponse apply(String responseString) {
                        SMSVerificationResponse response = new SMSVerificationResponse();
                        // A null or empty body is marked failed instead of parsed, which onNext
                        // turns into the general error.
                        if (responseString != null && !responseString.equals("")) {
                            String status = GeneralFunctions.getJsonValue("status", responseString);
                            String token = GeneralFunctions.getJsonValue("token", responseString);
                            String message = GeneralFunctions.getJsonValue("message", responseString);
                            response.setStatus(status);
                            response.setToken(token);
                            response.setMessage(message);
                        } else {
                            response.setIsFailed(true);
                        }
                        return response;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<SMSVerificationResponse>() {
                    @Override
                    public void onNext(SMSVerificationResponse response) {
                        showLoading(false, null);
                        if (!response.getIsFailed()) {
                            // store token
                            AppPreferences.INSTANCE.putString(EntryActivity.this, "currentUserToken", response.getToken());
                            if ("1".equals(response.getStatus())) {
                                phoneLoginFlow = new PhoneLoginFlow(EntryActivity.this, disposables, apiService);
                                phoneLoginFlow.login(phoneNumber);
                            } else {
                                if (!TextUtils.isEmpty(response.getMessage())) {
                                    showErrorDialog(response.getMessage());
                                } else {
                                    showGeneralError();
                                }
                            }
                        } else {
                            showGeneralError();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        showLoading(false, null);
                        showGeneralError();
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves and logs the number only when non-empty; the request is sent either way, though the
     * button is only clickable while it is enabled.
     */
    private void submitPhoneNumber() {
        if (!TextUtils.isEmpty(inputPhoneNumber.getText().toString())) {
            AppPreferences.INSTANCE.putString(EntryActivity.this, "lastSavedPhoneNumber", inputPhoneNumber.getText().toString());

            Bundle params = new Bundle();
            params.putString("phone", inputPhoneNumber.getText().toString());
            App.getInstance().getAnalytics().logEvent("passenger_login_phone_entered", params);

        }
        requestSmsCode();
    }

    private void requestSmsCode() {
        // Sends the SEND_SMS request for the typed number; the reply's status and useFAK decide
        // the next screen in onNext.
        disposables.add(apiService.sendVerificationSMS(inputPhoneNumber.getText().toString(), "SEND_SMS", null, null, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(new io.reactivex.functions.Function<String, SMSVerificationResponse>() {
                    @Override
                    public SMSVerificationResponse apply(String responseString) {
                        SMSVerificationResponse response = new SMSVerificationResponse();
                        if (responseString != null && !responseString.equals("")) {
                            String status = GeneralFunctions.getJsonValue("status", responseString);
                            String useFAK = GeneralFunctions.getJsonValue("useFAK", responseString);
                            String message = GeneralFunctions.getJsonValue("message", responseString);
                            response.setStatus(status);
                            response.setUseFAK(useFAK);
                            response.setMessage(message);
                        } else {
                            response.setIsFailed(true);
                        }
                        return response;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<SMSVerificationResponse>() {
                    @Override
                    public void onNext(SMSVerificationResponse response) {
                        showLoading(false, null);
                        if (!response.getIsFailed()) {
                            if ("1".equals(response.getStatus())) {
                                // With status "1", useFAK "0" opens the code screen directly and
                                // "2" starts Firebase verification; any other useFAK value only
                                // hides the loading indicator.
                                if ("0".equals(response.getUseFAK())) {
                                    Intent intent = new Intent(EntryActivity.this, ConfirmCodeActivity.class);
                                    intent.putExtra("REQUEST_PHONE_NUMBER", inputPhoneNumber.getText().toString());
                                    // Request code 102 routes the code screen's result to the
                                    // matching case in onActivityResult.
                                    startActivityForResult(intent, 102);
                                } else if ("2".equals(response.getUseFAK())) {
                                    startFirebaseVerification(inputPhoneNumber.getText().toString());
                                }
                            } else {
                                if (!TextUtils.isEmpty(response.getMessage())) {
                                    showErrorDialog(response.getMessage());
                                } else {
                                    showGeneralError();
                                }
                            }
                        } else {
                            showGeneralError();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        showLoading(false, null);
                        showGeneralError();
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void startFirebaseVerification(final String phoneNumber) {
        // Locks the button and swaps the arrow for a spinner until one of the callbacks below
        // restores them.
        setNextButtonEnabled(false);
        imageForward.setVisibility(View.GONE);
        nextProgress.setVisibility(View.VISIBLE);
        // State from an earlier attempt is cleared so stale ids cannot reach the code screen.
        confirmScreenShown = false;
        verificationId = null;
        resendingToken = null;
        // local number without the leading 0, prefixed with the country code
        String formatNumber = "+84" + phoneNumber.substring(1, phoneNumber.length());
        FirebaseAuth.getInstance().setLanguageCode("vi");
        // Thirty seconds is the auto-retrieval timeout; after it onCodeAutoRetrievalTimeOut fires
        // unless verification ended first.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                formatNumber,
                30,
                TimeUnit.SECONDS,
                EntryActivity.this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        nextProgress.setVisibility(View.GONE);
                        setNextButtonEnabled(true);
                        imageForward.setVisibility(View.VISIBLE);
                        checkFakVerification(phoneNumber);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        nextProgress.setVisibility(View.GONE);
                        setNextButtonEnabled(true);
                        imageForward.setVisibility(View.VISIBLE);
                        // Invalid numbers and rate limits show dialogs, while any other failure
                        // falls back to the manual code screen, which opens only if onCodeSent
                        // already stored an id and token.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            showErrorDialog(getString(R.string.message_invalid_phone_number));
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            showGeneralError();
                        } else {
                            if (!confirmScreenShown) {
                                openConfirmCodeScreen(phoneNumber);
                            }
                        }
                    }

                    @Override
                    public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        super.onCodeSent(s, forceResendingToken);
                        // Kept for openConfirmCodeScreen, which may run later from the timeout or
                        // failure callback.
                        verificationId = s;
                        resendingToken = forceResendingToken;
                        Toast.makeText(EntryActivity.this, String.format(getString(R.string.message_send_otp_succeeded), phoneNumber), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCodeAutoRetrievalTimeOut(String s) {
                        super.onCodeAutoRetrievalTimeOut(s);
                        nextProgress.setVisibility(View.GONE);
                        setNextButtonEnabled(true);
                        imageForward.setVisibility(View.VISIBLE);
                        if (!confirmScreenShown) {
                            openConfirmCodeScreen(phoneNumber);
                        }
                    }
                });
    }

    private void openConfirmCodeScreen(String phoneNumber) {
        // Both values come only from onCodeSent, so a failure before any code was sent ends in the
        // general error instead of an empty code screen.
        if (!TextUtils.isEmpty(verificationId) && resendingToken != null) {
            Intent intent = new Intent(EntryActivity.this, ConfirmCodeActivity.class);
            intent.putExtra("REQUEST_PHONE_NUMBER", phoneNumber);
            // Type "2" marks a Firebase flow; the code screen hands it back and onActivityResult
            // then sends the number to checkFakVerification.
            intent.putExtra("REQUEST_VERIFICATION_TYPE", "2");
            intent.putExtra("REQUEST_FIREBASE_VERIFICATION_ID", verificationId);
            intent.putExtra("REQUEST_FIREBASE_RESENDING_TOKEN", resendingToken);
            startActivityForResult(intent, 102);
            confirmScreenShown = true;
        } else {
            showGeneralError();
        }
    }

    private void showGeneralError() {
        showErrorDialog(getString(R.string.message_general_error));
    }

    /**
     * Every error here uses this one dialog, with an error title and a try-again button.
     */
    private void showErrorDialog(String message) {
        GenerateAlertBox generateAlertBox = new GenerateAlertBox(this);
        generateAlertBox.setContentMessage(getString(R.string.title_error), message);
        generateAlertBox.setPositiveBtn(getString(R.string.text_try_again));
        generateAlertBox.showAlertBox();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code matches the one used to start that screen: 1 for Google sign-in, 102
        // for the code screen and 124 for SignUpFragment.
        switch (requestCode) {
            case 1:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                new GoogleSignInHandler(this).handleSignInResult(disposables, apiService, result);
                break;
            case 102:
                // A cancelled code screen may return no data or no number, and then nothing
                // happens.
                if (data != null) {
                    String phoneNumber = data.getStringExtra("REQUEST_PHONE_NUMBER");
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        String verificationType = data.getStringExtra("REQUEST_VERIFICATION_TYPE");
                        // A missing or "0" type means the backend's own SMS code was confirmed, so
                        // login starts at once; "2" still needs the VERIFY_FAK check.
                        if (TextUtils.isEmpty(verificationType) || "0".equals(verificationType)) {
                            phoneLoginFlow = new PhoneLoginFlow(this, disposables, apiService);
                            phoneLoginFlow.login(phoneNumber);
                        } else if ("2".equals(verificationType)) {
                            checkFakVerification(phoneNumber);
                        }
                    }
                }
                break;
            // After handing the result to SignUpFragment this case runs on into default, which
            // only breaks.
            case 124: {
                SignUpFragment.handleActivityResult(requestCode, data);
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Next reaches here only while setNextButtonEnabled(true) has attached this listener.
        int i = view.getId();
        if (i == R.id.buttonNext) {
            submitPhoneNumber();
        } else if (i == R.id.textViewAgreement) {
            IntentUtils.openUrl(this, getString(R.string.url_web_policy));
        }
    }
}
