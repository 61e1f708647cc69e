package com.evernote.util;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;

/** Google sign-in for the landing screens: the sign-in options, and the id token of a result. */
public final class GoogleSignInHelper {

    private static final GoogleSignInHelper INSTANCE = new GoogleSignInHelper();

    /** Google's public id token check. */
    private static final String TOKEN_INFO_URL = "https://oauth2.googleapis.com/tokeninfo?id_token=";

    private GoogleSignInHelper() {
    }

    public static GoogleSignInHelper getInstance() {
        return INSTANCE;
    }

    /** Sign-in with the user's e-mail and basic profile (no server client id is configured here). */
    public static GoogleSignInOptions getSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
    }

    /**
     * @return the id token of the signed-in account in a sign-in result, or null when the sign-in
     * failed or gave none.
     */
    public String getIdToken(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null || !result.isSuccess()) {
            return null;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        return account != null ? account.getIdToken() : null;
    }

    /**
     * Asks Google whether the id token is valid. Runs a network call: call off the main thread.
     *
     * @return true when Google accepts the token
     */
    public boolean verifyIdToken(String idToken) {
        try {
            Request request = HttpUtil.newRequest(TOKEN_INFO_URL + idToken).build();
            JSONObject info = HttpUtil.executeForJson(request);
            return info.has("sub") && !info.has("error");
        } catch (IOException | org.json.JSONException | com.evernote.thrift.transport.TTransportException e) {
            return false;
        }
    }
}
