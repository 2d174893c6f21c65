package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): install tracking started with a dev
 * key, the ids it reports with, the install conversion data (an organic install of this app on this
 * device) and in-app events, which it prints with their values and keeps (the last ones) for checks.
 */
public class AppsFlyerLib {
    private static final String PREFS = "appsflyer_standin";
    private static final int KEPT_EVENTS = 50;

    private static volatile AppsFlyerLib instance;

    private String mDevKey;
    private String mCustomerUserId;
    private boolean mCollectAndroidId = true;
    private boolean mCollectImei = true;
    private AppsFlyerConversionListener mConversionListener;
    private final List<TrackedEvent> mEvents = new ArrayList<>();

    /** One event as it was sent. */
    public static class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            synchronized (AppsFlyerLib.class) {
                if (instance == null) {
                    instance = new AppsFlyerLib();
                }
            }
        }
        return instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        mConversionListener = listener;
    }

    /**
     * Starts tracking; the conversion listener then hears, on the main thread, the install's
     * conversion data, or a failure when the dev key is missing.
     */
    public void startTracking(final Application application, String devKey) {
        mDevKey = devKey;
        System.out.println("[AppsFlyer stand-in] startTracking devKey=" + devKey + " app=" + application.getPackageName());
        SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final boolean firstLaunch = !prefs.contains("install_time");
        if (firstLaunch) {
            prefs.edit().putLong("install_time", System.currentTimeMillis()).apply();
        }
        final long installTime = prefs.getLong("install_time", System.currentTimeMillis());
        final boolean validKey = devKey != null && !devKey.trim().isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppsFlyerConversionListener listener = mConversionListener;
                if (listener == null) {
                    return;
                }
                if (!validKey) {
                    listener.onInstallConversionFailure("devKey is missing");
                    return;
                }
                Map<String, String> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("is_first_launch", String.valueOf(firstLaunch));
                data.put("install_time", String.valueOf(installTime));
                data.put("app_id", application.getPackageName());
                data.put("appsflyer_id", getAppsFlyerUID(application));
                listener.onInstallConversionDataLoaded(data);
            }
        });
    }

    public void setCustomerUserId(String id) {
        mCustomerUserId = id;
    }

    /** Reports the deep link the activity was opened with, if any. */
    public void sendDeepLinkData(Activity activity) {
        Uri data = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (data != null) {
            System.out.println("[AppsFlyer stand-in] deep link " + data);
        }
    }

    public void setCollectAndroidID(boolean collect) {
        mCollectAndroidId = collect;
    }

    public void setCollectIMEI(boolean collect) {
        mCollectImei = collect;
    }

    public void enableUninstallTracking(String senderId) {
        System.out.println("[AppsFlyer stand-in] uninstall tracking with sender id " + senderId);
    }

    /** This install's AppsFlyer id, derived from the app's package and the device's Android id. */
    public String getAppsFlyerUID(Context context) {
        String seed = context.getPackageName() + ":" + androidId(context);
        return "af-" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<>(eventValues);
        StringBuilder ids = new StringBuilder(" uid=").append(getAppsFlyerUID(context));
        ids.append(" customerUserId=").append(mCustomerUserId).append(" devKey=").append(mDevKey);
        if (mCollectAndroidId) {
            ids.append(" androidId=").append(androidId(context));
        }
        if (mCollectImei) {
            ids.append(" imei=unavailable");
        }
        System.out.println("[AppsFlyer stand-in] event " + eventName + " " + values + ids);
        synchronized (mEvents) {
            mEvents.add(new TrackedEvent(eventName, values));
            if (mEvents.size() > KEPT_EVENTS) {
                mEvents.remove(0);
            }
        }
    }

    /** The dev key tracking was started with (for checks). */
    public String getDevKey() {
        return mDevKey;
    }

    /** The customer user id events are reported with (for checks). */
    public String getCustomerUserId() {
        return mCustomerUserId;
    }

    /** The last events sent, oldest first (for checks). */
    public List<TrackedEvent> getTrackedEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
