/*
 * Builds a floating logo through its Builder, which fills one FloatLogoParams. The constructor
 * reads dp sizes and drawable resource names from those params. It builds a square outer frame
 * holding an inner frame with the logo image and a small red-point badge in its top corner.
 * setState swaps the logo between its normal image and the side-specific images, and refresh(side)
 * moves the inner frame and the badge to the chosen edge. show, hide and setRedPointState change
 * visibility only. The normal image comes from a URL through Glide when one is set, otherwise from
 * a named drawable.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.floatview.model.FloatLogoParams;

/**
 * 悬浮菜单
 */

public class FloatLogo extends FrameLayout {

    /**
     * Values for setState. Any value other than HIDE_LEFT or HIDE_RIGHT, NORMAL included, restores
     * the normal logo.
     */
    public static final class State {
        public static final int NORMAL = 1;
        public static final int HIDE_LEFT = 2;
        public static final int HIDE_RIGHT = 3;
    }

    /**
     * Side values for refresh. Any other value leaves both layout params unchanged but still
     * reassigns them.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    private Context mContext;
    private FrameLayout mRootView;
    private ImageView mSuspendIv;
    private ImageView mRedPointIv;
    /**
     * Read again on every setNormalLogoRes, setState and refresh call, not only during
     * construction.
     */
    private FloatLogoParams mFloatLogoParams;

    /**
     * Private, so instances are made only through Builder.build.
     */
    private FloatLogo(Context context, FloatLogoParams floatLogoParams) {
        super(context);
        mContext = context;
        mFloatLogoParams = floatLogoParams;
        initView();
    }

    private void initView() {
        // 根布局
        FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getLogoParams()),
                DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getLogoParams()));
        // The outer frame is square, and the single logo dp value sets both its width and its
        // height.
        this.setLayoutParams(frameLp);

        mRootView = new FrameLayout(mContext);
        FrameLayout.LayoutParams rootCircleLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(rootCircleLp);
        // The inner frame wraps its content, so refresh can change its gravity and move the logo
        // and badge to the left or right edge of the square.
        addView(mRootView);

        // logo图片
        mSuspendIv = new ImageView(mContext);
        FrameLayout.LayoutParams logoLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        logoLp.gravity = Gravity.LEFT;
        mSuspendIv.setLayoutParams(logoLp);
        // Must run after mSuspendIv is created, because setNormalLogoRes does nothing while that
        // field is null.
        setNormalLogoRes();
        mSuspendIv.setVisibility(VISIBLE);
        mRootView.addView(mSuspendIv);

        // 小红点图片
        mRedPointIv = new ImageView(mContext);
        FrameLayout.LayoutParams logoRedPointLp = new FrameLayout.LayoutParams(DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointParams()),
                DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointParams()));
        // The badge starts in the top-right corner with top and right margins, which is the same
        // layout refresh(LEFT) produces.
        logoRedPointLp.gravity = Gravity.RIGHT | Gravity.TOP;
        logoRedPointLp.setMargins(0, DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointMargin()),
                DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointMargin()), 0);
        mRedPointIv.setLayoutParams(logoRedPointLp);
        // If the badge resource name is not set, ResourceUtils decides which drawable id is used.
        mRedPointIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getRedPointPicResName()));
        mRedPointIv.setVisibility(VISIBLE);
        mRootView.addView(mRedPointIv);
    }

    /**
     * A null bitmap is ignored. The bitmap lasts only until the next setState or setNormalLogoRes
     * call replaces it.
     */
    public FloatLogo setBitmap(Bitmap bitmap) {
        if (bitmap != null && mSuspendIv != null) {
            mSuspendIv.setImageBitmap(bitmap);
        }
        return this;
    }

    public void setNormalLogoRes() {
        if (mSuspendIv != null) {
            // With a URL, the named drawable is shown while loading, on a load error, and when
            // Glide is given a null model. The loaded image is requested at a fixed 50 dp square,
            // regardless of the logo size in the params.
            if (StringVerifyUtil.isNotEmpty(mFloatLogoParams.getLogoImgUrl())) {
                int defaultPicId = ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName());
                Glide.with(mContext)
                        .load(mFloatLogoParams.getLogoImgUrl())
                        .placeholder(defaultPicId)
                        .error(defaultPicId)
                        .fallback(defaultPicId)
                        .centerCrop()
                        .fitCenter()
                        .override(DisPlayUtil.dpToPx(mContext, 50), DisPlayUtil.dpToPx(mContext, 50))
                        .into(mSuspendIv);

            } else {
                // Without a URL, the drawable is looked up by its resource name each time this
                // runs.
                mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName()));
            }
        }
    }

    /**
     * Both frames are changed together. Only the view's visibility changes; its window stays
     * attached.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (mRootView != null) {
            mRootView.setVisibility(VISIBLE);
        }
    }

    public void hide() {
        // GONE, not INVISIBLE, so the logo takes no layout space while hidden.
        setVisibility(GONE);
        if (mRootView != null) {
            mRootView.setVisibility(GONE);
        }
    }

    public void setRedPointState(boolean enable) {
        if (mRedPointIv != null) {
            if (enable) {
                mRedPointIv.setVisibility(VISIBLE);
            } else {
                mRedPointIv.setVisibility(GONE);
            }
        }
    }

    /**
     * Putting default first does not change which case matches. For example,
     * setState(State.HIDE_RIGHT) shows the hide-right drawable, while setState(State.NORMAL) falls
     * to default and may start a new Glide load.
     */
    public void setState(int state) {
        if (mSuspendIv == null) return;
        switch (state) {
            default:
                setNormalLogoRes();
                break;
            case State.HIDE_LEFT:
                mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideLeftLogoResName()));
                break;
            case State.HIDE_RIGHT:
                mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideRightLogoResName()));
                break;
        }
    }

    public FloatLogoParams getParams() {
        return mFloatLogoParams;
    }

    /**
     * There are no null checks, so this relies on initView having built both views. For RIGHT with
     * a margin of m, the inner frame moves right and the badge goes top-left with margins (m, m,
     * 0, 0). LEFT mirrors this with margins (0, m, m, 0).
     */
    public void refresh(int side) {
        FrameLayout.LayoutParams rootLp = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        FrameLayout.LayoutParams logoRedPointLp = (FrameLayout.LayoutParams) mRedPointIv.getLayoutParams();
        int margin = DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointMargin());
        if (side == RIGHT) {
            rootLp.gravity = Gravity.RIGHT;
            logoRedPointLp.gravity = Gravity.LEFT | Gravity.TOP;
            logoRedPointLp.setMargins(margin, margin, 0, 0);
        } else if (side == LEFT) {
            rootLp.gravity = Gravity.LEFT;
            logoRedPointLp.gravity = Gravity.RIGHT | Gravity.TOP;
            logoRedPointLp.setMargins(0, margin, margin, 0);
        }
        // Reassigning the params makes each view request a new layout; changing the fields alone
        // would not be applied until some other layout pass.
        mRootView.setLayoutParams(rootLp);
        mRedPointIv.setLayoutParams(logoRedPointLp);
    }

    /**
     * The setters only store values; nothing is checked until build. Calling build twice gives two
     * logos that share one params object, so a later setter call affects both.
     */
    public static final class Builder {

        /**
         * Each Builder has its own params object, and the FloatLogo it builds keeps a reference to
         * it.
         */
        private FloatLogoParams floatLogoParams = new FloatLogoParams();

        public Builder setLogoResName(String resName) {
            floatLogoParams.setLogoResName(resName);
            return this;
        }

        public Builder setLogoImgUrl(String logoUrl) {
            floatLogoParams.setLogoImgUrl(logoUrl);
            return this;
        }

        public Builder setLogoParams(int dpValue) {
            floatLogoParams.setLogoParams(dpValue);
            return this;
        }

        public Builder setRedPointPicResName(String resName) {
            floatLogoParams.setRedPointPicResName(resName);
            return this;
        }

        public Builder setRedPointParams(int dpValue) {
            floatLogoParams.setRedPointParams(dpValue);
            return this;
        }

        public Builder setRedPointMargin(int dpValue) {
            floatLogoParams.setRedPointMargin(dpValue);
            return this;
        }

        public Builder setHideLeftLogoResName(String hideLeftresName) {
            floatLogoParams.setHideLeftLogoResName(hideLeftresName);
            return this;
        }

        public Builder setHideRightLogoResName(String hideRightResName) {
            floatLogoParams.setHideRightLogoResName(hideRightResName);
            return this;
        }

        /**
         * Only the fields set on this Builder differ from a new FloatLogoParams.
         */
        public FloatLogo build(Context context) {
            return new FloatLogo(context, floatLogoParams);
        }

    }

}
