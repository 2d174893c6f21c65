/*
 * Keeps GM99's login state in preferences through getPrefs, getString and putString inherited from
 * LoginDao. updateUserProfileInApps writes the server's login answer, and
 * updateUserProfileInMemory then copies those stored values into the UserInformation singleton
 * and, for an account login, records the account. Saved accounts are a JSON array of {username,
 * pwd} objects stored as one string, newest first. Privacy choices, the role, the float view's
 * function list (as Gson JSON) and a web float view address sit beside them.
 */
package com.lanrato.riversdk.gm99.login.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GM99's stored login data: the session the server answered (ID, GAME_TOKEN, TIMESTAMP,
 * LOGIN_ACCOUNT, IS_BINDING of a login's data), what auto login needs, the login screen's saved
 * accounts and choices, the role, and the float view's cached function list.
 */
public class GM99LoginDao extends LoginDao {
    /**
     * Preference keys of this class; the session keys used below (LOGIN_STATUS, USER_ID,
     * LOGIN_TOKEN and others) come from LoginDao.
     */
    private static final String USER_TYPE = "USER_TYPE";
    private static final String AUTO_LOGIN = "AUTO_LOGIN";
    private static final String LAST_LOGIN_ACCOUNT = "LAST_LOGIN_ACCOUNT";
    private static final String LAST_LOGIN_PWD = "LAST_LOGIN_PWD";
    private static final String IS_RECORD = "IS_RECORD";
    private static final String ACCOUNT_LIST = "ACCOUNT_LIST";
    private static final String SHOW_PRIVACY = "SHOW_PRIVACY";
    private static final String PRIVACY_STATUS = "PRIVACY_STATUS";
    private static final String FLOAT_VIEW_FUN_INFO = "FLOAT_VIEW_FUN_INFO";
    private static final String WEB_FLOAT_VIEW_URL = "WEB_FLOAT_VIEW_URL";

    /**
     * volatile lets the double-checked locking in getInstance never hand another thread a partly
     * built instance.
     */
    private static volatile GM99LoginDao instance;

    private GM99LoginDao() {
    }

    public static GM99LoginDao getInstance() {
        if (instance == null) {
            synchronized (GM99LoginDao.class) {
                if (instance == null) {
                    instance = new GM99LoginDao();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the session of a login the server accepted; the next start logs in again by itself.
     */
    public void updateUserProfileInApps(Context context, UserType userType, JSONObject data) {
        // A null answer still marks the user as logged in. Every optString then stores "", and
        // IS_BINDING becomes false.
        if (data == null) {
            data = new JSONObject();
        }
        // All keys go into one editor and one apply, so they are committed together. apply updates
        // the in-memory values at once and writes to disk in the background.
        getPrefs(context).edit()
                .putBoolean(LOGIN_STATUS, true)
                .putString(USER_ID, data.optString("ID"))
                .putString(LOGIN_TOKEN, data.optString("GAME_TOKEN"))
                .putString(LOGIN_TIMESTAMP, data.optString("TIMESTAMP"))
                .putString(LOGIN_ACCOUNT, data.optString("LOGIN_ACCOUNT"))
                .putBoolean(IS_BIND, data.optInt("IS_BINDING") != 0)
                .putString(CUR_USER_TYPE, userType.name())
                .putString(USER_TYPE, userType.name())
                .putBoolean(AUTO_LOGIN, true)
                .apply();
    }

    /**
     * Loads the stored session into UserInformation. An account login is remembered for auto
     * login and the account list; its password is kept for the screen only while "remember" is on.
     */
    public void updateUserProfileInMemory(Context context, String username, String pwd, UserType userType) {
        // Every value here is read back from the preferences, so updateUserProfileInApps must
        // already have stored this login's session. Otherwise the previous session's values are
        // loaded. The game token and the login token both take the stored LOGIN_TOKEN.
        UserInformation info = UserInformation.getInstance();
        info.setCurUserType(userType);
        info.setLoginStatus(true);
        info.setUserId(getUserId(context));
        info.setLoginAccount(getLoginAccount(context));
        info.setGameToken(getLoginToken(context));
        info.setLoginToken(getLoginToken(context));
        info.setLoginTimeStamp(getLoginTimeStamp(context));
        // Only NORMAL_TYPE with a non-empty username updates the last account, the last password
        // and the account list. Other login types leave them as they were.
        if (UserType.NORMAL_TYPE == userType && StringVerifyUtil.isNotEmpty(username)) {
            setLastLoginAccount(context, username);
            setLastLoginPwd(context, pwd);
            // saveAccountInfo moves this account to the front of the saved list.
            saveAccountInfo(context, username, pwd);
        }
    }

    public String getUserType(Context context) {
        return getString(context, USER_TYPE);
    }

    public void setUserType(Context context, UserType userType) {
        putString(context, USER_TYPE, userType.name());
    }

    public boolean getAutoLoginFlag(Context context) {
        return getPrefs(context).getBoolean(AUTO_LOGIN, false);
    }

    public void setAutoLoginFlag(Context context, boolean autoLogin) {
        getPrefs(context).edit().putBoolean(AUTO_LOGIN, autoLogin).apply();
    }

    public String getLastLoginAccount(Context context) {
        return getString(context, LAST_LOGIN_ACCOUNT);
    }

    public void setLastLoginAccount(Context context, String account) {
        putString(context, LAST_LOGIN_ACCOUNT, account);
    }

    public String getLastLoginPwd(Context context) {
        return getString(context, LAST_LOGIN_PWD);
    }

    public void setLastLoginPwd(Context context, String pwd) {
        putString(context, LAST_LOGIN_PWD, pwd);
    }

    public boolean isRecord(Context context) {
        // Defaults to true, so remembering is on until something turns it off.
        return getPrefs(context).getBoolean(IS_RECORD, true);
    }

    public void setIsRecord(Context context, boolean isRecord) {
        getPrefs(context).edit().putBoolean(IS_RECORD, isRecord).apply();
    }

    /**
     * The accounts logged in with on this device, latest first.
     */
    public ArrayList<UserInfo> getAllAccountInfo(Context context) {
        // Each stored element becomes a UserInfo; a missing username or pwd field reads as "".
        ArrayList<UserInfo> list = new ArrayList<>();
        JSONArray accounts = getAccounts(context);
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            list.add(new UserInfo(account.optString("username"), account.optString("pwd")));
        }
        return list;
    }

    /**
     * Rewrites the list without every entry whose username equals this one, duplicates included. A
     * name that matches nothing rewrites the same list. username must not be null, since equals is
     * called on it.
     */
    public void deleteAccountInfo(Context context, String username) {
        JSONArray accounts = getAccounts(context);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            if (!username.equals(accounts.optJSONObject(i).optString("username"))) {
                kept.put(accounts.optJSONObject(i));
            }
        }
        putString(context, ACCOUNT_LIST, kept.toString());
    }

    private void saveAccountInfo(Context context, String username, String pwd) {
        // Deleting first leaves the account in the list only once. A new array then starts with
        // it, and the remaining entries follow. Example: the stored [b, a], saved with a, becomes
        // [a, b].
        deleteAccountInfo(context, username);
        JSONArray accounts = new JSONArray();
        try {
            // The password goes into the entry only while isRecord is on; otherwise "" is stored.
            accounts.put(new JSONObject().put("username", username).put("pwd", isRecord(context) ? pwd : ""));
        } catch (Exception e) {
            // If building the entry throws, the method returns with the account already removed by
            // the delete above.
            return;
        }
        // This read comes after the delete, so old no longer holds this username.
        JSONArray old = getAccounts(context);
        for (int i = 0; i < old.length(); i++) {
            accounts.put(old.optJSONObject(i));
        }
        putString(context, ACCOUNT_LIST, accounts.toString());
    }

    private JSONArray getAccounts(Context context) {
        try {
            // A missing key parses as "[]", and unparsable text gives an empty array, so callers
            // always get an array to loop over.
            return new JSONArray(getPrefs(context).getString(ACCOUNT_LIST, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Whether the privacy terms are to be offered (the server's config may turn them off).
     */
    public boolean isShowPrivacy(Context context) {
        // Defaults to true: the terms are offered until set otherwise.
        return getPrefs(context).getBoolean(SHOW_PRIVACY, true);
    }

    public void setShowPrivacy(Context context, boolean show) {
        getPrefs(context).edit().putBoolean(SHOW_PRIVACY, show).apply();
    }

    public boolean getPrivacyStatus(Context context) {
        // Defaults to false: not agreed until setPrivacyStatus(true) is stored.
        return getPrefs(context).getBoolean(PRIVACY_STATUS, false);
    }

    public void setPrivacyStatus(Context context, boolean agreed) {
        getPrefs(context).edit().putBoolean(PRIVACY_STATUS, agreed).apply();
    }

    public void saveRoleInfo(Context context, String serverId, String roleId, String roleName, String roleLevel) {
        // The role is written to preferences and also set on UserInformation, so the running
        // session sees it without a reload.
        getPrefs(context).edit()
                .putString(SERVER_ID, serverId)
                .putString(ROLE_ID, roleId)
                .putString(ROLE_NAME, roleName)
                .putString(ROLE_LEVEL, roleLevel)
                .apply();
        UserInformation.getInstance().setServerId(serverId);
        UserInformation.getInstance().setRoleId(roleId);
        UserInformation.getInstance().setRoleName(roleName);
        UserInformation.getInstance().setRoleLevel(roleLevel);
    }

    public FunctionInfo getFloatViewFunInfo(Context context) {
        String json = getString(context, FLOAT_VIEW_FUN_INFO);
        // A missing or empty value gives null. Otherwise Gson rebuilds the FunctionInfo from the
        // JSON that setFloatViewFunInfo stored.
        return StringVerifyUtil.isEmpty(json) ? null : new Gson().fromJson(json, FunctionInfo.class);
    }

    /**
     * A null info clears the cache.
     */
    public void setFloatViewFunInfo(Context context, FunctionInfo info) {
        putString(context, FLOAT_VIEW_FUN_INFO, info == null ? "" : new Gson().toJson(info));
    }

    public String getWebFloatViewUrl(Context context) {
        return getString(context, WEB_FLOAT_VIEW_URL);
    }

    public void setWebFloatViewUrl(Context context, String url) {
        putString(context, WEB_FLOAT_VIEW_URL, url);
    }
}
