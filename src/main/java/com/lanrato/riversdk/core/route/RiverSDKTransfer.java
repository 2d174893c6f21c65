/*
 * Maps a channel code to that channel's objects, and only "gm99" is known. The API class is
 * created by reflection from its name. The application is a plain BaseApplication. Any other code,
 * null included, gives null.
 */
package com.lanrato.riversdk.core.route;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;

/**
 * Picks the channel's implementation by its PTCODE; an unknown code gives null.
 */
public class RiverSDKTransfer {

    public static RiverSDKBaseApi getRiverSDKApi(String ptCode) {
        if ("gm99".equals(ptCode)) {
            return (RiverSDKBaseApi) ReflectUtil.getObject("com.lanrato.riversdk.gm99.GM99SDKApi");
        }
        return null;
    }

    public static BaseApplication getRiverSDKApplication(String ptCode) {
        if ("gm99".equals(ptCode)) {
            return new BaseApplication();
        }
        return null;
    }
}
