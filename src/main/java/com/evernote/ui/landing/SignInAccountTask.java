package com.evernote.ui.landing;

import android.content.Intent;
import android.os.AsyncTask;

import com.evernote.Pref;
import com.evernote.util.GoogleSignInHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import text2.ConstantUtils;

/**
 * Resolves the Google id token off the main thread. onPostExecute then hands it to the callback on
 * the main thread.
 */
class SignInAccountTask extends AsyncTask<String, Void, String> {
    private final LandingActivityV7 outerActivity;
    private final String accountId;
    private final Intent resultIntent;
    private final LandingActivityV7.GoogleSignInCallback callback;
    private final GoogleSignInAccount googleAccount;

    SignInAccountTask(final LandingActivityV7 landingActivity, final String accountId, final Intent intent, final LandingActivityV7.GoogleSignInCallback callback,
                      final GoogleSignInAccount googleAccount) {
        super();

        this.outerActivity = landingActivity;
        this.accountId = accountId;
        this.resultIntent = intent;
        this.callback = callback;
        this.googleAccount = googleAccount;
    }

    @Override
    protected String doInBackground(String... $ignored) {
        boolean fetchIdToken;
        // With idTokenVerify set, the token is only verified and the result stays null, so the
        // callback receives null.
        if (Pref.ABTestSettings.idTokenVerify.value()) {
            GoogleSignInHelper.getInstance().verifyIdToken(this.accountId);
            fetchIdToken = false;
            ConstantUtils.logBooleanDetail("verifyAndPrintString(): idTokenString is verified: ", false, LandingActivityV7.LOG, null);
        } else {
            fetchIdToken = true;
        }

        if (fetchIdToken) {
            // The result is stored on the activity as well as returned.
            outerActivity.mGoogleIdResult = GoogleSignInHelper.getInstance().getIdToken(resultIntent);
        } else {
            outerActivity.mGoogleIdResult = null;
        }
        return this.outerActivity.mGoogleIdResult;
    }

    @Override
    protected void onPostExecute(String idToken) {
        this.callback.onResult(idToken, this.googleAccount);
    }
}
