package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' OAuth scope (com.google.android.gms.common.api.Scope).
 */
public class Scope {
    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return mScopeUri;
    }
}
