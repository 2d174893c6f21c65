package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.functions.firebase.FirebaseWrapper;

/**
 * Push (FCM) on the game's activity: a tapped push's fields arrive as the extras of the launch or
 * a new intent and are counted and routed; the notification permission is checked and the game's
 * topic subscribed once a role is reported. init must run first.
 */
public abstract class FirebaseManager {
    protected static final String TAG = "FirebaseManager";

    /** The extras a push carries; SEND_ID identifies the push that was sent. */
    private static final String FUNCTION_TYPE = "FUNCTION_TYPE";
    private static final String FUNCTION_OPEN = "FUNCTION_OPEN";
    private static final String FORWARD_LINK = "FORWARD_LINK";
    private static final String JUMP_URL = "JUMP_URL";
    private static final String SEND_ID = "SEND_ID";

    protected Context mContext;
    protected FirebaseDao mFirebaseDao;

    public void init(Activity activity) {
        mContext = activity;
        mFirebaseDao = new FirebaseDao();
    }

    public void onCreate(Intent intent) {
        handlePushIntent(intent);
    }

    public void onNewIntent(Intent intent) {
        handlePushIntent(intent);
    }

    /**
     * An intent with any of the push's fields: its open is counted (when it names its SEND_ID), then
     * it is routed.
     */
    private void handlePushIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null || mContext == null) {
            return;
        }
        Bundle push = new Bundle();
        boolean isPush = false;
        for (String key : new String[]{FUNCTION_TYPE, FUNCTION_OPEN, FORWARD_LINK, JUMP_URL, SEND_ID}) {
            String value = intent.getStringExtra(key);
            if (value != null) {
                push.putString(key, value);
                isPush = true;
            }
        }
        if (!isPush) {
            return;
        }
        LogHelper.i(TAG, "push opened: " + push);
        String sendId = push.getString(SEND_ID);
        if (StringVerifyUtil.isNotEmpty(sendId)) {
            statisticNotificationClick(sendId);
        }
        executeRoute(push);
    }

    /**
     * With the app's notifications turned off, asks the player to turn them on.
     */
    public void checkPermissionStatusInterGame() {
        if (mContext == null) {
            return;
        }
        if (!NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {
            LogHelper.i(TAG, "notifications are off");
            showPermssionDialog(mContext);
        }
    }

    /**
     * After a role is reported: subscribes to the game's topic (its GAMECODE).
     */
    public void onReportServerCode() {
        String topic = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        if (mContext == null || StringVerifyUtil.isEmpty(topic)) {
            return;
        }
        FirebaseWrapper.getInstance().subscribeToTopic(mContext, topic, new FirebaseWrapper.FirebaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogHelper.i(TAG, "subscribeToTopic " + result);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogHelper.w(TAG, "subscribeToTopic code=" + errorCode + " msg=" + errorMsg);
            }
        });
    }

    public abstract void showPermssionDialog(Context context);

    protected abstract void executeRoute(Bundle bundle);

    protected abstract void statisticNotificationClick(String sendId);

    public abstract void uploadFirebaseTokenToServer(Activity activity, ResultCallback<String> callback);
}
