/*
 * Builds its screen in code from the "msg" extra, whose text decides which sections appear.
 * DO_EMAIL_PHONE_VERIFY contains both words, so it shows the e-mail note and the phone section
 * together. The phone number and e-mail come from the profile JSON passed in. The phone flow makes
 * two sendVerificationSMS calls: SEND_SMS without a code, then VERIFY with the typed code. A
 * status of "1" on VERIFY leads to reloadProfile, which finishes the screen on a reply or an
 * error, and failures on either call go through showServerMessage.
 */
package com.torrovik.user;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.AppConstants;
import com.common.AppUtils;
import com.network.ApiSubscriber;
import com.zenvitor.files.GeneralFunctions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Verifies the account before booking (extras "msg" = DO_PHONE_VERIFY, DO_EMAIL_VERIFY or
 * DO_EMAIL_PHONE_VERIFY, and "UserProfileJson"). The phone is verified by a code sent by SMS
 * (sendVerificationSMS SEND_SMS, then VERIFY); on success the profile is fetched again
 * (getDetail), stored as "User_Profile" and the screen ends with RESULT_OK, so the caller reads
 * the updated profile. The e-mail is verified through the link the server mails, so for it the
 * screen only says so.
 */
public class VerifyInfoActivity extends BaseActivity {

    /**
     * Stays empty when the extra is missing; the phone number and the e-mail are then looked up in
     * an empty string.
     */
    private String userProfileJson = "";
    private String phone = "";
    /**
     * Created only in the phone section. verifyCode reads it and can only be reached from that
     * section's button, so it is set whenever it is used.
     */
    private EditText codeBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = getIntent().getStringExtra("msg") == null ? "" : getIntent().getStringExtra("msg");
        if (getIntent().getStringExtra("UserProfileJson") != null) {
            userProfileJson = getIntent().getStringExtra("UserProfileJson");
        }
        phone = GeneralFunctions.getJsonValue("vPhone", userProfileJson);

        LinearLayout content = createTitledContent(generalFunc.getLabel("Xác minh tài khoản", "LBL_ACCOUNT_VERIFY_TXT"));

        if (msg.contains("EMAIL")) {
            TextView emailNote = new TextView(this);
            emailNote.setText(generalFunc.getLabel("Vui lòng mở liên kết xác minh đã gửi tới email của bạn", "LBL_EMAIL_VERIFY_NOTE")
                    + " " + GeneralFunctions.getJsonValue("vEmail", userProfileJson));
            content.addView(emailNote);
        }

        if (msg.contains("PHONE")) {
            TextView phoneNote = new TextView(this);
            phoneNote.setText(generalFunc.getLabel("Mã xác minh sẽ được gửi tới số", "LBL_PHONE_VERIFY_NOTE") + " " + phone);
            content.addView(phoneNote);

            Button sendButton = new Button(this);
            sendButton.setText(generalFunc.getLabel("Gửi mã", "LBL_SEND_CODE"));
            sendButton.setOnClickListener(v -> sendCode());
            content.addView(sendButton);

            codeBox = new EditText(this);
            codeBox.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeBox.setHint(generalFunc.getLabel("Mã xác minh", "LBL_VERIFICATION_CODE"));
            content.addView(codeBox);

            Button verifyButton = new Button(this);
            verifyButton.setText(generalFunc.getLabel("Xác minh", "LBL_BTN_VERIFY_TXT"));
            verifyButton.setOnClickListener(v -> verifyCode());
            content.addView(verifyButton);
        }

        setContentView(content);
    }

    private void sendCode() {
        sendWithLoader(apiService.sendVerificationSMS(phone, "SEND_SMS", null, generalFunc.getMemberId(), AppConstants.USER_TYPE), response -> {
            // Only a status other than "1" is reported; on success nothing is shown and the user
            // waits for the SMS.
            if (!"1".equals(GeneralFunctions.getJsonValue("status", response))) {
                showServerMessage(response);
            }
        });
    }

    private void verifyCode() {
        // Trimmed so spaces around a pasted code do not reach the server. An empty code is stopped
        // here without a request.
        String code = codeBox.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeBox.setError(generalFunc.getLabel("Vui lòng nhập mã xác minh", "LBL_ENTER_VERIFICATION_CODE"));
            return;
        }
        sendWithLoader(apiService.sendVerificationSMS(phone, "VERIFY", code, generalFunc.getMemberId(), AppConstants.USER_TYPE), response -> {
            if ("1".equals(GeneralFunctions.getJsonValue("status", response))) {
                reloadProfile();
            } else {
                showServerMessage(response);
            }
        });
    }

    private void reloadProfile() {
        disposables.add(apiService.getDetail(generalFunc.getMemberId(), "Android", AppUtils.getAppVersion(), AppConstants.USER_TYPE, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<String>() {
                    @Override
                    public void onNext(String response) {
                        if (GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, response)) {
                            // The stored profile is replaced only when the reply's action key
                            // reports data; otherwise the old "User_Profile" stays.
                            generalFunc.storeData("User_Profile", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response));
                        }
                        // VERIFY has already succeeded by this point, so the result is RESULT_OK
                        // whether or not new data came back, with the original intent as result
                        // data.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed profile fetch also ends with RESULT_OK and leaves
                        // "User_Profile" as it was.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }));
    }

    private void showServerMessage(String response) {
        String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
        if (TextUtils.isEmpty(message)) {
            generalFunc.showError();
        } else {
            // The message serves as both label key and default, so a known key is translated and
            // any other text is shown as sent.
            generalFunc.showGeneralMessage("", generalFunc.getLabel(message, message));
        }
    }
}
