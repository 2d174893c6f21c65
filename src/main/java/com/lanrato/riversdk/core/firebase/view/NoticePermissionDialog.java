package com.lanrato.riversdk.core.firebase.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

/**
 * A notice with a title, a text, a confirm button and an optional cancel button. The listener is
 * read from the params when a button is pressed, so it may be set after the dialog is built.
 */
public class NoticePermissionDialog extends ResupplyDialog {

    public static class DialogParams {
        public String title;
        public String content;
        public String comfirmText;
        public String cancelText;
        public OnBtnClickListener onBtnClickListener;
    }

    public NoticePermissionDialog(Context context, final DialogParams params) {
        super((Activity) context);
        TextView tvTitle = findViewById(ResourceUtils.getResourceId(context, "tv_title"));
        if (StringVerifyUtil.isNotEmpty(params.title)) {
            tvTitle.setText(params.title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        setContent(params.content);
        setClickListener(params.comfirmText, params.cancelText, new OnBtnClickListener() {
            @Override
            public void onConfirm() {
                if (params.onBtnClickListener != null) {
                    params.onBtnClickListener.onConfirm();
                }
            }

            @Override
            public void onCancel() {
                if (params.onBtnClickListener != null) {
                    params.onBtnClickListener.onCancel();
                }
            }
        });
    }
}
