package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the LinkedIn sign-in screen. Signing in to LinkedIn (a third party's service) can't
 * be had on this machine, so the screen answers at once that the user did not sign in
 * (RESULT_CANCELED).
 */
public class LinkedInAuthActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LinkedInAuthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
