/*
 * Registration screen for a phone number that the launching intent already supplies. It fills
 * localized labels, shows the country and phone as read-only fields, and pre-fills any stored
 * referral code. Submitting checks the first name and the optional email, hides the submit button,
 * asks Firebase for an instance ID token and then sends the sign-up request through apiService.
 * The reply is turned into a PagingResponse on a computation thread and handled on the main
 * thread: a blocked or deleted account gets an alert that can log out, other replies save the
 * session, and failures bring the button back.
 */
package com.torrovik.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MessageDialog;
import com.zenvitor.files.UserSessionSaver;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.common.AppConstants;
import com.common.AppUtils;
import com.common.AppPreferences;
import com.analytics.AppStatus;
import com.model.response.PagingResponse;
import com.ui.GenerateAlertBox;
import com.ui.MaterialRippleLayout;
import com.ui.editBox.MaterialEditText;

import io.reactivex.Observable;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    public GeneralFunctions generalFunctions;
    ImageView backImageView;
    TextView titleView, contentTextView;
    Button submitButton;
    MaterialEditText mobileBox, countryBox, lastNameBox, firstNameBox, emailBox, referralCodeBox;
    /**
     * Both start empty and are replaced with localized labels in initData; submitForm shows them
     * as field errors.
     */
    String requiredErrorMessage = "", emailErrorMessage = "";
    /**
     * Comes from the "vId" extra and is passed unchanged to the sign-up request.
     */
    private String vehicleId;
    private boolean fromPush;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        fromPush = i.getBooleanExtra("from_push", false);

        setContentView(R.layout.activity_resgister);
        generalFunctions = new GeneralFunctions(this);
        // initViews must run first, because initData writes into the views it looks up.
        initViews();
        initData();
    }

    private void initViews() {
        contentTextView = (TextView) findViewById(R.id.txt_content);
        // The title and back button are looked up inside the included toolbar layout, not the
        // activity root.
        titleView = (TextView) findViewById(R.id.toolbar_include).findViewById(R.id.titleTxt);
        backImageView = (ImageView) findViewById(R.id.toolbar_include).findViewById(R.id.backImgView);
        firstNameBox = (MaterialEditText) findViewById(R.id.fNameBox);
        lastNameBox = (MaterialEditText) findViewById(R.id.lNameBox);
        countryBox = (MaterialEditText) findViewById(R.id.countryBox);
        mobileBox = (MaterialEditText) findViewById(R.id.mobileBox);
        emailBox = (MaterialEditText) findViewById(R.id.lNameBoxs);
        referralCodeBox = (MaterialEditText) findViewById(R.id.vInviteCodeBox);
        submitButton = (Button) ((MaterialRippleLayout) findViewById(R.id.btn_type2)).getChildView();

        // Only the back button goes through this activity's onClick; the submit button gets its
        // own lambda in initData.
        backImageView.setOnClickListener(this);

    }


    private void initData() {
        Bundle bn = getIntent().getExtras();
        // The extras carry "vId", "vCout" and "vPhone"; the same Bundle is captured by the submit
        // lambda, so the phone sent comes from the intent, not from the text box.
        vehicleId = bn.getString("vId");
        // For Getting Language Constant  Values From GeneralFunctions Class.
        contentTextView.setText(generalFunctions.getLabel("", "LBL_FIILL_NAME_EMAIL_TXT"));
        titleView.setText(generalFunctions.getLabel("", "LBL_SIGNUP_SIGNUP"));
        emailBox.setBothText(generalFunctions.getLabel("", "LBL_EMAIL_OPTIONAL_LBL_TXT"));
        submitButton.setText(generalFunctions.getLabel("", "LBL_DONE_TXT"));
        firstNameBox.setBothText(generalFunctions.getLabel("", "LBL_FIRST_NAME_HEADER_TXT"));
        lastNameBox.setBothText(generalFunctions.getLabel("", "LBL_LAST_NAME_HEADER_TXT"));
        countryBox.setBothText(generalFunctions.getLabel("", "LBL_COUNTRY_TXT"));
        mobileBox.setBothText(generalFunctions.getLabel("", "LBL_MOBILE_NUMBER_HEADER_TXT"));
        referralCodeBox.setBothText(generalFunctions.getLabel("", "LBL_SIGNUP_REFERAL_CODE"));
        requiredErrorMessage = generalFunctions.getLabel("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        emailErrorMessage = generalFunctions.getLabel("", "LBL_FEILD_EMAIL_ERROR_TXT");

        countryBox.setText(bn.getString("vCout"));
        // Ending the focus animator settles the floating label at once after text is set in code.
        countryBox.getLabelFocusAnimator().end();

        mobileBox.setText(bn.getString("vPhone"));
        mobileBox.getLabelFocusAnimator().end();

        // Country and phone were supplied by the caller, so the user cannot edit them here.
        AppUtils.disableEditing(countryBox);
        AppUtils.disableEditing(mobileBox);
        submitButton.setOnClickListener(v -> submitForm(bn, v));

        // A referral code saved under "unusedReferralCode" is shown only when it is non-empty.
        String enteredCode = AppPreferences.INSTANCE.getString(this, "unusedReferralCode", "");
        if (!TextUtils.isEmpty(enteredCode)) {
            referralCodeBox.setText(enteredCode);
        }
    }

    private void submitForm(Bundle bn, View view) {
        String mobileNum = bn.getString("vPhone");
        // Make sure the phone number starts with a leading zero
        if (!mobileNum.substring(0, 1).equals("0")) {
            mobileNum = "0" + mobileNum;
        }
        String phone = mobileNum;
        // The first name is required and is checked first; the last name is never checked; the
        // email is validated only when filled, so a blank email passes and is sent as empty
        // trimmed text.
        if (!AppUtils.isMaterialTextFilled(firstNameBox)) {
            AppUtils.showFieldError(firstNameBox, requiredErrorMessage);
        } else if (AppUtils.isMaterialTextFilled(emailBox) && !generalFunctions.isValidEmail(AppUtils.getTrimmedText(emailBox))) {
            AppUtils.showFieldError(emailBox, emailErrorMessage);
        } else {
            registerUser(phone, AppUtils.getTrimmedText(firstNameBox), AppUtils.getTrimmedText(lastNameBox), AppUtils.getTrimmedText(emailBox));
        }
    }

    public void registerUser(String phoneNumber, String userFirstName, String userLastName, String email) {
        // Hiding and disabling the button stops a second submit while the request runs; only the
        // failure and error paths show it again.
        submitButton.setVisibility(View.GONE);
        submitButton.setEnabled(false);

        // Registration goes ahead in the completion listener whether the token request succeeded
        // or not.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            registerWithToken(phoneNumber, userFirstName, userLastName, email, task);
        });
    }

    private void registerWithToken(String phoneNumber, String userFirstName, String userLastName, String email, Task<InstanceIdResult> task) {
        // The code is taken untrimmed and kept final so the reply handler can compare it with the
        // stored code.
        final String referralCode = referralCodeBox.getText() != null ? referralCodeBox.getText().toString() : "";
        // The token stays null if the task failed, had no result, or threw while being read; the
        // request is still sent with it.
        String fcmToken = null;
        try {
            if (task.isSuccessful() && task.getResult() != null) {
                fcmToken = task.getResult().getToken();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        // The login flag and the request time are set just before the request is built.
        AppStatus.isLoggingIn = true;
        AppStatus.loginRequestTime = System.currentTimeMillis();
        // The platform "Android" and role "Passenger" are fixed, while currency and language come
        // from stored values.
        Observable<String> call = apiService.loginWithPhoneNumber(
                phoneNumber, userFirstName, userLastName, email, referralCode,
                vehicleId, "Android", "Passenger",
                generalFunctions.retrieveValue(AppConstants.CURRENCY_CODE_KEY),
                generalFunctions.retrieveValue(AppConstants.LANGUAGE_CODE_KEY),
                fcmToken);

        // The request runs on the io scheduler, the payload is mapped on the computation scheduler
        // and results reach the main thread; the subscription is kept in disposables.
        disposables.add((io.reactivex.disposables.Disposable) call.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.computation()).map(new io.reactivex.functions.Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String payload) {

                PagingResponse response = new PagingResponse();
                // Any non-empty payload counts as a reply: its message is read from
                // RESPONSE_MESSAGE_KEY and the raw text is kept for the session saver; an empty
                // payload marks the response failed.
                if (!TextUtils.isEmpty(payload)) {
                    util.log.Logger.debug("Register response payload: %s", payload);
                    String status = GeneralFunctions.getJsonValue(AppConstants.RESPONSE_MESSAGE_KEY, payload);
                    response.setMessage(status);
                    response.setOriginalResponse(payload);

                } else {
                    response.setIsFailed(true);
                }

                return response;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object o) {
                // The observer is raw, so each item is cast back to the PagingResponse built by
                // the map step.
                onResponse((PagingResponse) o);
            }

            public void onResponse(PagingResponse response) {
                RegisterActivity.this.showLoading(false, null);
                if (!response.getIsFailed()) {
                    // The two status labels are matched case-insensitively, and the message itself
                    // is used as the label key for the alert text.
                    if ("LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER".equalsIgnoreCase(response.getMessage()) || "LBL_ACC_DELETE_TXT".equalsIgnoreCase(response.getMessage())) {

                        GenerateAlertBox generateAlertBox = generalFunctions.showGeneralMessage("", generalFunctions.getLabel("", response.getMessage()));
                        generateAlertBox.setCancelable(false);
                        generateAlertBox.setBtnClickListener(i -> onAlertButtonClick(i));
                    } else {

                        String enteredCode = AppPreferences.INSTANCE.getString(RegisterActivity.this, "unusedReferralCode", "");
                        // The stored code is cleared only when it equals the submitted one; a
                        // different typed code leaves it stored.
                        if (!TextUtils.isEmpty(enteredCode) && enteredCode.equals(referralCode)) {
                            AppPreferences.INSTANCE.putString(RegisterActivity.this, "unusedReferralCode", "");
                        }
                        // The session is saved from the full raw payload, and the message is
                        // stored as "User_Profile".
                        new UserSessionSaver(response.getOriginalResponse(), generalFunctions, RegisterActivity.this, true);
                        generalFunctions.storeData("User_Profile", response.getMessage());
                        new MessageDialog(RegisterActivity.this, response.getMessage(), generalFunctions).show();
                    }
                } else {
                    // A failed response brings the submit button back, so the user can try
                    // again.
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(true);
                    // A failed reply shows the general error after the button is restored.
                    generalFunctions.showError();
                }
            }

            private void onAlertButtonClick(int i) {
                // Only button index 1 logs the user out and restarts the app; any other index just
                // leaves the alert.
                if (i == 1) {
                    generalFunctions.logOutUser();
                    generalFunctions.restartApp();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            protected void onStart() {
                super.onStart();
                // onStart runs when the subscription begins, so loading shows before any reply
                // arrives.
                RegisterActivity.this.showLoading(true, null);
            }

            @Override
            public void onError(Throwable t) {

                // Network or mapping errors take the same path as a failed reply: loading hidden,
                // button restored, error shown.
                RegisterActivity.this.showLoading(false, null);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setEnabled(true);
                generalFunctions.showError();
            }
        }));

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back button is the only view wired to this listener, and it closes the screen.
        if (id == R.id.backImgView) {

            finish();
        }
    }
}
