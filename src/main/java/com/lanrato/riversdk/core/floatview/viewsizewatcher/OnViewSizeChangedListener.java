package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

/**
 * Told when a watched view's laid-out size changes.
 */
public interface OnViewSizeChangedListener {
    void onViewSizeChanged(View view, int width, int height);
}
