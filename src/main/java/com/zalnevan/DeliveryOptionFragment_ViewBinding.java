/*
 * Binds DeliveryOptionFragment's annotated view fields to their views in a given root view and
 * clears them again on unbind.
 */
package com.zalnevan;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrovik.user.R;
import com.ui.editBox.MaterialEditText;

import de.hdodenhof.circleimageview.CircleImageView;

public class DeliveryOptionFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set to null by unbind, which marks the binding as released.
   */
  private DeliveryOptionFragment target;

  public DeliveryOptionFragment_ViewBinding(DeliveryOptionFragment target, View source) {
    this.target = target;

    // Each lookup must find a view of the given type under that id; the text names the field in
    // any failure message.
    target.edtNote = Utils.findRequiredViewAsType(source, R.id.edtNote, "field 'edtNote'", MaterialEditText.class);
    target.addedPhotoFrame1 = Utils.findRequiredViewAsType(source, R.id.addedPhotoFrame1, "field 'addedPhotoFrame1'", FrameLayout.class);
    target.addedPhoto1 = Utils.findRequiredViewAsType(source, R.id.addedPhoto1, "field 'addedPhoto1'", ImageView.class);
    target.removeAddedPhoto1 = Utils.findRequiredViewAsType(source, R.id.removeAddedPhoto1, "field 'removeAddedPhoto1'", CircleImageView.class);
    target.addedPhotoFrame2 = Utils.findRequiredViewAsType(source, R.id.addedPhotoFrame2, "field 'addedPhotoFrame2'", FrameLayout.class);
    target.addedPhoto2 = Utils.findRequiredViewAsType(source, R.id.addedPhoto2, "field 'addedPhoto2'", ImageView.class);
    target.removeAddedPhoto2 = Utils.findRequiredViewAsType(source, R.id.removeAddedPhoto2, "field 'removeAddedPhoto2'", CircleImageView.class);
    target.selectPhoto = Utils.findRequiredViewAsType(source, R.id.selectPhoto, "field 'selectPhoto'", LinearLayout.class);
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btnDone, "field 'btnDone'", AppCompatButton.class);
  }

  /**
   * Nulls every bound field so the fragment stops holding views after its view is gone.
   */
  @Override
  public void unbind() {
    DeliveryOptionFragment target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding's state shows it is released even if a later step
    // fails.
    this.target = null;

    target.edtNote = null;
    target.addedPhotoFrame1 = null;
    target.addedPhoto1 = null;
    target.removeAddedPhoto1 = null;
    target.addedPhotoFrame2 = null;
    target.addedPhoto2 = null;
    target.removeAddedPhoto2 = null;
    target.selectPhoto = null;
    target.btnDone = null;
  }
}
