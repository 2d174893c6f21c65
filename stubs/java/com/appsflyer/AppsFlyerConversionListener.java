package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for AppsFlyer's install conversion listener (com.appsflyer.AppsFlyerConversionListener):
 * told once tracking starts what the install was attributed to, or why it could not be.
 */
public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);
}
