package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Google account (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
 * the server auth code and id token given for the server client id; null when they were not asked for.
 */
public class GoogleSignInAccount {
    private final String mServerAuthCode;
    private final String mIdToken;

    public GoogleSignInAccount(String serverAuthCode, String idToken) {
        mServerAuthCode = serverAuthCode;
        mIdToken = idToken;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
