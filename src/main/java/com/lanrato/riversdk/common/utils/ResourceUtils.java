/*
 * Looks up resource ids at run time by name and type, always within the context's own package.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * 按名称查找资源id，找不到时返回0
 */
public class ResourceUtils {

    private static int getId(Context context, String name, String type) {
        // Nothing is cached, so every call repeats the name lookup.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }
}
