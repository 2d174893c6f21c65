package com.lanrato.riversdk.core.resupply.callback;

/**
 * Receives how a purchase's resupply ended: delivered, failed, cancelled, or the user chose to
 * contact customer service.
 */
public interface OnContactServiceAction<T> {
    void onContactService();

    void onResupplySuccess(Object obj);

    void onResupplyFailure(String error);

    void onResupplyCancel();
}
