/*
 * Shows a contact screen whose texts all come from GeneralFunctions.getLabel lookups, and turns
 * button taps into a phone call or a view intent. onCreate must find the views and create
 * generalFunctions before applyTexts runs, because applyTexts writes into those views through that
 * object. The two call buttons share one handler that places a direct call once the CALL_PHONE
 * permission is held. The remaining button opens a URL taken from a label with ACTION_VIEW.
 */
package com.gv.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.f_2;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.ui.editBox.MaterialEditText;

import utils.PermissionHelper;

public class ContactUsActivity extends BaseActivity {

    GeneralFunctions generalFunctions;
    MaterialEditText subjectBox, contentBox;

    f_2 sendQueryButton, callSwitchboardButton, callSupportButton, callZaloButton;

    TextView orText;

    /**
     * Filled by applyTexts with the text for the required-field error; it stays empty until
     * applyTexts has run.
     */
    String requiredFieldMessage = "";

    MaterialToolbar toolbar;



    /**
     * Shared by callSupportButton and callSwitchboardButton, so both dial the same number from
     * LBL_PHONENUMBER_STRING. On API 23 and above without CALL_PHONE it only asks for the
     * permission and returns, so that tap places no call and the user has to tap again after
     * granting.
     */
    private void callSupport(View v) {


        if (Build.VERSION.SDK_INT >= 23) {

            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                PermissionHelper.requestCallPermission(ContactUsActivity.this);

                return;
            }
        }


        String phone = generalFunctions.getLabel("",
                "LBL_PHONENUMBER_STRING");

        // ACTION_CALL dials at once rather than opening the dialer, which is why the permission
        // check above has to pass first; a label value of 0901 gives the URI tel:0901.
        Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(phoneIntent);
    }

    private void openZalo(View v) {
        String url = generalFunctions.getLabel("",
                "LBL_ZALO_OA");
        // The label text is parsed unchanged as the URI to view, and the system picks an app that
        // handles that URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
    /**
     * Sets every visible text and hint from labels; for the two floating labels getLabel also
     * receives an English string as its first argument, and " *" is appended to mark the fields as
     * required.
     */
    public void applyTexts() {

        sendQueryButton.setText(generalFunctions.getLabel("",
                "LBL_SEND_QUERY_BTN_TXT"));
        callSwitchboardButton.setText(generalFunctions.getLabel("",
                "LBL_CALL_SWITCHBOARD_BTN_TXT"));


        orText.setText(generalFunctions.getLabel("",
                "LBL_OR_TXT"));

        subjectBox.setHint(generalFunctions.getLabel("",
                "LBL_ADD_SUBJECT_HINT_CONTACT_TXT"));
        subjectBox.setFloatingLabelText(generalFunctions.getLabel("Reason to contact",
                "LBL_RES_TO_CONTACT") + " *");
        subjectBox.setFloatingLabelAlwaysShown(true);

        contentBox.setHint(generalFunctions.getLabel("",
                "LBL_CONTACT_US_WRITE_EMAIL_TXT"));
        contentBox.setFloatingLabelText(generalFunctions.getLabel( "Your Query",
                "LBL_YOUR_QUERY" )+" *");
        contentBox.setFloatingLabelAlwaysShown(true);
        // Turns the content box into a multi-line field: single-line off, the MULTI_LINE flag
        // added to plain text input, and text pinned to the top so typing starts on the first row
        // of a tall box.
        contentBox.setSingleLine(false);
        contentBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        contentBox.setGravity(Gravity.TOP);

        requiredFieldMessage = generalFunctions.getLabel("",
                "LBL_FEILD_REQUIRD_ERROR_TXT");


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        // Created before applyTexts and the click handlers, which all read generalFunctions.
        generalFunctions = new GeneralFunctions(getActivityContext());

        orText = findViewById(R.id.txt_or);

        subjectBox = findViewById(R.id.subjectBox);
        contentBox = findViewById(R.id.contentBox);
        sendQueryButton = findViewById(R.id.btn_type2);
        callSwitchboardButton = findViewById(R.id.btn_type3);
        callSupportButton = findViewById(R.id.btn_call_support);
        callZaloButton = findViewById(R.id.btn_call_zalo);

        toolbar = findViewById(R.id.toolbar);

        J(toolbar);
        if (B() != null) {
            B().s(true);
            B().t(true);
        }

        // Runs only after every findViewById above, since it writes into those views.
        applyTexts();

        callSupportButton.setOnClickListener(this::callSupport);
        callSwitchboardButton.setOnClickListener(this::callSupport);
        callZaloButton.setOnClickListener(this::openZalo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId=item.getItemId();

        // The home item closes this screen and reports the event as handled; other items go to the
        // base class.
        if (itemId == android.R.id.home) {

            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    public Context getActivityContext(){
        return ContactUsActivity.this;
    }
}
