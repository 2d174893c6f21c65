package com.lanrato.riversdk.core.floatview.view;

import android.app.Activity;

import com.lanrato.riversdk.core.login.view.UpdateDialog;

/**
 * The float view's request for the overlay permission: the same confirm / cancel question, built
 * with the inherited Builder.
 */
public class ApplyPermissionDialog extends UpdateDialog {

    private ApplyPermissionDialog(Activity activity, DialogParams params) {
        super(activity, params);
    }
}
