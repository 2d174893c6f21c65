/*
 * Keeps login state in one SharedPreferences file, opened through the application context so that
 * any Context reaches the same file. Missing values have fixed defaults: "" for strings, false for
 * booleans, and 0 or -1 for ints. Only IS_BIND and the app-level settings have public setters. The
 * protected keys and putString let subclasses write the session values. clearRealtimeLoginData
 * removes exactly the keys in REALTIME_KEYS in one edit.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * Stored login data. The current session's values (REALTIME_KEYS) go at logout; the app's
 * language, platform and deep link settings stay.
 */
public class LoginDao {
    protected static final String PREFS = "river_sdk_login";

    /**
     * Session keys are protected, so subclasses can write them through putString or getPrefs.
     */
    protected static final String LOGIN_STATUS = "LOGIN_STATUS";
    protected static final String USER_ID = "USER_ID";
    protected static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
    protected static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    protected static final String LOGIN_TIMESTAMP = "LOGIN_TIMESTAMP";
    protected static final String CUR_USER_TYPE = "CUR_USER_TYPE";
    protected static final String IS_BIND = "IS_BIND";
    protected static final String SERVER_ID = "SERVER_ID";
    protected static final String ROLE_ID = "ROLE_ID";
    protected static final String ROLE_NAME = "ROLE_NAME";
    protected static final String ROLE_LEVEL = "ROLE_LEVEL";
    /**
     * Only keys listed here are removed at logout; a new session key left out of this list
     * survives into the next session.
     */
    private static final String[] REALTIME_KEYS = {LOGIN_STATUS, USER_ID, LOGIN_ACCOUNT, LOGIN_TOKEN, LOGIN_TIMESTAMP,
            CUR_USER_TYPE, IS_BIND, SERVER_ID, ROLE_ID, ROLE_NAME, ROLE_LEVEL};

    private static final String APP_LANGUAGE = "APP_LANGUAGE";
    private static final String APP_LOCALE = "APP_LOCALE";
    private static final String THIRD_PLATFORM = "THIRD_PLATFORM";
    private static final String FIRST_LOGIN_FLAG = "FIRST_LOGIN_FLAG";
    private static final String DEEPLINK_FLAG = "DEEPLINK_FLAG";
    private static final String DEEPLINK_URL = "DEEPLINK_URL";

    protected SharedPreferences getPrefs(Context context) {
        // The application context gives every caller the same file, whatever Context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    protected String getString(Context context, String key) {
        // An unset key reads as "", never null.
        return getPrefs(context).getString(key, "");
    }

    protected void putString(Context context, String key, String value) {
        // apply writes in the background; a read on the same SharedPreferences object already sees
        // the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public void clearRealtimeLoginData(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        for (String key : REALTIME_KEYS) {
            editor.remove(key);
        }
        // One edit removes every listed key together; the app-level keys are untouched.
        editor.apply();
    }

    public UserType getCurUserType(Context context) {
        // The stored string, which is "" when unset, is turned into a UserType by
        // UserType.toUserType.
        return UserType.toUserType(getString(context, CUR_USER_TYPE));
    }

    public boolean getLoginStatus(Context context) {
        // False when nothing is stored.
        return getPrefs(context).getBoolean(LOGIN_STATUS, false);
    }

    public String getUserId(Context context) {
        return getString(context, USER_ID);
    }

    public String getLoginAccount(Context context) {
        return getString(context, LOGIN_ACCOUNT);
    }

    public boolean isBind(Context context) {
        return getPrefs(context).getBoolean(IS_BIND, false);
    }

    public void setIsBind(Context context, boolean bind) {
        getPrefs(context).edit().putBoolean(IS_BIND, bind).apply();
    }

    public String getLoginToken(Context context) {
        return getString(context, LOGIN_TOKEN);
    }

    public String getLoginTimeStamp(Context context) {
        return getString(context, LOGIN_TIMESTAMP);
    }

    public String getServerId(Context context) {
        return getString(context, SERVER_ID);
    }

    public String getRoleName(Context context) {
        return getString(context, ROLE_NAME);
    }

    public String getRoleId(Context context) {
        return getString(context, ROLE_ID);
    }

    public String getRoleLevel(Context context) {
        return getString(context, ROLE_LEVEL);
    }

    public String getAppLanguage(Context context) {
        return getString(context, APP_LANGUAGE);
    }

    public void setAppLanguage(Context context, String language) {
        putString(context, APP_LANGUAGE, language);
    }

    public int getAppLocale(Context context) {
        // Reads 0 when no locale has been stored.
        return getPrefs(context).getInt(APP_LOCALE, 0);
    }

    public void setAppLocale(Context context, int locale) {
        getPrefs(context).edit().putInt(APP_LOCALE, locale).apply();
    }

    public String getThridPlatform(Context context) {
        return getString(context, THIRD_PLATFORM);
    }

    public void setThridPlatform(Context context, String platform) {
        putString(context, THIRD_PLATFORM, platform);
    }

    public int getFirstLoginFlag(Context context) {
        // -1 when unset, so a stored 0 can be told apart from no value.
        return getPrefs(context).getInt(FIRST_LOGIN_FLAG, -1);
    }

    public void setFirstLoginFlag(Context context, int flag) {
        getPrefs(context).edit().putInt(FIRST_LOGIN_FLAG, flag).apply();
    }

    public int getDeeplinkFlag(Context context) {
        // -1 when unset, so a stored flag can be told apart from no value.
        return getPrefs(context).getInt(DEEPLINK_FLAG, -1);
    }

    public void setDeeplinkFlag(Context context, int flag) {
        getPrefs(context).edit().putInt(DEEPLINK_FLAG, flag).apply();
    }

    public String getDeeplinkUrl(Context context) {
        // Reads "" when no deep link has been stored.
        return getString(context, DEEPLINK_URL);
    }

    public void setDeeplinkUrl(Context context, String url) {
        putString(context, DEEPLINK_URL, url);
    }
}
