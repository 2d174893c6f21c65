/*
 * Holds only the WebType enum, whose constants each name one kind of page.
 */
package com.lanrato.riversdk.core.webveiew.utils;

/**
 * The SDK's web pages.
 */
public class WebViewUtil {

    public enum WebType {
        ACCOUNT, FAQ, AUTOCHAT, CHATVIP, RECHARGE, UPDATE, FIND_PWD, FLOATVIEW_MENU, NOTIFICATION_FUNCTION
    }
}
