/*
 * Links DeliveryActivity's view fields to views under a given root view and clears them again,
 * following the Butterknife Unbinder contract. The constructor assigns each field from a_2.c,
 * called with the root view, the view id, a text naming the field and the expected class. unbind
 * later sets the same fields back to null so the activity no longer holds the views. The two
 * methods must stay in step: a field assigned in the constructor but not cleared in unbind keeps
 * its view referenced after unbinding.
 */
package com.gv.user;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.torrovik.user.R;
import com.google.android.material.button.MaterialButton;

import d1.a_2;

public class DeliveryActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and the first unbind; null afterwards marks the bindings as
   * cleared.
   */
  private DeliveryActivity target;

  public DeliveryActivity_ViewBinding(DeliveryActivity target, View source) {
    this.target = target;

    target.toolbar = a_2.c(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.deliverySender = a_2.c(source, R.id.deliverySender, "field 'deliverySender'", LinearLayout.class);
    target.senderInfo = a_2.c(source, R.id.senderInfo, "field 'senderInfo'", TextView.class);
    target.senderLocation = a_2.c(source, R.id.senderLocation, "field 'senderLocation'", TextView.class);
    target.btnRequest = a_2.c(source, R.id.btnRequest, "field 'btnRequest'", MaterialButton.class);
    target.cbPayOption = a_2.c(source, R.id.cbPayOption, "field 'cbPayOption'", CheckBox.class);
    target.cbCompanyTrip = a_2.c(source, R.id.cbCompanyTrip, "field 'cbCompanyTrip'", CheckBox.class);
    target.orderHolder = a_2.c(source, R.id.orderHolder, "field 'orderHolder'", LinearLayout.class);
    target.newPrice = a_2.c(source, R.id.newPrice, "field 'newPrice'", TextView.class);
    target.oldPrice = a_2.c(source, R.id.oldPrice, "field 'oldPrice'", TextView.class);
    // Two fields do not share their id's name: buttonPromotion comes from R.id.button_promotion,
    // and optionLayout, an ImageView, from R.id.button_option.
    target.buttonPromotion = a_2.c(source, R.id.button_promotion, "field 'buttonPromotion'", LinearLayout.class);
    target.optionLayout = a_2.c(source, R.id.button_option, "field 'optionLayout'", ImageView.class);
    target.fareHolder = a_2.c(source, R.id.fareHolder, "field 'fareHolder'", LinearLayout.class);
    target.fareProcess = a_2.c(source, R.id.fareProcess, "field 'fareProcess'", ProgressBar.class);
    target.rvReceivers = a_2.c(source, R.id.rvReceivers, "field 'rvReceivers'", RecyclerView.class);
    target.optionsHolder = a_2.c(source, R.id.optionsHolder, "field 'optionsHolder'", LinearLayout.class);
    target.optionAddReceiver = a_2.c(source, R.id.optionAddReceiver, "field 'optionAddReceiver'", LinearLayout.class);
    target.optionSort = a_2.c(source, R.id.optionSort, "field 'optionSort'", LinearLayout.class);
    target.optimizeRouteHolder = a_2.c(source, R.id.optimizeRouteHolder, "field 'optimizeRouteHolder'", CardView.class);
    target.optimizeRoute = a_2.c(source, R.id.optimizeRoute, "field 'optimizeRoute'", LinearLayout.class);
    target.optimizeRouteImage = a_2.c(source, R.id.optimizeRouteImage, "field 'optimizeRouteImage'", ImageView.class);
    target.optimizeRouteProgress = a_2.c(source, R.id.optimizeRouteProgress, "field 'optimizeRouteProgress'", ProgressBar.class);
    target.optimizeRouteText = a_2.c(source, R.id.optimizeRouteText, "field 'optimizeRouteText'", TextView.class);
  }

  @Override
  public void unbind() {
    DeliveryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so a later unbind sees the bindings as already cleared.
    this.target = null;

    target.toolbar = null;
    target.deliverySender = null;
    target.senderInfo = null;
    target.senderLocation = null;
    target.btnRequest = null;
    target.cbPayOption = null;
    target.cbCompanyTrip = null;
    target.orderHolder = null;
    target.newPrice = null;
    target.oldPrice = null;
    target.buttonPromotion = null;
    target.optionLayout = null;
    target.fareHolder = null;
    target.fareProcess = null;
    target.rvReceivers = null;
    target.optionsHolder = null;
    target.optionAddReceiver = null;
    target.optionSort = null;
    target.optimizeRouteHolder = null;
    target.optimizeRoute = null;
    target.optimizeRouteImage = null;
    target.optimizeRouteProgress = null;
    target.optimizeRouteText = null;
  }
}
