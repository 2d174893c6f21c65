package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The SDK's dialogs: no title bar, content from the subclass's layout.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
