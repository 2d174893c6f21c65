/*
 * Singleton wrapper around Firebase push features: init sets up FirebaseApp, getInstanceId fetches
 * the messaging token, and the topic methods subscribe or unsubscribe. Each result arrives
 * asynchronously through FirebaseCallback once the Firebase Task completes. Failures are reported
 * as FAILED (0) with a localized message whose string resource is looked up by name through
 * ResourceUtils. The topic methods also catch exceptions thrown while starting the request and
 * report them through onFailed on the calling thread. The other methods use the default Firebase
 * instances, so the default FirebaseApp must already be initialized.
 */
package com.lanrato.riversdk.functions.firebase;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Firebase 基础功能集合类
 */
public class FirebaseWrapper {

    private static final String TAG = "FirebaseWrapper";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile FirebaseWrapper instance;

    public static final Integer SUCCESS = 1;
    /**
     * 接口操作取消（目前该值不会被使用）
     */
    public static final Integer CANCEL = -1;
    /**
     * 接口操作失败
     */
    public static final Integer FAILED = 0;

    private FirebaseWrapper() {
    }

    public static FirebaseWrapper getInstance() {
        // The unsynchronized check skips locking once the instance exists; the second check inside
        // the lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (FirebaseWrapper.class) {
                if (instance == null) {
                    instance = new FirebaseWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 Firebase
     */
    public void init (Context context) {
        FirebaseApp.initializeApp(context);
    }

    /**
     * 获取FireBase 推送 token
     */
    public void getInstanceId(final Context context, final FirebaseCallback<String> callback) {
        // Unlike the topic methods, this has no try/catch, so an exception while starting the
        // request reaches the caller instead of the callback.
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        String message = context.getString(ResourceUtils.getStringId(context, "r1_firebase_get_token_failed"));
                        callback.onFailed(FAILED, message);
                        return;
                    }
                    // The token is read only after isSuccessful, since getResult on a failed task
                    // would throw.
                    String token = task.getResult().getToken();
                    callback.onSuccess(token);
                }
            });
    }

    /**
     * 订阅主题推送
     *  注意：订阅的是主题的推送，而不是 device 的推送
     *
     * @param topic 主题
     */
    public void subscribeToTopic (final Context context, final String topic, final FirebaseCallback<String> callback) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String message = context.getString(ResourceUtils.getStringId(context, "r1_firebase_subscribe_topic_success"));
                        if (task.isSuccessful()) {
                            callback.onSuccess(message);
                        } else {
                            String failedMessage = context.getString(ResourceUtils.getStringId(context, "r1_firebase_subscribe_topic_failed"));
                            callback.onFailed(FAILED, failedMessage);
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null", so onFailed
            // never receives a null string from this path.
            callback.onFailed(FAILED, String.valueOf(e.getMessage()));
        }
    }

    /**
     * 取消订阅
     */
    public void unsubscribeFromTopic (final Context context, final String topic, final FirebaseCallback<String> callback) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String message = context.getString(ResourceUtils.getStringId(context, "r1_firebase_unsubscribe_topic_success"));
                        if (task.isSuccessful()) {
                            callback.onSuccess(message);
                        } else {
                            String failedMessage = context.getString(ResourceUtils.getStringId(context, "r1_firebase_unsubscribe_topic_failed"));
                            callback.onFailed(FAILED, failedMessage);
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(FAILED, String.valueOf(e.getMessage()));
        }
    }

    /**
     * All methods here use String as T; onFailed always receives FAILED as its code from this
     * class.
     */
    public interface FirebaseCallback<T> {
        /**
         * 操作成功
         */
        void onSuccess(T result);

        /**
         * 操作失败
         */
        void onFailed(int errorCode, String errorMsg);
    }

}
