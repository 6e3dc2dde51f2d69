/*
 * Collects the receiver and parcel of a delivery in a form built in code and hands the entries
 * back to the caller. onCreate adds one EditText per field, in screen order, through addField and
 * wraps the form in a ScrollView. confirm checks the two required fields, then packs every field,
 * trimmed, into the result.
 */
package com.torrovik.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;


/**
 * The receiver and parcel of a delivery ride: receiver name and phone, package type and details,
 * pickup and delivery instructions. Confirming returns them as RESULT_OK extras under the EXTRA_*
 * names; the receiver's name and phone are required. Extras in: "UserProfileJson", and
 * "isDeliverNow" ("true" when the delivery is sent now rather than booked for later).
 */
public class EnterDeliveryDetailsActivity extends BaseActivity {

    /**
     * Result keys; the caller must read the extras under these same names.
     */
    public static final String EXTRA_RECEIVER_NAME = "vReceiverName";
    public static final String EXTRA_RECEIVER_PHONE = "vReceiverMobile";
    public static final String EXTRA_PACKAGE_TYPE = "iPackageTypeId";
    public static final String EXTRA_PACKAGE_DETAILS = "tPackageDetails";
    public static final String EXTRA_PICKUP_INSTRUCTION = "tPickUpIns";
    public static final String EXTRA_DELIVERY_INSTRUCTION = "tDeliveryIns";

    private EditText receiverNameBox;
    private EditText receiverPhoneBox;
    private EditText packageTypeBox;
    private EditText packageDetailsBox;
    private EditText pickUpInstructionBox;
    private EditText deliveryInstructionBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = createTitledContent(generalFunc.getLabel("Thông tin giao hàng", "LBL_DELIVERY_DETAILS"));

        // Compared as a string, so a missing extra or any value other than "true" leaves the note
        // out.
        if ("true".equals(getIntent().getStringExtra("isDeliverNow"))) {
            TextView now = new TextView(this);
            now.setText(generalFunc.getLabel("Giao ngay", "LBL_DELIVER_NOW"));
            content.addView(now);
        }

        // Each box keeps its own input type, so the phone box gets the phone keyboard and the
        // details box accepts several lines.
        receiverNameBox = addField(content, generalFunc.getLabel("Tên người nhận", "LBL_RECEIVER_NAME"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        receiverPhoneBox = addField(content, generalFunc.getLabel("Số điện thoại người nhận", "LBL_RECEIVER_MOBILE"), InputType.TYPE_CLASS_PHONE);
        packageTypeBox = addField(content, generalFunc.getLabel("Loại hàng", "LBL_PACKAGE_TYPE"), InputType.TYPE_CLASS_TEXT);
        packageDetailsBox = addField(content, generalFunc.getLabel("Chi tiết hàng", "LBL_PACKAGE_DETAILS"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        pickUpInstructionBox = addField(content, generalFunc.getLabel("Ghi chú khi lấy hàng", "LBL_PICK_UP_INS"), InputType.TYPE_CLASS_TEXT);
        deliveryInstructionBox = addField(content, generalFunc.getLabel("Ghi chú khi giao hàng", "LBL_DELIVERY_INS"), InputType.TYPE_CLASS_TEXT);

        Button confirm = new Button(this);
        confirm.setText(generalFunc.getLabel("Xác nhận", "LBL_BTN_SUBMIT_TXT"));
        confirm.setOnClickListener(v -> confirm());
        content.addView(confirm);

        // The form is wrapped in a ScrollView so the lower fields and the button stay reachable
        // when the keyboard or a small screen hides them.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);
    }

    /**
     * Adds the box to the parent before returning it, so the order of calls is the order on
     * screen.
     */
    private EditText addField(LinearLayout parent, String hint, int inputType) {
        EditText box = new EditText(this);
        box.setHint(hint);
        box.setInputType(inputType);
        parent.addView(box);
        return box;
    }

    private void confirm() {
        String name = receiverNameBox.getText().toString().trim();
        String phone = receiverPhoneBox.getText().toString().trim();
        // The name is checked before the phone, so a tap with both empty marks only the name box.
        // Entries of only spaces count as empty after trim.
        if (TextUtils.isEmpty(name)) {
            receiverNameBox.setError(generalFunc.getLabel("Vui lòng nhập thông tin", "LBL_FEILD_REQUIRD_ERROR_TXT"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            receiverPhoneBox.setError(generalFunc.getLabel("Vui lòng nhập thông tin", "LBL_FEILD_REQUIRD_ERROR_TXT"));
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_RECEIVER_NAME, name);
        data.putExtra(EXTRA_RECEIVER_PHONE, phone);
        // Optional fields go back as empty strings when left blank, never as missing extras.
        data.putExtra(EXTRA_PACKAGE_TYPE, packageTypeBox.getText().toString().trim());
        data.putExtra(EXTRA_PACKAGE_DETAILS, packageDetailsBox.getText().toString().trim());
        data.putExtra(EXTRA_PICKUP_INSTRUCTION, pickUpInstructionBox.getText().toString().trim());
        data.putExtra(EXTRA_DELIVERY_INSTRUCTION, deliveryInstructionBox.getText().toString().trim());
        // The screen closes here only after both required fields are filled; any other exit leaves
        // the default canceled result.
        setResult(RESULT_OK, data);
        finish();
    }
}
