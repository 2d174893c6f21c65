package com.lanrato.riversdk.core.callback;

/**
 * Answer of one request: the parsed body, or the transport error's message.
 */
public interface NetCallback<T> {
    void callbackSuccess(T result);

    void callbackError(String errorMsg);
}
