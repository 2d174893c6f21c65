package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' result callback (com.google.android.gms.common.api.ResultCallback).
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
