package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the game's latest callback for each kind of request, so screens that the SDK opens can
 * answer it later. Each type keeps one callback; setting it again replaces the earlier one.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        LOGIN, PURCHASE, SHARE, WEBVIEW
    }

    private static final SDKCallbackInstance instance = new SDKCallbackInstance();

    private final Map<SDKCallbackType, SDKCallback> mCallbacks = new EnumMap<>(SDKCallbackType.class);
    private final Map<SDKCallbackType, ShowViewCallback> mShowViewCallbacks = new EnumMap<>(SDKCallbackType.class);

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        return instance;
    }

    public synchronized void setCallback(SDKCallbackType type, SDKCallback callback) {
        mCallbacks.put(type, callback);
    }

    public synchronized void setCallback(SDKCallbackType type, ShowViewCallback callback) {
        mShowViewCallbacks.put(type, callback);
    }

    public synchronized SDKCallback getCallback(SDKCallbackType type) {
        return mCallbacks.get(type);
    }

    public synchronized ShowViewCallback getShowViewCallback(SDKCallbackType type) {
        return mShowViewCallbacks.get(type);
    }
}
