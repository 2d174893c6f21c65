package com.lanrato.riversdk.core.api;

import android.app.Application;

import com.lanrato.riversdk.functions.firebase.FirebaseWrapper;

/**
 * The SDK's part of the application's start: push (Firebase) is set up before any activity.
 */
public class BaseApplication {

    public void onCreate(Application application) {
        FirebaseWrapper.getInstance().init(application);
    }
}
