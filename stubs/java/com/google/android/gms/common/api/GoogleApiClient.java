/*
 * Connecting here checks only the stub's availability switch on a later main-loop turn, instead of
 * binding to the real service as the library does.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' API client (com.google.android.gms.common.api.GoogleApiClient): it
 * connects, on the main thread, when Play services are available and reports onConnected, or
 * onConnectionFailed with SERVICE_MISSING when they are not.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Map<String, GoogleSignInOptions> mApis;
    private volatile int mState = DISCONNECTED;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
        mFailedListener = builder.mFailedListener;
        mApis = builder.mApis;
    }

    public static class Builder {
        private final Context mContext;
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;
        private final Map<String, GoogleSignInOptions> mApis = new HashMap<>();

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Each call replaces the earlier callbacks, whereas the library's builder keeps every one
         * added.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        /**
         * Likewise, only the last listener is kept.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        /** api is the API's name (Auth.GOOGLE_SIGN_IN_API), options its settings. */
        public Builder addApi(String api, GoogleSignInOptions options) {
            // The API is keyed by a plain name string rather than the library's Api objects.
            mApis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    public void connect() {
        mState = CONNECTING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mState != CONNECTING) {
                    return;
                }
                int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
                if (code == ConnectionResult.SUCCESS) {
                    mState = CONNECTED;
                    if (mCallbacks != null) {
                        mCallbacks.onConnected(null);
                    }
                } else {
                    mState = DISCONNECTED;
                    if (mFailedListener != null) {
                        mFailedListener.onConnectionFailed(new ConnectionResult(code, null));
                    }
                }
            }
        });
    }

    public void disconnect() {
        mState = DISCONNECTED;
    }

    public boolean isConnected() {
        return mState == CONNECTED;
    }

    public boolean isConnecting() {
        return mState == CONNECTING;
    }

    /** The context the client was built with. */
    public Context getContext() {
        return mContext;
    }

    /** The settings given for an API, null when it was not added. */
    public GoogleSignInOptions getApiOptions(String api) {
        return mApis.get(api);
    }
}
