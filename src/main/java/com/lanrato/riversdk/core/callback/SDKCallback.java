package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * The game's callback: code 1 is success, any other code an error.
 */
public interface SDKCallback {
    void onResult(int code, Map<String, String> result);
}
