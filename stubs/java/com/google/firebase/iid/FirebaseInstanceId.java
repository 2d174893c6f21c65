package com.google.firebase.iid;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId): the push token
 * of this install, derived from the app's package and the device's Android id.
 */
public class FirebaseInstanceId {
    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    /** Needs the default FirebaseApp (throws otherwise). */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<InstanceIdResult> getInstanceId() {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = mContext.getPackageName() + ":" + androidId;
        String id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        String token = id.substring(0, 11) + ":APA91b" + UUID.nameUUIDFromBytes(("fcm:" + seed).getBytes(StandardCharsets.UTF_8));
        return new Task<>(true, new InstanceIdResult(token));
    }
}
