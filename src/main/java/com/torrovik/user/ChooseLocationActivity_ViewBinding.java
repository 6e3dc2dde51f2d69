/*
 * Copies views from a ChooseLocationActivity layout into the activity's fields by id, and clears
 * them again on unbind. The constructor finds each view under the given source view and casts it
 * to the field's type, so source must be the inflated layout that contains all sixteen ids. unbind
 * sets each of those fields to null and drops the target, and it can succeed only once per
 * binding.
 */
package com.torrovik.user;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.torrovik.user.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import butterknife.internal.Utils;

public class ChooseLocationActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the binding as already cleared.
   */
  private ChooseLocationActivity target;

  public ChooseLocationActivity_ViewBinding(ChooseLocationActivity target, View source) {
    this.target = target;

    // Each lookup is required: ButterKnife's findRequiredViewAsType throws when the id is absent
    // or the view is not of the given class, and the quoted field text names the field in that
    // message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPinLocImage = Utils.findRequiredViewAsType(source, R.id.pinLocImage, "field 'mPinLocImage'", LottieAnimationView.class);
    target.mConfirmButton = Utils.findRequiredViewAsType(source, R.id.button_confirm, "field 'mConfirmButton'", MaterialButton.class);
    target.mPlacesSearchRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_search, "field 'mPlacesSearchRecyclerView'", RecyclerView.class);
    target.mSourceEditText = Utils.findRequiredViewAsType(source, R.id.edt_from, "field 'mSourceEditText'", EditText.class);
    target.mSourceEndLayout = Utils.findRequiredViewAsType(source, R.id.source_end_layout, "field 'mSourceEndLayout'", FrameLayout.class);
    target.mClearSourceTextImageView = Utils.findRequiredViewAsType(source, R.id.clear_source_image_view, "field 'mClearSourceTextImageView'", ImageView.class);
    target.mSourceIndicator = Utils.findRequiredViewAsType(source, R.id.source_indicator, "field 'mSourceIndicator'", CircularProgressIndicator.class);
    target.mDestinationEditText = Utils.findRequiredViewAsType(source, R.id.edt_destination, "field 'mDestinationEditText'", EditText.class);
    target.mDestinationEndLayout = Utils.findRequiredViewAsType(source, R.id.destination_end_layout, "field 'mDestinationEndLayout'", FrameLayout.class);
    target.mClearDestinationTextImageView = Utils.findRequiredViewAsType(source, R.id.clear_destination_image_view, "field 'mClearDestinationTextImageView'", ImageView.class);
    target.mDestinationIndicator = Utils.findRequiredViewAsType(source, R.id.destination_indicator, "field 'mDestinationIndicator'", CircularProgressIndicator.class);
    target.userLocCardView = Utils.findRequiredViewAsType(source, R.id.user_location_cardview, "field 'userLocCardView'", CardView.class);
    target.mSavedPlacesLayout = Utils.findRequiredViewAsType(source, R.id.saved_addresses_layout, "field 'mSavedPlacesLayout'", LinearLayout.class);
    target.mSavedPlacesRecyclerView = Utils.findRequiredViewAsType(source, R.id.saved_addresses_list, "field 'mSavedPlacesRecyclerView'", RecyclerView.class);
    target.mAddPlacesLayout = Utils.findRequiredViewAsType(source, R.id.add_places_layout, "field 'mAddPlacesLayout'", LinearLayoutCompat.class);
  }

  @Override
  public void unbind() {
    ChooseLocationActivity target = this.target;
    // A second unbind throws IllegalStateException instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views, and the local copy is used for the nulling that
    // follows.
    this.target = null;

    // Nulling the fields drops the activity's references to the layout's views.
    target.mToolbar = null;
    target.mPinLocImage = null;
    target.mConfirmButton = null;
    target.mPlacesSearchRecyclerView = null;
    target.mSourceEditText = null;
    target.mSourceEndLayout = null;
    target.mClearSourceTextImageView = null;
    target.mSourceIndicator = null;
    target.mDestinationEditText = null;
    target.mDestinationEndLayout = null;
    target.mClearDestinationTextImageView = null;
    target.mDestinationIndicator = null;
    target.userLocCardView = null;
    target.mSavedPlacesLayout = null;
    target.mSavedPlacesRecyclerView = null;
    target.mAddPlacesLayout = null;
  }
}
