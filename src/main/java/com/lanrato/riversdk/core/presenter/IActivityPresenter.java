package com.lanrato.riversdk.core.presenter;

import android.app.Activity;
import android.content.Intent;

/**
 * Follows the lifecycle of the Activity that hosts a content view; IContentView hands on each call.
 */
public interface IActivityPresenter {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);
}
