/*
 * Extends the SDK application to install MultiDex support once the base context is attached.
 */
package com.gm99.qhjx;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;

public class MyMultiDexApplication extends RiverSDKApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Needs the base context that super has just set.
        MultiDex.install(this);
    }
}
