package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' availability check (com.google.android.gms.common.GoogleApiAvailability):
 * Play services are there unless switched off.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile boolean sAvailable = true;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Tests only: turns Play services on this device off (false) or back on. */
    public static void setAvailable(boolean available) {
        sAvailable = available;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return sAvailable ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
