/*
 * Keeps the current user's login session, account, role, language and deep-link state in one
 * process-wide singleton, with most fields mirrored in a LoginDao store. Most getters return the
 * in-memory field and, when it is empty or still holds its sentinel (0 or -1), load it from the
 * store and cache it; getLoginStatus and isBind read the store on every call. Setters for bind
 * state, language, locale, third platform, first-run flag and deep-link data also write to the
 * store, while the others change memory only. init must supply a Context first: until then nearly
 * every store read and write is skipped.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserType;

public class UserInformation {
    public static final String TAG = "UserInformation";

    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a reference to a half-built object.
     */
    private static volatile UserInformation instance;
    /**
     * Zero-length array that serves only as the monitor for creating the instance.
     */
    private static byte[] lock = new byte[0];

    /**
     * Application context set once by init; while it is null, every store access that depends on
     * it is skipped.
     */
    private Context mContext;
    private boolean isInit = false;
    // 以下依次为用户类型，登录状态，用户id，以及登录成功后服务端返回的token和时间戳
    private UserType userType = null;
    private boolean loginStatus = false;
    private String userId = "";
    // 游戏方需要使用的token
    private String gameToken = "";
    private String loginToken = "";
    private String loginTimeStamp = "";
    // 该变量用以判断当前用户是否进行过账号绑定
    private boolean isBind = false;
    private String binging_user= "";

    //游客、第三方账号
    private String loginAccount = "";

    private String serverId = "";
    private String roleName = "";
    private String roleId = "";
    private String roleLevel = "";

    private String appLanguage = ""; // App语言版本, 游戏语言
    /**
     * 0 means not yet loaded, so a locale of 0 in the store is read again on each get.
     */
    private int appLocale = 0; //语言序号

    private String thirdPlatform = ""; // 第三方平台类型
    /**
     * -1 means not yet loaded; getFirstRunFlag keeps reading the store while the field stays -1.
     */
    private int firstRunFlag = -1; // 首次登录标识位

    /**
     * Same -1 sentinel as firstRunFlag, read lazily by getDeeplinkFlag.
     */
    private int deeplinkFlag = -1; // deeplink跳转标志位
    private String deepLinkURL = "";

    private LoginDao mLoginDao;

    /**
     * resetUserInformation runs before mLoginDao and mContext are set, so here it only clears
     * memory and never touches the store.
     */
    private UserInformation() {
        resetUserInformation();
        mLoginDao = new LoginDao();
    }

    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first context is kept, and later calls with another context are ignored; the
     * application context is stored so that no Activity is held by the singleton.
     */
    public void init(Context context) {
        if (this.mContext == null) {
            this.mContext = context.getApplicationContext();
        }

        if (mLoginDao == null) {
            mLoginDao = new LoginDao();
        }
    }

    /**
     * Clears only session and role fields, leaving language, locale, third platform, flags and the
     * deep-link URL untouched. userType becomes NULL_TYPE rather than null, so getCurUserType does
     * not reload it afterwards. The stored realtime login data is cleared only after init.
     */
    public void resetUserInformation() {
        userType = UserType.NULL_TYPE;
        loginStatus = false;
        loginAccount = null;
        userId = null;
        binging_user = null;
        isBind = false;
        gameToken = null;
        loginToken = null;
        loginTimeStamp = null;

        serverId = null;
        roleId = null;
        roleName = null;
        roleLevel = null;

        if (mLoginDao != null && mContext != null) {
            mLoginDao.clearRealtimeLoginData(mContext);
        }
    }

    /**
     * A store lookup happens only while userType is null, which after construction happens only
     * through setCurUserType(null).
     */
    public UserType getCurUserType() {
        if (userType == null) {
            if (mLoginDao != null && mContext != null) {
                userType = mLoginDao.getCurUserType(mContext);
            }
        }
        return userType;
    }

    public void setCurUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * After init the store value always replaces the field, so a value passed to setLoginStatus is
     * what is returned only before init.
     */
    public boolean getLoginStatus() {
        if (mLoginDao != null && mContext != null) {
            loginStatus = mLoginDao.getLoginStatus(mContext);
        }
        return loginStatus;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getUserId() {
        if (StringVerifyUtil.isEmpty(userId)) {
            if (mLoginDao != null && mContext != null) {
                userId = mLoginDao.getUserId(mContext);
            }
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBinging_user() {
        return binging_user;
    }

    public void setBinging_user(String binging_user) {
        this.binging_user = binging_user;
    }

    public String getLoginAccount() {
        if (StringVerifyUtil.isEmpty(loginAccount)) {
            if (mLoginDao != null && mContext != null) {
                loginAccount = mLoginDao.getLoginAccount(mContext);
            }
        }
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    /**
     * Like getLoginStatus, this re-reads the store on each call; setBind writes through to the
     * store, so the two stay in step.
     */
    public boolean isBind() {
        if (mLoginDao != null && mContext != null) {
            isBind = mLoginDao.isBind(mContext);
        }
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
        if (mLoginDao != null && mContext != null) {
            mLoginDao.setIsBind(mContext, bind);
        }
    }

    /**
     * On a cache miss this loads the same stored login token that getLoginToken uses, so after a
     * restart both getters start from that one stored value.
     */
    public String getGameToken() {
        if (StringVerifyUtil.isEmpty(gameToken)) {
            if (mLoginDao != null && mContext != null) {
                gameToken = mLoginDao.getLoginToken(mContext);
            }
        }
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getLoginToken() {
        if (StringVerifyUtil.isEmpty(loginToken)) {
            if (mLoginDao != null && mContext != null) {
                loginToken = mLoginDao.getLoginToken(mContext);
            }
        }
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getLoginTimeStamp() {
        if (StringVerifyUtil.isEmpty(loginTimeStamp)) {
            if (mLoginDao != null && mContext != null) {
                loginTimeStamp = mLoginDao.getLoginTimeStamp(mContext);
            }
        }
        return loginTimeStamp;
    }

    public void setLoginTimeStamp(String loginTimeStamp) {
        this.loginTimeStamp = loginTimeStamp;
    }

    public String getServerId() {
        if (StringVerifyUtil.isEmpty(serverId)) {
            if (mLoginDao != null && mContext != null) {
                serverId = mLoginDao.getServerId(mContext);
            }
        }
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        if (StringVerifyUtil.isEmpty(roleName)) {
            if (mLoginDao != null && mContext != null) {
                roleName = mLoginDao.getRoleName(mContext);
            }
        }
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        if (StringVerifyUtil.isEmpty(roleId)) {
            if (mLoginDao != null && mContext != null) {
                roleId = mLoginDao.getRoleId(mContext);
            }
        }
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        if (StringVerifyUtil.isEmpty(roleLevel)) {
            if (mLoginDao != null && mContext != null) {
                roleLevel = mLoginDao.getRoleLevel(mContext);
            }
        }
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getAppLanguage() {
        if (StringVerifyUtil.isEmpty(appLanguage)) {
            if (mLoginDao != null && mContext != null) {
                appLanguage = mLoginDao.getAppLanguage(mContext);
            }
        }
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
        if (mLoginDao != null && mContext != null) {
            mLoginDao.setAppLanguage(mContext, appLanguage);
        }
    }

    /**
     * Zero is treated as unloaded, so the store is queried each time until a non-zero locale is
     * cached.
     */
    public int getAppLocale() {
        if (appLocale == 0) {
            if (mLoginDao != null && mContext != null) {
                appLocale = mLoginDao.getAppLocale(mContext);
            }
        }
        return appLocale;
    }

    public void setAppLocale(int appLocale) {
        this.appLocale = appLocale;
        if (mLoginDao != null && mContext != null) {
            mLoginDao.setAppLocale(mContext, appLocale);
        }
    }

    public String getThirdPlatform() {
        if (StringVerifyUtil.isEmpty(thirdPlatform)) {
            if (mLoginDao != null && mContext != null) {
                thirdPlatform = mLoginDao.getThridPlatform(mContext);
            }
        }
        return thirdPlatform;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
        if (mLoginDao != null && mContext != null) {
            mLoginDao.setThridPlatform(mContext, thirdPlatform);
        }
    }

    //	-1: 未知、0: 非首次、1: 首次
    public int getFirstRunFlag() {
        if (firstRunFlag == -1) {
            if (mLoginDao != null && mContext != null) {
                firstRunFlag = mLoginDao.getFirstLoginFlag(mContext);
            }
        }
        return firstRunFlag;
    }

    public void setFirstRunFlag(int flag) {
        this.firstRunFlag = flag;
        if (mLoginDao != null && mContext != null) {
            mLoginDao.setFirstLoginFlag(mContext, flag);
        }
    }

    public int getDeeplinkFlag() {
        if (deeplinkFlag == -1) {
            if (mLoginDao != null && mContext != null) {
                deeplinkFlag = mLoginDao.getDeeplinkFlag(mContext);
            }
        }
        return deeplinkFlag;
    }

    /**
     * Writes through the caller's context instead of mContext, so the flag is persisted even
     * before init, because mLoginDao is already created in the constructor.
     */
    public void setDeeplinkFlag(Context context, int flag) {
        this.deeplinkFlag = flag;
        if (mLoginDao != null && context != null) {
            mLoginDao.setDeeplinkFlag(context, flag);
        }
    }

    public String getDeepLinkURL() {
        if (StringVerifyUtil.isEmpty(deepLinkURL)) {
            if (mLoginDao != null && mContext != null) {
                deepLinkURL = mLoginDao.getDeeplinkUrl(mContext);
            }
        }
        return deepLinkURL;
    }

    /**
     * Like setDeeplinkFlag, this persists through the passed context and does not depend on init.
     */
    public void setDeepLinkURL(Context context, String url) {
        this.deepLinkURL = url;
        if (mLoginDao != null && context != null) {
            mLoginDao.setDeeplinkUrl(context, url);
        }
    }

    /**
     * Resets the session first. The deep-link flag and URL are cleared only when the in-memory URL
     * is already empty: with deepLinkURL "" the store gets flag 0 and URL "", while a non-empty
     * URL and its flag stay as they are. The first-run flag is then set to 0, but it is persisted
     * only if init has supplied mContext.
     */
    public void clearInfo(Context context) {
        resetUserInformation();
        if (StringVerifyUtil.isEmpty(deepLinkURL)) {
            setDeeplinkFlag(context, 0);
            setDeepLinkURL(context, "");
        }
        setFirstRunFlag(0);
    }
}
