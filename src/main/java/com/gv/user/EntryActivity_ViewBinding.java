/*
 * Looks up five views of EntryActivity by id in the given source view and stores them in the
 * activity's fields; unbind later sets the same five fields to null. phoneInput is not among them,
 * since EntryActivity takes it from the layout's edit text.
 */
package com.gv.user;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import com.torrovik.user.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import d1.ViewBindingUtils;

public class EntryActivity_ViewBinding implements Unbinder {
    private EntryActivity target;

    public EntryActivity_ViewBinding(EntryActivity target, View source) {
        this.target = target;

        target.btnSignIn = ViewBindingUtils.findViewAsType(source, R.id.next_button, "field 'btnSignIn'", MaterialButton.class);
        target.textAgreement = ViewBindingUtils.findViewAsType(source, R.id.text_agreement, "field 'textAgreement'", MaterialTextView.class);
        target.inputPhoneNumberLayout = ViewBindingUtils.findViewAsType(source, R.id.inputPhoneNumber, "field 'inputPhoneNumberLayout'", TextInputLayout.class);
        target.nextProgress = ViewBindingUtils.findViewAsType(source, R.id.nextProgress, "field 'nextProgress'", ProgressBar.class);
        target.otpRadioGroup = ViewBindingUtils.findViewAsType(source, R.id.otp_radio_group, "field 'otpRadioGroup'", RadioGroup.class);
    }

    @Override
    public void unbind() {
        EntryActivity target = this.target;
        // A second call returns early because the first cleared target, so the fields are nulled
        // only once.
        if (target == null) {
            return;
        }
        this.target = null;

        target.btnSignIn = null;
        target.textAgreement = null;
        target.inputPhoneNumberLayout = null;
        target.nextProgress = null;
        target.otpRadioGroup = null;
    }
}
