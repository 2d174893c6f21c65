package com.lanrato.riversdk.core.firebase.dao;

import android.content.Context;

/**
 * The push token last accepted by the game server, as it was sent.
 */
public class FirebaseDao {
    private static final String PREFS = "river_sdk_firebase";
    private static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";

    public String getFirebaseToken(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(FIREBASE_TOKEN, "");
    }

    public void setFirebaseToken(Context context, String token) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(FIREBASE_TOKEN, token).apply();
    }
}
