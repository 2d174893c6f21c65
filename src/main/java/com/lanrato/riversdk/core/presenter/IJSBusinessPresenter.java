package com.lanrato.riversdk.core.presenter;

import android.app.Activity;

/**
 * The channel's handling of the calls a web page makes through the JS bridge (SDKJSMethod).
 * Each channel names its subclass in the web screen's data, so core does not depend on it.
 */
public abstract class IJSBusinessPresenter {

    /**
     * Answers the page: callbackMethod is the page's JS function, params its argument (JSON).
     */
    public interface BusinessCallback {
        void onFinished(String callbackMethod, String params);
    }

    public abstract void fbShare(Activity activity, String params, BusinessCallback callback);

    public abstract void openFaqInBrowser(Activity activity);

    public abstract void openChatInBrowser(Activity activity, String gameId, String serverId);

    public abstract void openVIPChatInBrowser(Activity activity, String gameId, String serverId);

    public abstract void openBrowserWithURL(Activity activity, String url);
}
