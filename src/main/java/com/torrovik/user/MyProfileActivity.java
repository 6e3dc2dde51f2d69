package com.torrovik.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.files.GeneralFunctions;

/**
 * The user's profile as stored at sign-in ("User_Profile"): name, e-mail and phone number. Opened
 * from the account tab for result 127; it changes nothing, so it answers RESULT_CANCELED.
 */
public class MyProfileActivity extends BaseActivity {

    TextView titleText, nameText, emailText, phoneText;
    ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        titleText = findViewById(R.id.titleTxt);
        backImage = findViewById(R.id.backImgView);
        nameText = findViewById(R.id.profileNameTxt);
        emailText = findViewById(R.id.profileEmailTxt);
        phoneText = findViewById(R.id.profilePhoneTxt);

        backImage.setOnClickListener(v -> onBackPressed());
        titleText.setText(generalFunc.getLabel("Cá nhân", "LBL_PROFILE_TITLE_TXT"));
        showProfile();
    }

    private void showProfile() {
        // The stored profile is the latest; the extra is only used when nothing is stored.
        String userProfileJson = generalFunc.retrieveValue("User_Profile");
        if (TextUtils.isEmpty(userProfileJson) && getIntent().hasExtra("UserProfileJson")) {
            userProfileJson = getIntent().getStringExtra("UserProfileJson");
        }
        String name = (GeneralFunctions.getJsonValue("vName", userProfileJson) + " "
                + GeneralFunctions.getJsonValue("vLastName", userProfileJson)).trim();
        nameText.setText(name);
        emailText.setText(GeneralFunctions.getJsonValue("vEmail", userProfileJson));
        phoneText.setText(GeneralFunctions.getJsonValue("vPhone", userProfileJson));
    }
}
