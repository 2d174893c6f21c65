package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' status codes (com.google.android.gms.common.api.CommonStatusCodes):
 * the codes the stand-ins answer with, and their names.
 */
public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int DEVELOPER_ERROR = 10;
    public static final int API_NOT_CONNECTED = 17;

    /** The code's name; codes it does not know give "unknown status code: N". */
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS:
                return "SUCCESS";
            case DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case API_NOT_CONNECTED:
                return "API_NOT_CONNECTED";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
