/*
 * Application subclass that loads a platform-specific application delegate and tracks the
 * foreground activity. attachBaseContext reads the PTCODE static field of the config class by
 * reflection and resolves the delegate; Android runs it before onCreate, which then publishes the
 * singleton, starts activity tracking and forwards to the delegate.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.core.route.RiverSDKTransfer;

public class RiverSDKApplication extends Application {
	public static final String TAG = "RiverSDKApplication";

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	protected static RiverSDKApplication instance;

	/**
	 * Static and written from lifecycle callbacks: it holds the resumed activity and is null
	 * between a pause and the next resume.
	 */
	private static Activity mCurrentActivity;

	private BaseApplication mApplicationProxy;

	public static RiverSDKApplication getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		String path = "com.lanrato.riversdk.core.config.SDKConfig";
		// Null when the class or field is missing; that null goes on to RiverSDKTransfer as it is.
		String ptCodeName = ReflectUtil.reflectGetValue(path, "PTCODE");
		
		mApplicationProxy = RiverSDKTransfer.getRiverSDKApplication(ptCodeName);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityListener();

		if (null != mApplicationProxy) {
			mApplicationProxy.onCreate(this);
		}

	}

	public static Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	private void registerActivityListener() {
		// Activity lifecycle callbacks need API level 14; below it the current activity is never
		// tracked and stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

				@Override
				public void onActivityStopped(Activity activity) {

				}

				@Override
				public void onActivityStarted(Activity activity) {
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity,
														Bundle outState) {
				}

				@Override
				public void onActivityResumed(Activity activity) {
					LogHelper.i(TAG, "onActivityResumed activity=" + activity);
					mCurrentActivity = activity;
				}

				@Override
				public void onActivityPaused(Activity activity) {
					LogHelper.i(TAG, "onActivityPaused activity=" + activity);
					mCurrentActivity = null;
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
					// Only its own entry: the next activity may have resumed already.
					if (mCurrentActivity == activity) {
						mCurrentActivity = null;
					}
				}

				@Override
				public void onActivityCreated(Activity activity,
											  Bundle savedInstanceState) {

				}
			});
		}
	}

}
