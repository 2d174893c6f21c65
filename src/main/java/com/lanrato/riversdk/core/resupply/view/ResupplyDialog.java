/*
 * Shows a resupply prompt whose layout and view ids are looked up by name through ResourceUtils.
 * The constructor inflates the layout and wires both buttons to this class. Builder-style setters
 * return this, so callers can chain content and button text. setClickListener decides which
 * buttons and dividers show, and every click dismisses the dialog before forwarding to the
 * OnBtnClickListener. A back press forwards onCancel as well.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.view.BaseDialog;

public class ResupplyDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "ResupplyDialog";
    /**
     * Kept so the resource-id overloads can resolve strings.
     */
    private Activity mActivity;
    private OnBtnClickListener mListener;
    private FrameLayout mFlContent;
    private TextView mTvContent;
    private TextView mTvConfirm;
    private TextView mTvCancel;
    private LinearLayout mLlBtn;
    private View vertical_split;
    private View horizontal_split;

    public ResupplyDialog(Activity context) {
        super(context);
        mActivity = context;
        initView(context);
    }

    /**
     * Touching outside is off by default; setCanceled can change it. The layout is inflated with
     * no parent and becomes the whole dialog content.
     */
    private void initView(Activity activity) {
        LogHelper.e(TAG, "initView");
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_resupply_dialog"), null);
        setContentView(view);
        mFlContent = view.findViewById(ResourceUtils.getResourceId(activity, "fl_content"));
        mTvContent = view.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        mTvConfirm = view.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm"));
        mTvCancel = view.findViewById(ResourceUtils.getResourceId(activity, "tv_cancel"));
        mLlBtn = view.findViewById(ResourceUtils.getResourceId(activity, "ll_btn"));
        vertical_split = view.findViewById(ResourceUtils.getResourceId(activity, "vertical_split"));
        horizontal_split = view.findViewById(ResourceUtils.getResourceId(activity, "horizontal_split"));
        // Both buttons share one listener, and onClick tells them apart by view identity.
        mTvConfirm.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    /**
     * @param flag 提示框是否可以点击空白处取消，true 允许，false 不允许
     * @Description 设置点击空白处是否可以隐藏，默认false
     */

    public ResupplyDialog setCanceled(boolean flag) {
        // Controls both outside touches and the back key, since setCancelable governs the latter.
        LogHelper.e(TAG, "setCanceled flag=" + flag);
        setCanceledOnTouchOutside(flag);
        setCancelable(flag);
        return this;
    }

    /**
     * 设置内容
     *
     * @param content
     */
    public ResupplyDialog setContent(String content) {
        LogHelper.e(TAG, "setContent content=" + content);
        // Null or empty text leaves the dialog exactly as it was, including any earlier content.
        if (StringVerifyUtil.isEmpty(content)) {
            return this;
        }
        if (mFlContent != null) {
            mFlContent.setVisibility(View.VISIBLE);
        }
        if (mTvContent != null) {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(content);
        }
        return this;
    }

    /**
     * 设置内容
     *
     * @param resId
     */
    public ResupplyDialog setContent(int resId) {
        LogHelper.d(TAG, "setContent resId = " + resId);
        String content = null;
        try {
            // If the id cannot be resolved, content stays null and setContent(String) returns
            // without changes.
            content = mActivity.getString(resId);
        } catch (Exception e) {
            LogHelper.w(TAG, "setContent error = " + e.getMessage());
        }
        return setContent(content);
    }

    /**
     * 设置自定义内容
     *
     * @param view
     */
    public ResupplyDialog setContent(View view) {
        if (view == null) {
            return this;
        }
        // Text is hidden in favour of the custom view. Calling again appends another view rather
        // than replacing the first.
        if (mTvContent != null && mFlContent != null) {
            mFlContent.setVisibility(View.VISIBLE);
            mTvContent.setVisibility(View.GONE);
            mFlContent.addView(view);
        }
        return this;
    }

    /**
     * 设置点击事件
     *
     * @param confirmText 确定文本
     * @param cancelText  取消文本，如果为空则不显示按钮
     * @param listener    确定或取消点击事件回调
     */
    public ResupplyDialog setClickListener(String confirmText, String cancelText, OnBtnClickListener listener) {
        // Each call replaces the previous listener and resets both buttons' visibility.
        mListener = listener;
        boolean isConfirmBtnVisi = false;
        boolean isCancelBtnVisi = false;
        // A missing or empty label hides that button entirely.
        if (StringVerifyUtil.isNotEmpty(confirmText)) {
            mTvConfirm.setVisibility(View.VISIBLE);
            isConfirmBtnVisi = true;
            mTvConfirm.setText(confirmText);
        } else {
            mTvConfirm.setVisibility(View.GONE);
        }
        if (StringVerifyUtil.isNotEmpty(cancelText)) {
            mTvCancel.setVisibility(View.VISIBLE);
            isCancelBtnVisi = true;
            mTvCancel.setText(cancelText);
        } else {
            mTvCancel.setVisibility(View.GONE);
        }
        // Runs after both buttons are set, so the dividers match the final state.
        changeSplitStatus(isConfirmBtnVisi, isCancelBtnVisi);
        return this;
    }

    /**
     * 设置点击事件
     *
     * @param confirmTextId 确定文本资源id
     * @param cancelTextId  取消文本资源id，如果传值为-1，则不显示按钮
     * @param listener      确定或取消点击事件回调
     */
    public ResupplyDialog setClickListener(int confirmTextId, int cancelTextId, OnBtnClickListener listener) {
        LogHelper.d(TAG, "setClickListener confirmTextResId = " + confirmTextId);
        LogHelper.d(TAG, "setClickListener cancelTextResId = " + cancelTextId);
        String confirmText = null;
        try {
            // -1 skips the lookup for either button, not only cancel. Example: (okId, -1) shows
            // confirm alone, with no vertical divider.
            if (confirmTextId != -1) {
                confirmText = mActivity.getString(confirmTextId);
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "setClickListener confirmTextResId error = " + e.getMessage());
        }

        String cancelText = null;
        try {
            if (cancelTextId != -1) {
                cancelText = mActivity.getString(cancelTextId);
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "setClickListener cancelTextResId error = " + e.getMessage());
        }

        return setClickListener(confirmText, cancelText, listener);
    }

    /**
     * The button row and horizontal divider show if at least one button is visible. The vertical
     * divider shows only when both are. If either divider is missing, nothing changes, including
     * the button row.
     */
    private void changeSplitStatus(boolean isConfirmBtnVisi, boolean isCancelBtnVisi) {
        if (horizontal_split == null || vertical_split == null) {
            return;
        }
        if (isConfirmBtnVisi || isCancelBtnVisi) {
            horizontal_split.setVisibility(View.VISIBLE);
            mLlBtn.setVisibility(View.VISIBLE);
        } else {
            horizontal_split.setVisibility(View.GONE);
            mLlBtn.setVisibility(View.GONE);
        }
        if (isConfirmBtnVisi && isCancelBtnVisi) {
            vertical_split.setVisibility(View.VISIBLE);
        } else {
            vertical_split.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mTvConfirm)) {
            // The dialog is dismissed before the listener runs, so the listener may show another
            // dialog or act on a closed one.
            dismiss();
            if (mListener != null) {
                mListener.onConfirm();
            }
        } else if (v.equals(mTvCancel)) {
            dismiss();
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super decides whether the dialog closes; the listener's onCancel is called only when
        // it did.
        super.onBackPressed();
        if (mListener != null && !isShowing()) {
            mListener.onCancel();
        }
    }
}
