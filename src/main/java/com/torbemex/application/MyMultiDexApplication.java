/*
 * Installs MultiDex right after the SDK application's base context is attached, so that classes in
 * secondary dex files can load.
 */
package com.torbemex.application;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;

public class MyMultiDexApplication extends RiverSDKApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
