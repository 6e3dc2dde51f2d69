package com.gv.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.torrovik.user.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;

import d1.a_2;

/**
 * Binds the five views of ConfirmCodeActivity by resource id. Each field string names the field
 * for the error raised when a view is missing or of the wrong type.
 */
public class ConfirmCodeActivity_ViewBinding implements Unbinder {
  private ConfirmCodeActivity target;

  public ConfirmCodeActivity_ViewBinding(ConfirmCodeActivity target, View source) {
    this.target = target;

    // Binding must finish before onCreate touches these fields, since every listener set there
    // dereferences them.
    target.toolbar = a_2.c(source, R.id.toolbar, "field 'toolbar'", MaterialToolbar.class);
    target.textPhoneNumber = a_2.c(source, R.id.enter_otp_text, "field 'textPhoneNumber'", TextView.class);
    target.buttonResendOtp = a_2.c(source, R.id.resend_otp_button, "field 'buttonResendOtp'", MaterialButton.class);
    target.nextButton = a_2.c(source, R.id.next_button, "field 'nextButton'", MaterialButton.class);
    target.otpView = a_2.c(source, R.id.otpView, "field 'otpView'", OtpView.class);
  }
}
