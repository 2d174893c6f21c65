package com.ad.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A UUID for this install: made once from the Android id (or at random when there is none, or the
 * id is the one many devices share) and kept, so it stays the same for the install.
 */
public class DeviceUUIDFactory {
    private static final String PREFS = "device_id.xml";
    private static final String DEVICE_ID = "device_id";
    /** An Android id that a batch of devices all report. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private final UUID uuid;

    public DeviceUUIDFactory(Context context) {
        synchronized (DeviceUUIDFactory.class) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(DEVICE_ID, null);
            if (stored != null) {
                uuid = UUID.fromString(stored);
                return;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            uuid = TextUtils.isEmpty(androidId) || SHARED_ANDROID_ID.equals(androidId)
                    ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            prefs.edit().putString(DEVICE_ID, uuid.toString()).commit();
        }
    }

    public UUID getDeviceUUID() {
        return uuid;
    }
}
