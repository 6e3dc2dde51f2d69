/*
 * Connects ConfirmCodeActivity's view fields to the views in its layout and clears them again. The
 * constructor looks up each view by id and assigns it to the matching field, and unbind sets those
 * fields back to null.
 */
package com.torrovik.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.torrovik.user.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;

import butterknife.internal.Utils;

public class ConfirmCodeActivity_ViewBinding implements Unbinder {
  private ConfirmCodeActivity target;

  /**
   * Each lookup is required and typed, so a missing id or a view of the wrong class fails here
   * with an error naming the field.
   */
  public ConfirmCodeActivity_ViewBinding(ConfirmCodeActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", MaterialToolbar.class);
    target.textPhoneNumber = Utils.findRequiredViewAsType(source, R.id.enter_otp_text, "field 'textPhoneNumber'", TextView.class);
    target.buttonResendOtp = Utils.findRequiredViewAsType(source, R.id.resend_otp_button, "field 'buttonResendOtp'", MaterialButton.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextButton'", MaterialButton.class);
    target.otpView = Utils.findRequiredViewAsType(source, R.id.otpView, "field 'otpView'", OtpView.class);
  }

  /**
   * Works once: the target reference is dropped first, so a second call throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    ConfirmCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.textPhoneNumber = null;
    target.buttonResendOtp = null;
    target.nextButton = null;
    target.otpView = null;
  }
}
