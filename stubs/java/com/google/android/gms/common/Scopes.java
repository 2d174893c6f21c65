package com.google.android.gms.common;

/**
 * Stand-in for Play services' scope names (com.google.android.gms.common.Scopes).
 */
public final class Scopes {
    public static final String PROFILE = "profile";

    private Scopes() {
    }
}
