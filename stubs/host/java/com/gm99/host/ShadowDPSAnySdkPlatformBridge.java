/*
 * Each @Implementation method hands its name and arguments to received, which joins them with
 * String.valueOf into one string, prints it and appends it to calls; for example
 * nativeOnShareFailture(2, 1, null) is kept as "nativeOnShareFailture(2, 1, null)".
 */
package com.gm99.host;

import dps.any.sdk.DPSAnySdkPlatformBridge;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native code: receives every native callback of the bridge (on the GL
 * thread, as the game would), prints it with its arguments and keeps it, in order, in {@link #calls}.
 * Registered as a Robolectric shadow in robolectric.properties.
 */
@Implements(DPSAnySdkPlatformBridge.class)
public class ShadowDPSAnySdkPlatformBridge {
    /** Each callback as "name(arg, arg)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void received(String name, Object... args) {
        String call = name + "(" + String.join(", ", Arrays.stream(args).map(String::valueOf).toArray(String[]::new)) + ")";
        System.out.println("[native] " + call);
        calls.add(call);
    }

    @Implementation
    protected static void nativeOnLoginSuccess(String sign, String timeStamp, String uid) {
        received("nativeOnLoginSuccess", sign, timeStamp, uid);
    }

    @Implementation
    protected static void nativeOnCustomSwitchAccountSuccess(String sign, String timeStamp, String uid) {
        received("nativeOnCustomSwitchAccountSuccess", sign, timeStamp, uid);
    }

    @Implementation
    protected static void nativeOnCustomSwitchAccountFailture(int num) {
        received("nativeOnCustomSwitchAccountFailture", num);
    }

    @Implementation
    protected static void nativeOnLoginFailture(int num) {
        received("nativeOnLoginFailture", num);
    }

    @Implementation
    protected static void nativeOnSwitchAccountSuccess(String sign, String timeStamp, String uid) {
        received("nativeOnSwitchAccountSuccess", sign, timeStamp, uid);
    }

    @Implementation
    protected static void nativeOnSwitchAccountFailture(int num) {
        received("nativeOnSwitchAccountFailture", num);
    }

    @Implementation
    protected static void nativeOnLogOutSuccess() {
        received("nativeOnLogOutSuccess");
    }

    @Implementation
    protected static void nativeOnPyOfSuccess() {
        received("nativeOnPyOfSuccess");
    }

    @Implementation
    protected static void nativeOnPyOfFailture(int errorCode, String msg) {
        received("nativeOnPyOfFailture", errorCode, msg);
    }

    @Implementation
    protected static void nativeOnShareSuccess(int nType) {
        received("nativeOnShareSuccess", nType);
    }

    @Implementation
    protected static void nativeOnShareFailture(int code, int nType, String msg) {
        received("nativeOnShareFailture", code, nType, msg);
    }

    @Implementation
    protected static void nativeOnGetFacebookFriendsSuccess(String friendsInfo, String myInfo) {
        received("nativeOnGetFacebookFriendsSuccess", friendsInfo, myInfo);
    }

    @Implementation
    protected static void nativeOnGetFacebookFriendsFailture(int num, String msg) {
        received("nativeOnGetFacebookFriendsFailture", num, msg);
    }

    @Implementation
    protected static void nativeOnInviteFacebookFriendSuccess(String friendsInfo) {
        received("nativeOnInviteFacebookFriendSuccess", friendsInfo);
    }

    @Implementation
    protected static void nativeOnInviteFacebookFriendFailture(int num, String msg) {
        received("nativeOnInviteFacebookFriendFailture", num, msg);
    }

    @Implementation
    protected static void nativeGetDeepLink(String url) {
        received("nativeGetDeepLink", url);
    }
}
