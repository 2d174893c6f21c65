package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google sign-in's options (com.google.android.gms.auth.api.signin.GoogleSignInOptions):
 * the scopes asked for and the server client id an id token and a server auth code are asked for.
 */
public class GoogleSignInOptions {
    /**
     * The library's default also asks for the user id and basic profile; this one asks only for
     * openid.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestScopes(new Scope("openid")).build();

    public final List<String> scopes;
    public final String idTokenClientId;
    public final String serverAuthCodeClientId;

    private GoogleSignInOptions(Builder builder) {
        scopes = new ArrayList<>(builder.scopes);
        idTokenClientId = builder.idTokenClientId;
        serverAuthCodeClientId = builder.serverAuthCodeClientId;
    }

    public static final class Builder {
        private final List<String> scopes = new ArrayList<>();
        private String idTokenClientId;
        private String serverAuthCodeClientId;

        /**
         * This is private here, unlike the library's public no-argument Builder.
         */
        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            idTokenClientId = options.idTokenClientId;
            serverAuthCodeClientId = options.serverAuthCodeClientId;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            serverAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope.toString());
            for (Scope s : more) {
                scopes.add(s.toString());
            }
            return this;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
