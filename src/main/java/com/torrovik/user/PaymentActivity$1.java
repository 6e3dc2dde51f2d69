/*
 * Error-view retry handler that reloads the payment page through the activity held in its field.
 */
package com.torrovik.user;

import com.ui.ErrorView;

class PaymentActivity$1 implements ErrorView.RetryListener {

    PaymentActivity activity;

    @Override
    public void onRetry() {
        activity.loadPaymentUrl();
    }
}
