/*
 * Told when an SDK view is shown and again when it is dismissed.
 */
package com.lanrato.riversdk.core.callback;

public interface ShowViewCallback {
    void onViewShow();

    void onViewDismiss();
}
