/*
 * Builds the register dialog from a layout and keeps the register button enabled only while all
 * three fields hold text. On register it checks that the passwords match, stores the remember
 * choice, then sends the request through the presenter with itself as the ResultCallback. The
 * server's answer arrives in onSuccess, onFailure or onError. The close icon and the back key both
 * go through close, which hands the choice back to the IAction. show(boolean) should be used
 * instead of show() so the choice starts from the login screen's value.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.IAction;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;
import com.lanrato.riversdk.gm99.login.presenter.GM99LoginPresenterImpl;

import java.util.Map;

/**
 * Register dialog of the login screen. A register the server accepts logs the user in: the game's
 * LOGIN callback gets the result and the action gets onFinished(1, null). Closing without
 * registering hands the remember choice back with onFinished(0, {"isRecord"}). A refusal is toasted
 * and the dialog stays.
 */
public class GM99RegisterDialog extends BaseDialog implements View.OnClickListener, TextWatcher,
        ResultCallback<Map<String, String>> {
    public static final String TAG = "GM99RegisterDialog";
    private final Activity mActivity;
    private final GM99LoginPresenterImpl mPresenter;
    private final IAction mAction;
    private EditText etAccount, etPassword, etConfirmPwd;
    private ImageView ivRecord, ivClose;
    private TextView tvRecordInfo;
    private Button btnRegister;
    /**
     * true until show(boolean) copies in the login screen's choice.
     */
    private boolean isRecord = true;

    public GM99RegisterDialog(Activity activity, GM99LoginPresenterImpl presenter, IAction action) {
        super(activity);
        mActivity = activity;
        mPresenter = presenter;
        mAction = action;
        initView();
    }

    private void initView() {
        // A touch outside cannot dismiss the dialog, so it leaves only through close or a
        // successful register, and both report to the action.
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "a1_sdk_dialog_register"), null);
        setContentView(view);
        etAccount = (EditText) view.findViewById(ResourceUtils.getResourceId(mActivity, "etRegAccount"));
        etPassword = (EditText) view.findViewById(ResourceUtils.getResourceId(mActivity, "etRegPassword"));
        etConfirmPwd = (EditText) view.findViewById(ResourceUtils.getResourceId(mActivity, "etRegConfirmPwd"));
        ivRecord = (ImageView) view.findViewById(ResourceUtils.getResourceId(mActivity, "ivRegRecord"));
        tvRecordInfo = (TextView) view.findViewById(ResourceUtils.getResourceId(mActivity, "tvRegRecordInfo"));
        ivClose = (ImageView) view.findViewById(ResourceUtils.getResourceId(mActivity, "ivRegClose"));
        btnRegister = (Button) view.findViewById(ResourceUtils.getResourceId(mActivity, "btnRegister"));
        etAccount.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etConfirmPwd.addTextChangedListener(this);
        ivRecord.setOnClickListener(this);
        tvRecordInfo.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // Runs once here so the button starts disabled while the fields are empty.
        updateRegisterBtnState();
    }

    /**
     * @param isRecord the login screen's remember-password choice, shown and changeable here
     */
    public void show(boolean isRecord) {
        this.isRecord = isRecord;
        // The selected state is what draws the remember box as checked.
        ivRecord.setSelected(isRecord);
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnRegister)) {
            // Both passwords are trimmed before they are compared, so "abc " and "abc" match, and
            // "abc" is what gets sent.
            String account = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // On a mismatch the choice is not stored and no request goes out.
            if (!password.equals(etConfirmPwd.getText().toString().trim())) {
                ToastUtil.toastByResName(mActivity, "a1_sdk_register_pwd_not_match");
                return;
            }
            LogHelper.i(TAG, "register account = " + account);
            // The saved account list keeps the password only while remembering is on.
            GM99LoginDao.getInstance().setIsRecord(mActivity.getApplicationContext(), isRecord);
            mPresenter.register(mActivity, account, password, this);
        } else if (v.equals(ivRecord) || v.equals(tvRecordInfo)) {
            // A toggle changes only this dialog's copy until register stores it or close hands it
            // back.
            isRecord = !isRecord;
            ivRecord.setSelected(isRecord);
        } else if (v.equals(ivClose)) {
            close();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * The dialog is dismissed first, then code 0 tells the action that nothing was registered. The
     * bundle carries the possibly changed remember choice back to the login screen.
     */
    private void close() {
        dismiss();
        Bundle data = new Bundle();
        data.putBoolean("isRecord", isRecord);
        mAction.onFinished(0, data);
    }

    @Override
    public void onSuccess(int code, Map<String, String> result) {
        // The result goes unchanged to the game's LOGIN callback when one is set. Without one it
        // is dropped, but the dialog still closes.
        SDKCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        if (callback != null) {
            callback.onResult(code, result);
        }
        GM99LoginManagerImpl.showWelcomeToast(mActivity);
        dismiss();
        // Code 1 with no data tells the action the user is now logged in.
        mAction.onFinished(1, null);
    }

    @Override
    public void onFailure(int code, String msg) {
        // Failures and errors are only toasted; the dialog stays open with the fields as typed so
        // the user can retry.
        ToastUtil.toastByData(mActivity, msg);
    }

    @Override
    public void onError(int code, String msg) {
        ToastUtil.toastByData(mActivity, msg);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit to any of the three fields re-checks the button.
        updateRegisterBtnState();
    }

    /**
     * The register button works only when all three fields are filled.
     */
    private void updateRegisterBtnState() {
        boolean canRegister = StringVerifyUtil.isNotEmpty(etAccount.getText().toString().trim())
                && StringVerifyUtil.isNotEmpty(etPassword.getText().toString().trim())
                && StringVerifyUtil.isNotEmpty(etConfirmPwd.getText().toString().trim());
        btnRegister.setEnabled(canRegister);
        // A disabled button is dimmed to 30% opacity.
        btnRegister.setAlpha(canRegister ? 1.0f : 0.3f);
    }
}
