/*
 * Shows a payment-method picker and reports the player's choice through the OnPurchaseAction
 * passed in. The close icon maps to onCancel, one row maps to onGooglePlayPayment and the other
 * row maps to onThridPayment. The constructor inflates and wires the layout first. It then turns
 * off back-key and outside-touch cancelling, so the dialog closes only through one of those three
 * taps.
 */
package com.lanrato.riversdk.gm99.purchase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAction;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 支付方式选择弹窗，点击空白区域或返回键不会关闭
 */
public class GM99ThirdPaymentDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    private OnPurchaseAction mPurchaseAction;

    private View layoutGp;
    private View layoutPlat;
    private ImageView ivClose;

    public GM99ThirdPaymentDialog(Context context, OnPurchaseAction action) {
        super(context);
        // Must be set before initView runs, because initView inflates the layout and resolves
        // resource ids through this context.
        mContext = context;
        mPurchaseAction = action;
        initView();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses first and then notifies the action. A null action just closes the
        // dialog.
        if (v.equals(ivClose)) {
            dismiss();
            if (mPurchaseAction != null) {
                mPurchaseAction.onCancel();
            }
        } else if (v.equals(layoutGp)) {
            dismiss();
            if (mPurchaseAction != null) {
                mPurchaseAction.onGooglePlayPayment();
            }
        } else if (v.equals(layoutPlat)) {
            dismiss();
            if (mPurchaseAction != null) {
                mPurchaseAction.onThridPayment();
            }
        }
    }

    private void initView() {
        // The layout and view ids are looked up by name at run time, so the inflated layout must
        // contain all three named views for the listener calls below to work.
        View rootView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "a1_sdk_dialog_payment"), null);
        setContentView(rootView);
        ivClose = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(mContext, "ivClose"));

        layoutGp = rootView.findViewById(ResourceUtils.getResourceId(mContext, "layout_google_play"));
        layoutPlat = rootView.findViewById(ResourceUtils.getResourceId(mContext, "layout_third_payment"));

        ivClose.setOnClickListener(this);
        layoutGp.setOnClickListener(this);
        layoutPlat.setOnClickListener(this);
    }

}
