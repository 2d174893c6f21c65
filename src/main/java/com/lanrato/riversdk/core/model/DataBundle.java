package com.lanrato.riversdk.core.model;

import android.os.Bundle;

/**
 * Read access to a Bundle's values as text or flags (manifest meta-data, screen settings).
 */
public class DataBundle {
    private final Bundle mBundle;

    public DataBundle(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    /**
     * The value's text, "" when it is absent.
     */
    public String getStringData(String key) {
        Object value = mBundle.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * A boolean value; defValue when absent or of another type.
     */
    public boolean getBoolData(String key, boolean defValue) {
        Object value = mBundle.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return defValue;
    }
}
