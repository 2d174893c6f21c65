package com.google.android.gms.common;

/**
 * Stand-in for Play services' connection result (com.google.android.gms.common.ConnectionResult):
 * an error code and, where there is one, its message.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int mErrorCode;
    private final String mErrorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /** May be null. */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "ConnectionResult{code=" + mErrorCode + ", message=" + mErrorMessage + "}";
    }
}
