package com.lanrato.riversdk.core.resupply.callback;

/**
 * Outcome of one resupply task: the server's answer, the last error, or a cancel.
 */
public interface ResupplyCallback<T> {
    void onResupplySuccess(T result);

    void onResupplyFailure(String error);

    void onResupplyCancel();
}
