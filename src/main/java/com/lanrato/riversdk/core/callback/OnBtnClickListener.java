/*
 * Two-button listener: onConfirm for the confirm button, onCancel for the cancel one.
 */
package com.lanrato.riversdk.core.callback;

public interface OnBtnClickListener {
    void onConfirm();

    void onCancel();
}
