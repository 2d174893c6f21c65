/*
 * Runs a login screen for the SDK: the constructors call init, which inflates the layout, wires
 * every control to this view, restores a remembered account, loads saved accounts and may show a
 * privacy dialog. Login attempts go to GM99LoginPresenterImpl with this view as the
 * ResultCallback, so results return to onSuccess, onFailure or onError. GM99LoginDao holds the
 * shared saved state: the remember flag, last account and password, the saved account list and the
 * privacy agreement. On success the result goes to the SDK's registered login callback, the float
 * view is shown and the presenter closes the screen.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.IAction;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.WelcomeToast;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.login.adapter.AccountListAdapter;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.login.presenter.GM99LoginPresenterImpl;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as click listener, text watcher, account-list item listener and login result callback, so
 * every input and outcome is handled in this one object.
 */
public class GM99LoginView extends IView implements AdapterView.OnItemClickListener, ResultCallback<Map<String,String>> {
    public static final String TAG = "GM99LoginView";
    private GM99LoginPresenterImpl presenter;
    private EditText etAccount, etPassword;
    private ImageView ivClose, ivFB, ivGoogle, ivDirect, ivLogo, ivRecord;
    private ImageView ivAccountList, ivQuestion;
    private Button btnLogin, btnOpenRegister;
    private TextView tvRecordInfo;

    /**
     * The same list object is handed to the popup's adapter, so a row position in the popup
     * indexes straight into this list.
     */
    private ArrayList<UserInfo> mAccountList;

    /**
     * Created lazily on the first showAccountList call and reused afterwards.
     */
    private PopupWindow accountListPopup;
    private boolean isAccountListShowing = false;

    /**
     * Counts logo taps for this view instance only; it resets to 0 on the sixth tap, so 12 taps
     * trigger the upload twice.
     */
    private int clickLogoTime = 0;
    /**
     * Mirrors the DAO's remember flag; the record controls and the register dialog both update it.
     */
    private boolean isRecord = true;
    private GM99LoginDao loginDao;
    /**
     * Comes from the bundle key "IS_CLOSE"; when true the close button is hidden.
     */
    private boolean mIsClose = false;

    private GM99RegisterDialog registerDialog;

    /**
     * 构造方法
     *
     * @param mContext Activity
     */
    public GM99LoginView(Activity mContext) {
        super(mContext);
        // A null bundle leaves mIsClose false, so the close button stays visible.
        init(null);
    }

    public GM99LoginView(Activity mContext, Bundle data) {
        super(mContext, data);
        init(data);
    }

    /**
     * 初始数据
     */
    private void init(Bundle data) {
        // Only a bundle that contains the key changes the flag, and it must be set before initView
        // reads it.
        if (data != null && data.containsKey("IS_CLOSE")) {
            mIsClose = data.getBoolean("IS_CLOSE");
        }
        presenter = new GM99LoginPresenterImpl();
        loginDao = GM99LoginDao.getInstance();
        // initView must run before initLocalData, because initLocalData hides ivAccountList, which
        // initView looks up; the privacy dialog comes last, once the UI exists.
        initView();
        initLocalData();
        //展示隐私协议
        showPrivacyDialog(this.mActivity);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "a1_sdk_activity_login"), this);
        etAccount = (EditText) findViewById(ResourceUtils.getResourceId(mActivity, "etAccount"));
        etPassword = (EditText) findViewById(ResourceUtils.getResourceId(mActivity, "etPassword"));
        // The password input type switches the field to a monospace font, so the default typeface
        // is restored right after it.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setTypeface(Typeface.DEFAULT);

        btnLogin = (Button) findViewById(ResourceUtils.getResourceId(mActivity, "btnLogin"));
        btnOpenRegister = (Button) findViewById(ResourceUtils.getResourceId(mActivity, "btnOpenRegister"));
        ivClose = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivClose"));
        ivAccountList = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivAccountList"));
        ivQuestion = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivQuestion"));
        ivFB = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivFB"));
        ivGoogle = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivGoogle"));
        ivDirect = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivDirect"));
        ivLogo = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "iv_sdk_logo"));
        ivRecord = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivRecord"));
        tvRecordInfo = (TextView) findViewById(ResourceUtils.getResourceId(mActivity, "tvRecordInfo"));
        // One watcher serves both fields, so any edit rechecks both values in afterTextChanged.
        etAccount.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        btnLogin.setOnClickListener(this);
        btnOpenRegister.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivAccountList.setOnClickListener(this);
        ivQuestion.setOnClickListener(this);
        ivFB.setOnClickListener(this);
        ivGoogle.setOnClickListener(this);
        ivDirect.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        tvRecordInfo.setOnClickListener(this);

        if (mIsClose) {
            ivClose.setVisibility(View.INVISIBLE);
        }
        //记住密码
        isRecord = loginDao.isRecord(mActivity.getApplicationContext());
        ivRecord.setSelected(isRecord);
        boolean canLogin = false;
        if (isRecord) {
            String account = loginDao.getLastLoginAccount(mActivity.getApplicationContext());
            String password = loginDao.getLastLoginPwd(mActivity.getApplicationContext());
            if (StringVerifyUtil.isNotEmpty(account) && StringVerifyUtil.isNotEmpty(password)) {
                etAccount.setText(account);
                etPassword.setText(password);
                canLogin = true;
            }
        }
        // When the fields were prefilled, the setText calls already ran afterTextChanged; this
        // call covers the no-prefill case, where no text event fires, leaving the button disabled.
        updateLoginBtnState(canLogin);
    }

    @Override
    public void onCreate(Activity mActivity) {
    }

    @Override
    public void onStart(Activity mActivity) {
    }

    @Override
    public void onResume(Activity mActivity) {
    }

    @Override
    public void onPause(Activity mActivity) {
    }

    @Override
    public void onStop(Activity mActivity) {
    }

    @Override
    public void onRestart(Activity mActivity) {
    }

    @Override
    public void onDestroy(Activity mActivity) {
        // Detaches the watchers that initView registered.
        etAccount.removeTextChangedListener(this);
        etPassword.removeTextChangedListener(this);
    }

    @Override
    public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
        // Passes activity results to the presenter unchanged.
        presenter.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    /**
     * 设置右上角关闭按钮展示状态
     *
     * @param isClose 是否展示
     */
    public void setCloseStatus(boolean isClose) {
        // This is one-way: passing false never makes a hidden close button visible again.
        if (isClose && ivClose != null) {
            ivClose.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 展示账号列表
     */
    private void showAccountList() {
        // The first call builds the popup; later calls toggle it open or closed.
        if (accountListPopup == null) {
            initPopWindow();
        }
        if (!accountListPopup.isShowing()) {
            // Anchors the list under the ivAccount view, 30 pixels lower.
            accountListPopup.showAsDropDown(findViewById(ResourceUtils.getResourceId(mActivity, "ivAccount")), 0, 30);
        } else {
            accountListPopup.dismiss();
        }
        isAccountListShowing = accountListPopup.isShowing();
    }

    private void initPopWindow() {
        // Width is the account field's parent width at the moment of first opening, with height
        // 300 and focusable true; the content view is attached below.
        accountListPopup = new PopupWindow(etAccount, ((View) etAccount.getParent()).getWidth(), 300, true);
        View view = LayoutInflater.from(mActivity).inflate(
                ResourceUtils.getLayoutId(mActivity, "a1_sdk_pop_account_list"), null);
        ListView listView = (ListView) view.findViewById(ResourceUtils.getResourceId(mActivity, "lvAccountList"));
        AccountListAdapter adapter = new AccountListAdapter(
                mActivity, mAccountList, new AccountListAdapter.OnDeleteCallback() {
            @Override
            public void delete(int position) {
                // Removes the saved entry for the username at this position from the DAO.
                loginDao.deleteAccountInfo(mActivity, mAccountList.get(position).getUsername());
            }

            @Override
            public void empty() {
                // When the list empties, the fields, the list button and the last-login values are
                // cleared, so the next screen opens with nothing prefilled.
                etAccount.setText("");
                etPassword.setText("");
                ivAccountList.setVisibility(View.GONE);
                loginDao.setLastLoginAccount(mActivity.getApplicationContext(), "");
                loginDao.setLastLoginPwd(mActivity.getApplicationContext(), "");
                accountListPopup.dismiss();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        accountListPopup.setContentView(view);
        accountListPopup.setTouchable(true);
        // Gives the popup a background, which older Android releases need so that outside touches
        // and the back key dismiss it.
        accountListPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initLocalData() {
        mAccountList = loginDao.getAllAccountInfo(mActivity.getApplicationContext());
        // The dropdown only makes sense with two or more saved accounts; zero, one or a null list
        // hides the button.
        if (mAccountList == null || mAccountList.size() < 2) {
            ivAccountList.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by the identity of the clicked view.
        if (v.equals(btnLogin)) {
            LogHelper.i(TAG, "NORMAL LOGIN");
            // Values are trimmed the same way afterTextChanged trims them, so whitespace-only
            // input never enables this button.
            String account = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            presenter.login(mActivity, UserType.NORMAL_TYPE, account, password, this);
        } else if (v.equals(btnOpenRegister)) {
            LogHelper.i(TAG, "REGISTER");
            showRegisterDialog();
        } else if (v.equals(ivFB)) {
            LogHelper.i(TAG, "FACEBOOK LOGIN");
            // Facebook and anonymous logins send null credentials, leaving the presenter to obtain
            // identity by other means.
            presenter.login(mActivity, UserType.FACEBOOK_TYPE, null, null, this);
        } else if (v.equals(ivGoogle)) {
            LogHelper.i(TAG, "GOOGLE LOGIN");
        } else if (v.equals(ivDirect)) {
            LogHelper.i(TAG, "ANYNOMOUS LOGIN");
            presenter.login(mActivity, UserType.ANYNOMOUS_TYPE, null, null, this);
        } else if (v.equals(ivClose)) {
            LogHelper.i(TAG, "close activity[" + mActivity + "]");
            presenter.close(mActivity);
        } else if (v.equals(ivAccountList)) {
            showAccountList();
        } else if (v.equals(ivQuestion)) {
            LogHelper.i(TAG, "FORGET PASSWORD");
            presenter.showFindPwdDialog(mActivity);
        } else if (v.equals(ivRecord) || v.equals(tvRecordInfo)) {
            LogHelper.i(TAG, "REMEMBER ACCOUNT PASSWORD");
            // Turning remember off clears the stored last account and password right away, but the
            // text already in the fields stays.
            isRecord = !isRecord;
            ivRecord.setSelected(isRecord);
            loginDao.setIsRecord(mActivity.getApplicationContext(), isRecord);
            if (!isRecord) {
                loginDao.setLastLoginAccount(mActivity.getApplicationContext(), "");
                loginDao.setLastLoginPwd(mActivity.getApplicationContext(), "");
            }
        } else if (v.equals(ivLogo)) {
            //点击 logo 6次,调用ab广告开启收集
            LogHelper.i(TAG, "LOGO");
            clickLogoTime++;
            if (clickLogoTime == 6) {
                SDKUtil.uploadADParams(mActivity, "1");
                clickLogoTime = 0;
            }
        }
    }

    /**
     * 登录回调结果
     *
     * @param result 用户数据
     */
    @Override
    public void onSuccess(int code, Map<String,String> result) {
        //弹出欢迎回来
        showWelcomeToast(mActivity);
        // Order matters: the welcome toast first, then the SDK login callback with the unchanged
        // code and map, then the float view, and finally the presenter closes this screen.
        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                .onResult(code, result);
        FloatViewManager.getInstance().show();
        FloatViewManager.getInstance().getFunctionList(mActivity);
        presenter.close(mActivity);
    }

    /**
     * 登录回调结果
     *
     * @param msg 错误信息
     */
    @Override
    public void onFailure(int code,final String msg) {
        // Failure and error are handled identically, and an empty message shows no toast at all.
        if (StringVerifyUtil.isNotEmpty(msg)) {
            ToastUtil.toastByData(mActivity, msg);
        }
    }

    @Override
    public void onError(int code,String msg) {
        if (StringVerifyUtil.isNotEmpty(msg)) {
            ToastUtil.toastByData(mActivity, msg);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read whichever one changed, since the button needs both non-empty.
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (StringVerifyUtil.isNotEmpty(account) && StringVerifyUtil.isNotEmpty(password)) {
            updateLoginBtnState(true);
        } else {
            updateLoginBtnState(false);
        }
    }

    /**
     * 更新登录按钮的状态
     *
     * @param isCanLogin 登录按钮是否可以点击
     */
    private void updateLoginBtnState(boolean isCanLogin) {
        // A disabled button is also dimmed to 30% opacity so its state is visible.
        if (isCanLogin) {
            btnLogin.setEnabled(true);
            btnLogin.setAlpha(1.0f);
        } else {
            btnLogin.setEnabled(false);
            btnLogin.setAlpha(0.3f);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before the fields are filled; the setText calls then fire
        // afterTextChanged, which enables login when both values are non-empty.
        accountListPopup.dismiss();
        UserInfo item = mAccountList.get(position);
        etAccount.setText(item.getUsername());
        etPassword.setText(item.getPwd());
    }

    /**
     * 展示注册dialog
     */
    private void showRegisterDialog() {
        // Code 0 only syncs the remember flag with the dialog's choice; code 1 repeats the float
        // view and close steps of onSuccess, without the welcome toast or the SDK callback.
        registerDialog = new GM99RegisterDialog(mActivity, presenter, new IAction() {
            /**
             * 注册或者登录成功回调
             * @param code 0:注册成功 1:注册登录成功
             * @param data if code == 0 记住密码信息
             */
            @Override
            public void onFinished(int code, Bundle data) {
                if (code == 0) {
                    // An absent "isRecord" key defaults to true, turning remember on.
                    isRecord = data.getBoolean("isRecord", true);
                    ivRecord.setSelected(isRecord);
                    loginDao.setIsRecord(mActivity, isRecord);

                } else if (code == 1) {
                    FloatViewManager.getInstance().show();
                    FloatViewManager.getInstance().getFunctionList(mActivity.getApplicationContext());
                    presenter.close(mActivity);
                }
            }
        });
        // The dialog starts from the persisted remember flag rather than from the isRecord field.
        registerDialog.show(loginDao.isRecord(mActivity));
    }

    /**
     * 展示隐私协议
     *
     * @param mActivity Activity
     */
    private void showPrivacyDialog(final Activity mActivity) {
        // The dialog appears only when the DAO says to show it and no agreement is stored;
        // confirming stores the agreement, and cancelling closes the login screen through the
        // presenter.
        boolean isShowPrivacy = loginDao.isShowPrivacy(mActivity);
        boolean isAgreePrivacy = loginDao.getPrivacyStatus(mActivity);
        LogHelper.d(TAG, "showPrivacy isShowPrivacy=" + isShowPrivacy + " isAgreePrivacy=" + isAgreePrivacy);
        if (!isShowPrivacy || isAgreePrivacy) {
            //不展示，或者已经同意过隐私协议
            return;
        }
        new SafetyCertDialog(mActivity,
                new OnBtnClickListener() {
                    /**
                     * 同意隐私协议回调
                     */
                    @Override
                    public void onConfirm() {
                        loginDao.setPrivacyStatus(mActivity, true);
                    }

                    /**
                     * 取消回调
                     */
                    @Override
                    public void onCancel() {
                        presenter.close(mActivity);
                    }
                })
                .show("https://service.policy.example/about/privacypolicy.html");
    }

    /**
     * The welcome text is the login account from the UserInformation singleton, with every "MVFN"
     * substring replaced by "GUEST" before display.
     */
    private void showWelcomeToast(Activity activity) {
        WelcomeToast toast = new WelcomeToast(activity, "a1_sdk_dialog_welcome", "tvAccount");
        toast.show(UserInformation.getInstance().getLoginAccount().replace("MVFN", "GUEST"));
    }
}
