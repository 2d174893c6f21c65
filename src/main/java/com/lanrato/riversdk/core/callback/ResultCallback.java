package com.lanrato.riversdk.core.callback;

/**
 * Result of an SDK step: success with data, a refusal (failure) or an error such as no network.
 */
public interface ResultCallback<T> {
    void onSuccess(int code, T result);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
