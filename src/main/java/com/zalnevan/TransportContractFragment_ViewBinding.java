/*
 * Connects TransportContractFragment's view fields to views found by id in a given layout, and
 * clears them again on unbind, following ButterKnife's Unbinder contract. The constructor fills
 * all fifteen fields, and unbind nulls the same fifteen.
 */
package com.zalnevan;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.torrovik.user.R;

import butterknife.internal.Utils;

public class TransportContractFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks this binding as already cleared.
   */
  private TransportContractFragment target;

  /**
   * Each lookup is required: ButterKnife throws if the id is missing or the view is not of the
   * named type. The quoted field text is used in that error message.
   */
  public TransportContractFragment_ViewBinding(TransportContractFragment target, View source) {
    this.target = target;

    target.menuImageBtn = Utils.findRequiredViewAsType(source, R.id.menuImageBtn, "field 'menuImageBtn'", ImageView.class);
    target.contractPolicy = Utils.findRequiredViewAsType(source, R.id.contractPolicy, "field 'contractPolicy'", LinearLayout.class);
    target.driverName = Utils.findRequiredViewAsType(source, R.id.driverName, "field 'driverName'", TextView.class);
    target.driverPhone = Utils.findRequiredViewAsType(source, R.id.driverPhone, "field 'driverPhone'", TextView.class);
    target.vehiclePlate = Utils.findRequiredViewAsType(source, R.id.vehiclePlate, "field 'vehiclePlate'", TextView.class);
    target.numberOfSeats = Utils.findRequiredViewAsType(source, R.id.numberOfSeats, "field 'numberOfSeats'", TextView.class);
    target.sourceAddress = Utils.findRequiredViewAsType(source, R.id.sourceAddress, "field 'sourceAddress'", TextView.class);
    target.destAddress = Utils.findRequiredViewAsType(source, R.id.destAddress, "field 'destAddress'", TextView.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTime'", TextView.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTime'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.passengerName = Utils.findRequiredViewAsType(source, R.id.passengerName, "field 'passengerName'", TextView.class);
    target.passengerPhone = Utils.findRequiredViewAsType(source, R.id.passengerPhone, "field 'passengerPhone'", TextView.class);
    target.fareDetailDisplayArea = Utils.findRequiredViewAsType(source, R.id.fareDetailDisplayArea, "field 'fareDetailDisplayArea'", LinearLayout.class);
    target.rvPassengers = Utils.findRequiredViewAsType(source, R.id.rvPassengers, "field 'rvPassengers'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is kept so the fields can still be nulled after the target reference is
    // dropped.
    TransportContractFragment target = this.target;
    // A second unbind throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field stops the fragment from keeping the view hierarchy reachable after
    // unbind.
    target.menuImageBtn = null;
    target.contractPolicy = null;
    target.driverName = null;
    target.driverPhone = null;
    target.vehiclePlate = null;
    target.numberOfSeats = null;
    target.sourceAddress = null;
    target.destAddress = null;
    target.startTime = null;
    target.endTime = null;
    target.distance = null;
    target.passengerName = null;
    target.passengerPhone = null;
    target.fareDetailDisplayArea = null;
    target.rvPassengers = null;
  }
}
