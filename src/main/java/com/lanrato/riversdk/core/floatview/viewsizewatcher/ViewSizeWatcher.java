package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

/**
 * Watches a view's size through its layout-change listener and reports each new width / height
 * (for example the game's content view when the navigation bar appears or the screen turns).
 */
public class ViewSizeWatcher implements View.OnLayoutChangeListener {

    private View mView;
    private OnViewSizeChangedListener mListener;
    private int mWidth;
    private int mHeight;

    public ViewSizeWatcher(View view) {
        mView = view;
    }

    public void setOnViewSizeChangedListener(OnViewSizeChangedListener listener) {
        mListener = listener;
    }

    /**
     * Starts watching; the size at this moment is the baseline, so only later changes are reported.
     */
    public void setup() {
        if (mView == null) {
            return;
        }
        mWidth = mView.getWidth();
        mHeight = mView.getHeight();
        mView.addOnLayoutChangeListener(this);
    }

    public void dispose() {
        if (mView != null) {
            mView.removeOnLayoutChangeListener(this);
        }
        mListener = null;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        if (width == mWidth && height == mHeight) {
            return;
        }
        mWidth = width;
        mHeight = height;
        if (mListener != null) {
            mListener.onViewSizeChanged(v, width, height);
        }
    }
}
