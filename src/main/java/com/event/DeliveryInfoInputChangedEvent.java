package com.event;

import com.model.DeliveryInfoInput;

/**
 * The sender or a receiver of a delivery was entered or changed (EventBus).
 */
public class DeliveryInfoInputChangedEvent {

    private DeliveryInfoInput deliveryInfo;

    public DeliveryInfoInput getDeliveryInfo() {
        return deliveryInfo;
    }

    /**
     * The setter and the getter have different names; the field stays null until this is called.
     */
    public void setDeliveryInfoInput(DeliveryInfoInput deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }
}
