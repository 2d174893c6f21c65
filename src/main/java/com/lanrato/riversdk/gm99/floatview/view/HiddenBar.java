/*
 * Drop zone for the floating logo: a full-width bar inflated from a layout, whose inner area marks
 * where releasing the logo hides it. FloatView uses the inner area's width and the bar's height as
 * the zone, and switches the area's background to highlight it while the logo is over it.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;

public class HiddenBar extends FrameLayout {
    private View mHiddenArea;

    public HiddenBar(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, ResourceUtils.getLayoutId(context, "a1_sdk_floatview_hidden_bar"), null);
        mHiddenArea = view.findViewById(ResourceUtils.getResourceId(context, "rl_content"));

        addView(view);
    }

    /**
     * Returns the inner area's measured width, or 0 when the area was not found.
     */
    public int getHiddenAreaWidth() {
        if (mHiddenArea != null) {
            return mHiddenArea.getMeasuredWidth();
        }

        return 0;
    }

    public int getHiddenAreaHeight() {
        return getMeasuredHeight();
    }

    public void showBackground() {
        if (mHiddenArea != null) {
            mHiddenArea.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "a1_sdk_floatview_hidden_area_bg"));
        }
    }

    public void hideBackground() {
        if (mHiddenArea != null) {
            mHiddenArea.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
