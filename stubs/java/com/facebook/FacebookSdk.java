/*
 * Stand-in for the Facebook SDK (sign-in, the Facebook / Messenger share dialogs, the game request
 * (invite) dialog, the friends Graph call and App Links). It is not the vendor's API but a small one
 * holding only what FacebookWrapper calls. Every answer is computed from what it is given: the
 * signed-in user's id and token from the app id and this device, a post id from the shared content,
 * the friends from the user. No network is used.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class FacebookSdk {
    /** Request codes the dialogs' results come back under, as activity results. */
    public static final int REQUEST_LOGIN = 64206;
    public static final int REQUEST_SHARE = 64207;
    public static final int REQUEST_GAME_REQUEST = 64208;

    /** The apps a share dialog can go through. */
    public static final String APP_FACEBOOK = "facebook";
    public static final String APP_MESSENGER = "messenger";

    public static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    public static final String PERMISSION_USER_FRIENDS = "user_friends";

    /** Tests only: the next dialog (login, share or game request) ends as cancelled by the user; it then resets. */
    public static volatile boolean cancelNextDialog;

    private static String sAppId;
    private static String sDeviceId;
    private static AccessToken sCurrentToken;
    private static int sDialogCount;

    private FacebookSdk() {
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onCancel();

        void onError(String error);
    }

    /**
     * The signed-in user. The token is the user id, "|", then the MD5 of app id, user id and issue
     * time, so a server can read the user from it.
     */
    public static final class AccessToken {
        public final String appId;
        public final String userId;
        public final String token;
        public final Set<String> permissions;

        AccessToken(String appId, String userId, String token, Set<String> permissions) {
            this.appId = appId;
            this.userId = userId;
            this.token = token;
            this.permissions = permissions;
        }
    }

    /**
     * Holds the callback of each open dialog by request code; the dialog's result reaches it through
     * onActivityResult, as the host activity's result does.
     */
    public static final class CallbackManager {
        private final Map<Integer, Callback<Bundle>> mPending = new HashMap<>();

        void register(int requestCode, Callback<Bundle> callback) {
            mPending.put(requestCode, callback);
        }

        /** A result with no "error" extra is a success; RESULT_CANCELED is a cancel. */
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback<Bundle> callback = mPending.remove(requestCode);
            if (callback == null) {
                return false;
            }
            Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (extras.containsKey("error")) {
                callback.onError(extras.getString("error"));
            } else {
                callback.onSuccess(extras);
            }
            return true;
        }
    }

    public static synchronized void sdkInitialize(Context context, String appId) {
        sAppId = appId;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sDeviceId = androidId != null && !androidId.isEmpty() ? androidId : Build.FINGERPRINT;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentToken;
    }

    public static synchronized void logOut() {
        sCurrentToken = null;
    }

    /** Login dialog: signs in this device's user for the app id with the permissions asked. */
    public static void logIn(Activity activity, CallbackManager manager, Collection<String> permissions, Callback<Bundle> callback) {
        Intent data = new Intent();
        synchronized (FacebookSdk.class) {
            if (sAppId == null || sAppId.isEmpty()) {
                data.putExtra("error", "Facebook SDK is not initialized");
            } else {
                String userId = new BigInteger(md5(sAppId + "|" + sDeviceId).substring(0, 13), 16).toString();
                String token = userId + "|" + md5(sAppId + "|" + userId + "|" + System.nanoTime());
                Set<String> granted = new LinkedHashSet<>(permissions);
                granted.add(PERMISSION_PUBLIC_PROFILE);
                if (!cancelNextDialog) {
                    sCurrentToken = new AccessToken(sAppId, userId, token, granted);
                }
                data.putExtra("accessToken", token);
                data.putExtra("userId", userId);
            }
        }
        finishDialog(manager, REQUEST_LOGIN, data, callback);
    }

    /**
     * Share dialog through app (APP_FACEBOOK or APP_MESSENGER). The content needs a link or a
     * picture; the post id is the poster's id and a number derived from the content.
     */
    public static void showShareDialog(Activity activity, CallbackManager manager, String app, String title, String description,
                                       String picture, String link, Callback<Bundle> callback) {
        Intent data = new Intent();
        if (isEmpty(link) && isEmpty(picture)) {
            data.putExtra("error", "nothing to share: no link and no picture");
        } else {
            AccessToken token = getCurrentAccessToken();
            String poster = token != null ? token.userId : sAppId;
            String content = app + "|" + title + "|" + description + "|" + picture + "|" + link + "|" + nextDialog();
            data.putExtra("postId", poster + "_" + new BigInteger(md5(content).substring(0, 13), 16));
        }
        finishDialog(manager, REQUEST_SHARE, data, callback);
    }

    /** Game request (invite) dialog: sends the request and answers its id. */
    public static void showGameRequestDialog(Activity activity, CallbackManager manager, String title, String message, Callback<Bundle> callback) {
        Intent data = new Intent();
        if (isEmpty(message)) {
            data.putExtra("error", "a game request needs a message");
        } else {
            data.putExtra("requestId", new BigInteger(md5(sAppId + "|" + title + "|" + message + "|" + nextDialog()).substring(0, 13), 16).toString());
        }
        finishDialog(manager, REQUEST_GAME_REQUEST, data, callback);
    }

    /**
     * Graph /me/friends: the user's friends who also use this app, as [{"id", "name"}]. Needs the
     * user_friends permission. Two to four friends, derived from the user id.
     */
    public static void requestFriends(final AccessToken token, final Callback<JSONArray> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.permissions.contains(PERMISSION_USER_FRIENDS)) {
                    callback.onError("the user_friends permission is not granted");
                    return;
                }
                try {
                    JSONArray friends = new JSONArray();
                    int count = 2 + Integer.parseInt(md5(token.userId).substring(0, 2), 16) % 3;
                    for (int i = 1; i <= count; i++) {
                        String id = new BigInteger(md5(token.userId + "|friend|" + i).substring(0, 13), 16).toString();
                        friends.put(new JSONObject().put("id", id).put("name", "Friend " + i + " of " + token.userId));
                    }
                    callback.onSuccess(friends);
                } catch (Exception e) {
                    callback.onError(e.toString());
                }
            }
        });
    }

    /** App Links: the target url in the intent's "al_applink_data" bundle, or null. */
    public static String getAppLinkTargetUrl(Intent intent) {
        Bundle appLinkData = intent == null ? null : intent.getBundleExtra("al_applink_data");
        return appLinkData == null ? null : appLinkData.getString("target_url");
    }

    /** Ends a dialog: its result goes to the manager on the main thread, as the activity result would. */
    private static void finishDialog(final CallbackManager manager, final int requestCode, final Intent data, Callback<Bundle> callback) {
        manager.register(requestCode, callback);
        final boolean cancelled = cancelNextDialog;
        cancelNextDialog = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                manager.onActivityResult(requestCode, cancelled ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            }
        });
    }

    private static synchronized int nextDialog() {
        return ++sDialogCount;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
