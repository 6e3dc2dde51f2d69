/*
 * Shows and edits the signed-in user's profile. showProfile fills the boxes from storedProfile.
 * saveProfile sends the edited first name, last name and e-mail together with the phone, phone
 * code, country, currency and language copied unchanged from the same stored profile. On success
 * it replaces the stored profile with the server's copy.
 */
package com.torrovik.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.AppConstants;
import com.event.ProfileUpdatedEvent;
import com.zenvitor.files.GeneralFunctions;

import org.greenrobot.eventbus.EventBus;

/**
 * The user's profile as stored at sign-in ("User_Profile"): name, e-mail and phone number. Opened
 * from the account tab for result 127. Saving sends the edited name and e-mail with
 * updateUserProfileDetail, stores the profile the server answers, posts ProfileUpdatedEvent and
 * answers RESULT_OK; leaving without saving answers RESULT_CANCELED.
 */
public class MyProfileActivity extends BaseActivity {

    /**
     * The phone is a TextView, so it is shown but never edited here.
     */
    TextView titleText, phoneText;
    EditText nameText, lastNameText, emailText;
    ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        titleText = findViewById(R.id.titleTxt);
        backImage = findViewById(R.id.backImgView);
        nameText = findViewById(R.id.profileNameTxt);
        lastNameText = findViewById(R.id.profileLastNameTxt);
        emailText = findViewById(R.id.profileEmailTxt);
        phoneText = findViewById(R.id.profilePhoneTxt);

        backImage.setOnClickListener(v -> onBackPressed());
        findViewById(R.id.saveProfileBtn).setOnClickListener(v -> saveProfile());
        titleText.setText(generalFunc.getLabel("Cá nhân", "LBL_PROFILE_TITLE_TXT"));
        showProfile();
    }

    private String storedProfile() {
        // The stored profile is the latest; the extra is only used when nothing is stored.
        String userProfileJson = generalFunc.retrieveValue("User_Profile");
        if (TextUtils.isEmpty(userProfileJson) && getIntent().hasExtra("UserProfileJson")) {
            userProfileJson = getIntent().getStringExtra("UserProfileJson");
        }
        return userProfileJson;
    }

    private void showProfile() {
        String userProfileJson = storedProfile();
        nameText.setText(GeneralFunctions.getJsonValue("vName", userProfileJson));
        lastNameText.setText(GeneralFunctions.getJsonValue("vLastName", userProfileJson));
        emailText.setText(GeneralFunctions.getJsonValue("vEmail", userProfileJson));
        phoneText.setText(GeneralFunctions.getJsonValue("vPhone", userProfileJson));
    }

    private void saveProfile() {
        String name = nameText.getText().toString().trim();
        // Only the first name is required; last name and e-mail may be sent empty.
        if (name.isEmpty()) {
            nameText.setError(generalFunc.getLabel("", "LBL_FEILD_REQUIRD_ERROR_TXT"));
            return;
        }
        // Fields this screen does not edit are resent from the stored profile, so the server
        // receives their current values.
        String profile = storedProfile();
        sendWithLoader(apiService.updateUserProfileDetail(generalFunc.getMemberId(), name, lastNameText.getText().toString().trim(),
                GeneralFunctions.getJsonValue("vPhone", profile), GeneralFunctions.getJsonValue("vPhoneCode", profile),
                GeneralFunctions.getJsonValue("vCountry", profile), emailText.getText().toString().trim(),
                GeneralFunctions.getJsonValue("vCurrencyPassenger", profile), GeneralFunctions.getJsonValue("vLang", profile),
                AppConstants.USER_TYPE), response -> {
            // The reply's message holds the updated profile. It becomes the new "User_Profile"
            // before the event is posted, so listeners read the fresh data.
            if (GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, response)) {
                generalFunc.storeData("User_Profile", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response));
                EventBus.getDefault().post(new ProfileUpdatedEvent());
                setResult(RESULT_OK);
                finish();
            } else {
                // A refusal keeps the screen open and shows the server's message as a label key
                // with an empty default.
                generalFunc.showGeneralMessage("", generalFunc.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response)));
            }
        });
    }
}
