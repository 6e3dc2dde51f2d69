/*
 * Shows a no-title dialog where the user either picks one cancel reason, built from a single label
 * string, or types a comment, and hands the chosen text to a listener on submit. onCreate builds
 * the view. The submit click dismisses the dialog, then calls the listener set through
 * setListener. dismiss always hides the soft keyboard before closing.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.torrovik.user.R;
import com.ui.MaterialRippleLayout;

public class CancelTripDialog extends Dialog {

    private RadioGroup reasonGroup;
    private EditText commentInput;
    private Button submitButton;
    private Context context;
    GeneralFunctions generalFunc;

    public interface CancelReasonListener {
        void clickSend(String comment);
    }

    private CancelReasonListener listener;

    public CancelTripDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    public void setListener(final CancelReasonListener listener) {
        this.listener = listener;
    }

    private void setupViews() {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        generalFunc = new GeneralFunctions(context);

        setContentView(R.layout.dialog_cancel_trip);
        // A transparent window background lets the layout's own shape show, and the width
        // stretches to the screen while the height follows the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);

        reasonGroup = (RadioGroup) findViewById(R.id.reasonGroup);
        String cancelTripReason = generalFunc.getLabel("", "LBL_CANCEL_TRIP_REASONS");

        // Reasons come as one ';'-separated label; each becomes a radio button
        if (!TextUtils.isEmpty(cancelTripReason)) {
            // Java's split drops trailing empty pieces, so "Late;Other;" gives two buttons, while
            // ";" gives an empty array and no button is added.
            String[] reasonsArr = cancelTripReason.split(";");

            if (reasonsArr.length > 0) {
                for (int i = 0; i < reasonsArr.length; i++) {
                    RadioButton button = new RadioButton(context);
                    // Each button needs its own id for the RadioGroup to keep only one of them
                    // checked.
                    button.setId(View.generateViewId());

                    button.setText(reasonsArr[i]);
                    reasonGroup.addView(button);
                }

                // Visibility doubles as the flag onSubmitClicked reads to know that reasons exist.
                reasonGroup.setVisibility(View.VISIBLE);
            }
        }

        commentInput = (EditText) findViewById(R.id.txt_n);
        submitButton = (Button) ((MaterialRippleLayout) findViewById(R.id.btn_type3)).getChildView();
        submitButton.setText(LabelStrings.getInstance().sendButton);

        submitButton.setOnClickListener(this::onSubmitClicked);

    }

    private void onSubmitClicked(View v) {
        // Dismissing first hides the keyboard, and the field still holds its text, which is read
        // next.
        dismiss();
        String text_message = commentInput.getText().toString();

        // A selected reason takes the place of the typed comment
        if (reasonGroup.getVisibility() == View.VISIBLE) {
            // With nothing checked the id is -1, findViewById returns null, indexOfChild gives -1
            // and getChildAt(-1) returns null, so the typed comment is kept.
            int selectedButtonId = reasonGroup.getCheckedRadioButtonId();
            View radioButton = reasonGroup.findViewById(selectedButtonId);
            int idx = reasonGroup.indexOfChild(radioButton);
            RadioButton r = (RadioButton) reasonGroup.getChildAt(idx);

            if (r != null) {
                text_message = r.getText().toString();
            }
        }

        listener.clickSend(text_message);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The comment field's window token is used to close the keyboard before the window goes
        // away.
        inputManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        super.dismiss();
    }
}
