package com.google.android.gms.common.api;

import android.app.PendingIntent;

/**
 * Stand-in for Play services' status (com.google.android.gms.common.api.Status): a code (0 or less
 * is success), an optional message, and no resolution.
 */
public class Status {
    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return mStatusCode <= CommonStatusCodes.SUCCESS;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /** May be null. */
    public String getStatusMessage() {
        return mStatusMessage;
    }

    /** The stand-in offers no way to resolve a failure: always null. */
    public PendingIntent getResolution() {
        return null;
    }

    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + CommonStatusCodes.getStatusCodeString(mStatusCode) + ", message=" + mStatusMessage + "}";
    }
}
