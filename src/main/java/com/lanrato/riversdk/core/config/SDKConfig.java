/*
 * Holds the SDK's fixed configuration as string constants: product, language and game codes,
 * passport and secret keys, and the IDs, keys and labels for the attribution, advertising, social
 * and billing services it uses. All fields are static final compile-time constants, so code that
 * reads them gets the values fixed when it was built.
 */
package com.lanrato.riversdk.core.config;

/**
 * SDK配置信息
 */
public class SDKConfig {
    public final static String PRODUCTID = "34";
    public final static String LANGUAGE = "0";
    public static final String LOCATION = "";
    public static final String PTCODE = "gm99";
    public static final String PASSPORTKEY = "YOUR_PASSPORT_KEY";
    public static final String SECRETKEY = "YOUR_SECRET_KEY";
    public static final String GAMECODE = "qhjx";
    public static final String GA_USER_ID = "";



    //appflyer统计所用到的key
    public static final String APPFLYER_KEY = "YOUR_APPSFLYER_DEV_KEY";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String CHARTBOOST_APP_ID = "";
    public static final String CHARTBOOST_APP_SIGNATURE = "";

    public static final String ADWORDS_APP_ID = "";
    public static final String ADWORDS_PURCHASE_LABEL = "";
    public static final String ADWORDS_APP_INSTALL_LABEL = "";
    /**
     * Kept as a text decimal with two places rather than a number, so a caller must parse it
     * before using it as an amount.
     */
    public static final String ADWORDS_APP_INSTALL_VALUE = "0.00";//意味着：每下载一次app，产生的价值

    public static final String INMOBI_APP_ID = "";

    public static final String USER_MODE = "";
    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

}
