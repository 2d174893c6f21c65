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
     * A boolean value, or the text "true" / "false"; defValue when absent or otherwise.
     */
    public boolean getBoolData(String key, boolean defValue) {
        Object value = mBundle.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.parseBoolean((String) value);
        }
        return defValue;
    }
}
