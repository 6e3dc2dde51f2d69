/*
 * Builds a contact screen where the user types an optional subject and a required query and sends
 * them to the server, or dials a support number, or opens a web page instead. onCreate creates
 * generalFunc, finds the views, fills in labels through setTexts, and then wires the clicks.
 * setTexts has to run before sendQuery because it loads the error text shown for an empty query.
 * Sending runs off the main thread and shows the server's message through generalFunc.
 */
package com.torrovik.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.common.AppConstants;
import com.common.PermissionUtils;
import com.zenvitor.files.GeneralFunctions;
import com.ui.editBox.MaterialEditText;

public class ContactUsActivity extends BaseActivity {

    TextView titleText;

    ImageView backImage;

    GeneralFunctions generalFunc;

    MaterialEditText subjectBox;

    MaterialEditText contentBox;

    AppCompatButton sendQueryButton;

    AppCompatButton callSwitchboardButton;
    AppCompatButton callSupportButton;
    AppCompatButton callZaloButton;

    /**
     * Stays empty until setTexts loads the label text; sendQuery shows it on the query box when
     * the query is blank.
     */
    String requiredFieldError = "";

    TextView orText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);


        // Must be created before setTexts and the click handlers, which all read labels through
        // it.
        generalFunc = new GeneralFunctions(getActivityContext());

        orText = (TextView) findViewById(R.id.txt_or);
        titleText = (TextView) findViewById(R.id.titleTxt);
        backImage = (ImageView) findViewById(R.id.backImgView);
        subjectBox = (MaterialEditText) findViewById(R.id.subjectBox);
        contentBox = (MaterialEditText) findViewById(R.id.contentBox);
        sendQueryButton = (AppCompatButton) findViewById(R.id.btn_type2);
        callSwitchboardButton = (AppCompatButton) findViewById(R.id.btn_type3);
        callSupportButton = (AppCompatButton) findViewById(R.id.btn_call_support);
        callZaloButton = (AppCompatButton) findViewById(R.id.btn_call_zalo);

        setTexts();

        // Back and send share one listener type that picks its action from the view id; the call
        // and page buttons use lambdas instead.
        backImage.setOnClickListener(new setOnClickList());
        sendQueryButton.setOnClickListener(new setOnClickList());
        callSupportButton.setOnClickListener(view -> callSupportNumber(view));
        // The switchboard and support buttons both dial the same number, which is read from one
        // label.
        callSwitchboardButton.setOnClickListener(view -> callSupportNumber(view));
        callZaloButton.setOnClickListener(view -> openZaloPage(view));
    }

    private void callSupportNumber(View view) {
        // ACTION_CALL dials at once and from API 23 needs CALL_PHONE granted at runtime. When the
        // permission is missing, it is requested and this tap does nothing more, so the user has
        // to tap again after granting it.
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestCallPermission(this);
                return;
            }
        }

        // The number comes from the label table with an empty default and is turned into a tel:
        // URI, e.g. 12345 becomes tel:12345.
        String phone = generalFunc.getLabel("", "LBL_PHONENUMBER_STRING");
        String uri = "tel:" + phone;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        this.startActivity(intent);
    }

    private void openZaloPage(View view) {
        // The page address is also a label; ACTION_VIEW hands it to whatever app handles that URI.
        String url = generalFunc.getLabel("", "LBL_ZALO_OA");
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        this.startActivity(intent);
    }

    public void setTexts() {
        titleText.setText(generalFunc.getLabel("", "LBL_CONTACT_US_HEADER_TXT"));
        sendQueryButton.setText(generalFunc.getLabel("", "LBL_SEND_QUERY_BTN_TXT"));
        callSwitchboardButton.setText(generalFunc.getLabel("", "LBL_CALL_SWITCHBOARD_BTN_TXT"));
        orText.setText(generalFunc.getLabel("", "LBL_OR_TXT"));

        subjectBox.setHint(generalFunc.getLabel("", "LBL_ADD_SUBJECT_HINT_CONTACT_TXT"));
        subjectBox.setFloatingLabelText(generalFunc.getLabel("Reason to contact", "LBL_RES_TO_CONTACT"));
        subjectBox.setFloatingLabelAlwaysShown(true);

        contentBox.setHint(generalFunc.getLabel("", "LBL_CONTACT_US_WRITE_EMAIL_TXT"));
        // The asterisk marks the query as the one required field; the subject has no mark and may
        // be left blank.
        contentBox.setFloatingLabelText(generalFunc.getLabel("Your Query", "LBL_YOUR_QUERY") + " *");
        contentBox.setFloatingLabelAlwaysShown(true);
        // Makes the query box a multi-line area whose text starts at the top.
        contentBox.setSingleLine(false);
        contentBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        contentBox.setGravity(Gravity.TOP);

        this.requiredFieldError = generalFunc.getLabel("", "LBL_FEILD_REQUIRD_ERROR_TXT");
    }


    /** An empty query is refused on its box; otherwise the subject and query go to the server, whose answer is shown. */
    private void sendQuery() {
        // Trimming makes a whitespace-only query count as empty, e.g. three spaces become an empty
        // string and are refused.
        String query = contentBox.getText().toString().trim();
        if (query.isEmpty()) {
            contentBox.setError(requiredFieldError);
            return;
        }
        // The request runs on the io scheduler and its result arrives on the main thread, since
        // both callbacks touch the UI; the subscription is kept in disposables. The message value
        // in the response is used as a label key, so the text shown is that label's text; any
        // error shows generalFunc's general error instead.
        disposables.add(apiService.sendContactQuery(AppConstants.USER_TYPE, generalFunc.getMemberId(), query, subjectBox.getText().toString().trim())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> generalFunc.showGeneralMessage("",
                                generalFunc.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response))),
                        error -> generalFunc.showError()));
    }

    public Context getActivityContext() {
        return ContactUsActivity.this;
    }

    /**
     * Handles clicks by view id: the back image and the send button.
     */
    public class setOnClickList implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks on views with other ids match no case and do nothing.
            switch (v.getId()) {
                case R.id.backImgView:
                    // ContactUsActivity.super skips any onBackPressed override in this class and
                    // runs BaseActivity's version.
                    ContactUsActivity.super.onBackPressed();
                    break;
                case R.id.btn_type2:
                    sendQuery();
                    break;

            }
        }
    }
}
