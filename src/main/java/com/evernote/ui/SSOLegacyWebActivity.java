package com.evernote.ui;

import android.net.Uri;
import android.os.Bundle;

/**
 * The web screen where a business SSO user turns on single sign-on: the account's service site,
 * opened with the account's auth token. "SOURCE_KEY" names the screen that opened it.
 */
public class SSOLegacyWebActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getData() == null) {
            getIntent().setData(Uri.parse(getAccount().getAccountInfo().getServiceUrl()));
        }
        getIntent().putExtra(EXTRA_SEND_AUTH, true);
        super.onCreate(savedInstanceState);
    }
}
