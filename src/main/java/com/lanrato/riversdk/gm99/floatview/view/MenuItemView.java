/*
 * Draws one slice of a circular floating menu and places an inflated icon-and-label item at the
 * slice's middle. The constructor stores the geometry (centre, radius, and start and sweep angles
 * in degrees), builds the outer rectangle and an inner one of a third of the radius, then inflates
 * the item. onDraw paints the wedge into an offscreen layer and cuts an inner hole, leaving a ring
 * segment. onLayout places the item along the wedge's bisecting angle. updatePosition lets a
 * parent move or rotate the slice while the radius stays fixed.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

/**
 * 菜单按钮布局:格局参数绘制
 */
public class MenuItemView extends FrameLayout {
    public static final String TAG = "MenuItem";

    /**
     * Tag given to the red-dot ImageView, a fixed key for finding it with findViewWithTag,
     * separate from the function-name tag set on this view itself.
     */
    public static final String RED_POINT = "RED_POINT";

    /**
     * Paint alpha uses Android's 0–255 scale, so 178/255 is about 0.70, 10/255 about 0.04 and
     * 26/255 about 0.10.
     */
    public static final int CONTENT_ALPHA = 178; // 70%
    public static final int STROKE_ALPHA = 10; // 4%
    public static final int OUTSIDE_CIRCLE_ALPHA = 26; // 10%

    private MenuFunctionInfo mMenuFunctionInfo;
    private Paint mPaint;
    /**
     * mOval bounds the full-radius circle and mInsideOval a concentric circle of radius/3; both
     * depend on the centre fields and must be rebuilt whenever the centre changes.
     */
    private RectF mOval;
    private RectF mInsideOval;

    // 菜单坐标
    private float mRadius = 0;
    private float mCenterX;
    private float mCenterY;
    private float mStartAngle = 0;
    private float mSweepAngle = 0;

    public MenuItemView(Context context, float radius, float centerX, float centerY, float startAngle, float sweepAngle, MenuFunctionInfo menuFunctionInfo) {
        super(context);
        setPadding(0, 0, 0, 0);
        // ViewGroups skip onDraw by default, so without this line the wedge would never be
        // painted.
        setWillNotDraw(false);
        this.mRadius = radius;
        this.mCenterX = centerX;
        this.mCenterY = centerY;
        this.mStartAngle = startAngle;
        this.mSweepAngle = sweepAngle;
        this.mMenuFunctionInfo = menuFunctionInfo;
        // init must run after the geometry fields are assigned, because it builds both rectangles
        // from them.
        init(context);
        initView(menuFunctionInfo);
    }

    public void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true); //抗锯齿
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Example: centre (200,200), radius 150 gives mOval (50,50,350,350); the inner radius is
        // 50, giving (150,150,250,250).
        mOval = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
        mInsideOval = new RectF(mCenterX - mRadius / 3, mCenterY - mRadius / 3, mCenterX + mRadius / 3, mCenterY + mRadius / 3);
    }

    private void initView(MenuFunctionInfo menuFunctionInfo) {
        if (menuFunctionInfo != null) {
            // The item layout is inflated without a parent and attached later through addView.
            ViewGroup item = (ViewGroup) View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "a1_floatview_circle_menu_item"), null);
            ImageView ivRedPoint = (ImageView) item.findViewById(ResourceUtils.getResourceId(getContext(), "iv_red_point"));
            ivRedPoint.setTag(RED_POINT);
            ImageView ivIcon = (ImageView) item.findViewById(ResourceUtils.getResourceId(getContext(), "iv_icon"));
            TextView tvName = (TextView) item.findViewById(ResourceUtils.getResourceId(getContext(), "tv_name"));
            setMenuIconRes(ivIcon, menuFunctionInfo.getFUNCTION_ICON());
            tvName.setText(menuFunctionInfo.getFUNCTION_NAME());
            // 红点处理
            String hasRedPoint = menuFunctionInfo.getHAS_RED_POINT();
            // Only the exact string "1" shows the dot; null or any other value hides it. INVISIBLE
            // keeps the dot's space, so the item layout does not shift.
            if ("1".equals(hasRedPoint)) {
                ivRedPoint.setVisibility(View.VISIBLE);
            } else {
                ivRedPoint.setVisibility(View.INVISIBLE);
            }
            setTag(menuFunctionInfo.getFUNCTION_NAME());
            addView(item);
        }
    }

    /**
     * 设置菜单图标
     */
    private void setMenuIconRes(ImageView ivIcon, String imgUrl) {
        if (ivIcon != null) {
            // The same default drawable serves as Glide's placeholder, error and fallback image,
            // and is set directly when the URL is empty.
            int resId = ResourceUtils.getDrawableId(getContext(), "a1_sdk_floatview_user");
            if (StringVerifyUtil.isNotEmpty(imgUrl)) {
                // Glide loads asynchronously into ivIcon, so the default image stays visible until
                // the remote icon arrives.
                Glide.with(getContext())
                        .load(imgUrl)
                        .placeholder(resId)
                        .error(resId)
                        .fallback(resId)
                        .crossFade()
                        .centerCrop()
                        .fitCenter()
                        .into(ivIcon);
            } else {
                ivIcon.setImageResource(resId);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as-is whatever the spec mode, so the view fills the space
        // offered; children are measured with the same specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取viewgroup的宽高值
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(specSizeWidth, specSizeHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 半径比0大的才会绘制
        if (mRadius > 0) {
            // Drawing into an offscreen layer makes the later CLEAR step erase only this wedge's
            // own pixels, not what lies beneath the view; restoreToCount then composites the layer
            // back.
            int checkpoint = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

            drawArc(canvas);

            canvas.restoreToCount(checkpoint);
        }
    }
    /**
     * 绘制菜单布局
     */
    private void drawArc(Canvas canvas) {
        canvas.save();
        // 1、绘制扇形外层描边
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(STROKE_ALPHA);
        mPaint.setStrokeWidth(3f);
        mPaint.setStyle(Paint.Style.STROKE);
        // useCenter=true draws the sector as a pie wedge with edges to the centre, not just the
        // arc.
        canvas.drawArc(mOval, mStartAngle, mSweepAngle, true, mPaint);
        // 2、绘制菜单内容布局
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(CONTENT_ALPHA);
        mPaint.setStyle(Paint.Style.FILL);
        // The translucent black fill is drawn over the same wedge as the faint stroke.
        canvas.drawArc(mOval, mStartAngle, mSweepAngle, true, mPaint);
        // 3、绘制扇形内层透明圆规,描白
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setStrokeWidth(3f);
        mPaint.setAlpha(STROKE_ALPHA);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawArc(mInsideOval, mStartAngle, mSweepAngle, true, mPaint);
        // mPaint is shared by every step and every frame, so the xfermode must be reset or the
        // outer circle and the next onDraw would also erase.
        mPaint.setXfermode(null);
        // 4、绘制扇形最外层的白色线
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(OUTSIDE_CIRCLE_ALPHA);
        mPaint.setStrokeWidth(5f);
        mPaint.setStyle(Paint.Style.STROKE);
        // Each slice draws a full circle, not just its own arc, pulled 2px inside the outer
        // radius.
        canvas.drawCircle(mCenterX, mCenterY, mRadius - 2f, mPaint);
        canvas.restore();
    }

    /**
     * 当前布局大小放置需要重新处理
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is positioned, and only once the radius is positive; super.onLayout
        // is not called, so FrameLayout's gravity placement is skipped.
        int childCount = getChildCount();
        if (childCount > 0 && mRadius > 0) {
            // 获取子布局进行布局处理
            View childView = getChildAt(0);
            // 获取宽高
            int clWidth = childView.getMeasuredWidth();
            int clHeight = childView.getMeasuredHeight();
            // 计算中点角度处理布局
            float angle = mSweepAngle / 2 + mStartAngle;
            // The item is centred at 2.15/3 of the radius (about 0.72R), between the hole edge at
            // R/3 and the rim. Example: start 0, sweep 90, radius 150, centre (200,200) gives
            // angle 45° and a distance of 107.5, so x ≈ y ≈ 276. With y pointing down, angles run
            // clockwise from 3 o'clock, matching drawArc.
            double x = mCenterX + (mRadius / 3) * 2.15 * Math.cos(angle * Math.PI / 180);
            double y = mCenterY + (mRadius / 3) * 2.15 * Math.sin(angle * Math.PI / 180);
            // 放置布局子元素
            childView.layout((int) x - clWidth / 2, (int) y - clHeight / 2, (int) x + clWidth / 2, (int) y + clHeight / 2);
        }
    }

    /**
     * 获取起始角度
     */
    public float getStartAngle() {
        return mStartAngle;
    }

    /**
     * 获取扫过角度
     */
    public float getSweepAngle() {
        return mSweepAngle;
    }

    /**
     * 获取菜单功能信息
     */
    public MenuFunctionInfo getMenuFunctionInfo() {
        return mMenuFunctionInfo;
    }
    /**
     * 更新菜单位置,重新计算
     */
    public void updatePosition(float centerX, float centerY, float startAngle, float sweepAngle) {
        LogHelper.i(TAG, "updatePosition startAngle=" + startAngle + " sweepAngle=" + sweepAngle);
        this.mCenterX = centerX;
        this.mCenterY = centerY;
        this.mStartAngle = startAngle;
        this.mSweepAngle = sweepAngle;
        // Both rectangles are rebuilt because onDraw reads them and does not recompute them;
        // requestLayout then makes onLayout re-place the item at the new mid-angle.
        mOval = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
        mInsideOval = new RectF(mCenterX - mRadius / 3, mCenterY - mRadius / 3, mCenterX + mRadius / 3, mCenterY + mRadius / 3);
        requestLayout();
    }
}
