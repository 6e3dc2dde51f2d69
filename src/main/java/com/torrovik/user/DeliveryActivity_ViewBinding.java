/*
 * Connects the view fields of a DeliveryActivity to the views found by id under a given root view,
 * and clears them again. The constructor fills every field at once. unbind sets each one back to
 * null and may be called only once; after that the binding holds no activity.
 */
package com.torrovik.user;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DeliveryActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses this to detect a second call.
   */
  private DeliveryActivity target;

  /**
   * Each lookup requires the id to exist under source with the stated type. The quoted text names
   * the field in the error raised when a view is missing or has another type, so a layout change
   * that drops or retypes one of these ids fails here rather than later.
   */
  public DeliveryActivity_ViewBinding(DeliveryActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.deliverySender = Utils.findRequiredViewAsType(source, R.id.deliverySender, "field 'deliverySender'", LinearLayout.class);
    target.senderInfo = Utils.findRequiredViewAsType(source, R.id.senderInfo, "field 'senderInfo'", TextView.class);
    target.addOrChangeSenderIcon = Utils.findRequiredViewAsType(source, R.id.addOrChangeSenderIcon, "field 'addOrChangeSenderIcon'", ImageView.class);
    target.senderLocation = Utils.findRequiredViewAsType(source, R.id.senderLocation, "field 'senderLocation'", TextView.class);
    target.btnRequest = Utils.findRequiredViewAsType(source, R.id.btnRequest, "field 'btnRequest'", AppCompatButton.class);
    target.cbPayOption = Utils.findRequiredViewAsType(source, R.id.cbPayOption, "field 'cbPayOption'", CheckBox.class);
    target.orderHolder = Utils.findRequiredViewAsType(source, R.id.orderHolder, "field 'orderHolder'", LinearLayout.class);
    target.requestProgress = Utils.findRequiredViewAsType(source, R.id.requestProgress, "field 'requestProgress'", ProgressBar.class);
    target.newPrice = Utils.findRequiredViewAsType(source, R.id.newPrice, "field 'newPrice'", TextView.class);
    target.oldPrice = Utils.findRequiredViewAsType(source, R.id.oldPrice, "field 'oldPrice'", TextView.class);
    target.optionLayout = Utils.findRequiredViewAsType(source, R.id.optionLayout, "field 'optionLayout'", LinearLayout.class);
    target.fareHolder = Utils.findRequiredViewAsType(source, R.id.fareHolder, "field 'fareHolder'", LinearLayout.class);
    target.fareProcess = Utils.findRequiredViewAsType(source, R.id.fareProcess, "field 'fareProcess'", ProgressBar.class);

    target.rvReceivers = Utils.findRequiredViewAsType(source, R.id.rvReceivers, "field 'rvReceivers'", RecyclerView.class);
    // The dividers are kept as plain Views, so only their presence is checked, not their type.
    target.dividerOptions = Utils.findRequiredView(source, R.id.dividerOptions, "field 'dividerOptions'");
    target.optionsHolder = Utils.findRequiredViewAsType(source, R.id.optionsHolder, "field 'optionsHolder'", LinearLayout.class);
    target.optionAddReceiver = Utils.findRequiredViewAsType(source, R.id.optionAddReceiver, "field 'optionAddReceiver'", LinearLayout.class);
    target.optionSort = Utils.findRequiredViewAsType(source, R.id.optionSort, "field 'optionSort'", LinearLayout.class);
    target.optionDone = Utils.findRequiredViewAsType(source, R.id.optionDone, "field 'optionDone'", LinearLayout.class);
    target.dividerOptions2 = Utils.findRequiredView(source, R.id.dividerOptions2, "field 'dividerOptions2'");
    target.optimizeRouteHolder = Utils.findRequiredViewAsType(source, R.id.optimizeRouteHolder, "field 'optimizeRouteHolder'", CardView.class);
    target.optimizeRoute = Utils.findRequiredViewAsType(source, R.id.optimizeRoute, "field 'optimizeRoute'", LinearLayout.class);
    target.optimizeRouteImage = Utils.findRequiredViewAsType(source, R.id.optimizeRouteImage, "field 'optimizeRouteImage'", ImageView.class);
    target.optimizeRouteProgress = Utils.findRequiredViewAsType(source, R.id.optimizeRouteProgress, "field 'optimizeRouteProgress'", ProgressBar.class);
    target.optimizeRouteText = Utils.findRequiredViewAsType(source, R.id.optimizeRouteText, "field 'optimizeRouteText'", TextView.class);
  }

  @Override
  public void unbind() {
    DeliveryActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the link first marks the binding as cleared, so it no longer keeps the activity
    // reachable.
    this.target = null;

    // Nulling every field stops the activity from holding its views after unbind; code that reads
    // these fields afterwards gets null.
    target.toolbar = null;
    target.deliverySender = null;
    target.senderInfo = null;
    target.addOrChangeSenderIcon = null;
    target.senderLocation = null;
    target.btnRequest = null;
    target.cbPayOption = null;
    target.orderHolder = null;
    target.requestProgress = null;
    target.newPrice = null;
    target.oldPrice = null;
    target.optionLayout = null;
    target.fareHolder = null;
    target.fareProcess = null;
    target.rvReceivers = null;
    target.dividerOptions = null;
    target.optionsHolder = null;
    target.optionAddReceiver = null;
    target.optionSort = null;
    target.optionDone = null;
    target.dividerOptions2 = null;
    target.optimizeRouteHolder = null;
    target.optimizeRoute = null;
    target.optimizeRouteImage = null;
    target.optimizeRouteProgress = null;
    target.optimizeRouteText = null;
  }
}
