package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app (com.google.firebase.FirebaseApp): the default app of this process,
 * which the other Firebase stand-ins need before they answer.
 */
public class FirebaseApp {
    private static volatile FirebaseApp defaultApp;

    private Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    /** Makes the default app once; later calls return it, bound to the application given. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        defaultApp.mContext = context.getApplicationContext();
        return defaultApp;
    }

    /** The default app; throws when initializeApp has not run, as Firebase does. */
    public static FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
