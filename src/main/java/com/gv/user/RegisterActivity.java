/*
 * Collects a first name, an optional email and an invite code for the phone number passed in the
 * launching Intent, then registers the user with the server. onCreate reads the from_push flag,
 * inflates the layout and creates GeneralFunctions, then runs initViews before initUi, because
 * initUi uses the views that initViews looks up. A tap on the complete button validates the
 * fields, adds a leading zero to the phone number if needed, hides the button and asks Firebase
 * for an instance id. When that task finishes, submitRegistration sends loginWithPhoneNumber and
 * routes the reply through SignUpResponseParser to SignUpResponseCallback, which shows the button
 * again only on failure.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;

import c5.f_2;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ui.LabeledTextInputLayout;

import f5.b_2;
import state.LoginState;
import utils.AddressRequests;
import utils.AppConstants;
import utils.PreferenceHelper;

public class RegisterActivity extends BaseActivity {

    public GeneralFunctions generalFunc;

    LabeledTextInputLayout nameInput;

    LabeledTextInputLayout emailInput;

    LabeledTextInputLayout inviteCodeInput;

    MaterialToolbar toolbar;

    MaterialButton completeButton;

    private String sessionId;
    private boolean fromPush;

    /**
     * Each watcher clears its field's error as soon as the text changes, so a validation message
     * disappears once the user starts editing; the invite code field gets no watcher.
     */
    private void initViews() {
        nameInput = findViewById(R.id.name_text_input);
        nameInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailInput = findViewById(R.id.email_text_input);
        emailInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inviteCodeInput = findViewById(R.id.invite_code_input);

        completeButton = findViewById(R.id.complete_button);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().s(true);
            getSupportActionBar().t(true);
        }
    }


    /**
     * These hold localized messages that initUi fills in, so they stay empty until initUi has run.
     */
    String requiredFieldError = "", emailFieldError = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the launching Intent has no such extra.
        fromPush = getIntent().getBooleanExtra("from_push", false);
        setContentView(R.layout.activity_resgister);
        generalFunc = new GeneralFunctions(this);
        initViews();
        // initUi sets labels on the inputs and attaches the click listener, so initViews must have
        // assigned them first or these calls would throw.
        initUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen instead of going through the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onCompleteClicked(Bundle extras,
                                   View view) {
        String phone = extras.getString("vPhone", "");
        // Without a phone number the click is silently ignored; the check also keeps charAt(0)
        // from throwing on an empty string.
        if (phone.isEmpty()) {
            return;
        }

        // For example, "9123456" becomes "09123456", while "09123456" is left unchanged.
        if (phone.charAt(0) != '0') {
            phone = "0" + phone;
        }


        String fname = nameInput.getEditText().getText().toString().trim();
        // The trimmed name is written back so the field shows exactly the text being validated,
        // and the cursor is moved to its end.
        nameInput.getEditText().setText(fname);
        nameInput.getEditText().setSelection(fname.length());

        if (!AddressRequests.isEmpty(nameInput.getEditText())) {
            nameInput.setError(requiredFieldError);
        } else if (!generalFunc.isValidName(fname)) {
            nameInput.setError(getString(R.string.name_rules));
        } else if (AddressRequests.isEmpty(emailInput.getEditText())
                && !generalFunc.isValidEmail(AddressRequests.getTextValue(emailInput.getEditText()))) {
            emailInput.setError(getString(R.string.email_rules));
        } else {
            // The last name is always sent as an empty string.
            requestTokenAndRegister(phone,
                    AddressRequests.getTextValue(nameInput.getEditText()),
                    "",
                    AddressRequests.getTextValue(emailInput.getEditText()));
        }
    }

    private void submitRegistration(String userPhoneTxt, String fnameTxt, String lnameTxt, String emailTxt,
                                    Task<InstanceIdResult> task) {

        String inviteCode = inviteCodeInput.getEditText() != null ? inviteCodeInput.getEditText().getText().toString() : "";
        // The push token is optional: a failed task, a null result or an exception leaves it null,
        // and registration goes ahead anyway.
        String pushNotificationToken = null;
        try {
            if (task.isSuccessful() && task.getResult() != null) {
                InstanceIdResult instanceResp = task.getResult();
                pushNotificationToken = instanceResp.getToken();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // The login state is marked active and its start time recorded before the request is
        // built.
        LoginState.active = true;
        LoginState.startTime = System.currentTimeMillis();
        // The platform and user type are fixed values; the device id and app version come from
        // stored config.
        f_2 responseApi = apiService
                .loginWithPhoneNumber(userPhoneTxt, fnameTxt,
                        lnameTxt, emailTxt, inviteCode,
                        sessionId, "Android",
                        "Passenger",
                        generalFunc.getConfigValue(AppConstants.DEVICE_ID_KEY),
                        generalFunc.getConfigValue(AppConstants.APP_VERSION_KEY),
                        pushNotificationToken);

        // The subscription is added to disposables. The callback gets the invite code that was
        // sent so that it can clear a matching stored referral code.
        disposables.c((b_2) responseApi
                .n(w5.a_2.b())
                .i(w5.a_2.a())
                .h(new SignUpResponseParser(this))
                .i(e5.a_2.a())
                .o(new SignUpResponseCallback(this, inviteCode)));

    }

    public void requestTokenAndRegister(String userPhoneTxt, String fnameTxt, String lnameTxt, String emailTxt) {
        // The button is hidden and disabled before the token request so that a second tap cannot
        // start another registration; SignUpResponseCallback restores it only on error.
        completeButton.setVisibility(View.GONE);
        completeButton.setEnabled(false);
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> submitRegistration(userPhoneTxt, fnameTxt, lnameTxt, emailTxt, task));

    }

    private void initUi() {
        // If the launching Intent carries no extras, getExtras returns null and the next line
        // throws.
        Bundle extras = getIntent().getExtras();

        // The session id is read once here and sent as is, even when it is null.
        sessionId = extras.getString("vId");
        emailInput.setLabel(generalFunc.getLangString("", "LBL_EMAIL_OPTIONAL_LBL_TXT"), false);
        completeButton.setText(generalFunc.getLangString("", "LBL_DONE_TXT"));
        nameInput.setLabel(generalFunc.getLangString("", "LBL_FIRST_NAME_HEADER_TXT"), true);
        inviteCodeInput.setLabel(generalFunc.getLangString("", "LBL_SIGNUP_REFERAL_CODE"), false);

        requiredFieldError = generalFunc.getLangString("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        emailFieldError = generalFunc.getLangString("", "LBL_FEILD_EMAIL_ERROR_TXT");
        // The listener captures this bundle, so the phone number is read at the moment of the
        // click.
        completeButton.setOnClickListener(v -> onCompleteClicked(extras, v));

        // A stored unused referral code prefills the invite field; SignUpResponseCallback clears
        // it after a successful sign-up that sent the same code.
        String rCode = PreferenceHelper.INSTANCE.get(this, "unusedReferralCode", "");
        if (!TextUtils.isEmpty(rCode)) {
            inviteCodeInput.getEditText().setText(rCode);
        }

    }


}
