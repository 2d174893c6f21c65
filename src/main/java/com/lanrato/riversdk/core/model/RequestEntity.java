package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * A request's parameters: the String values of the bundle it is built from, by name. Values of
 * other types stay out.
 */
public class RequestEntity extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public RequestEntity(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    put(key, (String) value);
                }
            }
        }
    }
}
