package com.lanrato.riversdk.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Named settings read as text.
 */
public class DataMap {
    private final Map<String, Object> mData = new HashMap<>();

    public DataMap(Map<String, Object> data) {
        if (data != null) {
            mData.putAll(data);
        }
    }

    /**
     * The value's text, "" when it is absent.
     */
    public String getStringData(String key) {
        Object value = mData.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
