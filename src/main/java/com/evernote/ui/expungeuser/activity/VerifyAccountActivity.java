package com.evernote.ui.expungeuser.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.evernote.client.AppAccountInfo;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.obnevio.eldaren.R;

/**
 * The first step of deleting the account: shows which account it is (user name and email); going
 * on opens the account's service site, signed in, where the deletion is confirmed.
 */
public class VerifyAccountActivity extends EvernoteFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.verify_account_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        setTitle(R.string.pref_title_delete_account);
        final AppAccountInfo info = getAccount().getAccountInfo();
        ((TextView) findViewById(R.id.verify_account_name)).setText(info.getUsername());
        ((TextView) findViewById(R.id.verify_account_email)).setText(info.getEmail());
        findViewById(R.id.verify_account_continue).setOnClickListener(v -> {
            startActivity(WebActivity.createIntentWithOptions(this, Uri.parse(info.getServiceUrl()), true, false, true));
            finish();
        });
    }
}
