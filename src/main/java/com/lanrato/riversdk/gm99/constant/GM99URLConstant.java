/*
 * Holds the GM99 network address constants, inheriting everything from CommonURLConstant so both
 * sets are reachable through this class name. The values ending in "/" are complete hosts. The
 * scheme-less strings are path fragments with no host of their own. The int constants are button
 * ids. Nothing here is computed; other classes read these values directly.
 */
package com.lanrato.riversdk.gm99.constant;

import com.lanrato.riversdk.core.constant.CommonURLConstant;

public class GM99URLConstant extends CommonURLConstant {
    /*******************************************************************************************
     * 公共的URL
     */
    public static final String COLLECT_TOKEN = "game_message/collect_token"; // 上传Token
    /**
     * Unlike the path fragments around it, this is a complete URL with scheme and host, so it is
     * used as it stands.
     */
    public static final String COLLECT_DATA = "https://collectdata.sdkvendor.example/ps.gif";
    public static final String UPDATE_URL = "bind/view"; // 更新地址
    public static final String CONFIG_INFO = "config_info";
    public static final String CHECK_VERSION = "check_version"; // 检查SDK更新
    /*******************************************************************************************
     * 不同服务器的URL
     */
    public static final String SERVICE_HOST = "https://service.sdkvendor.example/";
    /**
     * Each host here ends with "/", so a path fragment without a leading slash can be appended
     * straight to it.
     */
    public static final String PASSPORT_HOST = "https://passport.sdkvendor.example/";
    public static final String FLOAT_VIEW_EVENTS = "sdk/execute";
    public static final String RIVER_SDK_EXECUTE = "river_sdk/execute";
    public static final String EVENTS_HOST = "https://events.sdkvendor.example/";
    public static final String EVENTS_API_HOST = "https://eventsapi.sdkvendor.example/";
    public static final String MABPASSPORT_SDK_HOST = "https://mabpassportsdk.sdkvendor.example/";
    public static final String MSUPPORT_HOST = "https://msupport.sdkvendor.example/";
    public static final String MSTORE_HOST = "https://mstore.sdkvendor.example/";
    public static final String USER_SERVICE = "About/termsofuse";
    public static final String SAFETY_CERT_URL = "https://service.sdkvendor.example/about/privacypolicy.html";
    /**
     * Not final, unlike most neighbours, so this value (like ADDSERVER, DIRLOGIN and DIRECT_LOGIN)
     * can be reassigned at runtime by any code.
     */
    public static String ISMOBILEOPEN = "ismobileopen";
    public static final String CUSTOMER_URL = "toService.do";
    public static final String INSTALLINFO = "installInfo"; // 上传安装信息
    public static final String ISMOBILEOPEN2 = "isMobileOpen2";
    public static final String LOGIN = "login";
    public static final String OPEN_TIMES = "game_message/open_times";
    public static final int USER_CENTER_BUTTON = 12;
    public final static String PRIVACY = "about/privacypolicy.html";
    public static final int FB_BUTTON = 13;
    public static final int SERVICE_CHAT_BUTTON = 14;
    public static final int SETTING_BUTTON = 15;
    /**
     * The button ids in this class take the values 11 through 17 with no repeats, so a new id
     * should avoid that range to stay distinct.
     */
    public static final int AC_BUTTON = 11;
    public static final int CONFIRM_HIDE_SDK_BUTTON = 16;
    public static final int CLOSE_AC_BUTTON = 17;
    /**
     * GM99FirebaseManager.openFBSocialCenter passes this host to FacebookSocialActivity under the
     * key FBSOCIAL_APP_HOST.
     */
    public static final String MFBAPPS_HOST = "https://mfbapps.sdkvendor.example/";
    public static final String USER_CENTER = "center/mobile";
    public static final String FAQ_ACTION = "SupportOrder/create";
    /*******************************************************************************************
     * 下单的URL
     */
    public static final String PURCHASE_MOBILE = "mobile"; // 用户下单URL
    public static final String PURCHASE_GOOGLEPLAY = "google_play/submit"; // 用户下单URL
    // 添加Server
    public static String ADDSERVER = "addServer";
    public static final String REGISTER = "register";
    public static final String SEND_GOODS = "google_play/callback"; // 发货URL
    /*******************************************************************************************
     * 一方登录的URL
     */
    public static final String CHECK_BIND = "check_bind";
    public static final String FIND_PWD = "center/m_forgot_pwd"; // 用户中心找回密码的URL
    public static final String REQUEST_CHAT_URL = "http://mchatkf.sdkvendor.example/v2/";
    public static final String REQUEST_CHAT_TOKEN = "/http/www.sdkvendor.example/kfchat";
    /*******************************************************************************************
     * 不同登录方式的URL
     */
    // 登录注册 —— 第三方
    public static final String FACEBOOK_LOGIN = "facebook"; // Facebook授权
    /*******************************************************************************************
     * 本地登录的URL
     */
    public static String DIRLOGIN = "login/dirLogin"; // 本地登录
    public static String DIRECT_LOGIN = "direct_login"; // 本地直接登录

}
