package com.lanrato.riversdk.core.purchase.callback;

/**
 * The payment method the user picked in the payment dialog, or its close.
 */
public interface OnPurchaseAction {
    void onGooglePlayPayment();

    void onThridPayment();

    void onCancel();
}
