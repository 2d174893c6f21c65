/*
 * The sign-in API here is a plain name string and GoogleSignInApi a concrete class, unlike the
 * library's Api object and interface, and the sign-in intent opens this stub's own screen.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

/**
 * Stand-in for Play services' auth entry point (com.google.android.gms.auth.api.Auth): the Google
 * sign-in API's name and its calls. Sign-in runs in the stand-in's SignInHubActivity.
 */
public final class Auth {
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static class SignInApi {

        /** The intent that opens the sign-in screen with the client's sign-in options. */
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = client.getApiOptions(GOOGLE_SIGN_IN_API);
            if (options == null) {
                throw new IllegalStateException("GoogleApiClient was built without Auth.GOOGLE_SIGN_IN_API");
            }
            Intent intent = new Intent(client.getContext(), SignInHubActivity.class);
            intent.putExtra(SignInHubActivity.EXTRA_ID_TOKEN_CLIENT_ID, options.idTokenClientId);
            intent.putExtra(SignInHubActivity.EXTRA_AUTH_CODE_CLIENT_ID, options.serverAuthCodeClientId);
            intent.putStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES, new ArrayList<>(options.scopes));
            return intent;
        }

        /** Succeeds on a connected client; otherwise API_NOT_CONNECTED. */
        public PendingResult<Status> signOut(GoogleApiClient client) {
            int code = client.isConnected() ? CommonStatusCodes.SUCCESS : CommonStatusCodes.API_NOT_CONNECTED;
            System.out.println("[Google sign-in stand-in] sign out: " + CommonStatusCodes.getStatusCodeString(code));
            return new PendingResult<>(new Status(code, null));
        }

        /** The sign-in screen's answer; null when the intent carries none. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_STATUS_CODE)) {
                return null;
            }
            Status status = new Status(data.getIntExtra(SignInHubActivity.EXTRA_STATUS_CODE, CommonStatusCodes.DEVELOPER_ERROR), null);
            GoogleSignInAccount account = status.isSuccess()
                    ? new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_SERVER_AUTH_CODE),
                    data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN))
                    : null;
            return new GoogleSignInResult(account, status);
        }
    }
}
