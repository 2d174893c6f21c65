package com.lanrato.riversdk.gm99.floatview.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.gm99.floatview.listener.OnMenuItemClickListener;
import com.lanrato.riversdk.gm99.floatview.listener.OnMenuStateChangeListener;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

import java.util.List;

/**
 * The float view's menu: a half circle on the side the logo clings to, R wide and 2R high, its
 * centre on that screen edge. Each entry is a MenuItemView sector of the half circle (the first at
 * the top); the inner circle (radius R/3, where the logo sits) is the CLOSE item.
 */
public class CircleMenu extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "CircleMenu";

    public static final String CLOSE = "CLOSE";

    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    private float mRadius;
    private int mSide = LEFT;
    //菜单项容器：CLOSE 项和各个扇形
    private ViewGroup mContentView;
    private ImageView mCloseView;

    private OnMenuItemClickListener mOnMenuItemClickListener;
    /** The item a touch went down on. */
    private View mPressedItem;
    private OnMenuStateChangeListener mMenuStateChangeListener;

    public CircleMenu(Activity activity, float radius) {
        super(activity);
        mRadius = radius;
        initView();
    }

    private void initView() {
        mContentView = (ViewGroup) View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "a1_floatview_circle_menu"), null);
        addView(mContentView, new LayoutParams((int) mRadius, (int) (mRadius * 2)));

        // The close item shows the logo where the float view's logo was.
        mCloseView = new ImageView(getContext());
        mCloseView.setImageResource(ResourceUtils.getDrawableId(getContext(), "a1_sdk_floatview_logo"));
        mCloseView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCloseView.setTag(CLOSE);
        mCloseView.setOnClickListener(this);
        mCloseView.setClickable(false);
        mContentView.addView(mCloseView, new LayoutParams((int) (mRadius / 3), (int) (mRadius * 2 / 3)));
        placeCloseItem();
        measureMenu();
    }

    /**
     * Adds one sector per entry, dividing the half circle evenly among all entries.
     */
    public void addMenuItem(List<MenuFunctionInfo> menuFunctionInfos) {
        if (menuFunctionInfos == null || menuFunctionInfos.isEmpty()) {
            return;
        }
        for (MenuFunctionInfo info : menuFunctionInfos) {
            MenuItemView item = new MenuItemView(getContext(), mRadius, 0, 0, 0, 0, info);
            // Touches are routed by angle in onTouchEvent, so the overlapping sectors take none.
            item.setOnClickListener(this);
            item.setClickable(false);
            mContentView.addView(item, new LayoutParams((int) mRadius, (int) (mRadius * 2)));
        }
        // The close item stays on top, over the sectors' cleared inner circle.
        mCloseView.bringToFront();
        updatePosition(mSide);
    }

    /**
     * Lays the sectors out on a side: LEFT (1) has the centre on the left edge and the sectors
     * from top to bottom through the right half, RIGHT (2) mirrors it.
     */
    public void updatePosition(int side) {
        mSide = side == RIGHT ? RIGHT : LEFT;
        float centerX = mSide == LEFT ? 0 : mRadius;
        float centerY = mRadius;
        int count = getSectorCount();
        if (count > 0) {
            float sweep = 180f / count;
            int index = 0;
            for (int i = 0; i < mContentView.getChildCount(); i++) {
                View child = mContentView.getChildAt(i);
                if (child instanceof MenuItemView) {
                    float start = mSide == LEFT ? -90 + index * sweep : 270 - (index + 1) * sweep;
                    ((MenuItemView) child).updatePosition(centerX, centerY, start, sweep);
                    child.invalidate();
                    index++;
                }
            }
        }
        placeCloseItem();
        measureMenu();
    }

    private void placeCloseItem() {
        LayoutParams lp = (LayoutParams) mCloseView.getLayoutParams();
        lp.gravity = (mSide == LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
        mCloseView.setLayoutParams(lp);
    }

    /**
     * Measured at once so the float view can place the menu before the window lays it out.
     */
    private void measureMenu() {
        measure(MeasureSpec.makeMeasureSpec((int) mRadius, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (mRadius * 2), MeasureSpec.EXACTLY));
    }

    /**
     * The items the menu holds, the CLOSE item included: 1 means no entry yet.
     */
    public int getMenuItemCount() {
        return mContentView.getChildCount();
    }

    private int getSectorCount() {
        return mContentView.getChildCount() - 1;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mMenuStateChangeListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (mMenuStateChangeListener != null) {
            mMenuStateChangeListener.onMenushow();
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (mMenuStateChangeListener != null) {
            mMenuStateChangeListener.onMenuHide();
        }
    }

    /**
     * Hides the red point of the item showing this entry.
     */
    public void setRedPointState(MenuFunctionInfo menuFunctionInfo) {
        MenuItemView item = findItem(menuFunctionInfo);
        if (item != null) {
            View redPoint = item.findViewWithTag(MenuItemView.RED_POINT);
            if (redPoint != null) {
                redPoint.setVisibility(View.INVISIBLE);
            }
        }
    }

    private MenuItemView findItem(MenuFunctionInfo menuFunctionInfo) {
        if (menuFunctionInfo == null) {
            return null;
        }
        for (int i = 0; i < mContentView.getChildCount(); i++) {
            View child = mContentView.getChildAt(i);
            if (child instanceof MenuItemView) {
                MenuFunctionInfo info = ((MenuItemView) child).getMenuFunctionInfo();
                if (info == menuFunctionInfo || (info != null && info.getFUNCTION_NAME() != null
                        && info.getFUNCTION_NAME().equals(menuFunctionInfo.getFUNCTION_NAME()))) {
                    return (MenuItemView) child;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        MenuFunctionInfo info = v instanceof MenuItemView ? ((MenuItemView) v).getMenuFunctionInfo() : null;
        LogHelper.i(TAG, "onClick tag = " + tag);
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(tag == null ? null : tag.toString(), info);
        }
    }

    /**
     * A touch that goes down and up on the same item clicks it: the inner circle is the CLOSE
     * item, the ring a sector by its angle, the corners outside the circle nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedItem = itemAt(event.getX(), event.getY());
                return mPressedItem != null;
            case MotionEvent.ACTION_UP:
                View item = itemAt(event.getX(), event.getY());
                if (item != null && item == mPressedItem) {
                    item.performClick();
                }
                return true;
            default:
                return true;
        }
    }

    private View itemAt(float x, float y) {
        float dx = x - (mSide == LEFT ? 0 : mRadius);
        float dy = y - mRadius;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance <= mRadius / 3) {
            return mCloseView;
        }
        if (distance > mRadius) {
            return null;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        for (int i = 0; i < mContentView.getChildCount(); i++) {
            View child = mContentView.getChildAt(i);
            if (child instanceof MenuItemView) {
                MenuItemView menuItem = (MenuItemView) child;
                double offset = ((angle - menuItem.getStartAngle()) % 360 + 360) % 360;
                if (offset <= menuItem.getSweepAngle()) {
                    return menuItem;
                }
            }
        }
        return null;
    }
}
