package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.api.CommonStatusCodes;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Google's sign-in screen (com.google.android.gms.auth.api.signin.internal.SignInHubActivity):
 * signs in this device's stand-in Google user at once and answers RESULT_OK with the status and,
 * for the server client id asked for, an id token and a server auth code derived from that id and
 * the user. No server client id at all answers DEVELOPER_ERROR.
 */
public class SignInHubActivity extends Activity {
    public static final String EXTRA_ID_TOKEN_CLIENT_ID = "standin.idTokenClientId";
    public static final String EXTRA_AUTH_CODE_CLIENT_ID = "standin.serverAuthCodeClientId";
    public static final String EXTRA_SCOPES = "standin.scopes";
    public static final String EXTRA_STATUS_CODE = "standin.statusCode";
    public static final String EXTRA_ID_TOKEN = "standin.idToken";
    public static final String EXTRA_SERVER_AUTH_CODE = "standin.serverAuthCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String idTokenClientId = request.getStringExtra(EXTRA_ID_TOKEN_CLIENT_ID);
        String authCodeClientId = request.getStringExtra(EXTRA_AUTH_CODE_CLIENT_ID);
        Intent result = new Intent();
        if (TextUtils.isEmpty(idTokenClientId) && TextUtils.isEmpty(authCodeClientId)) {
            result.putExtra(EXTRA_STATUS_CODE, CommonStatusCodes.DEVELOPER_ERROR);
        } else {
            String userId = derive("google-user:" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            System.out.println("[Google sign-in stand-in] user " + userId + " signs in, scopes " + request.getStringArrayListExtra(EXTRA_SCOPES));
            result.putExtra(EXTRA_STATUS_CODE, CommonStatusCodes.SUCCESS);
            if (!TextUtils.isEmpty(idTokenClientId)) {
                result.putExtra(EXTRA_ID_TOKEN, "idtoken." + derive(idTokenClientId + ":" + userId));
            }
            if (!TextUtils.isEmpty(authCodeClientId)) {
                result.putExtra(EXTRA_SERVER_AUTH_CODE, "4/" + derive("code:" + authCodeClientId + ":" + userId));
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static String derive(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
