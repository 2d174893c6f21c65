/*
 * Inflates a layout looked up by name, writes the formatted welcome string with the account into
 * the named TextView, and shows it as a short toast at the top centre of the screen.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * The "welcome back" toast after a login: the layout named by layoutName, with the account in its
 * TextView named by textViewName.
 */
public class WelcomeToast {
    public static final String TAG = "WelcomeToast";
    private final Activity mActivity;
    private final String mLayoutName;
    private final String mTextViewName;

    public WelcomeToast(Activity activity, String layoutName, String textViewName) {
        mActivity = activity;
        mLayoutName = layoutName;
        mTextViewName = textViewName;
    }

    public void show(String account) {
        // With a null root, the layout's own root layout attributes are not applied to a parent.
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, mLayoutName), null);
        // textViewName must name a TextView inside that layout, otherwise the cast fails or
        // setText runs on null.
        TextView tvAccount = (TextView) view.findViewById(ResourceUtils.getResourceId(mActivity, mTextViewName));
        // A null account is passed as "", so the format argument never prints the text null.
        tvAccount.setText(mActivity.getString(ResourceUtils.getStringId(mActivity, "a1_sdk_welcome_back"),
                account == null ? "" : account));
        Toast toast = new Toast(mActivity.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Zero x and y offsets put the toast flush at the top, centred horizontally.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
