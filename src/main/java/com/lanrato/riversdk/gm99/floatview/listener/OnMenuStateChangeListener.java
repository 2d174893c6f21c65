package com.lanrato.riversdk.gm99.floatview.listener;

/**
 * The menu was opened or closed.
 */
public interface OnMenuStateChangeListener {
    void onMenushow();

    void onMenuHide();
}
