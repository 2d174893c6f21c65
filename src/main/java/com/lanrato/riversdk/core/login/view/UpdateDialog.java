/*
 * Builds a confirm / cancel dialog: each Builder setter fills one field of a DialogParams and
 * returns the Builder for chaining, and build passes that object with the activity to the
 * NoticePermissionDialog superclass.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;

/**
 * A confirm / cancel question, built with its Builder.
 */
public class UpdateDialog extends NoticePermissionDialog {

    /**
     * Protected, so code outside this package and subclasses makes the dialog through
     * Builder.build.
     */
    protected UpdateDialog(Activity activity, DialogParams params) {
        super(activity, params);
    }

    public static class Builder {
        /**
         * One DialogParams per Builder; every build call hands this same object, not a copy made
         * here.
         */
        private final DialogParams params = new DialogParams();

        public Builder setCancelText(String cancelText) {
            params.cancelText = cancelText;
            return this;
        }

        public Builder setComfirmText(String comfirmText) {
            params.comfirmText = comfirmText;
            return this;
        }

        public Builder setContent(String content) {
            params.content = content;
            return this;
        }

        public Builder setOnBtnClickListener(OnBtnClickListener listener) {
            params.onBtnClickListener = listener;
            return this;
        }

        /**
         * Unset texts or listener stay at whatever DialogParams starts them as.
         */
        public UpdateDialog build(Activity activity) {
            return new UpdateDialog(activity, params);
        }
    }
}
